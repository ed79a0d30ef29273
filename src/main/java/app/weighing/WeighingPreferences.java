/*
 * Static getters and setters for weighing-screen preferences. DetectShowOne is read from
 * SettingStore as a string and is true only for "1". Every other key goes through SpUtils with its
 * own default: true for the first-config and package-flow-tip flags, and the caller's value for
 * the temporary price mode.
 */
package app.weighing;

import app.settings.SettingStore;

import app.voice.SpUtils;

public class WeighingPreferences {

    public static boolean isDetectShowOne() {
        return SettingStore.get("DetectShowOne", "0").equals("1");
    }

    public static boolean isFirstConfig() {
        return SpUtils.getBoolean2("firstConfig", true);
    }

    public static boolean isShowPackageFlowTip() {
        return SpUtils.getBoolean2("showPackageFlowTip", true);
    }

    public static int getTemporaryPriceMode(int defaultMode) {
        return SpUtils.getInt2("temporary_price_print_mode", defaultMode);
    }

    public static void setFirstConfig(boolean firstConfig) {
        SpUtils.putBoolean2("firstConfig", firstConfig);
    }

    public static void setShowPackageFlowTip(boolean show) {
        SpUtils.putBoolean2("showPackageFlowTip", show);
    }

    public static void setTemporaryPriceMode(int mode) {
        SpUtils.putInt2("temporary_price_print_mode", mode);
    }
}

/*
 * Answers device questions in two ways. Switches are read from SettingStore through flag(), where
 * only the stored text "1" means on and "0" is passed as the default. Hardware and layout facts
 * are read from the ManagerApp instance on each call, so they follow the current configuration.
 */
package cn.valririo.www.util;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;

import app.settings.SettingStore;
import cn.valririo.www.app.ManagerApp;

/**
 * What this device has (camera, screens, layout) and the device-level switches kept in
 * SettingStore (stored "1" on, anything else off).
 */
public class DeviceConfig {

    /**
     * Computed once, when the class loads, by comparing the build manufacturer without regard to
     * case.
     */
    public static final boolean isSunmi = "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);

    private static boolean flag(String key) {
        return "1".equals(SettingStore.get(key, "0"));
    }

    /** Weighing with price split by the scale. */
    public static boolean isEnabled() {
        return flag("deviceScaleSplitPrice");
    }

    public static boolean isPasswordRequired() {
        return flag("devicePasswordRequired");
    }

    public static boolean isReturnPasswordFree() {
        return flag("deviceReturnPasswordFree");
    }

    public static boolean isHangMode() {
        return flag("deviceHangMode");
    }

    public static boolean isTerminalEnabled() {
        return flag("deviceTerminalEnabled");
    }

    public static boolean isSerialNumberEnabled() {
        return flag("deviceSerialNumberEnabled");
    }

    public static boolean hasCamera() {
        return ManagerApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** A screen narrower than 600dp. */
    public static boolean isCompactLayout() {
        // The smallest width does not change with rotation, so a phone stays compact in landscape;
        // 600dp is the usual Android tablet threshold.
        return ManagerApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isPortraitLayout() {
        return ManagerApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** No second (customer-facing) display attached. */
    public static boolean isSingleScreen() {
        DisplayManager dm = (DisplayManager) ManagerApp.getInstance().getSystemService(android.content.Context.DISPLAY_SERVICE);
        // A missing DisplayManager also counts as single screen; a secondary screen shows up in
        // the presentation display category.
        return dm == null || dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length == 0;
    }
}

package prefs;

import app.settings.AppSettings2;
import app.settings.SettingStore;

/** Screen preferences kept in the settings store. */
public class AppPreferences {

    /** false: the checkout no longer offers to open the customer settings. */
    public static void setShowCustomerSetting(boolean show) {
        SettingStore.put("showCustomerSetting", show ? "1" : "0");
    }

    public static void setScanMode(int scanMode) {
        AppSettings2.setScanMode(scanMode);
    }
}

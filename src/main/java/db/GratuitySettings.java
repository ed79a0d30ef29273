package db;

import app.settings.SettingStore;

/** Whether the store takes gratuities (tips), kept in the settings store. */
public class GratuitySettings {
    public static final GratuitySettings instance = new GratuitySettings();

    private static final String KEY_ENABLED = "gratuity_enabled";

    public boolean isEnabled() {
        return "1".equals(SettingStore.get(KEY_ENABLED, "0"));
    }
}

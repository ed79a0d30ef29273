package db;

/** Read access to the store settings that the screens check. */
public class SettingTable {
    public static final SettingTable instance = new SettingTable();

    public boolean isGratuityEnabled() {
        return GratuitySettings.instance.isEnabled();
    }
}

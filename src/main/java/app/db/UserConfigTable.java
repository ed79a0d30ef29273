/*
 * Keeps per-user configuration values in table userConfig through RowTable, which maps
 * SyncUserConfig to and from rows. Saves are upserts keyed by user and config type, and lookups
 * are for the logged-in account.
 */
package app.db;

import android.content.ContentValues;

import cn.leapad.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.AppState;

/** Per-account configuration values, one row per user and config type. */
public class UserConfigTable extends RowTable<SyncUserConfig> {

    private static UserConfigTable instance;

    private UserConfigTable() {
        super("userConfig", SyncUserConfig.class, "userId INT", "configTypeNumber INT", "configValue TEXT");
    }

    public static synchronized UserConfigTable getInstance() {
        if (instance == null) {
            instance = new UserConfigTable();
        }
        return instance;
    }

    public void saveOrUpdate(SyncUserConfig config) {
        ContentValues values = toValues(config);
        String[] args = {values.getAsString("userId"), values.getAsString("configTypeNumber")};
        // Updates first and inserts only when no row matched. For example, saving type 5 for user
        // 12 twice leaves one row holding the later value.
        if (database.update(tableName, values, "userId=? AND configTypeNumber=?", args) == 0) {
            database.insert(tableName, null, values);
        }
    }

    /** The account's config of this type (null: none stored). */
    public SyncUserConfig findConfig(int configTypeNumber) {
        // The user comes from AppState's account; if several rows match, the first returned wins.
        java.util.List<SyncUserConfig> configs = query("userId=? AND configTypeNumber=?",
                new String[]{String.valueOf(AppState.valririoAccount.getUserId()), String.valueOf(configTypeNumber)});
        return configs.isEmpty() ? null : configs.get(0);
    }
}

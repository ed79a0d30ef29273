package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valririo.www.app.ManagerApp;

/**
 * Key/value store of the app's settings, kept as strings in the "settings" SharedPreferences.
 * Until init() is called the application context of ManagerApp is used.
 */
public class SettingStore {

    private static final String NAME = "settings";
    private static Context context;

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static SharedPreferences prefs() {
        Context ctx = context != null ? context : ManagerApp.getInstance();
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Stored value of key, or def when the key is absent. */
    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    public static String get(String key) {
        return get(key, null);
    }

    /** Stores value under key; a null value removes the key. */
    public static void put(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}

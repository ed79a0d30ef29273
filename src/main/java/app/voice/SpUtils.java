/*
 * Thin wrappers over SharedPreferences that write synchronously with commit. Strings go to a
 * private preferences file named after the key itself, one file per key, while ints and booleans
 * share the default preferences file, so a string and an int stored under the same key never
 * collide.
 */
package app.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.valririo.www.app.ManagerApp;

public class SpUtils {
    public static String getString2(String key, String defval) {
        SharedPreferences sp = ManagerApp.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
        return sp.getString(key, defval);
    }

    public static void putString2(String key, String val) {
        // commit blocks until written, and its success result is discarded.
        ManagerApp.getContext().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, val).commit();
    }

    public static int getInt2(String key, int defval) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ManagerApp.getContext());
        return sp.getInt(key, defval);
    }

    public static void putInt2(String key, int val) {
        PreferenceManager.getDefaultSharedPreferences(ManagerApp.getContext()).edit().putInt(key, val).commit();
    }

    public static boolean getBoolean2(String key, boolean defval) {
        Context context = ManagerApp.getContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, defval);
    }
    public static void putBoolean2(String key, boolean val) {
        PreferenceManager.getDefaultSharedPreferences(ManagerApp.getContext()).edit().putBoolean(key, val).commit();
    }

}

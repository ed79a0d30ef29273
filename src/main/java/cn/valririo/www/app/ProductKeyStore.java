package cn.valririo.www.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/** The product keys synced to this device, kept in shared preferences. */
public class ProductKeyStore {
    private static final String NAME = "product_keys";

    public void delete(List<String> keys) {
        SharedPreferences.Editor editor = ManagerApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}

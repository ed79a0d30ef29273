/*
 * Each public reader parses the whole text again through field. field turns a parse error, a root
 * that is not an object, an absent key or a JSON null into null. The typed readers then map that
 * null, or a value of the wrong kind, to their default.
 */
package cn.valririo.www.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Reads one field of a JSON object text; a missing field, null or bad JSON gives the default. */
public class JsonUtil2 {

    private static JsonElement field(String json, String key) {
        if (json == null || key == null) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject o = root.getAsJsonObject();
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? null : e;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The field as text (objects and arrays as their JSON), null when absent. */
    public static String getString(String json, String key) {
        JsonElement e = field(json, key);
        if (e == null) {
            return null;
        }
        // Primitives come out as plain text, so 12 gives "12" and true gives "true". Objects and
        // arrays give compact JSON, such as {"a":1}.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int getInt(String json, String key, int def) {
        JsonElement e = field(json, key);
        try {
            // The string "12" parses to 12, while "abc" or an object throws and falls back to def.
            return e == null ? def : e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    public static int getInt(String json, String key) {
        return getInt(json, key, 0);
    }

    public static boolean getBoolean(String json, String key) {
        JsonElement e = field(json, key);
        try {
            // A number 1 gives false, because the text "1" is not "true". The string "true" gives
            // true, and an object or array throws, which gives false.
            return e != null && e.getAsBoolean();
        } catch (RuntimeException ex) {
            return false;
        }
    }
}

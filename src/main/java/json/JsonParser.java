package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.JsonUtil;

/** Maps JSON text (or one field of a JSON object) to objects through the app's Gson. */
public class JsonParser {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JsonUtil.getGson().fromJson(json, clazz);
    }

    private static JsonElement field(String json, String key) {
        if (json == null) {
            return null;
        }
        JsonElement root = com.google.gson.JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return null;
        }
        JsonObject o = root.getAsJsonObject();
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    /** The object under key of the JSON object text, null when absent. */
    public static <T> T parseObject(String json, String key, Class<T> clazz) {
        JsonElement e = field(json, key);
        return e == null ? null : JsonUtil.getGson().fromJson(e, clazz);
    }

    /** The array under key of the JSON object text, empty when absent. */
    public static <T> List<T> parseList(String json, String key, Class<T> clazz) {
        JsonElement e = field(json, key);
        if (e == null || !e.isJsonArray()) {
            return new ArrayList<>();
        }
        return JsonUtil.getGson().fromJson(e, TypeToken.getParameterized(List.class, clazz).getType());
    }
}

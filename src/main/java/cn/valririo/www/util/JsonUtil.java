package cn.valririo.www.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** The app's shared Gson and small helpers around it. */
public class JsonUtil {

    private static final Gson GSON = createGsonBuilder().create();

    /** Builder with the app's settings: NaN and infinities allowed, no HTML escaping. */
    public static GsonBuilder createGsonBuilder() {
        return new GsonBuilder().serializeSpecialFloatingPointValues().disableHtmlEscaping();
    }

    public static Gson create() {
        return createGsonBuilder().create();
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson gson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** A JSON array of type; null or blank text gives an empty list. */
    public static <T> List<T> parseList(String json, Class<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * Reads a value of the given class either from a JSON object or from a string that holds
     * that object's JSON (as some server fields are sent).
     */
    public static class ClassTypeAdapter<T> implements JsonDeserializer<T> {

        private final Class<T> type;

        public ClassTypeAdapter(Class<T> type) {
            this.type = type;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                String text = json.getAsString();
                return text.trim().isEmpty() ? null : GSON.fromJson(text, type);
            }
            return GSON.fromJson(json, type);
        }
    }
}

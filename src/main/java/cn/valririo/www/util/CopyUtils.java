package cn.valririo.www.util;

/** Deep copies through a JSON round trip (every field gson writes). */
public class CopyUtils {

    @SuppressWarnings("unchecked")
    public static <T> T copy(T obj) {
        if (obj == null) {
            return null;
        }
        return (T) JsonUtil.getGson().fromJson(JsonUtil.getGson().toJson(obj), obj.getClass());
    }
}

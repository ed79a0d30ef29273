package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values kept for the sale under way only; cleared when its member leaves. */
public class TempCache {

    private static final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static Map<String, Object> getCache() {
        return cache;
    }
}

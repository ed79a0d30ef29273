package cn.valririo.www.util;

import java.util.Collection;
import java.util.Map;

/** Null-safe emptiness checks for collections and maps. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean hasCollectionValue(Collection<?> c) {
        return !isEmpty(c);
    }
}

/*
 * Answers null-safe emptiness checks: a null collection, map or array counts as empty, and each
 * isNotEmpty or hasItems form just negates the matching isEmpty overload.
 */
package cn.valririo.www.util;

import java.util.Collection;
import java.util.Map;

/** Null-safe emptiness checks for collections, maps and arrays. */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    /**
     * Only the length is checked, so an array holding only null elements counts as not empty.
     */
    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean hasItems(Collection<?> c) {
        return !isEmpty(c);
    }
}

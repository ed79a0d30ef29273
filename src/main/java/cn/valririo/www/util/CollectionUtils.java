package cn.valririo.www.util;

import java.util.Collection;

/** Null-safe emptiness checks for collections and maps. */
public class CollectionUtils extends CollectionUtil {

    public static boolean hasCollectionValue(Collection<?> c) {
        return !isEmpty(c);
    }
}

/*
 * A null collection and an empty one both count as having no items.
 */
package cn.valririo.www.util;

import java.util.Collection;

public class ListUtil {

    public static boolean hasItems(Collection<?> c) {
        return c != null && !c.isEmpty();
    }
}

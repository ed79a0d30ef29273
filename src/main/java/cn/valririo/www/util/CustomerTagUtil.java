package cn.valririo.www.util;

import java.util.List;
import java.util.Objects;

import cn.valririo.www.mo.CustomerTagMapping;

/** The member's tags as the sale screens keep them. */
public class CustomerTagUtil {

    /** Drops the empty entries of the member's tag list. */
    public static void prepare(List<CustomerTagMapping> mappings) {
        mappings.removeIf(Objects::isNull);
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** Shares of the paid amount allotted to the sale's lines (by line uid); cleared after the checkout. */
public class AllocationCalculator {
    private static final Map<Long, BigDecimal> ALLOCATIONS = new HashMap<>();

    public static void clear() {
        ALLOCATIONS.clear();
    }
}

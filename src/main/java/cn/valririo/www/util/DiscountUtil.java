package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * Switches a discount between how it is stored (percentage paid) and how the region writes it
 * (see ClickGuard.convertDiscount); applying it twice gives the value back.
 */
public class DiscountUtil {

    public static BigDecimal normalize(BigDecimal discount) {
        return ClickGuard.convertDiscount(discount);
    }
}

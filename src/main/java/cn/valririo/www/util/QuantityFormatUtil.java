package cn.valririo.www.util;

import java.math.BigDecimal;

/** Quantity text with the auxiliary quantity after it: "2(6box)". */
public class QuantityFormatUtil {

    /** qty, then "(auxiliaryQty unitName)" when there is an auxiliary quantity; led by "×" when withSign. */
    public static String format(BigDecimal qty, BigDecimal auxiliaryQty, String auxiliaryUnitName, boolean withSign) {
        StringBuilder sb = new StringBuilder();
        if (withSign) {
            sb.append('×');
        }
        sb.append(NumberUtil2.formatQty(qty));
        if (auxiliaryQty != null) {
            sb.append('(').append(NumberUtil2.formatQty(auxiliaryQty));
            if (auxiliaryUnitName != null) {
                sb.append(auxiliaryUnitName);
            }
            sb.append(')');
        }
        return sb.toString();
    }
}

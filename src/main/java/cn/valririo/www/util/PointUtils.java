package cn.valririo.www.util;

import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.valririo.www.app.AppState;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PointUtils {

    /** Members may pay with points only while the store's point rule has exchange switched on. */
    public static boolean isPointExchangeAllowed() {
        CustomerPointRule rule = AppState.customerPointRule;
        return rule != null && rule.getEnablePointExchange() != null && rule.getEnablePointExchange() == 1;
    }

    /**
     * The member's points that can be paid with, and the money they make: whole money units at
     * the rule's points-per-unit. 250 points at 100 a unit give {200, 2}. Without exchange, {0, 0}.
     */
    public static BigDecimal[] splitPointAmounts(BigDecimal points) {
        CustomerPointRule rule = AppState.customerPointRule;
        if (!isPointExchangeAllowed() || points == null || points.signum() <= 0
                || rule.getPointExchangeAmount() == null || rule.getPointExchangeAmount().signum() <= 0) {
            return new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
        }
        BigDecimal money = points.divide(rule.getPointExchangeAmount(), 0, RoundingMode.DOWN);
        return new BigDecimal[]{money.multiply(rule.getPointExchangeAmount()), money};
    }
}

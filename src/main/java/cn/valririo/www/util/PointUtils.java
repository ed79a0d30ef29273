package cn.valririo.www.util;

import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.valririo.www.app.AppState;

public class PointUtils {

    /** Members may pay with points only while the store's point rule has exchange switched on. */
    public static boolean isPointExchangeAllowed() {
        CustomerPointRule rule = AppState.customerPointRule;
        return rule != null && rule.getEnablePointExchange() != null && rule.getEnablePointExchange() == 1;
    }
}

package app.menu;

import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/** Scan-to-pay on the sale screen needs an enabled pay method that takes a customer's pay code. */
public class ScanPayHelper {

    public static boolean isAvailable() {
        for (SdkCustomerPayMethod method : AppState.scanPayMethods) {
            if (method.getEnable() == 1 && method.isOnlinePay()) {
                return true;
            }
        }
        return false;
    }
}

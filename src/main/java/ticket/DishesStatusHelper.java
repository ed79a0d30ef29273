package ticket;

import java.math.BigDecimal;

import cn.valririo.www.hostclient.objects.DishesStatus;

/**
 * A cart dish's kitchen status as its flag holds it: 5 waits to be called (delayed production), 7 is served at
 * once. The seat fee and the no-code product are fees, not dishes.
 */
public class DishesStatusHelper {
    public static final int FLAG_WAIT = 5;
    public static final int FLAG_SERVE_AT_ONCE = 7;

    private static final long SEAT_FEE_PRODUCT_UID = 999912388869479999L;
    private static final long NO_CODE_PRODUCT_UID = 88881238886947888L;

    public static boolean isFeeProduct(long productUid) {
        return productUid == SEAT_FEE_PRODUCT_UID || productUid == NO_CODE_PRODUCT_UID;
    }

    /** served: the dish already went out. A fee is always Normal; a dish with some to serve later waits. */
    public static DishesStatus getDishesStatus(long productUid, Integer flag, boolean served, BigDecimal serveLaterQuantity) {
        if (isFeeProduct(productUid)) {
            return DishesStatus.Normal;
        }
        if (served) {
            return DishesStatus.ServeOfFood;
        }
        if ((flag != null && flag == FLAG_WAIT) || (serveLaterQuantity != null && serveLaterQuantity.signum() > 0)) {
            return DishesStatus.DelayedProduction;
        }
        if (flag != null && flag == FLAG_SERVE_AT_ONCE) {
            return DishesStatus.ServeAtOnce;
        }
        return DishesStatus.Normal;
    }

    public static int toProductFlag(boolean wait, boolean serveAtOnce) {
        if (wait) {
            return FLAG_WAIT;
        }
        return serveAtOnce ? FLAG_SERVE_AT_ONCE : 0;
    }
}

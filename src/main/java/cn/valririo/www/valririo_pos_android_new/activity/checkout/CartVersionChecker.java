package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import logger.AppLogger;

/** A sale changed behind the open pay screen is logged before its order is saved. */
public class CartVersionChecker {

    public static void check(PayFragment fragment) {
        if (fragment.checkoutState.modified) {
            AppLogger.getInstance().log(fragment.tagPrefix, "cart changed during checkout, lines=", fragment.checkoutState.state.products.size());
        }
    }
}

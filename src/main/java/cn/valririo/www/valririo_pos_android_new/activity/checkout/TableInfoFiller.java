package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import app.checkout.CheckoutOrder;

/** The sale's table goes on the order. */
public class TableInfoFiller {

    public static void fill(PayFragment fragment, CheckoutOrder order) {
        order.setTableInfo(fragment.checkoutState2.tableInfo);
    }
}

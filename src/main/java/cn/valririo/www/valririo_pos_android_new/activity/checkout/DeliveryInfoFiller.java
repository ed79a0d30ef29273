package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import app.checkout.CheckoutOrder;

/** The sale's delivery details go on the order. */
public class DeliveryInfoFiller {

    public static void fill(PayFragment fragment, CheckoutOrder order) {
        order.setDeliveryInfo(fragment.checkoutState2.deliveryInfo, fragment.checkoutState2.deliveryAddress);
    }
}

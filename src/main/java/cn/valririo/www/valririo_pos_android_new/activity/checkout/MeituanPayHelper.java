package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import java.math.BigDecimal;

import checkout2.PaymentItem;

/**
 * The Meituan pay-bill line of the pay screen after the promotions ran again: the bill is paid in
 * the Meituan app, so its line carries what the app is to collect.
 */
final class MeituanPayHelper {

    private MeituanPayHelper() {
    }

    /** The order amount changed: the whole new amount goes to the bill, any other line to zero. */
    static void setupWhenChanged(PayFragment fragment) {
        for (PaymentItem item : fragment.payItems) {
            item.setMoney(item.getPayMethod().isMeiTuanMaiDanPayMethod() ? fragment.discountAmount : BigDecimal.ZERO);
        }
        fragment.setPayData();
    }

    /** The amount stayed: the other line takes what the bill leaves, e.g. 100 with a bill of 30 gives 70. */
    static void setupWhenUnchanged(PayFragment fragment) {
        if (fragment.payItems.size() > 1) {
            int billIndex = fragment.payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod() ? 0 : 1;
            fragment.payItems.get(1 - billIndex).setMoney(fragment.discountAmount.subtract(fragment.payItems.get(billIndex).getMoney()));
        }
        fragment.setPayData();
    }
}

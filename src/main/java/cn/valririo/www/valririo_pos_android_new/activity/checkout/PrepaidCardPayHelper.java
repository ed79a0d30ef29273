package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** The pay screen after the member's prepaid cards changed what is left to pay. */
final class PrepaidCardPayHelper {

    private PrepaidCardPayHelper() {
    }

    /** The cards cover the whole order: nothing is left for another method. */
    static void onRemainderPaid(PayFragment fragment) {
        for (checkout2.PaymentItem item : fragment.payItems) {
            item.setMoney(java.math.BigDecimal.ZERO);
        }
        fragment.setPayData();
    }

    /** New cards chosen: the amounts and the pay views are shown again. */
    static void onCardsSelected(PayFragment fragment) {
        fragment.updatePayUi("s2");
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.history;

/** The refund screen of sales paid through Adyen: the sale comes under ticketExtraKey(), the answer under getRequestCode(). */
public class RefundProductActivityNew extends RefundProductActivity {

    private static final int REQUEST_CODE = 12358;

    public static String ticketExtraKey() {
        return "ticket";
    }

    public static int getRequestCode() {
        return REQUEST_CODE;
    }
}

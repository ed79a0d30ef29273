package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.text.TextUtils;

import app.checkout.CheckoutOrder;

/** The tax invoice issued for the sale being paid. */
public class TaxInvoiceHelper {
    private static String invoiceNo;
    private static boolean issued;

    public static String getInvoiceNo() {
        return invoiceNo;
    }

    public static boolean isIssued() {
        return issued;
    }

    /** The order carries the tax invoice's number once it is issued. */
    public static void applyTo(PayFragment fragment, CheckoutOrder order) {
        if (issued && !TextUtils.isEmpty(invoiceNo)) {
            order.setInvoiceNo(invoiceNo);
        }
    }
}

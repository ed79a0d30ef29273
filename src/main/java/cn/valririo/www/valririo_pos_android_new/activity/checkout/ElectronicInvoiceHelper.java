package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.text.TextUtils;

import app.checkout.CheckoutOrder;

/** The electronic invoice (number and code) drawn for the sale being paid. */
public class ElectronicInvoiceHelper {
    private static String invoiceNo;
    private static String invoiceCode;

    public static String getInvoiceNo() {
        return invoiceNo;
    }

    public static String getInvoiceCode() {
        return invoiceCode;
    }

    /** The order carries the invoice's number once both number and code are drawn. */
    public static void applyTo(PayFragment fragment, CheckoutOrder order) {
        if (!TextUtils.isEmpty(invoiceNo) && !TextUtils.isEmpty(invoiceCode)) {
            order.setInvoiceNo(invoiceNo);
        }
    }
}

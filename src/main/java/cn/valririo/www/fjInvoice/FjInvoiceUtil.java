package cn.valririo.www.fjInvoice;

import android.text.TextUtils;

import app.settings.AppSettings2;

/** The fiscal (VSDC) invoice of receipts. */
public class FjInvoiceUtil {

    /** On once the tax authority's parameters and the certificate file are set up. */
    public static boolean isEnabled() {
        return !TextUtils.isEmpty(AppSettings2.getFjInvoiceTaxAuthParams())
                && !TextUtils.isEmpty(AppSettings2.getFjInvoiceCertiPath());
    }
}

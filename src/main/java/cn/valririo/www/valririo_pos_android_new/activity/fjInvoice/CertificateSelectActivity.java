package cn.valririo.www.valririo_pos_android_new.activity.fjInvoice;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Picks the Fujian e-invoice certificate; opened from the order settings (request 10085). */
public class CertificateSelectActivity extends BaseActivity {
}

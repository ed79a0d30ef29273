package cn.valririo.www.valririo_pos_android_new.base;

/** Base of the screens that run a payment on an outside terminal; the payment handler answers through setResult and finish. */
public class BaseExtPayActivity extends BaseActivity {
}

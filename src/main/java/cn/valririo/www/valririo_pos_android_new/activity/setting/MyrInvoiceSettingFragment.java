package cn.valririo.www.valririo_pos_android_new.activity.setting;

/** Malaysian e-invoice settings page, opened from the order settings. */
public class MyrInvoiceSettingFragment extends SettingFragment {
}

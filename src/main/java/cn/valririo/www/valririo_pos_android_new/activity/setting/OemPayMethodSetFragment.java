package cn.valririo.www.valririo_pos_android_new.activity.setting;

/** The store's payment methods page, opened from the order settings once they are loaded. */
public class OemPayMethodSetFragment extends SettingFragment {
}

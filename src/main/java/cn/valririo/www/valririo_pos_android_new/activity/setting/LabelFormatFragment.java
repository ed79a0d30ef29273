package cn.valririo.www.valririo_pos_android_new.activity.setting;

/** The label size page (width, height, gap), opened from the label printer settings. */
public class LabelFormatFragment extends SettingFragment {

    public static LabelFormatFragment newInstance() {
        return new LabelFormatFragment();
    }
}

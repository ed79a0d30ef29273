package labelres;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The app's integer ids under the names the label jobs read them by. */
public class ResIntegers {
    public static final int default_label_width = R.integer.default_label_width;
    public static final int default_label_height = R.integer.default_label_height;
    public static final int default_label_gap = R.integer.default_label_gap;
}

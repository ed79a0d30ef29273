package res;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The app's bool resource ids under the names the code reads them by. */
public class BoolRes {
    public static final int close_presentation = R.bool.close_presentation;
    public static final int default_label_bline = R.bool.default_label_bline;
}

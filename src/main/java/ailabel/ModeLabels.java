package ailabel;

import android.content.Context;
import android.text.TextUtils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The names the recognition modes are shown under. */
public class ModeLabels {
    public static final ModeLabels INSTANCE = new ModeLabels();

    /** A mode is stored as its shown text; an empty one is shown as the closed mode. */
    public String[] toDisplayNames(Context context, String[] modes) {
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; i++) {
            names[i] = TextUtils.isEmpty(modes[i]) ? context.getString(R.string.recognition_mode_close) : modes[i];
        }
        return names;
    }
}

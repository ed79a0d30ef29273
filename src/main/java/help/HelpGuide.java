package help;

import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** The sale screen's help: how to sell, hang and check out. */
public class HelpGuide {

    public static void show(BaseActivity activity) {
        new AlertDialog.Builder(activity).setTitle(R.string.help).setMessage(R.string.help_guide_text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Warns what switching on the customers' birthday messages means; an empty message gives the standard text. */
public class BirthdayMessageWarningDialogFragment extends WarningDialogFragment {

    public static BirthdayMessageWarningDialogFragment newInstance(String message) {
        String shown = TextUtils.isEmpty(message) ? ManagerApp.getInstance().getString(R.string.birthday_message_warning) : message;
        return withText(new BirthdayMessageWarningDialogFragment(), null, shown);
    }

    /** Only the confirm button: the user takes note, there is nothing to choose. */
    public void setWarningOnly(boolean warningOnly) {
        setSingleButton(warningOnly);
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.hang;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** A hung order already has this mark: hang under it anyway (confirm) or take the hung order back (neutral). */
public class MarkNoSameDialogFragment extends WarningDialogFragment {

    public static MarkNoSameDialogFragment newInstance(String message) {
        MarkNoSameDialogFragment fragment = withText(new MarkNoSameDialogFragment(), null, message);
        fragment.setPositiveText(ManagerApp.getInstance().getString(R.string.hang));
        fragment.setNeutralText(ManagerApp.getInstance().getString(R.string.get_hang));
        return fragment;
    }
}

/*
 * Builds the shared warning dialog with the server-unreachable text from the app's resources and
 * switches it to a single button.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** The warning that the server could not be reached. */
public class NetWarningDialogFragment extends WarningDialogFragment {

    public static NetWarningDialogFragment newInstance() {
        NetWarningDialogFragment fragment = withText(new NetWarningDialogFragment(), null, ManagerApp.getInstance().getString(R.string.net_error_warning));
        fragment.setSingleButton(true);
        return fragment;
    }
}

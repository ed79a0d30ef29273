/*
 * Builds a simple warning whose title and message both come from string resources, resolved
 * through the application when newInstance runs.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import cn.valririo.www.app.ManagerApp;

/** A simple warning with a title above its message. */
public class SimpleWarningDialogWithTitleFragment extends SimpleWarningDialogFragment {

    public static SimpleWarningDialogWithTitleFragment newInstance(int titleRes, int messageRes) {
        return withText(new SimpleWarningDialogWithTitleFragment(), ManagerApp.getInstance().getString(titleRes), ManagerApp.getInstance().getString(messageRes));
    }
}

// Stand-in for the Worldpay terminal SDK's launcher (no registry serves it): opening the terminal's
// own settings is not possible here, so the user is told so.
package worldpay;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

public class WorldPayLauncher {

    public static void launch(BaseActivity activity) {
        activity.showToast("Worldpay terminal not available");
    }
}

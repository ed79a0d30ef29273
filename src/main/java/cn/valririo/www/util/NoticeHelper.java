package cn.valririo.www.util;

import android.app.Activity;
import android.widget.Toast;

import notice.PaymentNotice;

/** Shows payment notices over the current screen; a sticky notice stays longer. */
public class NoticeHelper {
    private static NoticeHelper instance;

    public static synchronized NoticeHelper getInstance() {
        if (instance == null) {
            instance = new NoticeHelper();
        }
        return instance;
    }

    /** onShown (may be null) runs once the notice is up. */
    public void show(Activity activity, PaymentNotice notice, Runnable onShown) {
        if (activity == null || activity.isFinishing() || notice == null) {
            return;
        }
        Toast.makeText(activity, notice.getText(), notice.isSticky() ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        if (onShown != null) {
            onShown.run();
        }
    }
}

package app.evvovel.orderdetail;

import android.widget.Toast;

import cn.valririo.www.app.ManagerApp;
import res.R;

/** Which rows of a table's ordered dishes may be picked and changed. */
public class SelectionUtil {

    /**
     * Dishes of a coupon batch (type 1, and 2 picked out of one) were paid by the coupon and can't be changed; with
     * tip the refusal is shown to the user.
     */
    public static boolean canOperate(int type, boolean tip) {
        boolean allowed = type != 1 && type != 2;
        if (!allowed && tip) {
            Toast.makeText(ManagerApp.getInstance(), R.string.coupon_dishes_not_editable, Toast.LENGTH_SHORT).show();
        }
        return allowed;
    }
}

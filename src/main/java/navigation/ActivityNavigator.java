package navigation;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.DailyStatementActivity;
import cn.valririo.www.valririo_pos_android_new.wanyou.OuterCustomerActivity;

public class ActivityNavigator {

    /** Opens the list of cashier summaries for the range [start, end] ("yyyy-MM-dd HH:mm:ss"). */
    public static void openSummaryHistory(Activity activity, String start, String end) {
        Intent intent = new Intent(activity, DailyStatementActivity.class);
        intent.putExtra("startDate", start);
        intent.putExtra("endDate", end);
        activity.startActivity(intent);
    }

    /** Leaves the screen the user is on (a flow request opened from another page goes back there). */
    public static void navigateBack(Activity activity) {
        activity.finish();
    }

    /** The outside member screen; its answer comes back to the fragment with request 22223. */
    public static void openOutCustomer(Fragment fragment, OuterCustomer current) {
        Intent intent = new Intent(fragment.getActivity(), OuterCustomerActivity.class);
        intent.putExtra("OUT_CUSTOMER", current);
        fragment.startActivityForResult(intent, 22223);
    }
}

package navigation;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.valririo_pos_android_new.activity.loginout.DailyStatementActivity;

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
}

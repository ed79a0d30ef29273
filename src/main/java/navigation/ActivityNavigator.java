package navigation;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import cn.valririo.www.vo.SdkRestaurantTable;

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

    /** Opens a table's ordering screen (EvvoVel take order) on the table status, with the combined tables' context if any. */
    public static void openTableOrder(Activity activity, SdkRestaurantTable table, long tableStatusUid, Serializable combinedTableOrderContext,
                                      long ticketGroupUid, boolean hasStandardPackage) {
        Intent intent = new Intent().setClassName(activity,
                "cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity");
        intent.putExtra("argu_table", table);
        intent.putExtra("tableStatusUid", tableStatusUid);
        intent.putExtra("combinedTableOrderContext", combinedTableOrderContext);
        intent.putExtra("ticketGroupUid", ticketGroupUid);
        intent.putExtra("hasStandardPackage", hasStandardPackage);
        activity.startActivity(intent);
    }
}

/*
 * Binds the daily-statement layout, whose root must be a LinearLayout, to twelve typed view
 * fields. bind passes the root to the constructor, which fills each field through find in
 * declaration order. The first id that cannot be found aborts with a NullPointerException naming
 * it, so a returned binding always has every field set.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoCheckBox;
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;

/** Typed handles to the views of activity_new_daily_statement; bind throws naming the first missing id. */
public final class ActivityNewDailyStatementBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ValririoTitleBar titleBar;

    @NonNull
    public final TextView companyTv;

    @NonNull
    public final LinearLayout businessDateLl;

    @NonNull
    public final TextView businessDateTv;

    @NonNull
    public final LinearLayout timeRangeLl;

    @NonNull
    public final TextView startTimeTv;

    @NonNull
    public final TextView endTimeTv;

    @NonNull
    public final Button searchBtn;

    @NonNull
    public final Button refreshBtn;

    @NonNull
    public final RecyclerView summaryRv;

    @NonNull
    public final ValririoCheckBox printCb;

    @NonNull
    public final Button commitBtn;

    /**
     * The cast runs before any lookup, so a root that is not a LinearLayout throws
     * ClassCastException rather than a missing-id error. For example, if refresh_btn is absent,
     * titleBar through searchBtn are found and the throw happens at refreshBtn.
     */
    private ActivityNewDailyStatementBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        titleBar = find(rootView, R.id.title_bar);
        companyTv = find(rootView, R.id.company_tv);
        businessDateLl = find(rootView, R.id.business_date_ll);
        businessDateTv = find(rootView, R.id.business_date_tv);
        timeRangeLl = find(rootView, R.id.time_range_ll);
        startTimeTv = find(rootView, R.id.start_time_tv);
        endTimeTv = find(rootView, R.id.end_time_tv);
        searchBtn = find(rootView, R.id.search_btn);
        refreshBtn = find(rootView, R.id.refresh_btn);
        summaryRv = find(rootView, R.id.summary_rv);
        printCb = find(rootView, R.id.print_cb);
        commitBtn = find(rootView, R.id.commit_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityNewDailyStatementBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches the returned root.
        return bind(inflater.inflate(R.layout.activity_new_daily_statement, null, false));
    }

    @NonNull
    public static ActivityNewDailyStatementBinding bind(@NonNull View rootView) {
        return new ActivityNewDailyStatementBinding(rootView);
    }

    /**
     * Generic over the field's view type, so a found view of another class fails with
     * ClassCastException at the assignment. A missing view throws with the id's package-qualified
     * resource name appended to the message.
     */
    static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}

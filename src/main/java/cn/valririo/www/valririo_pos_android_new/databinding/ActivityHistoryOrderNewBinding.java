/*
 * Binds the history-order layout: a search and date filter panel, an order list, detail fields for
 * one order, a product list and a row of action buttons. The constructor resolves each field
 * through find in declaration order. find throws a NullPointerException naming the first id not
 * found, so a binding exists only when every listed view is present. Several ids are stored under
 * two or three field names, which gives the same view object more than one handle. The four
 * quick-date views sit in the nested QuickDates, which uses the same find against the same root.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;

/** Typed handles to the views of activity_history_order_new; bind throws naming the first missing id. */
public final class ActivityHistoryOrderNewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ValririoTitleBar titleBar;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout inputOutLl;

    @NonNull
    public final EditText inputEt;

    @NonNull
    public final ImageButton clearIb;

    @NonNull
    public final ImageButton filterIb;

    /**
     * Looked up with filter_ib, so it is the same view as filterIb.
     */
    @NonNull
    public final ImageButton v;

    @NonNull
    public final LinearLayout sourceSelectorLl;

    @NonNull
    public final TextView sourceTv;

    @NonNull
    public final View filterBorder;

    @NonNull
    public final LinearLayout filterLl;

    /**
     * Bound to start_date_ll; o below is bound to end_date_ll.
     */
    @NonNull
    public final LinearLayout h0;

    @NonNull
    public final TextView startDateTv;

    @NonNull
    public final LinearLayout o;

    @NonNull
    public final TextView endDateTv;

    /**
     * Same view as btnSearch; both are looked up with filter_btn.
     */
    @NonNull
    public final Button t;

    @NonNull
    public final Button btnSearch;

    @NonNull
    public final ListView orderLv;

    @NonNull
    public final TextView snTv;

    @NonNull
    public final TextView operatorTv;

    @NonNull
    public final TextView cashierInfoTv;

    @NonNull
    public final TextView payDatetimeTv;

    @NonNull
    public final LinearLayout customerLl;

    @NonNull
    public final TextView customerTv;

    @NonNull
    public final LinearLayout deliveryNoLl;

    public final LinearLayout snLl2;

    public final TextView snTv2;

    public final LinearLayout hangDatetimeLl;

    public final TextView hangDatetimeTv;

    @NonNull
    public final TextView deliveryNoTv;

    @NonNull
    public final LinearLayout hangNoLl;

    @NonNull
    public final TextView hangNoTv;

    @NonNull
    public final LinearLayout remarkLl;

    /**
     * Same view as remarkLl (remark_ll).
     */
    @NonNull
    public final LinearLayout X;

    @NonNull
    public final TextView remarkTv;

    /**
     * Same view as remarkTv (remark_tv).
     */
    @NonNull
    public final TextView Y;

    @NonNull
    public final LinearLayout backInfoLl;

    @NonNull
    public final View backInfoDv;

    @NonNull
    public final TextView backInfoTv;

    @NonNull
    public final TextView priceInfoTv;

    @NonNull
    public final TextView subtotalInfoTv;

    @NonNull
    public final ListView productLv;

    @NonNull
    public final TextView amountInfoTv;

    @NonNull
    public final TextView payInfoTv;

    @NonNull
    public final LinearLayout meituanCouponLl;

    @NonNull
    public final LinearLayout couponContainer;

    @NonNull
    public final LinearLayout normalOperaLl;

    @NonNull
    public final Button printBtn;

    /**
     * printBtn, a0 and btnPrint all hold the view with id print_btn.
     */
    @NonNull
    public final Button a0;

    @NonNull
    public final Button btnPrint;

    @NonNull
    public final Button reverseBtn;

    /**
     * Same view as reverseBtn (reverse_btn).
     */
    @NonNull
    public final Button U;

    /**
     * backBtn, refundBtn and btnRefund all hold the view with id back_btn.
     */
    @NonNull
    public final Button backBtn;

    @NonNull
    public final Button refundBtn;

    @NonNull
    public final Button btnRefund;

    @NonNull
    public final Button tipBtn;

    /**
     * Same view as tipBtn (tip_btn).
     */
    @NonNull
    public final Button x;

    @NonNull
    public final Button modifyRemarkBtn;

    @NonNull
    public final Button mergePrintBtn;

    @NonNull
    public final Button hangAddBtn;

    @NonNull
    public final Button restoreTableBtn;

    /**
     * Same view as restoreTableBtn (restore_table_btn).
     */
    @NonNull
    public final Button Z;

    @NonNull
    public final Button invoiceUploadBtn;

    /**
     * Same view as invoiceUploadBtn (invoice_upload_btn).
     */
    @NonNull
    public final Button G;

    @NonNull
    public final LinearLayout fillOrderLl;

    /**
     * The only field bound to fill_order_btn; fillOrderLl holds fill_order_ll.
     */
    @NonNull
    public final Button q;

    @NonNull
    public final Button forceCompleteBtn;

    /**
     * Same view as forceCompleteBtn (force_complete_btn).
     */
    @NonNull
    public final Button k0;

    /**
     * Built last in the constructor, so its four lookups run only after every outer view has been
     * found.
     */
    @NonNull
    public final QuickDates u;

    /**
     * The root is cast first, so a root that is not a LinearLayout fails with ClassCastException
     * before any lookup. The lookups then run in this order, and the first miss aborts
     * construction.
     */
    private ActivityHistoryOrderNewBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        titleBar = find(rootView, R.id.title_bar);
        contentLayout = find(rootView, R.id.content_layout);
        inputOutLl = find(rootView, R.id.input_out_ll);
        inputEt = find(rootView, R.id.input_et);
        clearIb = find(rootView, R.id.clear_ib);
        filterIb = find(rootView, R.id.filter_ib);
        // A repeated id is searched again and yields the same view object as the earlier field.
        v = find(rootView, R.id.filter_ib);
        sourceSelectorLl = find(rootView, R.id.source_selector_ll);
        sourceTv = find(rootView, R.id.source_tv);
        filterBorder = find(rootView, R.id.filter_border);
        filterLl = find(rootView, R.id.filter_ll);
        h0 = find(rootView, R.id.start_date_ll);
        startDateTv = find(rootView, R.id.start_date_tv);
        o = find(rootView, R.id.end_date_ll);
        endDateTv = find(rootView, R.id.end_date_tv);
        t = find(rootView, R.id.filter_btn);
        btnSearch = find(rootView, R.id.filter_btn);
        orderLv = find(rootView, R.id.order_lv);
        snTv = find(rootView, R.id.sn_tv);
        operatorTv = find(rootView, R.id.operator_tv);
        cashierInfoTv = find(rootView, R.id.cashier_info_tv);
        payDatetimeTv = find(rootView, R.id.pay_datetime_tv);
        customerLl = find(rootView, R.id.customer_ll);
        customerTv = find(rootView, R.id.customer_tv);
        deliveryNoLl = find(rootView, R.id.delivery_no_ll);
        snLl2 = find(rootView, R.id.sn_ll2);
        snTv2 = find(rootView, R.id.sn_tv2);
        hangDatetimeLl = find(rootView, R.id.hang_datetime_ll);
        hangDatetimeTv = find(rootView, R.id.hang_datetime_tv);
        deliveryNoTv = find(rootView, R.id.delivery_no_tv);
        hangNoLl = find(rootView, R.id.hang_no_ll);
        hangNoTv = find(rootView, R.id.hang_no_tv);
        remarkLl = find(rootView, R.id.remark_ll);
        X = find(rootView, R.id.remark_ll);
        remarkTv = find(rootView, R.id.remark_tv);
        Y = find(rootView, R.id.remark_tv);
        backInfoLl = find(rootView, R.id.back_info_ll);
        backInfoDv = find(rootView, R.id.back_info_dv);
        backInfoTv = find(rootView, R.id.back_info_tv);
        priceInfoTv = find(rootView, R.id.price_info_tv);
        subtotalInfoTv = find(rootView, R.id.subtotal_info_tv);
        productLv = find(rootView, R.id.product_lv);
        amountInfoTv = find(rootView, R.id.amount_info_tv);
        payInfoTv = find(rootView, R.id.pay_info_tv);
        meituanCouponLl = find(rootView, R.id.meituan_coupon_ll);
        couponContainer = find(rootView, R.id.coupon_container);
        normalOperaLl = find(rootView, R.id.normal_opera_ll);
        printBtn = find(rootView, R.id.print_btn);
        a0 = find(rootView, R.id.print_btn);
        btnPrint = find(rootView, R.id.print_btn);
        reverseBtn = find(rootView, R.id.reverse_btn);
        U = find(rootView, R.id.reverse_btn);
        backBtn = find(rootView, R.id.back_btn);
        refundBtn = find(rootView, R.id.back_btn);
        btnRefund = find(rootView, R.id.back_btn);
        tipBtn = find(rootView, R.id.tip_btn);
        x = find(rootView, R.id.tip_btn);
        modifyRemarkBtn = find(rootView, R.id.modify_remark_btn);
        mergePrintBtn = find(rootView, R.id.merge_print_btn);
        hangAddBtn = find(rootView, R.id.hang_add_btn);
        restoreTableBtn = find(rootView, R.id.restore_table_btn);
        Z = find(rootView, R.id.restore_table_btn);
        invoiceUploadBtn = find(rootView, R.id.invoice_upload_btn);
        G = find(rootView, R.id.invoice_upload_btn);
        fillOrderLl = find(rootView, R.id.fill_order_ll);
        q = find(rootView, R.id.fill_order_btn);
        forceCompleteBtn = find(rootView, R.id.force_complete_btn);
        k0 = find(rootView, R.id.force_complete_btn);
        // QuickDates uses the outer find, so a missing today_tv, for example, produces the same
        // "Missing required view" message.
        u = new QuickDates(rootView);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHistoryOrderNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached; the caller attaches getRoot().
        return bind(inflater.inflate(R.layout.activity_history_order_new, null, false));
    }

    @NonNull
    public static ActivityHistoryOrderNewBinding bind(@NonNull View rootView) {
        return new ActivityHistoryOrderNewBinding(rootView);
    }

    /**
     * Generic over the view type chosen by the assigned field, so a found view of another class
     * fails with ClassCastException at the assignment. For a missing id such as start_date_tv, the
     * message is "Missing required view with ID: " followed by that id's package-qualified
     * resource name.
     */
    static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }

    /** The quick date-range buttons of the filter panel: today, last 3 days, last week, last month. */
    public static final class QuickDates {
        @NonNull
        public final TextView b;
        @NonNull
        public final TextView c;
        @NonNull
        public final TextView d;
        @NonNull
        public final TextView e;

        /**
         * Looked up in the order today_tv, last_three_day_tv, last_week_tv, last_month_tv; the
         * first missing one stops construction through find.
         */
        QuickDates(View rootView) {
            b = find(rootView, R.id.today_tv);
            c = find(rootView, R.id.last_three_day_tv);
            d = find(rootView, R.id.last_week_tv);
            e = find(rootView, R.id.last_month_tv);
        }
    }
}

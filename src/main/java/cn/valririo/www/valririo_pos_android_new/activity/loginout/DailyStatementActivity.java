/*
 * Fetches a cashier summary for a time range, adds product sales up into top-level categories,
 * shows the result in a fixed nine-row list, and uploads the summary with optional printing.
 * onCreate calls reloadData, which sends the first request using the intent's startDate and
 * endDate. Every reply comes back through the event-bus subscriber onHttpRespond, which acts only
 * on tags this screen registered in pendingTags. A successful summary reply triggers the
 * product-sales request, and that reply builds the category list and then the adapter. The commit
 * button works only after summaryDetail is set. summaryDetail, categorySummaries and loadingDialog
 * are shared across these steps.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.CashierSummaryPrintJob;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.CashierSummaryDetail;
import cn.valririo.www.vo.CategorySaleSummary;
import cn.valririo.www.vo.ProductSaleSummary;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.AppLog;

import resource.ResourceHelper;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import api.ApiConfig;
import api.ApiRequest;

import app.db.CategoryRepository;

/**
 * 日结单
 */

public class DailyStatementActivity extends BaseActivity {

    @BindView(R.id.title_rl)
    RelativeLayout titleRl;
    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.help_tv)
    TextView helpTv;
    @BindView(R.id.tittle_dv)
    View tittleDv;
    @BindView(R.id.bottom_ll)
    LinearLayout bottomLl;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.start_datetime_tv)
    TextView startDatetimeTv;
    @BindView(R.id.end_datetime_tv)
    TextView endDatetimeTv;
    @BindView(R.id.search_btn)
    Button searchBtn;
    @BindView(R.id.commit_btn)
    Button commitBtn;

    /**
     * Filled by showSummaryInfo from the dates the server returns. They hold the date part and an
     * HH:mm time part, and the times default to "00:00".
     */
    private String startDate;
    private String endDate;
    private String startTime = "00:00";
    private String endTime = "00:00";

    private LoadingDialog loadingDialog;

    /**
     * Stays null until a summary reply succeeds, and while null the commit button does nothing.
     * commitSummaries adds cashier fields to this same object, which is then both uploaded and
     * passed to the print job.
     */
    private CashierSummaryDetail summaryDetail;
    /**
     * The range the server reports back. It is used for the product-sales request, so both reports
     * cover the same span.
     */
    private String startDateTime;
    private String endDateTime;

    private CategoryRepository categoryDb = CategoryRepository.getInstance();
    private List<ProductSaleSummary> productSaleSummaries;
    /**
     * Cleared and refilled in place rather than replaced. The adapter's row 8 and the print job
     * therefore always read the current contents, and row 8 also uses this instance as a view tag.
     */
    private List<CategorySaleSummary> categorySummaries = new ArrayList<CategorySaleSummary>();

    /**
     * One handler for every button. The two date fields open pickers, search validates the range
     * and requests a new summary, and commit uploads the loaded summary.
     */
    @OnClick({R.id.start_datetime_tv, R.id.end_datetime_tv, R.id.search_btn, R.id.commit_btn, R.id.help_tv, R.id.back_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.help_tv:
                ResourceHelper.showHelp(this);
                break;
            case R.id.start_datetime_tv:
                // Returns without opening a picker whenever ClickGuard.isFastClick() reports true.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The picker starts from the current text. A chosen value is only written back to
                // the text field, and nothing is requested until search is pressed.
                ValririoDateTimePicker startDateTimePicker = ValririoDateTimePicker.newInstance(startDatetimeTv.getText().toString());
                startDateTimePicker.setTitle(R.string.start_date);
                startDateTimePicker.setOnDateTimeSelectListener(new ValririoDateTimePicker.OnDateTimeSelectListener() {
                    @Override
                    public void onDateTimeSelected(String dateTime) {
                        startDatetimeTv.setText(dateTime);
                    }

                    // Cancelling leaves the field text unchanged.
                    @Override
                    public void onCancel() {

                    }
                });
                startDateTimePicker.show(this);
                break;
            case R.id.end_datetime_tv:
                if (ClickGuard.isFastClick()) {
                    return;
                }
                ValririoDateTimePicker endDateTimePicker = ValririoDateTimePicker.newInstance(endDatetimeTv.getText().toString());
                endDateTimePicker.setTitle(R.string.end_time);
                endDateTimePicker.setOnDateTimeSelectListener(new ValririoDateTimePicker.OnDateTimeSelectListener() {
                    @Override
                    public void onDateTimeSelected(String dateTime) {
                        endDatetimeTv.setText(dateTime);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                endDateTimePicker.show(this);
                break;
            case R.id.search_btn:
                // Three checks run in order, and each failure shows its own toast and stops. The
                // end must not be later than now, the start must not be later than now, and the
                // end must be strictly after the start.
                String endTimeT = endDatetimeTv.getText().toString() + ":00";
                // Times are compared as strings, so this only orders correctly while the picker
                // text and DateUtil.getDateTimeStr() share the same zero-padded layout, e.g. "… 08:30:00"
                // sorts before "… 10:00:00". The ":00" suffix adds the seconds the picker text
                // lacks.
                if (DateUtil.getDateTimeStr().compareTo(endTimeT) < 0) {
                    showToast(R.string.summaries_commit_time_error_1);
                    return;
                }

                // This local startTime hides the field of the same name, so the field keeps the
                // value showSummaryInfo last set.
                String startTime = startDatetimeTv.getText().toString() + ":00";

                if (DateUtil.getDateTimeStr().compareTo(startTime) < 0) {
                    showToast(R.string.summaries_commit_time_error_2);
                    return;
                }

                // Uses <= so that equal start and end times are rejected as well.
                if (endTimeT.compareTo(startTime) <= 0) {
                    showToast(R.string.summaries_commit_time_error_3);
                    return;
                }

                try {
                    // The span limit depends on a flag. When AppConfig.extendedReportRange is
                    // true, a daysBetween result up to 31 is allowed. Otherwise it must be 3 or
                    // less, so a result of 4 is accepted only in extended mode.
                    int day = DateUtil.daysBetween(startTime, endTimeT);
                    if (AppConfig.extendedReportRange) {
                        if (day > 31) {
                            showToast(R.string.summaries_commit_time_error_4_1);
                            return;
                        }
                    } else {
                        if (day > 3) {
                            showToast(R.string.summaries_commit_time_error_4);
                            return;
                        }
                    }

                    requestSummaries(startTime, endTimeT);
                } catch (IllegalArgumentException | java.text.ParseException e) {
                    // A date that fails to parse is only logged. No toast appears and no request
                    // is sent.
                    e.printStackTrace();
                }

                break;
            case R.id.commit_btn:
                // Does nothing until a summary reply has set summaryDetail.
                if (summaryDetail != null) {
                    commitSummaries(summaryDetail);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialy_statement);
        ButterKnife.bind(this);
        // Sends the first summary request before the checkbox is ticked. Printing after commit is
        // on by default.
        reloadData();
        checkbox.setChecked(true);
    }

    /**
     * Tags are matched with contains, so anything built from tagPrefix plus the request name is
     * handled. Replies whose tag is not in pendingTags are ignored. The loading dialog stays open
     * after a successful summary reply because the product request follows, and it is closed after
     * the product reply whether that succeeds or fails.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        AppLog.i("DailyStatementActivity onHttpRespond respondTag = " + respondTag);
        if (pendingTags.contains(respondTag)) {
            if (respondTag.contains("getSummaries")) {
                if (apiRespondData.isSuccess()) {
                    summaryDetail = (CashierSummaryDetail) apiRespondData.getResult();
                    startDateTime = summaryDetail.getStartDate();
                    endDateTime = summaryDetail.getEndDate();

                    // Chains the second request on the dates the server returned rather than the
                    // ones typed in.
                    requestProductSaleSummary(startDateTime, endDateTime);
                } else {
                    // With no Volley error the server rejected the call, and its message is shown.
                    // Otherwise it was a network failure: a dialog appears while the activity is
                    // active, and a toast appears when it is not.
                    if (apiRespondData.getVolleyError() == null) {
                        showToast(apiRespondData.getAllErrorMessage());
                    } else {
                        if (isActive()) {
                            NetWarningDialogFragment dialogFragment = NetWarningDialogFragment.newInstance();
                            dialogFragment.show(this);
                        } else {
                            showToast(R.string.net_error_warning);
                        }
                    }

                    // Closed here only on failure. On success the product reply closes it.
                    loadingDialog.dismissAllowingStateLoss();
                }
            } else if (respondTag.contains("getProductSaleSummary")) {
                if (apiRespondData.isSuccess()) {
                    ProductSaleSummary[] array = (ProductSaleSummary[]) apiRespondData.getResult();
                    // Arrays.asList wraps the array in a fixed-size list, which is only read
                    // afterwards.
                    productSaleSummaries = Arrays.asList(array);
                    // Must run before showSummaryInfo because adapter row 8 reads
                    // categorySummaries.
                    buildCategorySummaries();
                    showSummaryInfo();
                } else {
                    if (apiRespondData.getVolleyError() == null) {
                        showToast(apiRespondData.getAllErrorMessage());
                    } else {
                        if (isActive()) {
                            NetWarningDialogFragment dialogFragment = NetWarningDialogFragment.newInstance();
                            dialogFragment.show(this);
                        } else {
                            showToast(R.string.net_error_warning);
                        }
                    }

                }

                loadingDialog.dismissAllowingStateLoss();

            } else if (respondTag.contains("addSummaries")) {
                if (apiRespondData.isSuccess()) {
                    if (checkbox.isChecked()) {
                        // A print job is posted only when the checkbox is ticked. It carries
                        // summaryDetail, which now includes the cashier fields, and the category
                        // list.
                        CashierSummaryPrintJob printJob = new CashierSummaryPrintJob(summaryDetail, categorySummaries);
                        AppConfig2.eventBus.post(printJob);
                    }

                    // The dialog cannot be dismissed by cancelling. onConfirm finishes with
                    // RESULT_OK, onResult finishes with RESULT_FIRST_USER, and onCancel does
                    // nothing.
                    WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.daily_statement_success);
                    dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onResult(Intent data) {
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    });
                    dialogFragment.setCancelable(false);
                    dialogFragment.setNegativeText(getString(R.string.summaries_sell));
                    dialogFragment.setPositiveText(getString(R.string.summaries_handover));
                    dialogFragment.show(this);
                } else {
                    if (apiRespondData.getVolleyError() == null) {
                        showToast(apiRespondData.getAllErrorMessage());
                    } else {
                        // In this branch a network failure always shows the dialog, with no
                        // isActive check.
                        NetWarningDialogFragment dialogFragment = NetWarningDialogFragment.newInstance();
                        dialogFragment.show(this);
                    }
                }
                // Closes the dialog that commitSummaries opened, after either outcome.
                loadingDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 请求日结算单详情
     */
    private void requestSummaries(String startDate, String endDate) {
        String url = ApiConfig.buildUrl("auth/mobile/shop/dailycashiersummaries/get/");
        // Copies DefaultParams into a new map, so the date parameters are added only to this
        // request.
        Map<String, String> params = new HashMap<String, String>(ApiConfig.DefaultParams);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        // The tag has to be added to pendingTags, or onHttpRespond will ignore the reply.
        String tag = tagPrefix + "getSummaries";
        ApiRequest apiRequest = new ApiRequest(url, params, CashierSummaryDetail.class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addPendingTag(tag);

        // Replaces any earlier loadingDialog reference. The same dialog stays open across the
        // following product request.
        loadingDialog = LoadingDialog.newInstance(tag, ResourceHelper.getString(R.string.daily_statement_get));
        loadingDialog.show(this);
    }

    /**
     * 请求商品销售统计
     */
    private void requestProductSaleSummary(String startDate, String endDate) {
        String url = ApiConfig.buildUrl("auth/mobile/shop/product/sale/summary/get/");
        Map<String, String> params = new HashMap<String, String>(ApiConfig.DefaultParams);
        params.put("startDate", startDate);
        params.put("endDate", endDate);

        String tag = tagPrefix + "getProductSaleSummary";
        // Opens no dialog of its own and relies on the one requestSummaries opened.
        ApiRequest apiRequest = new ApiRequest(url, params, ProductSaleSummary[].class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addPendingTag(tag);
    }

    /**
     * 上传日结算单
     */
    private void commitSummaries(CashierSummaryDetail detail) {
        String url = ApiConfig.buildUrl("auth/mobile/shop/dailycashiersummaries/add/");
        // Uses an Object-valued map so the whole detail object can be sent as "data".
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("startDate", detail.getStartDate());
        params.put("endDate", detail.getEndDate());

        SdkCashier cashier = AppState.cashierData.getLoginCashier();
        // Writes the logged-in cashier onto the shared summaryDetail before upload, so the later
        // print job sees the same values.
        detail.setCashierUid(cashier.getUid());
        detail.setCashierName(cashier.getName());

        params.put("data", detail);

        String tag = tagPrefix + "addSummaries";
        // Passes null as the result class, so onHttpRespond only checks whether the upload
        // succeeded.
        ApiRequest apiRequest = new ApiRequest(url, params, null, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addPendingTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ResourceHelper.getString(R.string.daily_statement_commit));
        loadingDialog.show(this);

    }

    /**
     * 将商品销售统计map层级修改为categoryId与CategorySaleSummary映射
     */
    private void buildCategorySummaries() {
        // Cleared first so that a repeated reply does not add onto earlier totals.
        categorySummaries.clear();
        // A null or empty product list leaves categorySummaries empty, and row 8 then shows a
        // count of 0.
        if (!CollectionUtil.isNotEmpty(productSaleSummaries)) {
            return;
        }

        Map<Long, CategorySaleSummary> categorySaleSummaryHashMap = new HashMap<Long, CategorySaleSummary>();
        for (ProductSaleSummary summary : productSaleSummaries) {

            long productCategoryUid = summary.getProductCategoryUid();
            // A product whose category uid is not in the local table is left out of every category
            // total.
            List<SdkCategory> categories = categoryDb.query("uid=?", new String[]{productCategoryUid + ""});
            if (CollectionUtil.isNotEmpty(categories)) {

                SdkCategory category = categories.get(0);
                long parentUid = category.getParentUid();
                // A parent uid of 0 marks a top-level category. Otherwise the parent chain is
                // climbed, and if the climb returns null the product is counted under its own
                // category.
                if (parentUid != 0) {
                    SdkCategory topCategory = findTopCategory(parentUid);
                    if (topCategory != null) {
                        category = topCategory;
                    }
                }

                // Sums by top category uid. For example, products with quantity 2 and amount 10
                // and with quantity 3 and amount 15 under the same top category give one entry
                // with quantity 5 and amount 25.
                CategorySaleSummary categorySaleSummary = categorySaleSummaryHashMap.get(category.getUid());
                if (categorySaleSummary == null) {
                    categorySaleSummary = new CategorySaleSummary();
                    categorySaleSummary.setSdkCategory(category);
                    categorySaleSummary.setQuantity(summary.getQuantity());
                    categorySaleSummary.setTotalAmount(summary.getTotalAmount());
                    categorySaleSummaryHashMap.put(category.getUid(), categorySaleSummary);

                } else {
                    BigDecimal quantity = categorySaleSummary.getQuantity().add(summary.getQuantity());
                    BigDecimal totalAmount = categorySaleSummary.getTotalAmount().add(summary.getTotalAmount());
                    categorySaleSummary.setQuantity(quantity);
                    categorySaleSummary.setTotalAmount(totalAmount);
                    categorySaleSummaryHashMap.put(category.getUid(), categorySaleSummary);

                }

            }

        }

        // HashMap.values() has no defined order, so row 8 and the print job list categories in no
        // particular order.
        categorySummaries.addAll(categorySaleSummaryHashMap.values());

    }

    /**
     * 根据currentUid，查找顶级category
     *
     * @param currentUid 当前
     * @return 顶级category
     */
    private SdkCategory findTopCategory(long currentUid) {

        List<SdkCategory> categories = categoryDb.query("uid=?", new String[]{currentUid + ""});
        if (CollectionUtil.isNotEmpty(categories)) {
            SdkCategory category = categories.get(0);
            long parentUid = category.getParentUid();
            if (category.getParentUid() == 0) {
                return category;
            } else {
                return findTopCategory(parentUid);
            }
        }

        return null;
    }

    private void showSummaryInfo() {
        // Splits each returned timestamp at the first space into a date part and a time part, and
        // keeps the first five characters of the time, so "08:30:00" becomes "08:30".
        String[] startStr = summaryDetail.getStartDate().split(" ");
        String[] endStr = summaryDetail.getEndDate().split(" ");
        startDate = startStr[0];
        startTime = startStr[1].substring(0, 5);
        if (TextUtils.isEmpty(startTime)) {
            startTime = "00:00";
        }
        endDate = endStr[0];
        endTime = endStr[1].substring(0, 5);
        if (TextUtils.isEmpty(endTime)) {
            endTime = "00:00";
        }

        // The fields now show the server's range, so a later search starts from these values.
        startDatetimeTv.setText(startDate + " " + startTime);
        endDatetimeTv.setText(endDate + " " + endTime);
        // A new adapter is created for each load and reads summaryDetail and categorySummaries
        // when its rows are bound.
        SummaryAdapter summaryAdapter = new SummaryAdapter();
        listView.setAdapter(summaryAdapter);
    }

    /**
     * Always shows nine rows, and each position is one fixed metric of summaryDetail: 0 amount, 1
     * receipts, 2 profit, 3 pass product, 4 recharge, 5 payments, 6 promotions, 7 gift payments, 8
     * categories. getItem always returns null, because each row pulls its own data.
     */
    class SummaryAdapter extends BaseAdapter {
        private final Context context = DailyStatementActivity.this;

        public SummaryAdapter() {
        }

        @Override
        public int getCount() {
            return 9;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Created when the adapter is built, since it is an instance field initialiser.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view already holds its ViewHolder in its tag, so views are looked up
            // once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_daily_summary, parent, false);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // Rebinding is skipped when a view returns for the row it already shows. A new holder
            // starts at -1, so its first bind always runs.
            if (holder.position != position) {
                holder.bindRow(position);
            }

            convertView.setTag(holder);

            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.name_tv)
            TextView nameTv;
            @BindView(R.id.info_tv)
            TextView infoTv;
            @BindView(R.id.info_tv_two)
            TextView infoTvTwo;
            @BindView(R.id.ext_ll)
            LinearLayout extLl;
            @BindView(R.id.ext_dv)
            View extDv;

            /**
             * The row last bound into this holder, or -1 before the first bind.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Fills the recycled views for one row. It first hides and empties the extra area,
             * because a view reused from row 5, 7 or 8 would otherwise keep that row's sub-lines.
             */
            void bindRow(int position) {
                extLl.setVisibility(View.GONE);
                extDv.setVisibility(View.GONE);
                infoTvTwo.setVisibility(View.GONE);
                extLl.removeAllViews();
                switch (position) {
                    case 0:
                        nameTv.setText(R.string.summaries_amount);
                        infoTv.setText(NumberUtil2.format(summaryDetail.getTotalAmount()));
                        break;
                    case 1:
                        nameTv.setText(R.string.summaries_receipt_cnt);
                        infoTv.setText(NumberUtil2.format(summaryDetail.getTotalQuantity()));
                        break;
                    case 2:
                        nameTv.setText(R.string.summaries_profit);
                        // Cashiers who lack the auth id checked here see "**" instead of the
                        // profit figure.
                        boolean hasAuth = AppState.cashierData.getLoginCashier().hasAuth(1376879633495704861L);
                        if (hasAuth) {
                            infoTv.setText(NumberUtil2.format(summaryDetail.getTotalProfit()));
                        } else {
                            infoTv.setText("**");
                        }
                        break;
                    case 3:
                        nameTv.setText(R.string.summaries_pass_product);
                        infoTv.setText(NumberUtil2.format(summaryDetail.getTotalAmountPassProduct()));
                        break;
                    case 4:
                        nameTv.setText(R.string.summaries_customer_recharge);

                        List<CashierSummaryDetail.RechargeAmount> rechargeAmountList = summaryDetail.getRechargeAmountList();

                        StringBuilder builder = new StringBuilder(256);
                        builder.append(getString(R.string.recharge_money_str))
                                .append(NumberUtil2.format(summaryDetail.getTotalRechargeMoney()));
                        if (CollectionUtil.isNotEmpty(rechargeAmountList)) {
                            builder.append('(');
                            for (CashierSummaryDetail.RechargeAmount amount : rechargeAmountList) {
                                // Each recharge entry is matched to a customer pay method by code.
                                // Entries with a null code or no matching method are left out of
                                // the breakdown.
                                Integer payMethodCode = amount.getPayMethodCode();
                                for (SdkCustomerPayMethod payMethod : AppState.sdkCustomerPayMethods) {
                                    if (payMethodCode != null && payMethod.getCode() == payMethodCode) {
                                        builder.append(payMethod.getDisplayName()).append(":").append(NumberUtil2.format(amount.getTotalAmount())).append(",");
                                        break;
                                    }
                                }
                            }
                            // Drops the comma after the last entry, e.g.
                            // "100.00(Cash:60.00,Card:40.00)", or the bracket when no entry matched.
                            boolean noEntry = builder.charAt(builder.length() - 1) == '(';
                            builder.deleteCharAt(builder.length() - 1);
                            if (!noEntry) {
                                builder.append(')');
                            }
                        }
                        builder.append(getString(R.string.gift_money_str))
                                .append(NumberUtil2.format(summaryDetail.getTotalGiftMoney()));
                        infoTv.setText(builder);

                        break;
                    case 5:
                        nameTv.setText(R.string.summaries_sales_payments);
                        // Shows the same total amount as row 0, but with the currency symbol in
                        // front.
                        infoTv.setText(CurrencyConfig.symbol + NumberUtil2.format(summaryDetail.getTotalAmount()));

                        if (CollectionUtil.isNotEmpty(summaryDetail.getPaymethodSummary())) {
                            extLl.setVisibility(View.VISIBLE);
                            extDv.setVisibility(View.VISIBLE);
                            // The container is tagged with the payment list instance, so a later
                            // bind can find and remove the old one before adding a new one.
                            View old = extLl.findViewWithTag(summaryDetail.getPaymethodSummary());
                            if (old != null) {
                                extLl.removeView(old);
                            }

                            LinearLayout container = new LinearLayout(extLl.getContext());
                            container.setOrientation(LinearLayout.VERTICAL);
                            container.setTag(summaryDetail.getPaymethodSummary());

                            // Adds one line per payment method, showing its name, order count and
                            // formatted amount.
                            for (CashierSummaryDetail.DailyPaymethodSummary item : summaryDetail.getPaymethodSummary()) {
                                View itemView = LayoutInflater.from(context).inflate(R.layout.item_category_sale_summary, extLl, false);
                                TextView nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                                TextView qtyTv = (TextView) itemView.findViewById(R.id.qty_tv);
                                TextView amountTv = (TextView) itemView.findViewById(R.id.amount_tv);

                                nameTv.setText(AppState.getPayMethodName(item.getPayMethodCode()));
                                qtyTv.setText(item.getSellQuantity() + getString(R.string.unit_orders));
                                amountTv.setText(CurrencyConfig.symbol + NumberUtil2.format(item.getSellAmount()));

                                container.addView(itemView);
                            }

                            // The stored-value rows appear only when the statistic and its total used,
                            // principal used and gift totals are present. Their amounts are printed as
                            // they are, without NumberUtil2.format.
                            if (summaryDetail.getCustomerMoneyUsedStatistic() != null && summaryDetail.getCustomerMoneyUsedStatistic().getTotalUsedMoney() != null && summaryDetail.getCustomerMoneyUsedStatistic().getTotalUsedPrincipalMoney() != null && summaryDetail.getCustomerMoneyUsedStatistic().getTotalUsedGiftMoney() != null) {

                                View itemView = LayoutInflater.from(context).inflate(R.layout.item_category_sale_summary, extLl, false);
                                TextView nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                                TextView qtyTv = (TextView) itemView.findViewById(R.id.qty_tv);
                                TextView amountTv = (TextView) itemView.findViewById(R.id.amount_tv);

                                nameTv.setText(getString(R.string.user_money));
                                qtyTv.setVisibility(View.GONE);
                                amountTv.setText(CurrencyConfig.symbol + summaryDetail.getCustomerMoneyUsedStatistic().getTotalUsedPrincipalMoney());
                                container.addView(itemView);


                                itemView = LayoutInflater.from(context).inflate(R.layout.item_category_sale_summary, extLl, false);
                                nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                                qtyTv = (TextView) itemView.findViewById(R.id.qty_tv);
                                amountTv = (TextView) itemView.findViewById(R.id.amount_tv);

                                nameTv.setText(getString(R.string.user_gift_money));
                                qtyTv.setVisibility(View.GONE);
                                amountTv.setText(CurrencyConfig.symbol + summaryDetail.getCustomerMoneyUsedStatistic().getTotalUsedGiftMoney());
                                container.addView(itemView);

                            }

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            extLl.addView(container, params);
                        }
                        break;
                    case 6:
                        nameTv.setText(R.string.summaries_promotions);
                        StringBuilder countBuilder = new StringBuilder(256);
                        StringBuilder amountBuilder = new StringBuilder(256);

                        // Each count is shown only when above zero, and the entries are joined
                        // with commas. For example, 3 in-store tickets, 0 out-store tickets and 5
                        // people give "in-store label:3,people label:5".
                        if (summaryDetail.getInStoreTicketCount().intValue() > 0) {
                            countBuilder.append(getString(R.string.summaries_receipt_cnt_in_store) + ":" + summaryDetail.getInStoreTicketCount());
                            countBuilder.append(",");
                        }
                        if (summaryDetail.getOutStoreTicketCount().intValue() > 0) {
                            countBuilder.append(getString(R.string.summaries_receipt_cnt_out_store) + ":" + summaryDetail.getOutStoreTicketCount());
                            countBuilder.append(",");
                        }
                        if (summaryDetail.getInStorePeopleCount().intValue() > 0) {
                            countBuilder.append(getString(R.string.summaries_people_in_store) + ":" + summaryDetail.getInStorePeopleCount());
                            countBuilder.append(",");
                        }
                        // Removes the comma after the last count. When no count passed, the text
                        // is empty.
                        if (countBuilder.length() > 0) {
                            countBuilder.deleteCharAt(countBuilder.length() - 1);
                        }

                        infoTv.setText(countBuilder.toString());

                        // Amounts go on the second text view, which is made visible only if at
                        // least one amount is non-zero.
                        if (!NumberUtil2.isZero(summaryDetail.getInStoreSpendTotalAmount())) {
                            amountBuilder.append(getString(R.string.summaries_amount_in_store) + ":" + NumberUtil2.format(summaryDetail.getInStoreSpendTotalAmount()));
                            amountBuilder.append(",");
                        }
                        if (!NumberUtil2.isZero(summaryDetail.getInStoreAverageSpend())) {
                            amountBuilder.append(getString(R.string.summaries_avg_in_store) + ":" + NumberUtil2.format(summaryDetail.getInStoreAverageSpend()));
                            amountBuilder.append(",");
                        }
                        if (!NumberUtil2.isZero(summaryDetail.getSpendOutStoreTotalAmount())) {
                            amountBuilder.append(getString(R.string.summaries_amount_out_store) + ":" + NumberUtil2.format(summaryDetail.getSpendOutStoreTotalAmount()));
                            amountBuilder.append(",");
                        }
                        if (amountBuilder.length() > 0) {
                            amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                            infoTvTwo.setVisibility(View.VISIBLE);
                            infoTvTwo.setText(amountBuilder.toString());
                        }
                        break;
                    case 7:
                        nameTv.setText(R.string.summaries_gift_sales_payments);
                        // The headline total is the sum of the listed sell amounts, so 20 and 30
                        // give 50. It stays at 0 when the list is empty.
                        BigDecimal giftPaymentTotal = BigDecimal.ZERO;
                        if (CollectionUtil.isNotEmpty(summaryDetail.getGiftPackageSummaryPayments())) {
                            extLl.setVisibility(View.VISIBLE);
                            extDv.setVisibility(View.VISIBLE);
                            View old = extLl.findViewWithTag(summaryDetail.getGiftPackageSummaryPayments());
                            if (old != null) {
                                extLl.removeView(old);
                            }

                            LinearLayout container = new LinearLayout(extLl.getContext());
                            container.setOrientation(LinearLayout.VERTICAL);
                            container.setTag(summaryDetail.getGiftPackageSummaryPayments());

                            for (CashierSummaryDetail.PaymentStatistic item : summaryDetail.getGiftPackageSummaryPayments()) {
                                View itemView = LayoutInflater.from(context).inflate(R.layout.item_category_sale_summary, extLl, false);
                                TextView nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                                TextView qtyTv = (TextView) itemView.findViewById(R.id.qty_tv);
                                TextView amountTv = (TextView) itemView.findViewById(R.id.amount_tv);

                                nameTv.setText(AppState.getPayMethodName(item.getPayMethodCode()));
                                qtyTv.setText(item.getSellTimesCount() + getString(R.string.unit_orders));
                                amountTv.setText(CurrencyConfig.symbol + NumberUtil2.format(item.getSellAmount()));

                                container.addView(itemView);
                                // Adds the raw amount, so the headline is formatted once at the
                                // end rather than per line.
                                giftPaymentTotal = giftPaymentTotal.add(item.getSellAmount());
                            }

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            extLl.addView(container, params);
                        }

                        infoTv.setText(CurrencyConfig.symbol + NumberUtil2.format(giftPaymentTotal));
                        break;
                    case 8:
                        nameTv.setText(R.string.summaries_category_sale_summary);
                        // The count comes from categorySummaries as built by
                        // buildCategorySummaries, so categories missing locally are not counted.
                        infoTv.setText(getString(R.string.categor_cnt, categorySummaries.size()));
                        if (CollectionUtil.isNotEmpty(categorySummaries)) {
                            extLl.setVisibility(View.VISIBLE);
                            extDv.setVisibility(View.VISIBLE);
                            View title = LayoutInflater.from(context).inflate(R.layout.head_category_sale_summary, extLl, false);

                            // The header is tagged "title" so that any earlier header in this
                            // extra area is removed before the new one is added.
                            title.setTag("title");
                            View old = extLl.findViewWithTag("title");
                            if (old != null) {
                                extLl.removeView(old);
                            }

                            extLl.addView(title);

                            old = extLl.findViewWithTag(categorySummaries);
                            if (old != null) {
                                extLl.removeView(old);
                            }

                            LinearLayout container = new LinearLayout(extLl.getContext());
                            container.setOrientation(LinearLayout.VERTICAL);
                            container.setTag(categorySummaries);
                            // Adds one line per top category, with its name, formatted quantity
                            // and formatted total.
                            for (CategorySaleSummary item : categorySummaries) {
                                View itemView = LayoutInflater.from(context).inflate(R.layout.item_category_sale_summary, extLl, false);
                                TextView nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                                TextView qtyTv = (TextView) itemView.findViewById(R.id.qty_tv);
                                TextView amountTv = (TextView) itemView.findViewById(R.id.amount_tv);

                                nameTv.setText(item.getSdkCategory().getName());
                                qtyTv.setText(NumberUtil2.format(item.getQuantity()) + getString(R.string.cnt_jian));
                                amountTv.setText(CurrencyConfig.symbol + NumberUtil2.format(item.getTotalAmount()));

                                container.addView(itemView);
                            }

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            extLl.addView(container, params);

                        }
                        break;
                    default:
                        break;
                }

                // Stored only after binding finishes, so a holder that throws partway through
                // keeps its old position.
                this.position = position;
            }
        }
    }

    @Override
    protected boolean reloadData() {
        // Called from onCreate. It requests the range passed in the intent extras and returns the
        // base class's result.
        requestSummaries(getIntent().getStringExtra("startDate"), getIntent().getStringExtra("endDate"));
        return super.reloadData();
    }
}

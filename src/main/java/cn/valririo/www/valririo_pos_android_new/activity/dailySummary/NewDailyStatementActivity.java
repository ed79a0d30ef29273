/*
 * Lets a cashier choose a reporting window, fetch the daily cashier summary for it from the
 * server, and submit it, with optional printing. The window comes from one of two sources. If the
 * first stored cashier daily-summary config has a client-enable value of 1, it is a single
 * business date joined to that config's begin and end times. Otherwise it comes from free start
 * and end date-time pickers. The later methods tell the two modes apart only by whether the
 * business-date row is visible. Query and submit each queue a tagged ApiRequest and show a loading
 * dialog, and the Otto-subscribed onHttpRespond routes each reply by its tag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.dailySummary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.leapad.valririo.sync.entity.SyncCashierdailysummaryconfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.DailySummaryPrintJob;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityNewDailyStatementBinding;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDatePicker;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDateTimePicker;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.DecimalUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.HandoverData;
import cn.valririo.www.vo.daily_summary.SdkDailySummary;
import cn.valririo.www.vo.daily_summary.StaticsData;
import cn.valririo.www.vo.daily_summary.SubTypeStaticsData;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import db.TableCashierDailySummaryConfig;

import model.StatementGroup;

import navigation.ActivityNavigator;
import resource.ResourceHelper;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import handover.HandoverUtil;

import api.ApiConfig;
import api.ApiRequest;

public class NewDailyStatementActivity extends BaseActivity {
    /**
     * Package-visible so the picker listeners in this package can write into the views and then
     * trigger a new query.
     */
    ActivityNewDailyStatementBinding binding;

    /**
     * Defaults that give a window from today 00:00. They reach the views only once, in initViews;
     * after that the text views, not these fields, hold the user's choice.
     */
    private String startDate = DateUtil.getToday();
    private String startTime = "00:00";
    private String endDate = DateUtil.getToday();
    private String endTime = "00:00";

    /**
     * First row of the config table, or null when the table is empty.
     */
    private SyncCashierdailysummaryconfig cashierConfig;
    /**
     * Decides which groups and sub-items refreshSummaryList shows. It is reloaded there if it is
     * still null.
     */
    private HandoverUtil.Config handoverHelper;

    /**
     * Last successful reply from either the query or the submit request; null until one arrives.
     */
    private SdkDailySummary summary;
    /**
     * The same list instance is shared with the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<StatementGroup> summaryItems = new ArrayList<>();
    private NewDailySummaryRecyclerAdapter summaryAdapter;
    /**
     * Number and local time of the latest submit, kept so fillSummaryFields can fill gaps in the
     * server's reply.
     */
    private String summaryNumber;
    private String summaryTime;

    /**
     * Only the most recent dialog is held; onHttpRespond dismisses whichever one this field points
     * to.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNewDailyStatementBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        afterSetContentView();
        initViews();
    }

    private void initViews() {
        // Every row is fetched, but only the first one is used.
        List<SyncCashierdailysummaryconfig> configs = TableCashierDailySummaryConfig.getInstance().query(null, null);
        if (CollectionUtil.isNotEmpty(configs)) {
            cashierConfig = configs.get(0);
        }

        // A client-enable value of 1 switches to business-date mode, which hides the free start
        // and end pickers.
        if (cashierConfig != null && cashierConfig.getClientEnable() == 1) {
            binding.timeRangeLl.setVisibility(View.GONE);
            binding.businessDateLl.setVisibility(View.VISIBLE);
            binding.businessDateTv.setText(DateUtil.getToday());
        } else {
            // The window ends at the current minute. The code takes the first ten characters as
            // the date and characters 11 to 15 as HH:mm, so the seconds are dropped.
            String commitTime = DateUtil.getDateTimeStr();
            endDate = commitTime.substring(0, 10);
            endTime = commitTime.substring(11, 16);

            // The end matches the default start only when the current time is exactly 00:00 today.
            // In that case the start moves back one day so the window is not empty; otherwise the
            // window runs from today 00:00 to now.
            if (startDate.equals(endDate) && startTime.equals(endTime)) {
                startDate = DateUtil.getDateByOffset(-1);
            }
            binding.timeRangeLl.setVisibility(View.VISIBLE);
            binding.businessDateLl.setVisibility(View.GONE);
        }

        handoverHelper = HandoverUtil.loadConfig();
        // These are set in both modes, but in business-date mode their row stays hidden.
        binding.startTimeTv.setText(startDate + " " + startTime);
        binding.endTimeTv.setText(endDate + " " + endTime);
        // Printing after a successful submit is on by default.
        binding.printCb.setIsChecked(true);

        binding.companyTv.setText(AppState.sdkUser.getCompany());

        binding.summaryRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the same summaryItems list that refreshSummaryList rebuilds.
        summaryAdapter = new NewDailySummaryRecyclerAdapter(this, summaryItems);
        binding.summaryRv.setAdapter(summaryAdapter);

        binding.titleBar.getBackTv().setOnClickListener(this::onBackClick);
        binding.titleBar.getHelpTv().setOnClickListener(this::onHelpClick);

        setupActionButton();

        binding.startTimeTv.setOnClickListener(this::onStartTimeClick);
        binding.endTimeTv.setOnClickListener(this::onEndTimeClick);
        binding.businessDateTv.setOnClickListener(this::onStartDateClick);

        binding.searchBtn.setOnClickListener(this::onSearchClick);
        binding.commitBtn.setOnClickListener(this::onCommitClick);
        binding.refreshBtn.setOnClickListener(this::onRefreshClick);
    }

    private void setupActionButton() {
        // The history action is shown only when shopMode is 6 and summary history is enabled;
        // otherwise the first action view is hidden.
        if (AppConfig.shopMode == 6 && AppConfig.summaryHistoryEnabled) {
            binding.titleBar.setActionText(R.id.action_1_tv,
                    getString(R.string.daily_summary_history_action));
            binding.titleBar.setActionClickListener(R.id.action_1_tv, this::onExportClick);
        } else {
            binding.titleBar.getAction1Tv().setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean handleBack() {
        searchSummaries();
        return super.handleBack();
    }

    private void onBackClick(View view) {
        // Leaving by the back button reports RESULT_CANCELED, while the success dialog reports
        // RESULT_OK or RESULT_FIRST_USER.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onHelpClick(View view) {
        ResourceHelper.showHelp(this);
    }

    private void onExportClick(View view) {
        exportSummaries();
    }

    private void onStartTimeClick(View view) {
        // Ignores rapid repeat taps so that two pickers cannot open at once.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The picker opens at the value currently shown in the view.
        ValririoDateTimePicker dateTimePicker = ValririoDateTimePicker.Companion.newInstance(
                binding.startTimeTv.getText().toString());
        dateTimePicker.setTitle(R.string.start_date);
        dateTimePicker.setOnDateTimeSelectListener(new StartTimeListener(this));
        dateTimePicker.show(this);
    }

    private void onEndTimeClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        ValririoDateTimePicker dateTimePicker = ValririoDateTimePicker.Companion.newInstance(
                binding.endTimeTv.getText().toString());
        dateTimePicker.setTitle(R.string.end_time);
        dateTimePicker.setOnDateTimeSelectListener(new EndTimeListener(this));
        dateTimePicker.show(this);
    }

    private void onStartDateClick(View view) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The picker opens at the business date currently shown; its listener writes the new date
        // back and re-queries.
        ValririoDatePicker datePicker = ValririoDatePicker.Companion.newInstance(
                binding.businessDateTv.getText().toString());
        datePicker.setTitleRes(R.string.start_date);
        datePicker.setOnDateSelectListener(new StartDateListener(this));
        datePicker.show(this);
    }

    private void onSearchClick(View view) {
        searchSummaries();
    }

    private void onCommitClick(View view) {
        submitSummary();
    }

    private void onRefreshClick(View view) {
        searchSummaries();
    }

    /**
     * Builds the same window as submitSummary, but falls back to the picker texts when
     * cashierConfig is null even if the business-date row is visible.
     */
    private void exportSummaries() {
        String start;
        String end;

        if (binding.businessDateLl.getVisibility() == View.VISIBLE && cashierConfig != null) {
            String selectedDate = binding.businessDateTv.getText().toString();
            start = selectedDate + " " + cashierConfig.getClientBusinessBeginTime();
            end = selectedDate + " " + cashierConfig.getClientBusinessEndTime();
        } else {
            // The picker views show yyyy-MM-dd HH:mm, so ":00" is appended to add the seconds.
            start = binding.startTimeTv.getText().toString() + ":00";
            end = binding.endTimeTv.getText().toString() + ":00";
        }
        ActivityNavigator.openSummaryHistory(this, start, end);
    }

    /**
     * Package-visible and final so StartDateListener can call it.
     */
    final void searchSummaries() {
        // In business-date mode the window is the chosen date plus the config's begin and end
        // times, sent without the range checks below.
        if (binding.businessDateLl.getVisibility() == View.VISIBLE) {
            String date = binding.businessDateTv.getText().toString();
            String startTimeRange = date + " " + cashierConfig.getClientBusinessBeginTime();
            String endTimeRange = date + " " + cashierConfig.getClientBusinessEndTime();
            loadSummariesByType(startTimeRange, endTimeRange);
        } else {
            String endSelected = binding.endTimeTv.getText().toString() + ":00";
            String startSelected = binding.startTimeTv.getText().toString() + ":00";

            String currentTime = DateUtil.getDateTimeStr();
            // The checks compare times as strings, which gives time order only because both sides
            // use the same zero-padded layout. First, an end time later than now is rejected.
            if (currentTime.compareTo(endSelected) < 0) {
                showToast(R.string.summaries_commit_time_error_1);
                return;
            }

            // A start time later than now is rejected.
            if (currentTime.compareTo(startSelected) < 0) {
                showToast(R.string.summaries_commit_time_error_2);
                return;
            }

            // An end time equal to or before the start time is rejected.
            if (endSelected.compareTo(startSelected) <= 0) {
                showToast(R.string.summaries_commit_time_error_3);
                return;
            }

            try {
                // The span may be at most 31 days when month ranges are enabled and at most 3 days
                // otherwise. A parse or argument failure stops the search after printing the stack
                // trace.
                int days = DateUtil.daysBetween(startSelected, endSelected);
                if (AppConfig.monthRangeEnabled) {
                    if (days > 31) {
                        showToast(R.string.summaries_commit_time_error_4_1);
                        return;
                    }
                } else {
                    if (days > 3) {
                        showToast(R.string.summaries_commit_time_error_4);
                        return;
                    }
                }
            } catch (IllegalArgumentException | java.text.ParseException e) {
                e.printStackTrace();
                return;
            }

            loadSummariesByType(startSelected, endSelected);
        }
    }

    private void loadSummariesByType(String startDate, String endDate) {
        String path = ApiConfig.buildUrl("auth/mobile/shop/dailycashiersummaries/getByType");
        // The defaults are copied into a new HashMap, so adding the dates does not change
        // ApiConfig.DefaultParams.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);

        // A null date is left out of the request instead of being sent as null.
        if (startDate != null) {
            params.put("startDate", startDate);
        }
        if (endDate != null) {
            params.put("endDate", endDate);
        }

        // onHttpRespond checks whether the tag contains this name, so the prefix does not prevent
        // matching.
        String tag = tagPrefix + "getSummariesByType";
        ApiRequest request = new ApiRequest(path, params, SdkDailySummary.class, tag);
        ManagerApp.getRequestQueue().add(request);
        addPendingTag(tag);

        // The dialog is keyed by the same tag as the request it is waiting on.
        loadingDialog = LoadingDialog.newInstance(tag,
                ResourceHelper.getString(R.string.daily_statement_get));
        loadingDialog.show(this);
    }

    /**
     * Sends the current window to be saved on the server. Unlike searchSummaries, it applies none
     * of the range checks.
     */
    private void submitSummary() {
        String path = ApiConfig.buildUrl("auth/mobile/shop/dailycashiersummaries/getAndAdd/");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);

        String start;
        String end;

        if (binding.businessDateLl.getVisibility() == View.VISIBLE) {
            String selectedDate = binding.businessDateTv.getText().toString();
            start = selectedDate + " " + cashierConfig.getClientBusinessBeginTime();
            end = selectedDate + " " + cashierConfig.getClientBusinessEndTime();
        } else {
            start = binding.startTimeTv.getText().toString() + ":00";
            end = binding.endTimeTv.getText().toString() + ":00";
        }

        params.put("startDate", start);
        params.put("endDate", end);

        // The cashier uid is added only when a cashier is logged in.
        if (AppState.cashierData != null && AppState.cashierData.getLoginCashier() != null) {
            params.put("cashierUid", AppState.cashierData.getLoginCashier().getUid());
        }

        // summary number: "DH" + timestamp + two random digits
        int randomNum = new Random().nextInt(100);
        // The random value is 0 to 99 and is zero-padded, so 7 becomes "07" and the suffix is
        // always two digits.
        String randomStr = String.format(Locale.getDefault(), "%02d", randomNum);
        String summaryNum = "DH" + DateUtil.timestamp() + randomStr;
        params.put("number", summaryNum);

        // Saved here so that fillSummaryFields can fill in the number and time if the reply leaves
        // them empty.
        summaryNumber = summaryNum;
        summaryTime = DateUtil.getDateTimeStr();

        String tag = tagPrefix + "getAndAddSummaries";
        ApiRequest request = new ApiRequest(path, params, SdkDailySummary.class, tag);
        ManagerApp.getRequestQueue().add(request);
        addPendingTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag,
                ResourceHelper.getString(R.string.daily_statement_commit));
        loadingDialog.show(this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData response) {
        String tag = response.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        if (tag.contains("getSummariesByType") ||
                tag.contains("getAndAddSummaries")) {
            // The loading dialog is dismissed on both success and failure.
            loadingDialog.dismissAllowingStateLoss();

            if (response.isSuccess()) {
                if (tag.contains("getSummariesByType")) {
                    // The query reply replaces summary. The submit reply replaces it too, so
                    // printing uses the submitted summary.
                    summary = (SdkDailySummary) response.getResult();
                    refreshSummaryList();
                } else {
                    summary = (SdkDailySummary) response.getResult();
                    if (binding.printCb.getIsChecked()) {
                        postSummaryEvent();
                    }
                    showSuccessDialog();
                }
            } else {
                // Without a Volley error the failure came from the server, so its messages are
                // shown. A network failure shows a warning dialog while the screen is active and a
                // toast otherwise.
                if (response.getVolleyError() == null) {
                    showToast(response.getAllErrorMessage());
                } else {
                    if (isActive()) {
                        NetWarningDialogFragment.newInstance()
                                .show(this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while no summary is loaded. The boolean passed to the print job is true
     * only in business-date mode.
     */
    private void postSummaryEvent() {
        if (summary == null) {
            return;
        }

        // Missing number, time and cashier fields are filled in first, so the printed summary is
        // complete.
        fillSummaryFields(summary);
        AppConfig2.printerManager.addJob(new DailySummaryPrintJob(summary,
                cashierConfig != null && cashierConfig.getClientEnable() == 1));
    }

    /**
     * Fills only the fields that are empty, so values from the server always take precedence over
     * local ones.
     */
    private void fillSummaryFields(SdkDailySummary data) {
        if (data == null) {
            return;
        }

        if (StringUtil.isEmpty(data.getNumber())) {
            data.setNumber(summaryNumber);
        }

        if (StringUtil.isEmpty(data.getDailySummaryTime())) {
            data.setDailySummaryTime(summaryTime);
        }

        // The cashier name and job number are filled only when a cashier is logged in.
        if (AppState.cashierData != null && AppState.cashierData.getLoginCashier() != null) {
            if (StringUtil.isEmpty(data.getCashierName())) {
                data.setCashierName(AppState.cashierData.getLoginCashier().getName());
            }

            if (StringUtil.isEmpty(data.getCashierNo())) {
                data.setCashierNo(AppState.cashierData.getLoginCashier().getJobNumber());
            }
        }
    }

    private void showSuccessDialog() {
        WarningDialogFragment dialog = WarningDialogFragment
                .newInstance(R.string.daily_statement_success);
        // Confirm returns RESULT_OK and the negative button returns RESULT_FIRST_USER, and both
        // close the screen. Dismissing the dialog does nothing.
        dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onNegative() {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        // An outside touch cannot close the dialog, so the user must pick one of the two buttons.
        dialog.setCancelableOnTouchOutside(false);
        dialog.setPositiveText(getString(R.string.summaries_sell));
        dialog.setNegativeText(getString(R.string.summaries_handover));
        dialog.show(this);
    }

    private void refreshSummaryList() {
        // With no summary or no statistics, the list is emptied so that stale rows disappear.
        if (summary == null || summary.getStaticsData() == null) {
            summaryItems.clear();
            summaryAdapter.setParentList(summaryItems, false);
            return;
        }

        if (handoverHelper == null) {
            handoverHelper = HandoverUtil.loadConfig();
        }

        summaryItems.clear();

        // Each group is filtered through the handover config. When no config item matches a group,
        // the group is not hidden by visibility.
        for (StaticsData staticsData : summary.getStaticsData()) {
            if (staticsData == null) {
                continue;
            }

            HandoverData handoverData = handoverHelper.findItem(staticsData);

            // A group is dropped when its config entry is marked not visible.
            if (handoverData != null && !HandoverUtil.isTrue(handoverData.isVisiable)) {
                continue;
            }

            List<SubTypeStaticsData> subTypes = new ArrayList<>();

            for (SubTypeStaticsData subType : HandoverUtil.nonNull(
                    staticsData.getSubTypeStatisticData())) {
                if (subType == null) {
                    continue;
                }

                HandoverData.SubItem subItem = handoverHelper.findSubItem(handoverData, subType);

                // If the group's config lists items, a sub-type with no matching item is dropped,
                // and so is one whose matching item is marked not visible. With no config, or a
                // config with no items, every non-null sub-type passes this check.
                if ((handoverData != null && CollectionUtil.isNotEmpty(handoverData.items) && subItem == null)
                        || (subItem != null && !HandoverUtil.isTrue(subItem.isVisiable))) {
                    continue;
                }

                // A zero-valued sub-type is dropped only when the config asks for zero rows to be
                // hidden.
                if (HandoverUtil.isZero(subType) && HandoverUtil.hideZero(handoverData, subItem)) {
                    continue;
                }

                subTypes.add(subType);
            }

            boolean isHide = HandoverUtil.hideZero(handoverData, null);
            boolean isShowSum = HandoverUtil.showSum(staticsData, handoverData);
            BigDecimal totalAmount = HandoverUtil.sumAmount(staticsData, subTypes);
            Integer totalNumbers = HandoverUtil.sumNumbers(staticsData, subTypes);
            // A group has no data when both its count and its amount are null or zero; for
            // example, a count of 0 with a null amount counts as no data.
            boolean noData = ((totalNumbers == null || totalNumbers == 0)
                    && (totalAmount == null || DecimalUtil.isZero(totalAmount)));
            boolean subTypesEmpty = !CollectionUtil.isNotEmpty(subTypes);

            // A total row is added when sums are shown and either a total is known or no sub-types
            // remain. It is skipped when the group has no data and zeros are hidden, so with
            // totals of 0 and 0 and hiding on, no total row appears.
            if (isShowSum && (totalAmount != null || totalNumbers != null || subTypesEmpty)
                    && (!noData || !isHide)) {
                SubTypeStaticsData totalData = new SubTypeStaticsData();
                totalData.setName(getString(R.string.total));
                // A null count or amount appears as zero on the total row.
                totalData.setNumbers(totalNumbers == null ? 0 : totalNumbers);
                totalData.setAmount((totalAmount == null) ? BigDecimal.ZERO : totalAmount);
                totalData.setSumRow(true);
                subTypes.add(totalData);
            }

            // A group with no rows left is dropped only when zeros are hidden; otherwise its empty
            // header is still shown.
            if (!CollectionUtil.isNotEmpty(subTypes) && isHide) {
                continue;
            }

            // A new StaticsData is built rather than the reply being edited, so summary keeps the
            // server's unfiltered sub-type list.
            StaticsData displayData = new StaticsData();
            displayData.setType(staticsData.getType());
            displayData.setName(staticsData.getName());
            displayData.setIsShowSum(staticsData.getIsShowSum());
            displayData.setTotalAmount(staticsData.getTotalAmount());
            displayData.setTotalNumber(staticsData.getTotalNumber());
            displayData.setSubTypeStatisticData(subTypes);

            summaryItems.add(new StatementGroup(displayData));
        }

        summaryAdapter.setParentList(summaryItems, false);
        // Every group starts expanded after each refresh.
        summaryAdapter.expandAllParents();
    }
}

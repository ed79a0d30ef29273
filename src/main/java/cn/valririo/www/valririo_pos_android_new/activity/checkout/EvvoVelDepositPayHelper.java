/*
 * Applies a stored deposit as a payment method on a PayFragment checkout and asks the server to
 * pay it before the order is saved locally. A deposit is either bound automatically from an
 * occupied table (queryBoundDeposit) or picked by the cashier (toggleDeposit), and its bound
 * amount feeds the payable amount, the pay item split and the payment list. tryStartPayment sends
 * the pay request; success hands control back through fragment.startCheckout, while failures are
 * retried automatically after a delay or shown in a dialog offering retry or cancel, and
 * cancelling sends a cancel request. An attempt counter and an aborted flag make callbacks of
 * cancelled or replaced attempts do nothing. The helper reads and writes many of the fragment's
 * fields directly (checkoutDone, adyenPending, loadingDialog, payItems), so the two classes must
 * be changed together.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.text.TextUtils;

import analytics.AnalyticsIds;
import analytics.AnalyticsReporter;

import api.ApiConfig;
import api.ApiRequest;

import app.settings.AppSettings2;
import app.settings.OperateLogUtil;

import cn.valririo.www.app.AppState;

import checkout2.PaymentItem;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.evvoVel.main.DepositPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.AmountCalculator;
import cn.valririo.www.util.AutoRetryChecker;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DepositConverter;
import cn.valririo.www.util.DepositGate;
import cn.valririo.www.util.DepositMessages;
import cn.valririo.www.util.DepositPayRules;
import cn.valririo.www.util.DepositRequestParams;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.PayMethodFilter;
import cn.valririo.www.util.PaymentValidator;
import cn.valririo.www.util.RetryDecider;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.DepositDetailsBean;
import cn.valririo.www.vo.DepositPayListBean;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.UserDeposiPayBean;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import logger.AppLogger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the deposit state for one PayFragment; the constructor builds the refunder from that same
 * fragment.
 */
final class EvvoVelDepositPayHelper {

    private final PayFragment fragment;
    /**
     * Used only by runAutoRefund, which passes it the current deposit state.
     */
    private final DepositAutoRefunder amountDistributor;
    /**
     * Null means no deposit is used; getBoundAmount then reports zero whatever boundAmount holds.
     */
    private DepositPayListBean selectedDeposit;
    /**
     * The part of the deposit applied to this order, from calcDepositAmount; resetDeposit sets it
     * back to zero.
     */
    private BigDecimal boundAmount = BigDecimal.ZERO;
    /**
     * Only takes effect together with fragment.checkoutStarted, in isSkipDeposit.
     */
    private boolean tableBindingDisabled;
    /**
     * Created lazily and kept across retries, so every retry, the cancel and the payment line all
     * carry the same id; it is cleared when the deposit changes, on reset and after a successful
     * cancel.
     */
    private String localPaymentId;
    /**
     * Set when a pay request is sent and passed to DepositGate.canStart; cleared on final failure,
     * on cancel and whenever the deposit is reset or replaced.
     */
    private boolean requestInFlight;

    /**
     * The bean of the request now pending; cancelPendingPayment needs it to send the cancel, and
     * it is cleared on success, final failure and cancel.
     */
    private UserDeposiPayBean pendingPayBean;
    /**
     * Each new attempt and each cancel raise it, and callbacks carry the value they started with.
     * Example: attempt 3 is sent, the cashier cancels so it becomes 4, and the late response of
     * attempt 3 is dropped.
     */
    private int attemptSeq;
    /**
     * Set by cancelPendingPayment and cleared only by retryPayment.
     */
    private boolean aborted;
    /**
     * The Volley tag of the pending pay request, so cancelPendingPayment can drop it from the
     * queue.
     */
    private String pendingRequestTag;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean evvoVelDeposit;

    EvvoVelDepositPayHelper(PayFragment fragment) {
        this.fragment = fragment;
        this.amountDistributor = new DepositAutoRefunder(fragment);
    }

    /**
     * The loading dialog uses this prefix alone as its tag, while pay requests append the payment
     * id to it.
     */
    private String getTagPrefix() {
        return fragment.getLogTag() + "depositPayBeforeLocalSave";
    }

    /**
     * False means the deposit flow does not apply and the caller goes on with its usual payment.
     * True means the helper took over, even when it only showed an error toast and sent nothing.
     */
    boolean tryStartPayment() {
        if (!DepositGate.canStart(AppSettings2.isEnbleDeposit(), fragment.checkoutStarted,
                selectedDeposit != null, requestInFlight)) {
            return false;
        }
        UserDeposiPayBean bean = buildPayBean();
        if (!DepositPayRules.isPayable(bean)) {
            ManagerApp.getInstance().showToast(R.string.payment_error);
            // No request goes out on this path, so the fragment's pending flag is cleared here.
            fragment.adyenPending = false;
            return true;
        }
        retryPayment(bean);
        return true;
    }

    /**
     * Consumes an event only when its tag equals the prefix exactly, which matches the verifying
     * dialog and not the request tags. Action code 1 cancels the pending payment; any other action
     * is still reported as handled.
     */
    boolean handleLoadingEvent(LoadingEvent event) {
        if (event == null || !getTagPrefix().equals(event.getTag())) {
            return false;
        }
        if (event.getActionCode() == 1) {
            cancelPendingPayment();
        }
        return true;
    }

    /**
     * A null bean yields the prefix alone; otherwise the payment id is appended, so each payment
     * gets its own request tag.
     */
    private String buildRequestTag(UserDeposiPayBean bean) {
        String paymentId = bean == null ? "" : bean.getPaymentId();
        return getTagPrefix() + paymentId;
    }

    /**
     * generateUid gives a number turned into a string; appendDepositPayment parses it back with
     * Long.parseLong, so it must stay numeric.
     */
    private String ensurePaymentId() {
        if (StringUtil.isEmpty(localPaymentId)) {
            localPaymentId = "" + NumberUtil2.generateUid();
        }
        return localPaymentId;
    }

    /**
     * A fresh bean is built on each start but keeps the cached payment id. It dereferences
     * selectedDeposit and the logged-in cashier, so it runs only after tryStartPayment's gate.
     */
    private UserDeposiPayBean buildPayBean() {
        return new UserDeposiPayBean(boundAmount, selectedDeposit.getUid(),
                ensurePaymentId(), AppState.cashierData.getLoginCashier().getUid() + "",
                getCustomerLabel());
    }

    /**
     * Falls back to the card number when there is no callback or the customer name is empty.
     */
    private String getCustomerLabel() {
        String customerName = fragment.payCallback == null ? null : fragment.payCallback.getCustomerName();
        return TextUtils.isEmpty(customerName) ? fragment.cardNo : customerName;
    }

    /**
     * Does nothing when no request is pending. aborted and attemptSeq change before the queue is
     * cancelled, so a response already delivered or a retry still waiting on the handler fails
     * isCurrentAttempt. The bean is copied to a local first because clearPendingBean nulls the
     * field before cancelPayment needs it.
     */
    private void cancelPendingPayment() {
        final UserDeposiPayBean pending = pendingPayBean;
        if (pending == null) {
            return;
        }
        aborted = true;
        attemptSeq++;
        if (!StringUtil.isEmpty(pendingRequestTag)) {
            ManagerApp.getRequestQueue().cancelAll(pendingRequestTag);
        }
        dismissVerifyingDialog();
        requestInFlight = false;
        fragment.checkoutDone = false;
        fragment.resetPayState();
        fragment.adyenPending = false;
        clearPendingBean();
        cancelPayment(pending);
    }

    /**
     * A new attempt id makes every earlier callback stale, and clearing aborted lets this one
     * pass. The first send uses retry count 0 and shows only a toast.
     */
    private void retryPayment(UserDeposiPayBean bean) {
        int attemptId = ++attemptSeq;
        aborted = false;
        sendPayRequest(bean, 0, false, attemptId);
    }

    /**
     * Sends one pay request. The attempt is checked again because delayed retries reach this
     * method from the handler and may arrive after a cancel.
     */
    private void sendPayRequest(final UserDeposiPayBean bean, final int retryCount,
                                boolean showLoading, final int attemptId) {
        if (!isCurrentAttempt(attemptId)) {
            return;
        }
        requestInFlight = true;
        pendingPayBean = bean;
        fragment.disablePayViews();
        // False shows only a toast; true closes other popups and shows the blocking dialog.
        showVerifyingDialog(showLoading);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/pay");
        Map payParams = DepositRequestParams.forPay(bean);
        ApiRequest request = new ApiRequest<>(url, payParams, null,
                pendingRequestTag = buildRequestTag(bean));
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        logSaveResult(bean, "request", "started", retryCount, null, null);
        AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save request: ", payParams,
                ", autoRetriedCount=", retryCount);
        ManagerApp.getRequestQueue().add(request);

        request.setSuccessListener((Response.Listener<ApiRespondData>) data -> onSaveResponse(attemptId, bean, retryCount, data));
        request.setErrorListener(error -> onSaveError(attemptId, bean, retryCount, error));
    }

    /**
     * A response that is not a success goes through the same retry decision as a network error. On
     * success the dialog is closed and the pending bean cleared before startCheckout continues the
     * local checkout.
     */
    private void onSaveResponse(int attemptId, UserDeposiPayBean bean, int retryCount, ApiRespondData data) {
        if (!isCurrentAttempt(attemptId)) {
            return;
        }
        if (!data.isSuccess()) {
            logSaveResult(bean, "result", "failed", retryCount, "business", data.getAllErrorMessage());
            AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save failed: ", data.getRaw());
            retryOrWarn(bean, data.getAllErrorMessage(), retryCount, attemptId);
            return;
        }
        AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save success: ", data.getRaw());
        logSaveResult(bean, "result", "success", retryCount, null, null);
        dismissVerifyingDialog();
        clearPendingBean();

        fragment.startCheckout();
    }

    /**
     * The Volley error becomes a message string that is logged and passed to the retry decision.
     */
    private void onSaveError(int attemptId, UserDeposiPayBean bean, int retryCount, VolleyError error) {
        if (!isCurrentAttempt(attemptId)) {
            return;
        }
        String message = ApiRespondData.getVolleyErrorString(error);
        logSaveResult(bean, "result", "failed", retryCount, "network", message);
        AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save error: ", message);
        retryOrWarn(bean, message, retryCount, attemptId);
    }

    /**
     * RetryDecider chooses from the bean, the error and the count. An automatic retry is posted
     * 500 ms later with the count raised by one; any other decision resets the pay state and shows
     * the failure dialog. Example: the first failure has retryCount 0, so its event carries
     * attempt 1 and count 2, and the retry is sent with retryCount 1.
     */
    private void retryOrWarn(final UserDeposiPayBean bean, String error, final int retryCount, final int attemptId) {
        if (!isCurrentAttempt(attemptId)) {
            return;
        }
        RetryDecider.RetryDecision decision = RetryDecider.decide(bean, error, retryCount);
        if (decision == RetryDecider.RetryDecision.AUTO_RETRY) {
            AnalyticsReporter.track(AnalyticsIds.idFor(bean.getUid()), "EvvoVelDepositPayment",
                    "checkout", "retry", "started", buildLogEvent(bean, retryCount + 1)
                            .action("auto_retry").extra("payment", error),
                    "retry deposit payment automatically");
            // Decides whether the retry blocks the screen with the dialog or only shows a toast
            // when it is sent.
            final boolean showLoading = AutoRetryChecker.allowsAutoRetry(bean, error);
            if (showLoading) {
                showVerifyingDialog(true);
            }
            // If a cancel comes during the 500 ms wait, sendPayRequest sees the stale attempt and
            // sends nothing.
            fragment.uiHandler.postDelayed(() -> retryAfterDelay(bean, retryCount, showLoading, attemptId), 500L);
            return;
        }

        // Final failure: this resets the same state as cancelPendingPayment but leaves attemptSeq
        // alone, so retrying from the dialog starts a new attempt through retryPayment.
        requestInFlight = false;
        fragment.checkoutDone = false;
        dismissVerifyingDialog();
        fragment.resetPayState();
        fragment.adyenPending = false;
        clearPendingBean();
        showPayFailure(bean, error);
    }

    /**
     * A new dialog is made only when none is showing, so repeated retries do not stack dialogs.
     */
    private void showVerifyingDialog(boolean showLoading) {
        if (!showLoading) {
            fragment.showToast(R.string.verifying);
            return;
        }
        fragment.dismissPopup();
        if (fragment.loadingDialog == null || !fragment.loadingDialog.isAdded()) {
            // The dialog is tagged so that its cancel event can be matched in handleLoadingEvent
            fragment.loadingDialog = LoadingDialog.newInstance(getTagPrefix(),
                    fragment.getString(R.string.verifying), 1, 0);
            fragment.loadingDialog.show(fragment);
        }
    }

    /**
     * Clearing the tag too keeps cancelPendingPayment from cancelling a request that has already
     * finished.
     */
    private void clearPendingBean() {
        pendingPayBean = null;
        pendingRequestTag = null;
    }

    /**
     * Each delayed retry raises the count by one, which RetryDecider sees on the next failure.
     */
    private void retryAfterDelay(UserDeposiPayBean bean, int retryCount, boolean showLoading, int attemptId) {
        sendPayRequest(bean, retryCount + 1, showLoading, attemptId);
    }

    // Responses of cancelled or superseded attempts are ignored
    private boolean isCurrentAttempt(int attemptId) {
        return !aborted && attemptId == attemptSeq;
    }

    /**
     * A null error becomes an empty string before the message builders use it, and the message
     * goes to both the app log and the operate log. When the error is retryable by the user, the
     * dialog offers retry and cancel; otherwise it has one button and no callback.
     */
    private void showPayFailure(final UserDeposiPayBean bean, String error) {
        if (error == null) {
            error = "";
        }
        String logMessage = DepositMessages.buildFailureMessage(bean, error);
        AppLogger.getInstance().log(fragment.getLogTag(), logMessage);
        OperateLogUtil.logProductRemoved(logMessage);

        WarningDialogFragment dialog = WarningDialogFragment
                .newInstance(DepositMessages.buildFailureTitle(bean, error));
        if (DepositPayRules.isUserRetryable(bean, error)) {
            dialog.setPositiveText(fragment.getString(R.string.retry));
            dialog.setNegativeText(fragment.getString(R.string.deposit_pay_cancel_action));
            dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    AnalyticsReporter.track(AnalyticsIds.idFor(bean.getUid()), "EvvoVelDepositPayment",
                            "checkout", "retry", "started",
                            buildLogEvent(bean, 0).action("user_retry"),
                            "retry deposit payment by user");
                    // Reuses the same bean, so the server sees the same payment id again.
                    retryPayment(bean);
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onCancel() {
                    // Choosing cancel in the dialog sends the cancel request for the failed
                    // payment.
                    cancelPayment(bean);
                }
            });
        } else {
            dialog.setSingleButton(true);
        }
        dialog.show(fragment);
    }

    /**
     * Skips the request when PaymentValidator finds no payment id, and logs the skip.
     */
    private void cancelPayment(UserDeposiPayBean bean) {
        if (!PaymentValidator.hasPaymentId(bean)) {
            logCancelResult(bean, "result", "skipped", "validation", "missing payment id");
            AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save cancel skipped: uid=",
                    bean.getUid(), ", paymentId=", bean.getPaymentId());
            return;
        }
        fragment.showToast(R.string.cancel_payment);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/cancel");
        Map params = DepositRequestParams.forCancel(bean.getUid(),
                bean.getPaymentId(), bean.getCashierUid());
        // The empty tag keeps this request out of the pay-request cancelAll, and its callbacks do
        // no attempt check.
        ApiRequest request = new ApiRequest<>(url, params, null, "");
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        logCancelResult(bean, "request", "started", null, null);
        AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save cancel request: ", params);
        ManagerApp.getRequestQueue().add(request);

        request.setSuccessListener((Response.Listener<ApiRespondData>) data -> onCancelResponse(bean, data));
        request.setErrorListener(error -> onCancelError(bean, error));
    }

    /**
     * Both outcomes reset the fragment's pay state. Only success clears localPaymentId, so the
     * next payment gets a new id; after a failed cancel the old id stays and the next attempt
     * reuses it.
     */
    private void onCancelResponse(UserDeposiPayBean bean, ApiRespondData data) {
        fragment.dismissPopup();
        fragment.resetPayState();
        fragment.adyenPending = false;
        if (data.isSuccess()) {
            logCancelResult(bean, "result", "success", null, null);
            AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save cancel success: ", data.getRaw());
            localPaymentId = null;
            requestInFlight = false;
            fragment.checkoutDone = false;
            ManagerApp.getInstance().showToast(R.string.deposit_pay_cancel_success);
        } else {
            String message = data.getAllErrorMessage();
            // Used when the server gives no error text.
            if (message == null) {
                message = fragment.getString(R.string.deposit_pay_cancel_fail);
            }
            AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save cancel failed: ", data.getRaw());
            logCancelResult(bean, "result", "failed", "business", message);
            ManagerApp.getInstance().showToast(message);
        }
    }

    /**
     * A network error leaves localPaymentId and requestInFlight as they were.
     */
    private void onCancelError(UserDeposiPayBean bean, VolleyError error) {
        fragment.dismissPopup();
        fragment.resetPayState();
        fragment.adyenPending = false;
        String message = ApiRespondData.getVolleyErrorString(error);
        logCancelResult(bean, "result", "failed", "network", message);
        AppLogger.getInstance().log(fragment.getLogTag(), "deposit pay before local save cancel error: ", message);
        ManagerApp.getInstance().showToast(message);
    }

    /**
     * Dismissing with state loss allowed also works after the fragment's state is saved, and
     * clearing the field makes showVerifyingDialog build a new dialog next time.
     */
    private void dismissVerifyingDialog() {
        fragment.dismissPopup();
        if (fragment.loadingDialog != null && fragment.loadingDialog.isAdded()) {
            fragment.loadingDialog.dismissAllowingStateLoss();
            fragment.loadingDialog = null;
        }
    }

    /**
     * Auto-binding runs only when deposits are enabled, not skipped and none is selected, a pay
     * method with code -1296 exists, and an occupied table has a positive uid. It then asks the
     * server for that table's deposit details.
     */
    void queryBoundDeposit() {
        if (!AppSettings2.isEnbleDeposit() || isSkipDeposit() || selectedDeposit != null) {
            return;
        }

        int depositMethodIndex = findDepositMethodIndex();
        if (depositMethodIndex < 0) {
            return;
        }

        final long tableUid = findOccupiedTableId();
        if (tableUid <= 0) {
            return;
        }

        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/detail");
        // Copies the default params so the shared map is not changed.
        Map params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uid", String.valueOf(tableUid));

        ApiRequest request = new ApiRequest<>(url, params, DepositDetailsBean.class, "");
        ManagerApp.getRequestQueue().add(request);

        request.setSuccessListener((Response.Listener<ApiRespondData>) data -> onDetailPrefillResponse(tableUid, depositMethodIndex, data));
        request.setErrorListener(error -> onDetailPrefillError(tableUid, error));
    }

    /**
     * selectedDeposit is checked again because the cashier may have picked a deposit while the
     * request ran, and that manual choice wins. A zero or negative amount binds nothing; otherwise
     * the deposit method is marked selected and the fragment recommits its pay data.
     */
    private void onDetailPrefillResponse(long tableUid, int depositMethodIndex, ApiRespondData data) {
        if (!data.isSuccess()) {
            logQueryFailure(tableUid, "detail_prefill", "business", data.getAllErrorMessage());
            return;
        }
        if (selectedDeposit != null) {
            return;
        }

        DepositPayListBean deposit = DepositConverter.toPayList((DepositDetailsBean) data.getResult());
        if (deposit == null) {
            logQueryFailure(tableUid, "detail_prefill", "invalid_result", "empty deposit detail");
            return;
        }

        BigDecimal bindAmount = calcDepositAmount(deposit);
        if (bindAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return;
        }
        selectedDeposit = deposit;
        boundAmount = bindAmount;
        logDepositSelected(deposit, bindAmount, "auto_bound_table", "selection");
        refreshPayMethodAdapter(true, depositMethodIndex);
        fragment.commitPay();
        fragment.setPayData();
    }

    /**
     * A failure is only logged; the cashier sees nothing.
     */
    private void onDetailPrefillError(long tableUid, VolleyError error) {
        logQueryFailure(tableUid, "detail_prefill", "network", ApiRespondData.getVolleyErrorString(error));
    }

    /**
     * Runs after the order changes. The bound amount is recomputed, and if it drops to zero while
     * an adapter exists the deposit is unbound; distributeAmounts then returns at once because
     * selectedDeposit is null.
     */
    void refreshAfterChange() {
        if (selectedDeposit == null) {
            localPaymentId = null;
            requestInFlight = false;
            return;
        }

        boundAmount = calcDepositAmount(selectedDeposit);
        if (boundAmount.compareTo(BigDecimal.ZERO) <= 0 && fragment.payMethodAdapter != null) {
            resetDeposit(findDepositMethodIndex());
        }
        distributeAmounts();
    }

    /**
     * Deselects when a deposit is already bound; otherwise opens the picker, which is shown only
     * when the host activity is a BaseActivity.
     */
    void toggleDeposit(final int position) {
        if (selectedDeposit != null) {
            logDepositSelected(selectedDeposit, boundAmount,
                    "manual", "deselected");
            resetDeposit(position);
            fragment.isPaying = true;
            fragment.commitPay();
            return;
        }

        // This local shadows the field, hence this.fragment below.
        DepositPayFragment fragment = new DepositPayFragment();
        fragment.setOnSelectListener(deposit -> onDepositSelected(position, deposit));
        if (this.fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) this.fragment.getActivity()).showFragment(fragment);
        }
    }

    /**
     * A new deposit always gets a new payment id and a clear in-flight flag; a null choice from
     * the picker is ignored.
     */
    private void onDepositSelected(int position, DepositPayListBean deposit) {
        if (deposit == null) {
            return;
        }
        selectedDeposit = deposit;
        localPaymentId = null;
        requestInFlight = false;
        boundAmount = calcDepositAmount(deposit);

        logDepositSelected(deposit, boundAmount, "manual", "selection");
        refreshPayMethodAdapter(true, position);
        fragment.isPaying = true;
        fragment.commitPay();
    }

    /**
     * Adds one payment line, for the first pay method with code -1296, only while the adapter's
     * special item is selected and a deposit is bound. It carries the deposit uid as local order
     * number and the same payment id the pay request sent.
     */
    void appendDepositPayment(List<SdkTicketPayment> payments) {
        if (fragment.payMethodAdapter == null || !fragment.payMethodAdapter.isSpecialSelected()
                || selectedDeposit == null || !CollectionUtil.isNotEmpty(fragment.payMethods)) {
            return;
        }

        for (SdkCustomerPayMethod payMethod : fragment.payMethods) {
            if (payMethod == null || payMethod.getCode() != -1296) {
                continue;
            }
            SdkTicketPayment payment = new SdkTicketPayment();
            payment.setPayMethod(payMethod.getApiName());
            payment.setName(payMethod.getName());
            payment.setPayMethodCode(payMethod.getCode());
            payment.setAmount(boundAmount);
            payment.setLocalOrderNo(String.valueOf(selectedDeposit.getUid()));
            payment.setPaymentId(Long.parseLong(ensurePaymentId()));
            payments.add(payment);
            return;
        }
    }

    /**
     * When deposits are off or skipped the filter gets false; when skipped, the list is also
     * narrowed by filterDepositOnly.
     */
    List<SdkCustomerPayMethod> filterPayMethods(List<SdkCustomerPayMethod> payMethods) {
        List<SdkCustomerPayMethod> filtered = PayMethodFilter.filter(payMethods,
                AppSettings2.isEnbleDeposit() && !isSkipDeposit());
        return isSkipDeposit() ? PayMethodFilter.filterDepositOnly(filtered) : filtered;
    }

    /**
     * Delegated to AmountCalculator; besides the amounts it passes whether saleMode equals 13.
     */
    BigDecimal calcPayableAmount() {
        return AmountCalculator.calculatePayable(fragment.totalAmount2, fragment.checkoutStarted,
                AppState.sellingManager.saleMode == 13,
                fragment.prepayAmount, getBoundAmount());
    }

    /**
     * The amount to split is the change amount while the fragment is busy, otherwise the remainder
     * after the deposit. A single item takes all of it; without a coupon the first item takes all
     * and the rest get zero.
     */
    private void distributeAmounts() {
        if (selectedDeposit == null || CollectionUtil.isEmpty(fragment.payItems)) {
            return;
        }

        BigDecimal amount = fragment.isBusy()
                ? fragment.getChangeAmount()
                : getRemainingAmount();
        if (fragment.payItems.size() == 1) {
            fragment.payItems.get(0).setMoney(amount);
            return;
        }

        // Only the first coupon item is used.
        int couponIndex = -1;
        for (int i = 0; i < fragment.payItems.size(); i++) {
            if (fragment.payItems.get(i).getPayMethod().isCouponPay()) {
                couponIndex = i;
                break;
            }
        }
        if (couponIndex > -1) {
            // The coupon is capped at the amount; the rest goes to the first other item
            PaymentItem couponPayItem = fragment.payItems.get(couponIndex);
            BigDecimal coupon = couponPayItem.getMoney();
            if (coupon.compareTo(amount) > 0) {
                coupon = amount;
                couponPayItem.setMoney(coupon);
            }
            // Example: amount 50 and coupon 80 give coupon 50 and other 0; coupon 20 gives other
            // 30. Only the first non-coupon item is set, and later items keep their values.
            BigDecimal other = amount.subtract(coupon);
            for (int i = 0; i < fragment.payItems.size(); i++) {
                if (i != couponIndex) {
                    fragment.payItems.get(i).setMoney(other);
                    return;
                }
            }
            return;
        }

        fragment.payItems.get(0).setMoney(amount);
        for (int i = 1; i < fragment.payItems.size(); i++) {
            fragment.payItems.get(i).setMoney(BigDecimal.ZERO);
        }
    }

    /**
     * A null total counts as zero, and the result never goes below zero. Example: total 120 and
     * bound 50 give 70; bound 150 gives 0.
     */
    BigDecimal getRemainingAmount() {
        BigDecimal total = fragment.totalAmount2 == null ? BigDecimal.ZERO : fragment.totalAmount2;
        if (boundAmount != null && boundAmount.compareTo(BigDecimal.ZERO) > 0) {
            total = total.subtract(boundAmount);
        }
        return total.compareTo(BigDecimal.ZERO) <= 0 ? BigDecimal.ZERO : total;
    }

    /**
     * The count is retryCount plus one and the attempt is retryCount, so the first send logs count
     * 1 and attempt 0.
     */
    private AnalyticsReporter.EventBuilder buildLogEvent(UserDeposiPayBean bean, int retryCount) {
        return AnalyticsReporter.newEvent()
                .uid(bean.getUid())
                .amount(bean.getAmount())
                .paymentId(bean.getPaymentId())
                .sn(bean.getSn())
                .code(-1296)
                .count(retryCount + 1)
                .attempt(retryCount);
    }

    /**
     * The extra is added only when an error type or message is present.
     */
    private void logSaveResult(UserDeposiPayBean bean, String action, String result,
                               int retryCount, String errorType, String errorMessage) {
        AnalyticsReporter.EventBuilder event = buildLogEvent(bean, retryCount);
        if (!TextUtils.isEmpty(errorType) || !TextUtils.isEmpty(errorMessage)) {
            event.extra(errorType, errorMessage);
        }
        AnalyticsReporter.track(AnalyticsIds.idFor(bean.getUid()), "EvvoVelDepositPayment",
                "checkout", action, result, event, "deposit payment result");
    }

    /**
     * Cancels always log retry count 0.
     */
    private void logCancelResult(UserDeposiPayBean bean, String action, String result,
                                 String errorType, String errorMessage) {
        AnalyticsReporter.EventBuilder event = buildLogEvent(bean, 0);
        if (!TextUtils.isEmpty(errorType) || !TextUtils.isEmpty(errorMessage)) {
            event.extra(errorType, errorMessage);
        }
        AnalyticsReporter.track(AnalyticsIds.idFor(bean.getUid()), "EvvoVelDepositPaymentCancel",
                "checkout", action, result, event, "cancel deposit payment");
    }

    /**
     * Keyed by table uid, because no deposit is known yet.
     */
    private void logQueryFailure(long tableUid, String queryType, String errorType, String errorMessage) {
        AnalyticsReporter.track(AnalyticsIds.idFor(tableUid), "EvvoVelDepositQueryFailure",
                "checkout", "result", "failed",
                AnalyticsReporter.newEvent().uid(tableUid).action(queryType).extra(errorType, errorMessage),
                "query bound deposit failed");
    }

    /**
     * Skips logging for a null deposit or one with a non-positive uid; autoBound is true only for
     * the auto_bound_table source.
     */
    private void logDepositSelected(DepositPayListBean deposit, BigDecimal amount, String source, String action) {
        if (deposit == null || deposit.getUid() <= 0) {
            return;
        }
        AnalyticsReporter.track(AnalyticsIds.idFor(deposit.getUid()), "EvvoVelDepositPayment",
                "checkout", action, "success", AnalyticsReporter.newEvent()
                        .uid(deposit.getUid())
                        .amount(amount)
                        .balance(NumberUtil2.formatAmount(deposit.getBalance()))
                        .source(source)
                        .autoBound("auto_bound_table".equals(source))
                        .sn(getCustomerLabel()),
                "select deposit payment");
    }

    /** The screen collects a table's deposit (EvvoVel) rather than paying an order. */
    void setEvvoVelDeposit(boolean evvoVelDeposit) {
        this.evvoVelDeposit = evvoVelDeposit;
    }

    boolean isEvvoVelDeposit() {
        return evvoVelDeposit;
    }

    /** A deposit pay request is on its way. */
    boolean isDepositPaying() {
        return requestInFlight;
    }

    /** What the bound deposit pays of the order: the deposit, at most the order's amount. */
    BigDecimal getChangeAmount() {
        return getBoundAmount().min(fragment.discountAmount);
    }

    void setTableBindingDisabled(boolean disabled) {
        tableBindingDisabled = disabled;
    }

    /**
     * Skipping applies only once checkout has started and table binding is disabled.
     */
    boolean isSkipDeposit() {
        return fragment.checkoutStarted && tableBindingDisabled;
    }

    /**
     * Needs both a selected deposit and a positive bound amount.
     */
    boolean hasBoundDeposit() {
        return selectedDeposit != null && getBoundAmount().compareTo(BigDecimal.ZERO) > 0;
    }

    BigDecimal getBoundAmount() {
        return selectedDeposit == null || boundAmount == null ? BigDecimal.ZERO : boundAmount;
    }

    /**
     * Hands the current deposit, bound amount, in-flight flag and the caller's callback to the
     * refunder.
     */
    void runAutoRefund(Runnable onFinish) {
        amountDistributor.startAutoRefund(selectedDeposit, boundAmount, requestInFlight, onFinish);
    }

    /**
     * Returns the first table whose status parses to a positive uid, or 0 when there is none.
     */
    private long findOccupiedTableId() {
        if (fragment.checkoutState2 == null || !CollectionUtil.isNotEmpty(fragment.checkoutState2.restaurantTables)) {
            return 0;
        }

        for (SdkRestaurantTable table : fragment.checkoutState2.restaurantTables) {
            if (table != null && table.getTableStatus() != null) {
                long tableUid = DepositConverter.parseTableStatus(table.getTableStatus());
                if (tableUid > 0) {
                    return tableUid;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the index of the first pay method with code -1296, or -1.
     */
    private int findDepositMethodIndex() {
        if (!CollectionUtil.isNotEmpty(fragment.payMethods)) {
            return -1;
        }

        for (int i = 0; i < fragment.payMethods.size(); i++) {
            SdkCustomerPayMethod payMethod = fragment.payMethods.get(i);
            if (payMethod != null && payMethod.getCode() == -1296) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The selected flag covers the whole adapter; the position only picks the row to redraw, and a
     * negative one skips that.
     */
    private void refreshPayMethodAdapter(boolean selected, int position) {
        if (fragment.payMethodAdapter == null) {
            return;
        }
        fragment.payMethodAdapter.setSpecialSelected(selected);
        if (position >= 0) {
            fragment.payMethodAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Clears the deposit, its amount, id and in-flight flag, but leaves pendingPayBean and
     * attemptSeq alone.
     */
    private void resetDeposit(int position) {
        selectedDeposit = null;
        boundAmount = BigDecimal.ZERO;
        localPaymentId = null;
        requestInFlight = false;
        refreshPayMethodAdapter(false, position);
    }

    /**
     * Delegated to AmountCalculator. It reads fragment.checkoutState.state, so that must not be
     * null.
     */
    private BigDecimal calcDepositAmount(DepositPayListBean deposit) {
        return AmountCalculator.calculate(deposit.getBalance(), deposit.getAmount(),
                fragment.totalAmount2, fragment.discountAmount,
                fragment.checkoutState.state.roundingAmount);
    }
}

/*
 * Runs the automatic refund of a deposit's remaining balance after checkout on a PayFragment.
 * startAutoRefund first unbinds the table deposit. requestDetail then checks eligibility and
 * fetches the deposit detail, and onDetailResponse picks and validates refund items before
 * showRefundDialog asks for confirmation. On confirm, refundOriginalItem refunds each original
 * payment in turn through OriginalRefundService, and only when all of them succeed does
 * startBalanceRefund post the return-balance request. Every skip or failure path ends by running
 * the caller's completion.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.text.TextUtils;

import app.pendingorder.TableOrderActions;

import app.settings.AppSettings2;
import app.settings.OperateLogUtil;

import analytics.AnalyticsIds;
import analytics.AnalyticsReporter;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.deposit.DepositBalanceRefundOriginalRefundItem;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.AutoRefundChecks;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.LogFormatter;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.OriginalRefundValidator;
import cn.valririo.www.util.PaymentNameResolver;
import cn.valririo.www.util.RefundChecks;
import cn.valririo.www.util.RefundItemBuilder;
import cn.valririo.www.util.RefundItemSelector;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.DepositDetailsBean;
import cn.valririo.www.vo.DepositPayListBean;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import api.ApiConfig;
import api.ApiRequest;

import callback.DataSyncCallback;

import logger.AppLogger;

import refund.OriginalRefundService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the PayFragment it acts on, which supplies the log tag, loading indicator, strings, the
 * checkoutStarted flag and the dialog host.
 */
final class DepositAutoRefunder {
    private final PayFragment fragment;

    DepositAutoRefunder(PayFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Unbinding runs before any eligibility check, so it happens even when requestDetail then
     * skips the refund.
     */
    void startAutoRefund(DepositPayListBean depositPayListBean, BigDecimal currentAmount, boolean sourceRefund, Runnable completion) {
        unbindTableDeposit(depositPayListBean, sourceRefund);
        requestDetail(depositPayListBean, currentAmount, sourceRefund, completion);
    }

    private void unbindTableDeposit(DepositPayListBean depositPayListBean, boolean sourceRefund) {
        // Unbinds only when deposits are enabled, a deposit exists and sourceRefund is true; the
        // report records whether TableOrderActions accepted the unbind.
        if (AppSettings2.isEnbleDeposit() && depositPayListBean != null && sourceRefund) {
            boolean accepted = new TableOrderActions().refundDeposit(fragment.getLogTag(), depositPayListBean.getUid());
            AnalyticsReporter.report(
                    AnalyticsIds.toId(depositPayListBean.getUid()),
                    "EvvoVelDepositTableBinding",
                    "checkout",
                    "unbind",
                    accepted ? "accepted" : "skipped",
                    AnalyticsReporter.builder().uid(depositPayListBean.getUid()).step("clear_after_payment"),
                    "clear bound table deposit after payment"
            );
        }
    }

    private void requestDetail(DepositPayListBean depositPayListBean, BigDecimal currentAmount, boolean sourceRefund, Runnable completion) {
        // When AutoRefundChecks rejects the mix of deposit setting, fragment.checkoutStarted,
        // deposit presence, amount and sourceRefund, completion runs at once; no loading has been
        // shown yet, so nothing needs hiding.
        if (!AutoRefundChecks.canAutoRefund(AppSettings2.isEnbleDeposit(), fragment.checkoutStarted, depositPayListBean != null, currentAmount, sourceRefund)) {
            completion.run();
            return;
        }

        final long uid = depositPayListBean.getUid();
        AnalyticsReporter.report(
                AnalyticsIds.toId(uid),
                "EvvoVelDepositBalanceRefund",
                "checkout_auto_refund",
                "start",
                "started",
                AnalyticsReporter.builder().uid(uid).amount(currentAmount).autoRefund(true),
                "start automatic deposit balance refund"
        );
        fragment.showLoading(R.string.loading);
        // The detail request sends the default params plus the deposit uid as a string, and its
        // result is parsed into DepositDetailsBean. Both onDetailResponse and onDetailError hide
        // the loading shown just above.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/detail");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("uid", String.valueOf(uid));
        ApiRequest request = new ApiRequest<>(url, params, DepositDetailsBean.class, buildTag("Detail"));
        ManagerApp.getRequestQueue().add(request);
        request.setSuccessListener((Response.Listener<ApiRespondData>) respondData -> onDetailResponse(uid, completion, respondData));
        request.setErrorListener(error -> onDetailError(uid, completion, error));
    }

    /**
     * Stops at the first failed check: business error, null result, no remaining balance, no
     * selected items, or items lacking original refund data. Only the last two show a toast, and a
     * balance with nothing remaining is reported as skipped rather than failed.
     */
    private void onDetailResponse(long uid, Runnable completion, ApiRespondData respondData) {
        if (!respondData.isSuccess()) {
            fragment.hideLoading();
            logError("detail", respondData.getAllErrorMessage());
            logQueryFailure(uid, "detail_auto_refund", "business", respondData.getAllErrorMessage());
            completion.run();
            return;
        }
        if (respondData.getResult() == null) {
            fragment.hideLoading();
            logError("detail", "empty deposit detail");
            logQueryFailure(uid, "detail_auto_refund", "invalid_result", "empty deposit detail");
            completion.run();
            return;
        }

        DepositDetailsBean depositDetailsBean = (DepositDetailsBean) respondData.getResult();
        if (!AutoRefundChecks.hasRemainingBalance(depositDetailsBean.getBalance())) {
            fragment.hideLoading();
            logRefundResult(uid, "result", "skipped", NumberUtil2.normalize(depositDetailsBean.getBalance()), 0, "no_remaining_balance", null);
            completion.run();
            return;
        }

        // The number of items chosen here is what the later reports send as refundItemCount.
        List<DepositDetailsBean.ChangeListBean> selectedItems = RefundItemSelector.select(depositDetailsBean.getChangeList(), depositDetailsBean.getBalance());
        if (CollectionUtil.isEmpty(selectedItems)) {
            fragment.hideLoading();
            logError("selectItems", "empty refund items");
            logRefundResult(uid, "result", "failed", NumberUtil2.normalize(depositDetailsBean.getBalance()), 0, "select_items", "empty refund items");
            ManagerApp.getInstance().showToast(R.string.refund_fail);
            completion.run();
            return;
        }
        if (!OriginalRefundValidator.isValid(selectedItems)) {
            fragment.hideLoading();
            logError("validateOriginalRefund", "missing original refund data");
            logRefundResult(uid, "result", "failed", NumberUtil2.normalize(depositDetailsBean.getBalance()), selectedItems.size(), "validate_original_refund", "missing original refund data");
            ManagerApp.getInstance().showToast(R.string.data_error);
            completion.run();
            return;
        }

        // Loading is hidden before the dialog so the cashier can answer it; refundOriginals shows
        // it again after confirm.
        List<DepositBalanceRefundOriginalRefundItem> originalItems = OriginalRefundValidator.toOriginalItems(selectedItems);
        fragment.hideLoading();
        showRefundDialog(depositDetailsBean, selectedItems, originalItems, completion);
    }

    /**
     * A network failure is logged and reported but shows no toast, unlike the item selection and
     * validation failures.
     */
    private void onDetailError(long uid, Runnable completion, VolleyError error) {
        fragment.hideLoading();
        String message = ApiRespondData.getVolleyErrorString(error);
        logError("detail", message);
        logQueryFailure(uid, "detail_auto_refund", "network", message);
        completion.run();
    }

    /**
     * The formatted balance is passed as both amount arguments of the dialog. completion is
     * reached only through the confirm listener, so the refund chain and its completion start only
     * after the cashier confirms.
     */
    private void showRefundDialog(DepositDetailsBean detailResult, List<DepositDetailsBean.ChangeListBean> selectedItems, List<DepositBalanceRefundOriginalRefundItem> originalItems, Runnable completion) {
        String balanceText = formatBalance(NumberUtil2.normalize(detailResult.getBalance()));
        String methodName = resolveRefundMethodName(selectedItems);
        DepositBalanceRefundDialogFragment dialogFragment = DepositBalanceRefundDialogFragment.newInstance(balanceText, methodName, balanceText);
        dialogFragment.setConfirmListener(() -> refundOriginals(detailResult, originalItems, selectedItems, completion));
        dialogFragment.show(fragment);
    }

    /**
     * The balance refund is the success continuation of the original refunds, while the plain
     * completion is their failure continuation.
     */
    private void refundOriginals(DepositDetailsBean detailResult, List<DepositBalanceRefundOriginalRefundItem> originalItems, List<DepositDetailsBean.ChangeListBean> selectedItems, Runnable completion) {
        fragment.showLoading(R.string.refunding);
        boolean fullRefund = RefundChecks.isFullRefund(detailResult.getTotalAmount(), detailResult.getBalance());
        refundOriginalItem(originalItems, 0, fullRefund, detailResult.getUid(), NumberUtil2.normalize(detailResult.getBalance()), () -> refundBalance(detailResult, selectedItems, originalItems, completion), completion);
    }

    /**
     * Walks originalItems recursively, one asynchronous refund at a time, moving to index + 1 from
     * each success callback. With two items, index 0 succeeds, index 1 succeeds, then index 2
     * reaches the size: success is logged with count 2 and successCompletion runs. A null or empty
     * list skips the log and goes straight to successCompletion. The first error stops the walk,
     * so later items are never sent. amount is the whole normalized balance, not the item's
     * amount.
     */
    private void refundOriginalItem(List<DepositBalanceRefundOriginalRefundItem> originalItems, int index, boolean fullRefund, long uid, BigDecimal amount, Runnable successCompletion, Runnable failCompletion) {
        if (CollectionUtil.isEmpty(originalItems) || index >= originalItems.size()) {
            if (!CollectionUtil.isEmpty(originalItems)) {
                logRefundEvent(uid, "original_refund", "success", amount, originalItems.size(), null, null, fullRefund);
            }
            successCompletion.run();
            return;
        }
        DepositBalanceRefundOriginalRefundItem item = originalItems.get(index);
        OriginalRefundService.instance.refundOriginal(item.getPaymentCode(), item.getLocalOrderNo(), item.getAmount(), fullRefund, buildTag("Original"), new DataSyncCallback() {
            @Override
            public void success() {
                refundOriginalItem(originalItems, index + 1, fullRefund, uid, amount, successCompletion, failCompletion);
            }

            @Override
            public void error(String errorMsg) {
                fragment.hideLoading();
                logError("originalRefund", errorMsg);
                logRefundEvent(uid, "original_refund", "failed", amount, originalItems.size(), "original_refund", errorMsg, fullRefund);
                // Shows the service's error text, or the generic refund failure string when that
                // text is empty.
                ManagerApp.getInstance().showMessage(StringUtil.isNotEmpty(errorMsg) ? errorMsg : fragment.getString(R.string.refund_fail));
                failCompletion.run();
            }
        });
    }

    private void refundBalance(DepositDetailsBean detailResult, List<DepositDetailsBean.ChangeListBean> selectedItems, List<DepositBalanceRefundOriginalRefundItem> originalItems, Runnable completion) {
        startBalanceRefund(detailResult, selectedItems, originalItems, completion);
    }

    /**
     * fullRefund is recomputed from the same detail, so it matches the value used for the original
     * refunds.
     */
    private void startBalanceRefund(DepositDetailsBean detailResult, List<DepositDetailsBean.ChangeListBean> selectedItems, List<DepositBalanceRefundOriginalRefundItem> originalItems, Runnable completion) {
        boolean fullRefund = RefundChecks.isFullRefund(detailResult.getTotalAmount(), detailResult.getBalance());
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pcc/down/payment/return/balance");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("cashierUid", AppState.cashierData.getLoginCashier().getUid());
        params.put("uid", detailResult.getUid());
        List<Object> items = new ArrayList<>();
        // Each selected change item becomes one request item, built against the customer pay
        // methods and flagged when it matches one of the original items refunded just before.
        ArrayList<SdkCustomerPayMethod> payModes = AppState.getCustomerPayMethods(true);
        for (DepositDetailsBean.ChangeListBean changeListBean : selectedItems) {
            items.add(RefundItemBuilder.build(changeListBean, payModes, matchesOriginalRefund(changeListBean, originalItems)));
        }
        params.put("items", items);
        logRefundEvent(detailResult.getUid(), "return_balance", "started", NumberUtil2.normalize(detailResult.getBalance()), selectedItems.size(), null, null, fullRefund);
        // No result class is given, because only the success flag and error message of the
        // response are read.
        ApiRequest request = new ApiRequest<>(url, params, null, buildTag("ReturnBalance"));
        ManagerApp.getRequestQueue().add(request);
        request.setSuccessListener((Response.Listener<ApiRespondData>) respondData -> onBalanceRefundResponse(detailResult, selectedItems, fullRefund, completion, respondData));
        request.setErrorListener(error -> onBalanceRefundError(detailResult, selectedItems, fullRefund, completion, error));
    }

    /**
     * An item matches when the original's payment code, turned into a string, equals the change
     * item's code and the local order numbers are equal, with two nulls counting as equal; code 12
     * matches "12". A null item or no originals gives false.
     */
    private boolean matchesOriginalRefund(DepositDetailsBean.ChangeListBean changeListBean, List<DepositBalanceRefundOriginalRefundItem> originalItems) {
        if (changeListBean == null || CollectionUtil.isEmpty(originalItems)) {
            return false;
        }
        for (DepositBalanceRefundOriginalRefundItem originalItem : originalItems) {
            if (originalItem != null
                    && String.valueOf(originalItem.getPaymentCode()).equals(changeListBean.getPaymentCode())
                    && TextUtils.equals(originalItem.getLocalOrderNo(), changeListBean.getLocalOrderNo())) {
                return true;
            }
        }
        return false;
    }

    private void onBalanceRefundResponse(DepositDetailsBean detailResult, List<DepositDetailsBean.ChangeListBean> selectedItems, boolean fullRefund, Runnable completion, ApiRespondData respondData) {
        fragment.hideLoading();
        if (respondData.isSuccess()) {
            // After a successful balance refund the table deposit is unbound again, and that
            // outcome is reported with its own step.
            boolean accepted = new TableOrderActions().refundDeposit(fragment.getLogTag(), detailResult.getUid());
            logRefundEvent(detailResult.getUid(), "return_balance", "success", NumberUtil2.normalize(detailResult.getBalance()), selectedItems.size(), null, null, fullRefund);
            AnalyticsReporter.report(
                    AnalyticsIds.toId(detailResult.getUid()),
                    "EvvoVelDepositTableBinding",
                    "checkout_auto_refund",
                    "unbind",
                    accepted ? "accepted" : "skipped",
                    AnalyticsReporter.builder().uid(detailResult.getUid()).step("clear_after_balance_refund"),
                    "clear bound table deposit after balance refund"
            );
            ManagerApp.getInstance().showToast(R.string.deposit_balance_refund_success);
        } else {
            logError("returnBalance", respondData.getAllErrorMessage());
            logRefundEvent(detailResult.getUid(), "return_balance", "failed", NumberUtil2.normalize(detailResult.getBalance()), selectedItems.size(), "business", respondData.getAllErrorMessage(), fullRefund);
            ManagerApp.getInstance().showMessage(respondData.getAllErrorMessage());
        }
        // completion runs after either outcome.
        completion.run();
    }

    private void onBalanceRefundError(DepositDetailsBean detailResult, List<DepositDetailsBean.ChangeListBean> selectedItems, boolean fullRefund, Runnable completion, VolleyError error) {
        fragment.hideLoading();
        String message = ApiRespondData.getVolleyErrorString(error);
        logError("returnBalance", message);
        logRefundEvent(detailResult.getUid(), "return_balance", "failed", NumberUtil2.normalize(detailResult.getBalance()), selectedItems.size(), "network", message, fullRefund);
        ManagerApp.getInstance().showMessage(message);
        completion.run();
    }

    /**
     * Returns the shared payment name when every selected item resolves to the same one, so two
     * items that both resolve to "Cash" give "Cash". As soon as two names differ it returns the
     * generic original-method string. An empty list or an empty shared name gives the
     * unknown-method string.
     */
    private String resolveRefundMethodName(List<DepositDetailsBean.ChangeListBean> selectedItems) {
        String name = null;
        for (DepositDetailsBean.ChangeListBean changeListBean : selectedItems) {
            String current = resolvePaymentName(changeListBean);
            if (name == null) {
                name = current;
            } else if (!TextUtils.equals(name, current)) {
                return fragment.getString(R.string.deposit_balance_refund_original_method);
            }
        }
        return TextUtils.isEmpty(name) ? fragment.getString(R.string.deposit_balance_refund_unknown_method) : name;
    }

    /**
     * The display name comes from the app's pay method looked up by the numeric code. A code that
     * fails to parse, null included, leaves it null. PaymentNameResolver then combines it with the
     * item's own name; if the result is empty, the raw code is shown, or the unknown-method string
     * when the code is empty too.
     */
    private String resolvePaymentName(DepositDetailsBean.ChangeListBean changeListBean) {
        String displayName = null;
        try {
            SdkCustomerPayMethod payMethod = AppState.getCustomerPayMethod(Integer.parseInt(changeListBean.getPaymentCode()));
            if (payMethod != null) {
                displayName = payMethod.getDisplayName();
            }
        } catch (NumberFormatException ignored) {
        }
        String name = PaymentNameResolver.resolve(changeListBean.getPaymentName(), displayName);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return TextUtils.isEmpty(changeListBean.getPaymentCode())
                ? fragment.getString(R.string.deposit_balance_refund_unknown_method)
                : changeListBean.getPaymentCode();
    }

    /**
     * Prefixes the configured currency symbol to NumberUtil2's formatting of the amount.
     */
    private String formatBalance(BigDecimal amount) {
        return CurrencyConfig.symbol + NumberUtil2.format(amount);
    }

    /**
     * Joins the fragment's log tag, a fixed marker and the suffix, so a log tag "Pay" with suffix
     * "Detail" gives "PaydepositBalanceAutoRefundDetail".
     */
    private String buildTag(String suffix) {
        return fragment.getLogTag() + "depositBalanceAutoRefund" + suffix;
    }

    /**
     * A null message is logged as an empty string, and the formatted text goes to both AppLogger
     * and OperateLogUtil.
     */
    private void logError(String step, String message) {
        String normalizedMessage = LogFormatter.format("autoRefundBalance:" + step, message == null ? "" : message);
        AppLogger.getInstance().log(fragment.getLogTag(), normalizedMessage);
        OperateLogUtil.logProductRemoved(normalizedMessage);
    }

    /**
     * Reports a failed deposit query with its step and a reason category (business, invalid_result
     * or network) plus the message.
     */
    private void logQueryFailure(long uid, String step, String reason, String message) {
        AnalyticsReporter.report(
                AnalyticsIds.toId(uid),
                "EvvoVelDepositQueryFailure",
                "checkout_auto_refund",
                "result",
                "failed",
                AnalyticsReporter.builder().uid(uid).step(step).reasonMessage(reason, message),
                "query deposit for automatic balance refund failed"
        );
    }

    private void logRefundResult(long uid, String step, String status, BigDecimal totalRefundBalance, int refundItemCount, String errorType, String errorMessage) {
        logRefundEvent(uid, step, status, totalRefundBalance, refundItemCount, errorType, errorMessage, null);
    }

    /**
     * fullRefund is a nullable Boolean so that callers which never computed it, such as
     * logRefundResult, leave the field out. The reason is added only for a non-empty errorType,
     * and the reason message only for a non-empty errorMessage.
     */
    private void logRefundEvent(long uid, String step, String status, BigDecimal totalRefundBalance, int refundItemCount, String errorType, String errorMessage, Boolean fullRefund) {
        AnalyticsReporter.ReportBuilder builder = AnalyticsReporter.builder()
                .uid(uid)
                .balance(totalRefundBalance)
                .count(refundItemCount)
                .autoRefund(true);
        if (fullRefund != null) {
            builder.fullRefund(fullRefund);
        }
        if (!TextUtils.isEmpty(errorType)) {
            builder.reason(errorType);
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            builder.reasonMessage(errorType, errorMessage);
        }
        AnalyticsReporter.report(
                AnalyticsIds.toId(uid),
                "EvvoVelDepositBalanceRefund",
                "checkout_auto_refund",
                step,
                status,
                builder,
                "automatic deposit balance refund"
        );
    }
}

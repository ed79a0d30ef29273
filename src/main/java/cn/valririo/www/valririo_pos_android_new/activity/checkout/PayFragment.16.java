package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;

import app.checkout.CheckoutOrder;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.belrero.OnlinePayApi;
import onlinepay.OnlinePayStatusResult;
import checkout2.PaymentDispatcher;
import checkout2.PaymentItem;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.data.CDQrCodeData;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PayQrCodeDataNew;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkQrCodeData;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import logging.AppLog;

import resource.ResourceHelper;

import cn.valririo.www.app.AppState;

import api.ApiRequest;

import logger.AppLogger;
import tracking.DisplayBus;

/**
 * Checkout payment screen. It reacts to customer events from the bus and routes every HTTP
 * response whose tag this fragment registered in requestTags: coupon use, online pay codes and
 * their status polling, cancel, recharge and refund.
 */
public class PayFragment extends BaseFragment {

    Handler uiHandler;
    SellingData checkoutState;
    SdkCustomerPayMethod selectedPayMethod;
    protected SdkTicketPayment ticketPayment;
    private OnlinePayStatusResult discountHelper;

    protected CheckoutOrder payCallback;
    public boolean adyenPending;
    private boolean cardPayPending;
    public BigDecimal discountAmount;
    BigDecimal totalAmount2;
    List<Long> hangOrderIds;
    /**
     * 本地id
     */
    protected String localOrderNo;
    /**
     * 第三方id
     */
    protected String externalOrderNo;
    protected String thirdPartUserId;
    public ArrayList<PaymentItem> payItems;
    private float discountRate;
    private BigDecimal amountDue;
    /**
     * Counts delHangOrderTemp responses still outstanding. The batch is only treated as finished
     * when it reaches 0.
     */
    AtomicInteger requestCounter;
    SellingManager checkoutState2;
    /**
     * Static, so it is shared by every instance of this fragment. onDestroyView sets it back to 0.
     */
    private static long createTimeMillis;
    private Integer lastSelectedIndex;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    protected boolean checkoutStarted;
    boolean customerSelected;
    protected boolean autoPayMode;
    private boolean hasPendingCoupon;
    protected boolean paying;
    boolean isQrShown;
    boolean hasLocalOrder;
    private boolean checkoutDone;
    protected boolean couponsDone;
    boolean couponsLoaded;
    @BindView(R.id.coupon_tv)
    TextView couponEt;
    protected WarningDialogFragment warningDialog;
    LoadingDialog loadingDialog;
    String onlinePayCode;

    /**
     * Types 0, 1 and 7 restart the checkout, or only flag payment as ready while the fragment is
     * hidden. Type 6 carries shopping cards for a customer.
     */
    @Subscribe
    public void onCustomerEvent(CustomerEvent ce) {
        switch (ce.getType()) {
            case 0:
            case 1:
            case 7:
                AppLog.info("onCustomerEvent = " + ce.getType() + ", isVisible = " + visible);
                // Blocks the "CheckoutKeyboardFragment" click key before the reset, so the
                // keyboard is not acted on while the checkout state is being rebuilt.
                ClickGuard.block("CheckoutKeyboardFragment");
                if (visible) {
                    resetCheckout();
                } else {
                    PaymentHelper.setPaymentReady(true);
                }
                PaymentHelper.setAutoPay(ce.getAutoPay());
                break;
            case 6:
                if (checkoutState2.customer != null) {
                    SdkCustomer customer = ce.getSdkCustomer();
                    // Cards are applied only when the event's customer equals the current one.
                    // Cards from an earlier or different customer lookup are dropped.
                    if (checkoutState2.customer.equals(customer)) {
                        checkoutState2.shoppingCards = ce.getSdkShoppingCards();
                        if (checkoutState2.customer != null && CollectionUtil.isNotEmpty(checkoutState2.shoppingCards)) {
                            ShoppingCardPayKt.initShoppingCard(this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {

        // Drops every pending runnable and message. Delayed work posted earlier would otherwise
        // run against a destroyed view.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        resetCouponState();
        customerSelected = false;

        discountRate = 0;
        // Chained assignment: both payableTotal and totalAmount become ZERO.
        checkoutState2.payableTotal = checkoutState2.totalAmount = BigDecimal.ZERO;

        AppState.clearOrderCache(AppState.orderCache);

        AppState.sellingManager.checkoutOpen = false;
        createTimeMillis = 0;
        dismissPopup();

        AppLogger.getInstance().log(requestTagPrefix, "收银界面销毁onDestroyView!!!" + toString());
        super.onDestroyView();
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        AppLogger.getInstance().log(requestTagPrefix, "onHttpRespond: " + apiRespondData.getRaw());

        // Responses carrying tags this fragment did not register are ignored entirely, including
        // other screens' requests with the same bus event type.
        if (!requestTags.contains(respondTag)) {
            return;
        }
        AppLog.info("data.isSuccess() = " + apiRespondData.isSuccess());

        // Checked before isSuccess, so a failed delete also counts down. Loading only closes, and
        // "OK" is only posted, after the last of the batch returns.
        if (respondTag.equals(requestTagPrefix + "delHangOrderTemp")) {
            requestCounter.decrementAndGet();
            if (requestCounter.get() == 0) {
                dismissLoading();
                hangOrderIds.clear();
                postKeyboardInput("OK");
            }

            return;
        }

        dismissLoading();
        if (apiRespondData.isSuccess()) {
            // Coupons are used one per request. On success the head of the list is removed and the
            // next one is sent. With 3 coupons there are three round trips before couponsDone
            // becomes true.
            if (respondTag.equals(requestTagPrefix + "use_coupon")) {
                if (promotionCoupons.size() > 0) {
                    promotionCoupons.remove(0);
                }

                if (promotionCoupons.size() > 0) {
                    // Once checkout has started, the next coupon goes through
                    // useCouponWithDiscount, otherwise through useCoupon.
                    if (checkoutStarted) {
                        useCouponWithDiscount(promotionCoupons.get(0));
                    } else {
                        useCoupon(promotionCoupons.get(0));
                    }
                } else {
                    couponsLoaded = false;
                    couponsDone = true;
                    RechargeHelper.refresh(this);
                    adyenPending = false;
                }
            }

            if (respondTag.equals(requestTagPrefix + "getPayCode") || respondTag.equals(requestTagPrefix + "generalGetPayCode")) {
                PayQrCodeData payQrCodeData;
                // With hasLocalOrder the result is the newer PayQrCodeDataNew shape. It is copied
                // into a PayQrCodeData with at most one QR entry, so the code below handles a
                // single shape.
                if (hasLocalOrder) {
                    PayQrCodeDataNew newPayQrCodeData = (PayQrCodeDataNew) apiRespondData.getResult();
                    payQrCodeData = new PayQrCodeData();
                    payQrCodeData.setLocalOrderNo(newPayQrCodeData.getLocalOrderNo());
                    // An empty QR code leaves the list unset. The check further down then shows
                    // customer_pay_none and no status polling starts.
                    if (StringUtil.isNotEmpty(newPayQrCodeData.getQrCode())) {
                        SdkQrCodeData sdkQrCodeData = new SdkQrCodeData();
                        sdkQrCodeData.setQrCodeData(newPayQrCodeData.getQrCode());
                        sdkQrCodeData.setPaymethod(PayQrCodeKt.getCurrentPayMethod().getDisplayName());
                        ArrayList<SdkQrCodeData> list = new ArrayList<>(1);
                        list.add(sdkQrCodeData);
                        payQrCodeData.setSdkQrCodeDatas(list);
                    }
                } else {
                    payQrCodeData = (PayQrCodeData) apiRespondData.getResult();
                }
                localOrderNo = payQrCodeData.getLocalOrderNo();
                // The local order number is stored before the QR check, so a later cancel can
                // still refer to this order even when no QR code came back.
                if (payCallback != null) {
                    payCallback.setLocalOrderNo(localOrderNo);
                }
                List<SdkQrCodeData> sdkQrCodeDatas = payQrCodeData.getSdkQrCodeDatas();
                if (!CollectionUtil.isNotEmpty(sdkQrCodeDatas)) {
                    showToast(R.string.customer_pay_none);
                    return;
                }

                ClientDisplayEvent event = new ClientDisplayEvent(8);
                CDQrCodeData cdQrCodeData = new CDQrCodeData();
                SdkQrCodeData sdkQrCodeData = sdkQrCodeDatas.get(0);
                cdQrCodeData.setPaymethod(sdkQrCodeData.getPaymethod());
                cdQrCodeData.setQrCodeData(sdkQrCodeData.getQrCodeData());
                // The displayed amount is the money of the first pay item whose method code
                // matches the current pay method. Items without a method are skipped. If nothing
                // matches, the amount stays unset.
                for (PaymentItem payItem : payItems) {
                    if (payItem.getPayMethod() == null) {
                        continue;
                    }
                    if (PayQrCodeKt.getCurrentPayMethod() != null && payItem.getPayMethod().getCode().equals(PayQrCodeKt.getCurrentPayMethod().getCode())) {
                        cdQrCodeData.setAmount(payItem.getMoney());
                        break;
                    }
                }
                event.setCDQrCodeData(cdQrCodeData);
                BusProvider.getInstance().post(event);
                DisplayBus.post(event);

                PaymentDispatcher.dispatch("lcd_bitmap", cdQrCodeData.getQrCodeData(), null);

                if (selectedPayMethod != null) {
                    // Codes 14 and 15, or a name containing "clientscanpos", also open the QR code
                    // in a popup activity. Its result arrives with request code 12357.
                    if (selectedPayMethod.getCode() == 14 || selectedPayMethod.getCode() == 15 || selectedPayMethod.getName().contains("clientscanpos")) {
                        Intent intent = new Intent(
                                getActivity(),
                                PopupPayQrCodeActivity.class
                        );
                        intent.putExtra("qrcode", sdkQrCodeDatas.get(0).getQrCodeData());
                        intent.putExtra("paymethodCode", selectedPayMethod.getCode());
                        startActivityForResult(intent, 12357);
                    }
                }

                isQrShown = true;
                // Each pay-code request has its own wait call. getPayCode polls through
                // confirmOnlinePay, and generalGetPayCode through waitForUserPayingStatus with the
                // default policy.
                if (respondTag.equals(requestTagPrefix + "getPayCode")) {
                    String waitTag = requestTagPrefix + "waitOnlinePayStatus";
                    confirmOnlinePay(localOrderNo, waitTag);
                } else if (respondTag.equals(requestTagPrefix + "generalGetPayCode")) {
                    String waitTag = requestTagPrefix + "waitForUserPayingStatus";
                    OnlinePayApi.waitForUserPayingStatus(localOrderNo, waitTag, ApiRequest.defaultRetryPolicy());
                    startOnlinePayWait(waitTag);
                }

                AppLog.info("waitOnlinePayStatus localOrderNo = " + localOrderNo);
            }

            if (respondTag.equals(requestTagPrefix + "waitOnlinePayStatus") || respondTag.equals(requestTagPrefix + "waitForUserPayingStatus")) {
                // With hasLocalOrder the status result is handed to handleOnlinePayResult as kind
                // 2 and the older result handling below is skipped.
                if (hasLocalOrder) {
                    handleOnlinePayResult(apiRespondData, respondTag, 2);
                    return;
                }
                discountHelper = (OnlinePayStatusResult) apiRespondData.getResult();
                PayQrCodeKt.showOnlinePayPrompt();
            }

            if (respondTag.equals(requestTagPrefix + "searchCustomers")) {
                dismissLoading();
                SdkCustomer customer = (SdkCustomer) apiRespondData.getResult();
                if (customer == null) {
                    dismissLoading();
                    showToast(R.string.search_no_customers);
                    return;
                }

                checkoutState2.customer = customer;
                applyCustomerDiscount(customer);
                PaymentHelper.setCustomerSearching(false);
                postKeyboardInput("OK");
            }

            if (respondTag.equals(requestTagPrefix + "onlinePayCancel")) {
                // The tag is unregistered first, so any later response carrying it is ignored by
                // the filter at the top.
                requestTags.remove(respondTag);
                PaymentDispatcher.dispatch("lcd_string", null, null);
                if (hasLocalOrder) {
                    handleOnlinePayResult(apiRespondData, respondTag, 1);
                    // Clears all order identifiers after the cancel is handled, so the next
                    // payment cannot reuse them.
                    localOrderNo = externalOrderNo = thirdPartUserId = onlinePayCode = null;
                    return;
                }
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                AppLog.info("cancelResult = " + cancelResult);
                // A cancel can find the order already paid. That case reports success instead of
                // cancellation. A null result is treated as cancelled.
                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        finishLoading(respondTag, ResourceHelper.getString(R.string.pay_success_already));
                    } else {
                        showLoadingMessage(respondTag, R.string.pay_cancel_already);
                    }
                } else {
                    showLoadingMessage(respondTag, R.string.pay_cancel_already);
                }

                return;
            }

            if (respondTag.equals(requestTagPrefix + "customerRecharge")) {
                showLoadingMessage(respondTag, R.string.change_save_success);
                if (PromotionPayKt.appointmentAllowRunPromotion(this)) {
                    if (ticketPayment != null) {
                        // The ticket payment amount is added to the discount, and totalAmount2
                        // takes the same value. For example, 5.00 plus 10.00 gives 15.00 for both.
                        discountAmount = discountAmount.add(ticketPayment.getAmount());
                        totalAmount2 = discountAmount.add(BigDecimal.ZERO);
                        PromotionPayKt.setPayInfoMoneyAfterPromotion(this);
                        setPayData();
                    }
                }
                return;
            }

            // This tag has no requestTagPrefix, unlike the others. It still has to be in
            // requestTags to get past the filter.
            if (respondTag.equals("uploadTicketExt")) {
                PresentationKt.showPresentationPayData(this, "s2", 17);
                return;
            }

            if (respondTag.equals(requestTagPrefix + "onlinePayScanCancel")) {
                if (apiRespondData.getResult() != null) {
                    AppLogger.getInstance().log(respondTag, "在线退款返回成功：", JsonUtil.getGson().toJson(apiRespondData.getResult()));
                    if (apiRespondData.getResult() != null) {
                        SdkOnlinePayResult sdkOnlinePayResult = (SdkOnlinePayResult) apiRespondData.getResult();
                        localOrderNo = sdkOnlinePayResult.getLocalOrderNo();
                        externalOrderNo = sdkOnlinePayResult.getExternalOrderNo();
                    }
                } else {
                    AppLogger.getInstance().log(respondTag, "在线退款返回成功：", apiRespondData.getRaw());
                }

                showLoadingMessage(respondTag, R.string.refund_success);
            }

        } else {
            VolleyError volleyError = apiRespondData.getVolleyError();
            AppLog.info("respondTag = " + respondTag + ", volleyError = " + volleyError);
            if (volleyError != null) {
                // Status polls return here before dismissLoading, so the loading view stays up. A
                // timeout re-issues the same wait, with the long policy for
                // waitForUserPayingStatus. Any other network error switches the client display to
                // event 6.
                if (respondTag.equals(requestTagPrefix + "waitOnlinePayStatus") || respondTag.equals(requestTagPrefix + "waitForUserPayingStatus")) {
                    if (volleyError.getClass() == TimeoutError.class) {
                        if (respondTag.equals(requestTagPrefix + "waitOnlinePayStatus")) {
                            confirmOnlinePay(localOrderNo, respondTag);
                        } else if (respondTag.equals(requestTagPrefix + "waitForUserPayingStatus")) {
                            String waitTag = requestTagPrefix + "waitForUserPayingStatus";
                            OnlinePayApi.waitForUserPayingStatus(localOrderNo, waitTag, ApiRequest.longRetryPolicy());
                            startOnlinePayWait(waitTag);
                        }
                    } else {
                        PayQrCodeKt.showClientDisplayEvent(6);
                    }
                    return;
                }

                dismissLoading();
                // A failed cancel or recharge closes the loading dialog, resets pay state,
                // prepares a new ticket uid and ends the checkout as not completed.
                if (respondTag.equals(requestTagPrefix + "onlinePayCancel") || respondTag.equals(requestTagPrefix + "customerRecharge")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                        resetPayState();
                    }
                    initPreTicketUid();

                    finishCheckout(false);
                } else if (respondTag.equals(requestTagPrefix + "use_coupon")) {
                    // With a customer selected, a failed coupon drops every queued coupon, zeroes
                    // the total and posts "OK" so checkout continues without coupons. It returns
                    // before the network warning.
                    if (customerSelected) {
                        couponsLoaded = false;
                        couponsDone = false;
                        autoPayMode = true;
                        couponEt.setText("");
                        promotionCoupons = new ArrayList<>();
                        checkoutState2.promotionCoupon = null;
                        checkoutState2.totalAmount = BigDecimal.ZERO;
                        postKeyboardInput("OK");
                        return;
                    } else {
                        resetCouponUi();
                    }
                } else if (respondTag.equals(requestTagPrefix + "getPayCode")) {
                    initPreTicketUid();
                } else if (respondTag.equals(requestTagPrefix + "onlinePayScanCancel")) {
                    AppLogger.getInstance().log(requestTagPrefix, "在线退货返回失败：", "ticketUid: " + AppState.sellingManager.ticketUid, ", VolleyError");
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                }

                // The network warning is shown as a dialog when netWarningEnabled is set,
                // otherwise as a plain message.
                if (netWarningEnabled) {
                    NetWarningDialogFragment.newInstance().show(this);
                } else {
                    showToast(R.string.net_error_warning);
                }
                if (respondTag.equals("uploadTicketExt")) {
                    ClientDisplayEvent event = new ClientDisplayEvent();
                    event.setReverse1(apiRespondData.getRaw());
                    event.setType(18);
                    BusProvider.getInstance().post(event);
                }
            } else {
                // No VolleyError means the server answered with an error. Its message comes from
                // getAllErrorMessage.
                if (respondTag.equals(requestTagPrefix + "onlinePayCancel") || respondTag.equals(requestTagPrefix + "customerRecharge")) {
                    if (respondTag.equals(requestTagPrefix + "onlinePayCancel")) {
                        AppLogger.getInstance().log(requestTagPrefix,
                                "在线支付取消失败：ticketUid= ",
                                AppState.sellingManager.ticketUid,
                                ", " + apiRespondData.getAllErrorMessage());
                        initPreTicketUid();
                    }

                    // The error goes to whichever dialog is showing: through a LoadingEvent with
                    // status 2 to the loading dialog, or by replacing the warning dialog.
                    if (loadingDialog != null && loadingDialog.isAdded()) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(respondTag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);
                    } else if (warningDialog != null && warningDialog.isAdded()) {
                        warningDialog.dismissAllowingStateLoss();
                        showWarningMessage(apiRespondData.getAllErrorMessage());
                    }

                    finishCheckout(false);
                    // The order identifiers are cleared after finishCheckout(false), so a retry
                    // starts without this order's numbers.
                    localOrderNo = externalOrderNo = thirdPartUserId = onlinePayCode = null;
                    resetPayState();
                } else if (respondTag.equals("uploadTicketExt")) {
                    ClientDisplayEvent event = new ClientDisplayEvent();
                    event.setType(18);
                    event.setReverse1(apiRespondData.getRaw());
                    BusProvider.getInstance().post(event);
                } else if (respondTag.equals(requestTagPrefix + "onlinePayScanCancel")) {
                    AppLogger.getInstance().log(respondTag, "在线退款返回失败：", JsonUtil.getGson().toJson(apiRespondData.getResult()));
                    showLoadingStatus(respondTag, apiRespondData.getAllErrorMessage());
                } else {
                    showWarningMessage(apiRespondData.getAllErrorMessage());
                    if (respondTag.equals(requestTagPrefix + "use_coupon")) {
                        if (customerSelected) {
                            couponsLoaded = false;
                            couponsDone = false;
                            autoPayMode = true;
                            couponEt.setText("");
                            promotionCoupons = new ArrayList<>();
                            checkoutState2.promotionCoupon = null;
                            checkoutState2.totalAmount = BigDecimal.ZERO;
                            postKeyboardInput("OK");
                        } else {
                            resetCouponUi();
                        }
                    } else if (respondTag.equals(requestTagPrefix + "waitOnlinePayStatus") || respondTag.equals(requestTagPrefix + "waitForUserPayingStatus")) {
                        PayQrCodeKt.showClientDisplayEvent(6);
                    } else if (respondTag.equals(requestTagPrefix + "searchCustomers")) {
                        dismissLoading();
                        PaymentHelper.setAutoPay(false);
                    } else if (respondTag.equals(requestTagPrefix + "getPayCode")) {
                        initPreTicketUid();
                    }
                }
            }
        }
    }

}

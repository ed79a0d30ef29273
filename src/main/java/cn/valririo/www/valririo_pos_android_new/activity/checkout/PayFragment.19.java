package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import api.DiscountHelper;
import app.belrero.SalesDataService;
import callback.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.LoadingPopup;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NoticeHelper;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import debug.DebugLog;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import logger.AppLogger;

import notice.PaymentNotice;

import checkout2.PaymentItem;

import app.payment.TableLinkedPayments;

import app.settings.HangOrderApi;
import remote.NetworkState;

import resource.ResourceHelper;

import app.checkout.CheckoutOrder;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import sale.TicketCodeBuilder;

import select.GuiderSelector;
import app.flowsearch.ShoppingCardSelector;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import trace.PayTrace;

public class PayFragment extends BaseFragment {
    private static long createTimeMillis;
    private final EvvoVelDepositPayHelper loadingEventHandler;
    private final OnlyPayHelper amountCalculator;
    @BindView(R.id.prepay_amount_tv)
    TextView prepayAmountTv;
    public BigDecimal discountAmount;
    public int payMode;
    PayMethodAdapter payMethodAdapter;
    public ArrayList<PaymentItem> payItems;
    protected SdkTicketPayment lastPayment;
    protected boolean autoPayMode;
    protected SdkCustomer customer;
    SellingManager checkoutState;
    SellingData checkoutState2;
    int discountMode;
    String cardNo;
    protected PalmLifeCustomer palmCustomer;
    protected boolean checkoutStarted;
    protected boolean checkoutDone;
    boolean debtSettled;
    protected BigDecimal changeAmount2;
    @Nullable
    PopupWindow popupWindow2;
    CheckoutKeyboardFragment keyboardFragment;
    private boolean cardPayPending2;
    private int payResultCode;
    LoadingPopup loadingPopup;
    LoadingDialog loadingDialog;
    protected WarningDialogFragment warningDialog;
    BigDecimal changeAmount;
    Handler uiHandler;
    protected boolean amountEdited;
    List<Long> hangOrderIds;
    private DiscountHelper discountHelper;
    private boolean customerLoading;
    boolean isPaying;
    boolean couponsLoaded;
    private boolean customerLoaded;
    private boolean checkAutoPay;
    private List<Product> products;
    private boolean cardPayPending;
    private boolean ticketSaved;
    private boolean hasClickedOK;
    private boolean payLocked;
    private PopupWindow popupWindow;
    private boolean checkboxChecked;
    private BigDecimal amountDue;
    private int defaultMethodIndex;
    private PayCallback listener;
    private String payTag;
    private String orderNo;
    protected CheckoutOrder payCallback;
    private boolean autoPay;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    protected List<PrepaidCardCost> prepaidCards;
    protected List<SdkGuider> guiders;
    protected SdkTicketPayment ticketPayment;
    protected SdkTicketDeliveryType deliveryType;
    BigDecimal prepaidCardAmount;

    public static PayFragment newInstance(boolean showTableReservation, boolean isFromPad, BigDecimal cashierAmount,
                                          long autoOpenCashbox) {
        return createInstance(showTableReservation, isFromPad, cashierAmount, autoOpenCashbox, false);
    }

    /**
     * Same as newInstance but lets the caller mark the prepay flow. The deposit option is always
     * false here.
     */
    public static PayFragment createInstance(boolean showTableReservation, boolean isFromPad, BigDecimal cashierAmount,
                                             long autoOpenCashbox, boolean fromPrepayFlow) {
        return createWithDeposit(showTableReservation, isFromPad, cashierAmount, autoOpenCashbox, fromPrepayFlow, false);
    }

    @Subscribe
    public void onSaleEvent(SaleEvent sync) {
        int syncType = sync.getType();
        // Type 2 is the coupon sync. When coupons arrived, they replace any held before, and
        // prepaid card costs already entered are dropped along with their amount, so the two are
        // never applied to the same ticket.
        if (syncType == 2) {
            if (CollectionUtil.isNotEmpty(checkoutState2.coupons)) {
                couponsLoaded = true;
                if (promotionCoupons == null) {
                    promotionCoupons = new ArrayList<>();
                } else {
                    promotionCoupons.clear();
                }

                promotionCoupons.addAll(checkoutState2.coupons);

                isPaying = true;
                if (CollectionUtil.isNotEmpty(prepaidCards)) {
                    prepaidCardAmount = BigDecimal.ZERO;
                    prepaidCards.clear();

                    payMethodAdapter.setCashPreselected(false);
                    payMethodAdapter.notifyDataSetChanged();

                    debtSettled = false;
                    ManagerApp.getInstance().showToast(getString(R.string.clear_prepaid_card_hint));
                }

                commitPay();
                updateCouponViews();
            } else {
                resetCouponState();
                updateCouponViews();
            }

            // If checkout is already running, the pay is re-triggered through the prepay amount
            // view in mode 6. Otherwise only autoPayMode is set, so the pay starts later.
            if (checkoutStarted) {
                payMode = 6;
                onClick(prepayAmountTv);
                isPaying = true;
            } else {
                autoPayMode = true;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        hangOrderIds = HangOrderApi.getSelfOrderUids(AppState.sellingManager.hangOrders);

        // The 100 ms delay lets the view finish its first layout before the pay flow starts.
        AsyncTaskRunner.postDelayed(this::startPaying, 100L);

    }

    /**
     * Synchronized together with the cardPayPending2 flag, so a second call while a save is in
     * flight returns at once. The flag is cleared again only in postPayFailure.
     */
    protected synchronized void saveAllData(List<SdkTicketPayment> sdkTicketPayments) {
        AppLogger.getInstance().log(tag, "保存数据saveAllDataThread: ", this);
        if (cardPayPending2) {
            return;
        }

        // While the sale lines are still being recalculated, the save is refused without setting
        // the flag. commitPay is run again so the user can retry once the list is filled.
        if (isProductListEmpty()) {
            AppLogger.getInstance().log(tag, "saveAllDataThread blocked", "salingPlus=", checkoutState2.saleItems.size(), "resultPlus=0");
            showToast(R.string.checkout_calculating_retry);
            commitPay();
            return;
        }

        cardPayPending2 = true;
        PayTrace.mark(3);

        // The receipt notice is shown only when payResultCode is still 0.
        if (AppConfig.isPaymentNoticeEnabled(sdkTicketPayments) && payResultCode == 0) {
            PaymentNotice notice;
            // A single Valririo pay payment gets its own titled notice. Any other mix, including
            // several payments, gets the generic success text.
            if (sdkTicketPayments.size() == 1 && sdkTicketPayments.get(0).isValririoPay()) {
                notice = new PaymentNotice.Builder()
                        .setTitle("星云付")
                        .setAction("收款")
                        .setAmount(NumberUtil2.format(discountAmount))
                        .setMessage(null)
                        .setSticky(false)
                        .build();
            } else {
                notice = new PaymentNotice.Builder().setAmount(NumberUtil2.format(discountAmount)).setSticky(false).setMessage("成功收款").build();
            }
            NoticeHelper.getInstance().show(requireActivity(), notice, null);
        }

        buildProductList(sdkTicketPayments);
        AppLogger.getInstance().log(tag, "保存单据，商品数量=", products.size());
        // The ticket itself is saved off the UI thread
        Runnable r = new Runnable() {
            @Override
            public void run() {
                startPayment(false, sdkTicketPayments, null);
            }
        };
        new Thread(r).start();
        // Event 11 goes to the customer display right after the save thread starts. It does not
        // wait for that thread to finish.
        PayQrCodeKt.showClientDisplayEvent(11);
    }

    void showLoading(int callbackCode, String msg) {
        // Only one loading dialog is shown at a time. A call while one is attached does nothing,
        // and its message is ignored.
        if (loadingDialog == null || !loadingDialog.isAdded()) {
            // Style 1 is the default. With online pay loading on, the brand style 4 wins, then
            // style 3 when the amount was not edited. An edited amount with the brand style off
            // stays at 1.
            int loadingType = 1;
            if (AppConfig.useOnlinePayLoading()) {
                if (AppConfig.brandLoadingStyle) {
                    loadingType = 4;
                } else if (!amountEdited) {
                    loadingType = 3;
                }
            }
            // amountEdited also picks the text: "online paying" when false, "refunding" when true.
            loadingDialog = LoadingDialog.newInstance(msg, ResourceHelper.getString(!amountEdited
                    ? R.string.online_pay_ing
                    : R.string.refunding), loadingType, callbackCode);

            loadingDialog.show(this);
        }
    }

    private void onPayMethodSelected(int position) {
        selectPayMethod(position);
    }

    private List<SdkTicketPayment> filterPayments(List<SdkTicketPayment> payments) {
        return adjustTicketPayments(payments, hasValidCoupons());
    }

    private String formatAmount(BigDecimal value) {
        return amountCalculator.formatAmount(value);
    }

    private void handleInputEvent(InputEvent event) {
        amountCalculator.onOkAction(event);
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        checkboxChecked = isChecked;
    }

    private void updateCouponCount() {
        // A coupon list that was never loaded counts as 0.
        int count = promotionCoupons == null ? 0 : promotionCoupons.size();
        updateCouponUseCount(count);
    }

    private void resetState() {
        amountCalculator.refreshPayAmountViews();
    }

    private void showGuiderSelect() {
        GuiderSelector guiderSelector = new GuiderSelector((BaseActivity) getActivity());
        guiderSelector.show(guiders, this::applyGuiders, false);
    }

    private void registerEventBus() {
        CheckoutPayKt.register(this);
    }

    private void postUiAction(String tip) {
        uiHandler.post(() -> onPayError(tip));
    }

    /**
     * Looks the customer up by number. Every failing path (no result, unsuccessful reply, error)
     * closes the loading view and falls back to waitPromotionThenPay, so the sale can go on
     * without a customer.
     */
    private void queryCustomer(String customerNumber) {
        SalesDataService.searchCustomer(getActivity(), customerNumber, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    if (apiRespondData.getResult() != null) {
                        customer = (SdkCustomer) apiRespondData.getResult();
                        AppState.sellingManager.state.customer = customer;

                        // The customer is stored on the shared selling data before
                        // checkCustomerPay, so that check sees it.
                        checkCustomerPay();
                        customerLoaded = true;

                        // When customer cards are required, this returns here. The card loading
                        // takes over, and customerChanged, the shopping card selector and
                        // commitPay are not reached on this path.
                        if (AppConfig.requireCustomerCards) {
                            loadCustomerPrivilegeCards(customer.getUid());
                            return;
                        }
                        AppState.sellingManager.customerChanged = true;

                        ShoppingCardSelector.show((BaseActivity) getActivity(), PayFragment.this.tag);

                        commitPay();
                    } else {
                        dismissLoading();
                        waitPromotionThenPay();
                    }
                } else {
                    dismissLoading();

                    AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage());
                    showErrorMessage(apiRespondData.getVolleyErrorMessage());
                    waitPromotionThenPay();
                }
                customerLoading = false;
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                dismissLoading();

                AppLogger.getInstance().log(apiRespondData.getVolleyErrorMessage());
                showErrorMessage(apiRespondData.getVolleyErrorMessage());
                waitPromotionThenPay();

                customerLoading = false;
            }
        });
    }

    private boolean hasValidCoupons() {
        return CollectionUtil.isNotEmpty(TableLinkedPayments.getMutablePayments(checkoutState2));
    }

    private void setPresetFlag(boolean presetFlag) {
        AppState.sellingManager.state.presetFlag = presetFlag;
    }

    private void buildTicketCode() {
        cardNo = TicketCodeBuilder.build(autoPay, null, orderNo);
    }

    private boolean checkOnlyPay() {
        return amountCalculator.isOnlyPay();
    }

    private void postRefreshAmounts() {
        AsyncTaskRunner.post(this::refreshAmounts);
    }

    /**
     * Uses this fragment's own selling manager, or the global one when none was set.
     */
    @Nullable
    private SellingManager getPayContext() {
        SellingManager manager = checkoutState;
        return manager == null ? AppState.sellingManager : manager;
    }

    private void setPresetAmount(BigDecimal presetAmount) {
        AppState.sellingManager.state.presetAmount = presetAmount;
    }

    private void onShowPayMethods() {
        showPayMethods();
    }

    private void resetPayAmount() {
        amountCalculator.resetPayAmount();
    }

    private void onUpdatePayInfo() {
        updatePayInfo();
    }

    private void startPaying() {
        preparePay();
    }

    public List<SdkTicketPayment> getCurrentPayments() {
        return getPaymentsFor(lastPayment);
    }

    public List<SdkTicketPayment> getPaymentsFor(SdkTicketPayment payment) {
        return amountCalculator.getPaymentsFor(payment);
    }

    public BigDecimal getPayAmount() {
        return loadingEventHandler.getPayAmount();
    }

    void postDefaultPayFailure() {
        postPayFailure(null);
    }

    /**
     * Runs on the UI handler. A null msg becomes the pay failure text when the network is up, and
     * the network error text when it is down.
     */
    void postPayFailure(String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing this lets saveAllData run again after a failed pay.
                PayFragment.this.cardPayPending2 = false;
                LoadingEvent event = new LoadingEvent();
                // The "waitPay" suffix must match the tag the waiting loading view listens for, or
                // the event is not picked up.
                event.setTag(PayFragment.this.tag + "waitPay");
                // With a loading dialog open, the result goes over the bus as status 2 for the
                // dialog to show. Without one, it goes straight to onLoadingEvent as callback code
                // 2.
                if (PayFragment.this.loadingDialog != null) {
                    event.setStatus(2);
                    event.setMsg(msg == null
                            ? ResourceHelper.getString(NetworkState.isConnected()
                            ? R.string.pay_fail
                            : R.string.net_error_warning) : msg);
                    BusProvider.getInstance().post(event);
                } else {
                    event.setCallBackCode(2);
                    PayFragment.this.onLoadingEvent(event);
                }
            }
        });
    }

    public boolean isAmountValid() {
        return amountCalculator.isAmountValid();
    }

    protected SdkCustomerPayMethod getPayMethodAt(int position) {
        return payItems.get(position).getPayMethod();
    }

    /**
     * This is the success twin of postPayFailure: status 1 over the bus when a dialog is open,
     * callback code 1 directly otherwise.
     */
    void postPaySuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The ticket extension is stored locally before the pending "uploadTicketExt"
                // request is cancelled, so its data stays in the local store.
                ManagerApp.dataStore.saveTicketExt(PayFragment.this.payCallback.getTicketExt());
                PayFragment.this.cancelRequest("uploadTicketExt");
                LoadingEvent event = new LoadingEvent();
                event.setTag(PayFragment.this.tag + "waitPay");
                if (PayFragment.this.loadingDialog != null) {
                    event.setStatus(1);
                    event.setMsg(ResourceHelper.getString(R.string.pay_success));
                    BusProvider.getInstance().post(event);
                } else {
                    event.setCallBackCode(1);
                    PayFragment.this.onLoadingEvent(event);
                }
            }
        });
    }

    public boolean isDepositPaying() {
        return loadingEventHandler.isDepositPaying();
    }

    public void setDefaultMethodIndex(int defaultMethodIndex) {
        this.defaultMethodIndex = defaultMethodIndex;
    }

    public boolean isSplitPay() {
        return amountCalculator.isSplitPay();
    }

    public boolean isDepositPaid() {
        return loadingEventHandler.isDepositPaid();
    }

    public void setPayCallback(PayCallback callback) {
        listener = callback;
    }

    /**
     * Posted to the UI handler because the ticket is saved on a background thread.
     */
    protected void finishSaveTicket() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PayStepLogger.log(PayFragment.this, "s2", 9);
                // For a prepay, the saved ticket's uid, total and payments are sent out as a type
                // 1 PrepayEvent.
                boolean isPrepay = PayFragment.this.checkoutState.isPrepay;
                String reserve = null;
                if (isPrepay) {
                    PrepayEvent event = new PrepayEvent();
                    event.setType(1);
                    event.setTicketUid(AppState.sellingManager.ticketUid);
                    event.setRealAmount(PayFragment.this.checkoutState2.totalAmount);
                    event.setSdkTicketPayments(PayFragment.this.collectPayments(null));
                    // For a negative total (a refund) with refund payments supported, the stored
                    // ticketPayment is added to the event's payment list.
                    if (FeatureSwitch.supportsRefundPayment()
                            && PayFragment.this.checkoutState.sellingData.totalAmount.signum() < 0
                            && PayFragment.this.ticketPayment != null) {
                        List<SdkTicketPayment> sdkTicketPayments = event.getSdkTicketPayments();
                        sdkTicketPayments.add(PayFragment.this.ticketPayment);
                        event.setSdkTicketPayments(sdkTicketPayments);
                    }
                    BusProvider.getInstance().post(event);
                }
                DebugLog.i("finishSaveTicket");
                PayFragment.this.keyboardFragment.reset();
                DebugLog.i("hasClickedOK = " + PayFragment.this.hasClickedOK);
                TicketExt ext = PayFragment.this.payCallback.getTicketExt();
                if (ext != null) {
                    reserve = ext.getReserve1();
                }
                // Only a reserve1 text that contains "payChannel" counts as having a pay channel.
                // A missing extension or reserve means false.
                boolean hasPayChannel = reserve != null && reserve.contains("payChannel");
                // ticketSaved is set before onTicketSaved is handed to the deposit helper's
                // runAfter, so it is already true when that callback runs.
                PayFragment.this.ticketSaved = true;
                PayFragment.this.loadingEventHandler.runAfter(() -> PayFragment.this.onTicketSaved(hasPayChannel));
            }
        });
    }

    String getLogTag() {
        return tag;
    }

    public boolean isOnlyPay() {
        return amountCalculator.isOnlyPay();
    }

    BigDecimal getChangeAmount() {
        return loadingEventHandler.getChangeAmount();
    }

    public boolean isRefundOnly() {
        return amountCalculator.isRefundOnly();
    }

    public BigDecimal getOnlyPayAmount() {
        return amountCalculator.getOnlyPayAmount();
    }

    public boolean isPayLocked() {
        return payLocked;
    }

    public void resetOnlyPay() {
        amountCalculator.resetOnlyPay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public BigDecimal getOnlyPayDiscount() {
        return amountCalculator.getOnlyPayDiscount();
    }

    public BigDecimal getReceivedAmount() {
        return loadingEventHandler.getReceivedAmount();
    }

    @Override
    public void cancelRequest(String requestTag) {
        super.cancelRequest(requestTag);
    }

    void usePayMethod(SdkCustomerPayMethod method) {
        applyPayMethod(method, true);
    }

    public interface PayCallback {
        void onAmountChanged(long amount);

        void onPrepayEvent(PrepayEvent prepayEvent);
    }

}

package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import event.ActivityEventBus;

import butterknife.BindView;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.http.pay.kpay.bean.KPayRequest;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.OnlinePayExtParams;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.cardPay.CardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.kpay.KPayActivity;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.payment.PayActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.WipeZeroPopup;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.PointUtil;
import cn.valririo.www.util.SignUtil;
import cn.valririo.www.util.TextCodeUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PersonDebtSubject;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkManualBalanceWipeMode;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.pay.PaymentPayRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import logger.AppLogger;

import logging.AppLog;

import app.belrero.OnlinePayApi;

import palmlife.PalmLifeTracker;

import checkout2.PaymentItem;
import checkout2.RoundingCalculator;

import paycode.PayCodeHelper;

import onlinepay.OnlinePayQueryManager;

import resource.ResourceHelper;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.checkout.TicketSnUtil;

import thread.ThreadPool;

/**
 * Payment screen for one checkout. It holds the due and paid amounts and the chosen pay methods,
 * and its flags decide whether back navigation is blocked, deferred, or undoes the checkout.
 */
public class PayFragment extends BaseFragment {
    private static long createTimeMillis;
    LoadingDialog loadingDialog;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    List<SdkThirdPartyPayment> thirdPartyPayments;
    private boolean hasSaved;
    private boolean backPending;
    @BindView(R.id.alipay_brush_face_iv)
    ImageView alipayBrushFaceIv;
    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    @BindView(R.id.coupon_btn)
    Button couponBtn;
    protected PersonDebtSubject debtSubject;
    @BindView(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @BindView(R.id.guider_ll)
    LinearLayout guiderLl;
    AtomicInteger requestCounter;
    @BindView(R.id.privilege_card_ll)
    LinearLayout privilegeCardLl;
    @BindView(R.id.split_btn)
    Button splitBtn;
    CheckoutKeyboardFragment keyboardFragment;
    SellingManager checkoutState;
    SellingData sellingData;
    String resultData;
    String onlinePayCode;
    protected PalmLifeCustomer palmCustomer;
    BigDecimal amountDue;
    BigDecimal payableAmount;
    BigDecimal prepaidCardAmount;
    public ArrayList<PaymentItem> selectedPayItems;
    BigDecimal cashAmount;
    BigDecimal defaultLimit;
    protected SdkTicketDeliveryType deliveryType;
    private float discountRate;
    private BigDecimal totalAmount;
    protected boolean checkoutDone;
    boolean isPaying;
    protected boolean allowCredit;
    SdkCustomerPayMethod selectedPayMethod;
    SdkCustomerPayMethod currentPayMethod;
    BigDecimal paidTotal;
    RoundingType roundingType;
    boolean autoSelectPay;
    private final OnlyPayHelper amountCalculator;
    protected boolean checkoutStarted;
    protected final List<CardPayFragment.PayItem> cardPayItems;
    protected Integer couponSelectedIndex;
    boolean allowMultiple;
    private BigDecimal customerDiscount;
    Handler uiHandler;
    final String clientTag;
    private boolean exiting;
    private boolean customerLoading;
    private boolean payLocked;
    private boolean cardPayPending;
    int freeOrderMode;
    private Integer lastSelectedIndex;

    // Shows the wipe-zero choices below the given view
    private void showWipeZeroPopup(View view) {
        // compareTo ignores scale, so a due amount of 0.00 is refused the same as 0.
        if (amountDue.compareTo(BigDecimal.ZERO) == 0) {
            showToast(R.string.fix_price_product_cant_discount_price);
            return;
        }

        DiscountResult discountResult = AppState.sellingManager.state.discountResult;
        DiscountContext discountContext = discountResult.getDiscountContext();
        // The auto row is disabled when rounding is off, the calculator rejects this discount
        // context, the rounding type is NONE, or a card payment is pending.
        boolean isDisabled = !AppState.isRoundingEnabled() || !RoundingCalculator.INSTANCE.canWipeZero(discountContext)
                || AppState.roundingType == RoundingType.NONE || cardPayPending;
        // A disabled auto row alone does not block the popup. The error shows only when no manual
        // wipe mode is configured either.
        if (isDisabled && (AppState.syncUserOption == null || AppState.sdkUserOptionExt.getManualBalanceWipeMode() == null)) {
            showToast(R.string.wipe_zero_error);
            return;
        }

        SdkManualBalanceWipeMode wipeZeroMode;
        SyncUserOptionExt userOption = AppState.sdkUserOptionExt;
        if (userOption != null) {
            String json = userOption.getManualBalanceWipeMode();
            wipeZeroMode = JsonUtil.gson().fromJson(json, SdkManualBalanceWipeMode.class);
        } else {
            wipeZeroMode = new SdkManualBalanceWipeMode();
        }

        boolean isManualWipe = wipeZeroMode.getManualWipe() == 1;
        boolean isFenWipe = wipeZeroMode.getBalanceWipeZeroFen() == 1;
        boolean isJiaoWipe = wipeZeroMode.getBalanceWipeZeroJiao() == 1;
        boolean isYuanWipe = wipeZeroMode.getBalanceWipeZeroYuan() == 1;

        // Each fixed-unit row stays visible when manual wipe is on or its own flag is 1. Example:
        // manual 0, fen 1, jiao 0, yuan 0 leaves only the fen row.
        boolean hideFenWipe = !isManualWipe && !isFenWipe;
        boolean hideJiaoWipe = !isManualWipe && !isJiaoWipe;
        boolean hideYuanWipe = !isManualWipe && !isYuanWipe;

        WipeZeroPopup popup = new WipeZeroPopup();
        View milestoneView = LayoutInflater.from(getContext()).inflate(R.layout.checkout_pop_wipe_zero, null);

        LinearLayout cancelLl = milestoneView.findViewById(R.id.cancel_ll);
        LinearLayout autoLl = milestoneView.findViewById(R.id.auto_ll);
        TextView autoTv = milestoneView.findViewById(R.id.auto_tv);
        LinearLayout fenLl = milestoneView.findViewById(R.id.fen_ll);
        TextView fenTv = milestoneView.findViewById(R.id.fen_tv);
        LinearLayout jiaoLl = milestoneView.findViewById(R.id.jiao_ll);
        TextView jiaoTv = milestoneView.findViewById(R.id.jiao_tv);
        LinearLayout yuanLl = milestoneView.findViewById(R.id.yuan_ll);
        TextView yuanTv = milestoneView.findViewById(R.id.yuan_tv);

        milestoneView.findViewById(R.id.cancel_dv);
        View autoDv = milestoneView.findViewById(R.id.auto_dv);
        View fenDv = milestoneView.findViewById(R.id.fen_dv);
        View jiaoDv = milestoneView.findViewById(R.id.jiao_dv);

        // Each row's divider is hidden with it. The yuan row has no divider to hide.
        if (isDisabled) {
            autoLl.setVisibility(View.GONE);
            autoDv.setVisibility(View.GONE);
        }
        if (hideFenWipe) {
            fenLl.setVisibility(View.GONE);
            fenDv.setVisibility(View.GONE);
        }
        if (hideJiaoWipe) {
            jiaoLl.setVisibility(View.GONE);
            jiaoDv.setVisibility(View.GONE);
        }
        if (hideYuanWipe) {
            yuanLl.setVisibility(View.GONE);
        }

        RoundingCalculator roundingCalculator = RoundingCalculator.INSTANCE;
        // Every row shows a preview before any choice is made. The auto row uses the configured
        // rounding setting, and the others each use their fixed unit.
        autoTv.setText(roundingCalculator.format(
                roundingCalculator.calculateWipeAmount(discountContext, discountResult,
                        AppState.toRoundingType(AppState.syncUserOption))));
        fenTv.setText(roundingCalculator.format(
                roundingCalculator.calculateWipeAmount(discountContext, discountResult, RoundingType.WIPE_ZERO_FEN)));
        jiaoTv.setText(roundingCalculator.format(
                roundingCalculator.calculateWipeAmount(discountContext, discountResult, RoundingType.WIPE_ZERO_JIAO)));
        yuanTv.setText(roundingCalculator.format(
                roundingCalculator.calculateWipeAmount(discountContext, discountResult, RoundingType.WIPE_ZERO_YUAN)));

        cancelLl.setOnClickListener(v -> onRoundingNone(popup, v));
        autoLl.setOnClickListener(v -> onRoundingDefault(popup, v));
        fenLl.setOnClickListener(v -> onRoundingWipeFen(popup, v));
        jiaoLl.setOnClickListener(v -> onRoundingWipeJiao(popup, v));
        yuanLl.setOnClickListener(v -> onRoundingWipeYuan(popup, v));

        popup.setContentView(milestoneView);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes to its content.
        popup.setWidth(-2);
        popup.setHeight(-2);
        // The transparent background together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(ResourceHelper.getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setElevation(10.0F);
        // Drops 4dp below the anchor view.
        popup.showAsDropDown(view, 0, ResourceHelper.dpToPx(4));
    }

    void showCardPay(SdkCustomerPayMethod method, boolean autoShow) {
        BigDecimal amount = getPayMethodAmount(method);
        // The amount is cached before the zero check, so it is cached even when the dialog is
        // refused.
        CacheStore.cacheAmount(this, amount);

        // A zero amount is refused only when the user opens the dialog. An automatic open shows it
        // anyway.
        if (!autoShow && amount.signum() == 0) {
            showToast(R.string.amount_cannot_be_zero);
            return;
        }

        CardPayFragment.OnPaySelectListener listener = items -> selectPayMethod(method, items);
        // A null method code is passed as 0.
        CardPayFragment fragment = CardPayFragment.newInstance(amount, method.getCode() == null ? 0 : method.getCode().intValue(), null);
        fragment.setTitle(method.getShowName());
        fragment.setPayItems(cardPayItems);
        fragment.setListener(listener);
        ((BaseActivity) getActivity()).showFragment(fragment);
    }

    /**
     * When promotion callbacks are still pending, shows loading and waits on a pool thread before
     * starting online pay.
     */
    void waitPromotionThenPay() {
        if (SellingManager.callbacksPending) {
            showLoading();
            AppLogger.getInstance().log(logTag, "跑促销中，等待促销跑完再发起支付");
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // wait at most 10 seconds for the promotion run to finish
                    long timeout = System.currentTimeMillis() + 10000L;
                    // Polls every 10ms. After the timeout, payment starts even if promotions are
                    // still pending.
                    while (System.currentTimeMillis() < timeout && SellingManager.callbacksPending) {
                        SystemClock.sleep(10L);
                    }
                    // Nothing is posted once the fragment is inactive, so a closed screen never
                    // starts a payment.
                    if (!PayFragment.this.isActive()) {
                        return;
                    }
                    PayFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PayFragment.this.startOnlinePay();
                        }
                    });
                }
            });
        } else {
            startOnlinePay();
        }
    }

    /**
     * Routes by pay method. Code -501 goes to ServerUrlProvider, KPay codes open KPayActivity
     * (request 6037), and everything else opens PayActivity (request 6030).
     */
    public void startOnlinePayAfterSaveOrder(boolean newOnlinePay) {
        AppLogger.getInstance().log(this.logTag, "startOnlinePayAfterSaveOrder, newOnlinePay = " + newOnlinePay + ", onlinePayCode = " + onlinePayCode);
        if (selectedPayMethod.getCode().intValue() == -501) {
            ServerUrlProvider.handlePayMethod(this, selectedPayMethod);
        } else if (OnlinePayQueryManager.INSTANCE.isKPayCode(this.selectedPayMethod.getCode())) {
            KPayRequest request = new KPayRequest(selectedPayMethod, paidTotal, String.valueOf(AppState.sellingManager.ticketUid));
            request.setOnlinePayCode(onlinePayCode);
            Intent intent = new Intent(getContext(), KPayActivity.class);
            intent.putExtra("KPayRequest", request);
            startActivityForResult(intent, 6037);
        } else {
            Intent intent = new Intent(getContext(), PayActivity.class);
            List<AliPayProductItem> products = OnlinePayApi.toProductItems(sellingData.items);
            CashierData cashierData = AppState.cashierData;
            String cashierJobNumber = null;
            if (cashierData != null && cashierData.getLoginCashier() != null) {
                cashierJobNumber = AppState.cashierData.getLoginCashier().getJobNumber();
            }

            PaymentPayRequest payRequest = new PaymentPayRequest(onlinePayCode, selectedPayMethod, AppState.sellingManager.ticketUid,
                    paidTotal, products, cashierJobNumber);
            payRequest.setBillInfo(OnlinePayApi.getBillInfo());
            payRequest.setNewOnlinePay(newOnlinePay);

            // Debt pay always uses the new online-pay flow, whatever newOnlinePay was, and forbids
            // forced checkout. The password is sent only when non-empty, and only encrypted.
            if (selectedPayMethod.isDebtPay()) {
                payRequest.setNewOnlinePay(true);
                payRequest.setAllowForceCheckout(false);
                if (!TextUtils.isEmpty(debtSubject.getPsw())) {
                    OnlinePayExtParams extParams = new OnlinePayExtParams();
                    extParams.setDebtPassword(SignUtil.encrypt(debtSubject.getPsw()));
                    payRequest.setExtParams(extParams);
                }
            }

            // In the hidden state with code "-701", a take-out pay event is posted off the main
            // thread and no activity is started.
            if (checkoutState.hidden && TextUtils.equals(onlinePayCode, String.valueOf(-701))) {
                AsyncTaskRunner.execute(() -> postTakeOutPayEvent());
            } else {
                intent.putExtra("paymentPayRequest", payRequest);
                startActivityForResult(intent, 6030);
            }
        }
    }

    /**
     * Type 4 input is passed straight to onKeyboardEvent, not through the bus.
     */
    public void postKeyboardInput(String value) {
        InputEvent event = new InputEvent();
        event.setType(4);
        event.setData(value);
        onKeyboardEvent(event);
    }

    /**
     * Does nothing without a loading dialog. Status 2 marks a finished request. A cancelled-fail
     * or error message ends checkout with false, and any other message with true. This happens
     * before the event is posted.
     */
    protected void showLoadingStatus(String tag, String message) {
        if (loadingDialog == null) {
            return;
        }

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(2);
        loadingEvent.setMsg(message);

        if (message != null && ResourceHelper.getString(R.string.online_pay_status_cancelled_fail).equals(message)
                || ResourceHelper.getString(R.string.online_pay_status_error).equals(message)) {
            finishCheckout(false);
        } else {
            finishCheckout(true);
        }

        postLoadingEvent(loadingEvent);
    }

    protected void startPay() {
        // For code -1121, ';' and '?' are stripped before normalizing. Example: "12;34?" becomes
        // "1234".
        if (selectedPayMethod.getCode().intValue() == -1121) {
            onlinePayCode = onlinePayCode.replace(";", "").replace("?", "");
            onlinePayCode = TextCodeUtil.normalize(onlinePayCode);
        }

        // With reuse enabled, code 13 is swapped for the first listed method with code 13, so its
        // configured settings are used.
        if ((AppConfig.reuseListedPayMethod || AppConfig.reuseListedPayMethodForScan)
                && selectedPayMethod.getCode().intValue() == 13) {
            Iterator<SdkCustomerPayMethod> iterator = AppState.sdkCustomerPayMethods.iterator();
            while (iterator.hasNext()) {
                SdkCustomerPayMethod method = iterator.next();
                if (method.getCode().intValue() == 13) {
                    selectedPayMethod = method;
                    currentPayMethod = method;
                    break;
                }
            }
        }

        // Only a single, non-combined payment with no customer attached tries to look up a
        // customer by the pay code. That path returns early and continues in the callback.
        if (!combinePayCb.isChecked() && AppState.sellingManager.state.customer == null &&
                PayCodeHelper.isAvailable() && PayCodeHelper.supportsCode(selectedPayMethod.getCode())) {
            showLoading();
            PayCodeHelper.queryCustomerByCode(selectedPayMethod.getCode(), onlinePayCode,
                    (customer, code) -> onCustomerCodeLoaded(customer, code));
            return;
        }
        // Posted rather than called, so onPayRequestDone runs after startPay returns.
        uiHandler.post(() -> onPayRequestDone());
    }

    /**
     * Status 1 marks a request in progress and also sets the paying state. Without a dialog,
     * neither happens.
     */
    protected void showLoadingMessage(String tag, int resId) {
        if (loadingDialog == null) {
            return;
        }

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        loadingEvent.setMsg(ResourceHelper.getString(resId));
        postLoadingEvent(loadingEvent);
        setPayingState(true);
    }

    /**
     * Returning true keeps the screen, and false lets the activity go back. The guards run first,
     * so a blocked back changes no state.
     */
    @Override
    public boolean onBackPressed() {
        if (!isActive()) {
            return true;
        }
        if (payLocked || customerLoading) {
            AppLogger.getInstance().log(logTag, " 收银页面禁止返回");
            return true;
        }
        AppLogger.getInstance().log(logTag, " 收银页面触发返回onBackPressed!!!");

        if (isPayLoading()) {
            showToast(R.string.return_not_allowed_during_loading);
            AppLogger.getInstance().log(logTag, getString(R.string.return_not_allowed_during_loading));
            return true;
        }

        if (allowCredit && !checkoutDone) {
            showToast(R.string.takeout_order_checkout_back_tip);
            return true;
        }

        if (palmCustomer != null) {
            PalmLifeTracker.INSTANCE.notifyStatus(palmCustomer, 0, null);
        }

        if (!checkoutDone && checkoutStarted) {
            notifyFinish();
        }

        // Here the selling data is left intact and only a type 1 sale event is posted. 0 is
        // Activity.RESULT_CANCELED.
        if (!checkoutDone && checkoutState.appointmentsLoaded && !isOrderLocked()) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(1);
            BusProvider.getInstance().post(saleEvent);
            setActivityResult(0, null);
            return false;
        }

        // These global resets run even when sellingData is null.
        AppState.resetRoundingType(AppState.syncUserOption);
        AppState.sellingManager.isSelfService = false;
        AppState.sellingManager.state.tempItems.clear();
        AppState.sellingManager.state.tempGroups.clear();

        if (sellingData == null) {
            return true;
        }

        // A finished checkout returns RESULT_OK (-1) carrying resultData, after a type 5 sale
        // event.
        if (checkoutDone) {
            AllocationCalculator.clear();
            ComboGroupKeys.clear();
            PaymentHelper.onCheckoutFinished(this);

            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            BusProvider.getInstance().post(saleEvent);

            Intent intent = new Intent();
            intent.putExtra("data", resultData);
            ActivityEventBus.reset();
            setActivityResult(-1, intent);
            return false;
        }

        TicketSnUtil.cancelByTag(logTag);

        if (isPaying) {
            clearOrderState();
        }

        BasketRefresher.refresh();
        // The extra fee is reset only when the checkout state was not modified.
        if (!checkoutState.modified) {
            sellingData.extraFee = NumberUtil.defaultValue;
        }

        CustomerPointRule rule = AppState.customerPointRule;
        // Point discount is dropped for exchange type 1, or for type 3 when no item uses points.
        if (rule != null &&
                (rule.getPointExchangeType() == 1 ||
                        (AppState.customerPointRule.getPointExchangeType() == 3 &&
                                !PointUtil.hasPointItems(sellingData.items)))) {
            sellingData.pointDiscount = 0;
            sellingData.pointDiscountAmount = BigDecimal.ZERO;
        }

        sellingData.couponAmount = BigDecimal.ZERO;
        promotionCoupons = new ArrayList<>();
        sellingData.appliedCoupon = null;
        sellingData.appliedPromotion = null;
        deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
        sellingData.deliveryInfo = null;
        sellingData.deliveryAddress = null;

        CheckoutCleaner.clear();

        sellingData.isStarted = false;
        sellingData.selectedItems.clear();
        exiting = true;

        // The customer's discount is reapplied and amounts recalculated, so the basket reflects
        // the customer again after the checkout changes are undone.
        if (sellingData.customer != null) {
            applyCustomerDiscount(customerDiscount);
            updateAmounts(true);
        }

        sellingData.totalChange = BigDecimal.ZERO;
        sellingData.totalPaid = BigDecimal.ZERO;

        if (checkoutState.isBusy() || sellingData.ticketDeliveryInfo != null) {
            CheckoutDebtKt.reset(this);
        }

        ReceiptPrinter.reset(this);

        // Commits when the feature switch is off or the config always commits on back.
        if (!FeatureSwitch.isEnabled() || AppConfig.alwaysCommitOnBack) {
            commitPay();
        }
        setActivityResult(0, null);

        return false;
    }

    protected void resetPayState() {
        // Skipped once inactive, because the bound views may no longer be attached.
        if (!isActive()) {
            return;
        }
        enablePayMethods();
        keyboardFragment.enableInput();
        couponBtn.setEnabled(true);
        discountSwitchBtn.setEnabled(true);
        privilegeCardLl.setEnabled(true);
        amountCalculator.setLocked(false);
        resetState();
        guiderLl.setEnabled(true);
        alipayBrushFaceIv.setEnabled(true);
        splitBtn.setEnabled(true);
    }

    @Override
    public void onFragmentResume() {
        AppLog.i("payFragment onFragmentResume");
        super.onFragmentResume();
        // Until state is ready, neither the checkout refresh nor the click guard refresh runs.
        if (!AppState.sellingManager.isReady()) {
            return;
        }
        // The flag is cleared before the reset, so one refresh request triggers one reset.
        if (PaymentHelper.needsRefresh()) {
            PaymentHelper.setNeedsRefresh(false);
            resetCheckout();
        }
        ClickGuard.refresh();
    }

    /**
     * Returns true whenever checkout is done. If the order is not saved yet, the back is deferred
     * by setting backPending instead of navigating.
     */
    protected boolean backAfterCheckout() {
        if (checkoutDone) {
            AppLog.i("backAfterCheckout hasSaved = " + hasSaved);
            if (hasSaved) {
                getActivity().onBackPressed();
                notifyFinishAfterSave();
                return true;
            } else {
                backPending = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the recorded amount for each selected method's code. Codes missing from
     * payMethodAmounts add nothing. Example: codes 1 and 2 with map {1: 10.00} give 10.00.
     */
    protected BigDecimal getSelectedPaidAmount() {
        if (CollectionUtil.isEmpty(selectedPayItems) || AppState.sellingManager.state.payMethodAmounts.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentItem item : selectedPayItems) {
            Long methodCode = item.getPayMethod().getCode().longValue();
            BigDecimal amount = AppState.sellingManager.state.payMethodAmounts.get(methodCode);
            if (amount != null) {
                total = total.add(amount);
            }
        }
        return total;
    }
}

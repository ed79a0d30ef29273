package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;

import butterknife.BindView;

import app.belrero.OnlinePayApi;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkPrepaidCardRule;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.palmLife.PalmLifeCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.cardPay.CardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateMeituanMaiDanFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateTuangouCouponFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.couponPaySwitch.ValidateTuangouCouponFragmentV2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.coupon.BaseCouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardCalculator;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.LoadingPopup;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import db.PrepaidCardRuleDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import logger.AppLogger;

import logging.AppLog;

import checkout2.PaymentItem;

import app.flowsearch.ShoppingCardSelector;

import app.checkout.PaymentDiscountCalculator;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.checkout.ThirdPartyCouponHelper;

import app.settings.AppSettings2;

import callback.DataSyncCallback;

import app.payment.TableLinkedPayments;

import thread.ThreadPool;

public class PayFragment extends BaseFragment {
    private static long lastClickTime;
    LoadingDialog loadingDialog;
    public BigDecimal discountAmount;
    protected WarningDialogFragment warningDialog;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    protected boolean amountEdited;
    boolean amountChanged;
    List<SdkThirdPartyPayment> thirdPartyPayments;
    BigDecimal pendingAmount;
    protected List<PrepaidCardCost> prepaidCards;
    private String payRemark;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.combine_pay_cb)
    CheckBox combinePayCb;
    private BigDecimal originalAmount;
    AtomicInteger requestCounter;
    private String cardNo;
    private String serviceProvider;
    PayMethodAdapter payMethodAdapter;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.single_pay_tv)
    TextView singlePayTv;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.total_amount_v)
    TextView totalAmountV;
    SellingManager sellingManager;
    @Nullable
    PopupWindow popupWindow;
    public boolean payConfirmed;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.use_coupon_tv)
    TextView useCouponTv;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.use_point_tv)
    TextView usePointTv;
    SellingData sellingData;
    String daySeq;
    String onlinePayCode;
    String payTag;
    @BindView(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.id.wipe_zero_tv)
    TextView wipeZeroTv;
    boolean customerSelected;
    String changePriceRemarks;
    protected SdkCustomer customer;
    protected PalmLifeCustomer palmCustomer;
    BigDecimal cashAmount;
    BigDecimal extraDiscount;
    BigDecimal debtOffset;
    BigDecimal payableAmount;
    BigDecimal defaultLimit;
    public ArrayList<PaymentItem> payItems;
    BigDecimal totalAmount2;
    BigDecimal prepaidCardAmount;
    BigDecimal subsidyAmount;
    List<SdkCustomerPayMethod> payMethods;
    BigDecimal cardPayTotal;
    private List<SdkRestaurantTable> restaurantTables;
    protected SdkTicketDeliveryType deliveryType;
    private float discountRate;
    private BigDecimal surchargeAmount;
    private BigDecimal tipFee;
    protected boolean isVipCard;
    protected boolean couponsDone;
    boolean customerLoading;
    boolean customerLoaded;
    boolean numberVisible;
    boolean discountVisible;
    private boolean featureEnabled;
    boolean hasLocalOrder;
    private boolean isQrShown;
    protected boolean allowCredit;
    private boolean autoPayMode;
    BigDecimal cashierDiscountAmount;
    SdkTicketPayment extraPayment;
    SdkCustomerPayMethod selectedPayMethod;
    SdkCustomerPayMethod currentPayMethod;
    BigDecimal paidTotal;
    RoundingType roundingType;
    boolean isPaying;
    private int orderType;
    private boolean isPayMethodLocked;
    private final OnlyPayHelper amountCalculator;
    private final EvvoVelDepositPayHelper loadingEventHandler;
    protected SdkTicketPayment lastPayment;
    protected boolean checkoutStarted;
    protected boolean isReverseCheckout;
    protected boolean isEnableBackfill;
    private boolean isReplaceTypeOrder;
    boolean confirmPending;
    protected final List<CardPayFragment.CardPayItem> cardPayItems;
    protected BigDecimal changeBase;
    protected Integer couponSelectedIndex;
    boolean autoSelectPay;
    protected boolean isLocalMode;
    protected BigDecimal bonusAmount;
    private BigDecimal lowestPrice;
    private boolean payLocked;
    private int selectionType;
    private long lastActionTime;
    Handler uiHandler;
    final String clientTag;
    protected BigDecimal bonusAmount2;
    ArrayList<ShoppingCardCost> cardCosts;
    private boolean isSettled;
    private int lastSelectedIndex;
    private String changeRemarkHolder;
    BigDecimal mixPaymentRate;
    private boolean isLocked;
    private boolean isPrintReceipt;
    private boolean payBtnEnabled;
    private boolean isPayPending;
    ValidateMeituanMaiDanFragment meituanValidateFragment;
    ValidateTuangouCouponFragment tuangouValidateFragment;
    ValidateTuangouCouponFragmentV2 tuangouValidateFragmentV2;
    private MutiCodeToCustomer multiCodeInfo;
    private boolean checkboxChecked;
    private boolean combineChecked;
    protected String orderDateTime;
    protected List<Product> productList;
    SdkCashier cashier;
    protected CustomerPrivilegeCard privilegeCard;
    private long startTime;
    private boolean pendingRefreshOnly;
    private boolean isVipDiscountLocked;
    String ticketRemark;
    protected boolean isPrintReceipt2;
    protected PaymentDiscountCalculator payFlowHandler;
    protected int queueIndex;
    protected boolean isCouponSelected;
    protected boolean isNeedSms;
    public int payMode;
    private boolean isFirstInput;
    private List<View> extraViews;
    private boolean pendingPayDataRefresh;
    private SdkTicketPayment lastOnlinePayment;
    private BigDecimal remainAmount;
    private BigDecimal couponAmount;
    private boolean cardPayPending;
    private boolean isCouponSelected2;
    boolean discountVisible2;
    protected boolean isPrintReceipt3;
    private int retryCount;
    int lastPayMode;
    int priceItemIndex;
    int tranIndex;
    private boolean promotionRerunNeeded;
    boolean debtSettled;
    private BigDecimal amountDue;
    private BigDecimal couponAmount2;
    private BigDecimal cashFeeAmount;
    private boolean customerSelectionRequested;
    private boolean paySubmitted;
    LoadingPopup loadingPopup;
    public BaseCouponSelectFragment.CouponSelectListener couponSelectListener;
    private Integer couponSelectedIndex2;

    /**
     * Every amount field except discountAmount starts at zero, so later add and subtract calls on
     * them need no null check. discountAmount must be assigned before getPayableAmount runs.
     */
    public PayFragment() {
        // Several fields share one BigDecimal instance. This is harmless because BigDecimal is
        // immutable and each update reassigns the field.
        BigDecimal decimal = BigDecimal.ZERO;
        cashAmount = decimal;
        extraDiscount = decimal;
        debtOffset = decimal;
        payableAmount = decimal;
        BigDecimal decimal1 = defaultLimit = NumberUtil2.zeroAmount;
        payItems = new ArrayList<>(2);
        BigDecimal decimal2 = BigDecimal.ZERO;
        totalAmount2 = decimal2;
        prepaidCardAmount = decimal2;
        subsidyAmount = decimal2;
        payMethods = new ArrayList<>(20);
        cardPayTotal = BigDecimal.ZERO;
        restaurantTables = new ArrayList<>();
        deliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
        discountRate = 0.0F;
        tipFee = surchargeAmount = BigDecimal.ZERO;
        isVipCard = false;
        couponsDone = false;
        customerLoading = false;
        customerLoaded = false;
        numberVisible = !AppConfig.numberKeypadHidden;
        discountVisible = !AppConfig.discountInputHidden;
        featureEnabled = false;
        hasLocalOrder = false;
        isQrShown = false;
        allowCredit = false;
        autoPayMode = false;
        BigDecimal decimal3 = cashierDiscountAmount = BigDecimal.ZERO;
        extraPayment = null;
        selectedPayMethod = null;
        currentPayMethod = null;
        paidTotal = decimal3;
        roundingType = AppState.defaultRoundingType;
        isPaying = false;
        orderType = 0;
        isPayMethodLocked = false;
        amountCalculator = new OnlyPayHelper(this);
        loadingEventHandler = new EvvoVelDepositPayHelper(this);
        lastPayment = null;
        checkoutStarted = false;
        isReverseCheckout = false;
        isEnableBackfill = false;
        isReplaceTypeOrder = false;
        confirmPending = false;
        cardPayItems = new ArrayList<>();
        BigDecimal decimal4 = changeBase = BigDecimal.ZERO;
        couponSelectedIndex = null;
        autoSelectPay = false;
        isLocalMode = false;
        bonusAmount = decimal4;
        lowestPrice = decimal1;
        payLocked = false;
        selectionType = 0;
        lastActionTime = 0L;
        uiHandler = new Handler();
        clientTag = "delHangOrderTemp";
        bonusAmount2 = BigDecimal.ZERO;
        cardCosts = new ArrayList<>();
        isSettled = false;
        lastSelectedIndex = -1;
        changeRemarkHolder = null;
        mixPaymentRate = AppSettings2.getMixPaymentPercentageDefinition();
        isLocked = false;
        isPrintReceipt = AppConfig.printReceiptEnabled;
        payBtnEnabled = true;
        isPayPending = false;
        meituanValidateFragment = null;
        tuangouValidateFragment = null;
        tuangouValidateFragmentV2 = null;
        multiCodeInfo = null;
        checkboxChecked = false;
        combineChecked = false;
        orderDateTime = null;
        productList = null;
        cashier = AppState.cashierData.getLoginCashier().deepCopy();
        privilegeCard = null;
        startTime = 0L;
        pendingRefreshOnly = false;
        isVipDiscountLocked = false;
        ticketRemark = null;
        isPrintReceipt2 = false;
        featureEnabled = AppState.hasAuthority(1356752344715408820L);
        payFlowHandler = new PaymentDiscountCalculator();
        queueIndex = -1;
        isCouponSelected = false;
        isNeedSms = false;
        payMode = 3;
        isFirstInput = true;
        extraViews = new ArrayList<>(2);
        pendingPayDataRefresh = false;
        lastOnlinePayment = null;
        BigDecimal decimal5 = BigDecimal.ZERO;
        remainAmount = decimal5;
        couponAmount = decimal5;
        cardPayPending = false;
        isCouponSelected2 = false;
        discountVisible2 = false;
        isPrintReceipt3 = false;
        retryCount = 0;
        lastPayMode = 3;
        priceItemIndex = -1;
        tranIndex = -1;
        promotionRerunNeeded = false;
        debtSettled = false;
        amountDue = decimal5;
        couponAmount2 = decimal5;
        cashFeeAmount = decimal5;
        customerSelectionRequested = false;
        paySubmitted = false;
        loadingPopup = null;
        // When coupon selection ends, the customer pay check runs again before the coupon view is
        // redrawn.
        couponSelectListener = new BaseCouponSelectFragment.CouponSelectListener() {
            @Override
            public void onAction() {
                PayFragment.this.checkCustomerPay();
                CouponViewHelper.refresh(PayFragment.this, false);
            }
        };
        couponSelectedIndex2 = -1;
    }

    /**
     * This path runs only after the amount changed, before checkoutStarted, and with prepaid cards
     * whose total is positive. The deduction is recalculated against payable minus the current
     * remainder. For example, payable 100 with remainder 30 is passed to the calculator as 70.
     */
    private boolean tryPayWithPrepaidCard() {
        if (!amountChanged || checkoutStarted || CollectionUtil.isEmpty(prepaidCards) || prepaidCardAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        BigDecimal payable = getPayableAmount();
        BigDecimal remaining = payable.subtract(getPrepaidRemainder());
        PrepaidCardCalculator.CalcResult calcResult = PrepaidCardCalculator.calculate(prepaidCards, prepaidCardAmount, remaining, true);
        if (!calcResult.isSuccess()) {
            return false;
        }
        applyPrepaidCardCost(payable, calcResult);
        fillCouponRemainder();
        // Only this path, not payWithPrepaidCardRemainder, treats a remainder of zero or less as
        // fully paid by the cards.
        if (getPrepaidRemainder().compareTo(BigDecimal.ZERO) <= 0) {
            PrepaidCardPayHelper.onRemainderPaid(this);
        }
        updateSurchargeText();
        updatePayUi("s2");
        showHint(getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.amount_changed_pre_paid_card_hint), true);
        return true;
    }

    /**
     * A card counts when it is non-null, has status null or 0, has enable 1, and has a positive
     * balance. If a rule is found, the card must also be inside the rule's time window. Cards with
     * no matching rule still count. The list is untyped, so each element is cast.
     */
    private void updatePrepaidCardCount(List prepaidCards) {
        if (!isActive() || sellingData == null || sellingData.customer == null || sellingData.customer.getUid() != lastActionTime) {
            return;
        }
        int validCount = 0;
        if (prepaidCards != null && !prepaidCards.isEmpty()) {
            for (PrepaidCard card : (List<PrepaidCard>) prepaidCards) {
                if (card != null && (card.getStatus() == null || card.getStatus() == 0)
                        && card.getEnable() == 1 && card.getBalance() != null && card.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                    // Each card needs one database query, and only the first matching rule is
                    // attached.
                    ArrayList<SdkPrepaidCardRule> rules = PrepaidCardRuleDao.getInstance().queryList("uid=?", new String[]{"" + card.getRuleUid()});
                    if (rules != null && !rules.isEmpty()) {
                        card.setSdkPrepaidCardRule(rules.get(0));
                        String beginTime = card.getSdkPrepaidCardRule().getBeginDateTime();
                        String endTime = card.getSdkPrepaidCardRule().getEndDateTime();
                        String now = DateUtil.currentDateTime();
                        // A blank begin or end time leaves that bound open. Otherwise the card is
                        // skipped when isNotAfter fails for now against the end time, or for the
                        // begin time against now.
                        if ((!TextUtils.isEmpty(endTime) && !DateUtil.isNotAfter(now, endTime)) || (!TextUtils.isEmpty(beginTime) && !DateUtil.isNotAfter(beginTime, now))) {
                            continue;
                        }
                    }
                    validCount++;
                }
            }
        }
        final int count = Math.max(0, validCount);
        // When the view exists, the update goes through its message queue so it runs on the UI
        // thread.
        if (rootView != null) {
            rootView.post(() -> updateStep(count));
        } else {
            updatePayMethodSelection(count);
        }
    }

    private void rebuildPayMethods() {
        // isCouponSelected is set to true inside this branch, so the card-clearing path runs at
        // most once. Later calls open the card selector.
        if (!isCouponSelected && CollectionUtil.isNotEmpty(cardCosts)) {
            isNeedSms = false;
            isCouponSelected = true;
            cardCosts.clear();
            sellingData.selectedCards = new ArrayList<>();
            cardPayTotal = BigDecimal.ZERO;
            // Replace the shopping card pay item (code 19) with the first other pay method
            for (int i = 0; i < payItems.size(); i++) {
                PaymentItem item = payItems.get(i);
                if (item.getPayMethod().getCode() == 19) {
                    // The replacement is payMethods[0], or payMethods[1] when [0] is itself code
                    // 19. If the only method is code 19, the item is left as it is and the loop
                    // moves on. index2nd is the adapter row for the replacement.
                    int index2nd = -1;
                    SdkCustomerPayMethod cashMethod = null;
                    if (payMethods.size() > 0) {
                        cashMethod = payMethods.get(0);
                        if (cashMethod.getCode() == 19) {
                            if (payMethods.size() > 1) {
                                index2nd = 1;
                                cashMethod = payMethods.get(1);
                            } else {
                                cashMethod = null;
                            }
                        } else {
                            index2nd = 0;
                        }
                    }
                    if (cashMethod != null) {
                        // The old row is notified after the item is removed and the new row after
                        // it is re-added, so both rows redraw. The item ends up at the end of
                        // payItems.
                        int oldPosition = item.getShowPosition();
                        payItems.remove(item);
                        payMethodAdapter.notifyItemChanged(oldPosition);
                        item.setPayMethod(cashMethod);
                        item.setShowPosition(index2nd);
                        payItems.add(item);
                        payMethodAdapter.notifyItemChanged(index2nd);
                        // Only the first code-19 item that finds a replacement is switched.
                        break;
                    }
                }
            }
            if (combinePayCb.isChecked()) {
                // performClick is used rather than setChecked so that the checkbox's click
                // listener runs as it does for a tap.
                combinePayCb.performClick();
            }
            isPaying = true;
            commitPay();
        } else {
            PrepaidCardPayFragment.SelectCallback callback = new PrepaidCardPayFragment.SelectCallback() {
                @Override
                public void onSelected(List<PrepaidCardCost> selectedCardCosts) {
                    // The prepaid amount is rebuilt from the selection. For example, cards costing
                    // 20 and 35.5 give 55.5. A null or empty selection leaves it at zero and
                    // clears the cash preselect.
                    prepaidCardAmount = BigDecimal.ZERO;
                    prepaidCards = selectedCardCosts;
                    if (selectedCardCosts != null && selectedCardCosts.size() > 0) {
                        payMethodAdapter.setCashPreselected(true);
                        for (PrepaidCardCost cardCost : prepaidCards) {
                            prepaidCardAmount = prepaidCardAmount.add(cardCost.getAmount());
                        }
                    } else {
                        payMethodAdapter.setCashPreselected(false);
                    }
                    payMethodAdapter.notifyItemChanged(queueIndex);
                    PrepaidCardPayHelper.onCardsSelected(PayFragment.this);
                    // The pay is committed at once only when credit is not allowed. Otherwise the
                    // screen waits for further input.
                    if (!allowCredit) {
                        isPaying = true;
                        debtSettled = false;
                        commitPay();
                    }
                }
            };
            BigDecimal remaining = getRemainingAmount();
            ShoppingCardSelector.showSelector((BaseActivity) getActivity(), callback, remaining, null, checkoutStarted);
        }
    }

    /**
     * Unlike tryPayWithPrepaidCard, this does not require amountChanged, needs a positive
     * remainder, passes false to the calculator, and leaves the UI refresh and hint to the caller.
     */
    private boolean payWithPrepaidCardRemainder() {
        if (checkoutStarted || CollectionUtil.isEmpty(prepaidCards) || prepaidCardAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        BigDecimal remainder = getPrepaidRemainder();
        if (remainder.compareTo(BigDecimal.ZERO) <= 0) {
            return false;
        }
        BigDecimal payable = getPayableAmount();
        BigDecimal remaining = payable.subtract(remainder);
        PrepaidCardCalculator.CalcResult calcResult = PrepaidCardCalculator.calculate(prepaidCards, prepaidCardAmount, remaining, false);
        if (!calcResult.isSuccess()) {
            return false;
        }
        applyPrepaidCardCost(payable, calcResult);
        fillCouponRemainder();
        updateSurchargeText();
        return true;
    }

    /**
     * Payable starts as discountAmount plus prepaidCardAmount, so discountAmount must already be
     * set here. When sellingManager has a net amount, that sum is replaced by net minus
     * subsidyAmount. The net is made absolute unless appointmentsLoaded is true. The result never
     * goes below zero: net -80 with subsidy 10 gives 70, and net 5 with subsidy 10 gives -5,
     * clamped to 0.
     */
    private BigDecimal getPayableAmount() {
        BigDecimal payable = discountAmount.add(prepaidCardAmount);
        if (sellingManager != null) {
            BigDecimal netAmount = sellingManager.getNetAmount();
            if (netAmount != null) {
                if (!sellingManager.appointmentsLoaded) {
                    netAmount = netAmount.abs();
                }
                payable = netAmount.subtract(subsidyAmount);
            }
        }
        if (payable.compareTo(BigDecimal.ZERO) < 0) {
            payable = BigDecimal.ZERO;
        }
        return payable;
    }

    /**
     * Coupons are marked used before anything else, whatever the message. A sale event of type 2
     * is posted when there is no message, or when there is a message and b is true. finishPay
     * always runs. Unit is returned for the Kotlin caller.
     */
    private Unit handleSaleResult(List payResultList, boolean b, String msg) {
        ThirdPartyCouponHelper.markCouponsUsed(this.sellingData.sellingUid, payResultList);
        if (msg == null || msg.isEmpty()) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(2);
            BusProvider.getInstance().post(saleEvent);
        } else {
            showNote(msg);
            if (b) {
                SaleEvent saleEvent = new SaleEvent();
                saleEvent.setType(2);
                BusProvider.getInstance().post(saleEvent);
            }
        }
        finishPay();
        return Unit.INSTANCE;
    }

    /**
     * The order is saved before the online payment unless payment is already complete, any pay
     * item is a coupon pay, checkoutStarted is set, or a card payment is pending with card costs
     * on both sellingData lists. If the amount was edited, no payment starts and the scanned
     * payment is refunded instead.
     */
    private void startOnlinePay() {
        AppLogger.getInstance().info(logTag, "\u53d1\u8d77\u5728\u7ebf\u652f\u4ed8\uff0c\u652f\u4ed8\u65b9\u5f0f=", selectedPayMethod);
        if (selectedPayMethod != null) {
            if (amountEdited) {
                cancelOnlinePayScan();
                return;
            }
            boolean shouldSaveOrder = !isPayComplete();
            if (!shouldSaveOrder) {
                AppLogger.getInstance().info("OnlyPay\u5728\u7ebf\u652f\u4ed8\uff0c\u4e0d\u9884\u4fdd\u5b58\u5355\u636e");
            }
            for (PaymentItem item : payItems) {
                if (item != null && item.getPayMethod() != null
                        && item.getPayMethod().isCouponPay()) {
                    AppLogger.getInstance().info("isCouponPay\uff0c\u4e0d\u9884\u4fdd\u5b58\u5355\u636e");
                    shouldSaveOrder = false;
                    break;
                }
            }
            if (checkoutStarted) {
                AppLogger.getInstance().info("\u6536\u5b9a\u91d1\uff0c\u4e0d\u9884\u4fdd\u5b58\u5355\u636e");
                shouldSaveOrder = false;
            }
            if (cardPayPending && !sellingData.cardCostList.isEmpty() && !sellingData.cardCostMap.isEmpty()) {
                shouldSaveOrder = false;
            }
            if (shouldSaveOrder) {
                prepareSave();
                boolean needsVerify = SellingManager.callbacksPending;
                if (needsVerify) {
                    // Wait up to 5 seconds for pending callbacks before saving the order
                    ThreadPool.getInstance().execute(() -> {
                        // The loop polls every 10 ms and stops after 5000 ms even if callbacks are
                        // still pending, so the save can proceed with them unfinished.
                        long deadline = System.currentTimeMillis() + 5000;
                        while (System.currentTimeMillis() < deadline && SellingManager.callbacksPending) {
                            SystemClock.sleep(10);
                        }
                        // The save is posted back to the view so it runs on the UI thread. It is
                        // dropped if the fragment is no longer alive by then.
                        if (isActive()) {
                            rootView.post(() -> saveOrderThenPay());
                        }
                    });
                } else {
                    saveOrderThenPay();
                }
            } else {
                startOnlinePayAfterSaveOrder(AppConfig.onlinePayAllowed);
            }
        }
    }

    private void recordPayMark(final boolean resetLastPaymentStr, List lastPayment, final DataSyncCallback callback, String markNo) {
        submitPayment(resetLastPaymentStr, lastPayment, markNo, callback);
        AppLog.log("chl", "markNO == " + markNo);
    }

    private void cancelOnlinePayScan() {
        AppLogger.getInstance().info("\u652f\u4ed8\u626b\u7801\u5728\u7ebf\u53d1\u8d77\u9000\u6b3e:" + onlinePayCode);
        // The loading popup and the cancel share this markNo. It is logTag plus a fixed suffix, so
        // only one such refund is tracked per tag.
        String markNo = logTag + "onlinePayScanCancel";
        showLoading(30, markNo);
        OnlinePayApi.refundByExternalOrderNo(selectedPayMethod.getCode(), onlinePayCode, paidTotal, markNo);
        cancelByMarkNo(markNo);
    }

    /**
     * The payments are returned unchanged unless a save is running or flag is set. In those cases
     * they are merged with the table-linked payments.
     */
    private List<SdkTicketPayment> adjustTicketPayments(List<SdkTicketPayment> payments, boolean flag) {
        if (!isSaveRunning() && !flag) {
            return payments;
        }
        return TableLinkedPayments.mergeTableLinkedPayments(sellingData, payments);
    }

    /**
     * couponSelectedIndex starts as the item's code. It is then replaced by the pay code of each
     * card item with a positive amount and a non-null code, so the last such item wins.
     */
    private void selectPayMethod(SdkCustomerPayMethod item, List items) {
        resetCouponState();
        autoSelectPay = false;
        couponSelectedIndex = item.getCode();
        if (CollectionUtil.isNotEmpty(items)) {
            for (Object obj : items) {
                CardPayFragment.CardPayItem cardItem = (CardPayFragment.CardPayItem) obj;
                // Items with a null, zero or negative amount are ignored. Kept items are stored as
                // copies, and their amounts are added to changeBase: items of 30 and 20 add 50.
                if (cardItem != null && cardItem.amount != null && cardItem.amount.compareTo(BigDecimal.ZERO) > 0) {
                    cardPayItems.add(cardItem.copy());
                    changeBase = changeBase.add(cardItem.amount);
                    if (cardItem.getPayCode() != null) {
                        couponSelectedIndex = cardItem.getPayCode();
                    }
                }
            }
        }
        setPayMethodAmount(couponSelectedIndex, changeBase);
        payMode = 6;
        singlePayTv.setText(item.getDisplayName());
        if (payMethodAdapter != null && queueIndex >= 0) {
            payMethodAdapter.notifyItemChanged(queueIndex);
        }
        // Without credit the pay is committed at once. With credit, the pay data and UI are
        // refreshed and the screen waits.
        if (!allowCredit) {
            isPaying = true;
            commitPay();
        } else {
            setPayData();
            updatePayUi("s2");
        }
    }

    private void postTakeOutPayEvent() {
        TakeOutPayEvent event = new TakeOutPayEvent();
        BusProvider.getInstance().post(event);
    }

    /**
     * The calculator's deduction becomes the prepaid amount, and the rest of payable stays as
     * discountAmount. For example, payable 100 with a deduction of 40 leaves discountAmount 60.
     * The deduction is also written to sellingData and the shared AppState store, so it is seen
     * outside this fragment.
     */
    private void applyPrepaidCardCost(BigDecimal payable, PrepaidCardCalculator.CalcResult calcResult) {
        prepaidCardAmount = calcResult.getDeductAmount();
        discountAmount = payable.subtract(prepaidCardAmount);
        totalAmount2 = discountAmount.add(BigDecimal.ZERO);
        sellingData.prepaidAmount = prepaidCardAmount;
        AppState.sellingManager.store.changeBase = prepaidCardAmount;
        // Cash is preselected whenever any prepaid deduction applies. The whole list is redrawn
        // because every row's amount may change.
        payMethodAdapter.setCashPreselected(prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0);
        payMethodAdapter.notifyDataSetChanged();
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import butterknife.BindView;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.checkout.ThirdPartyCouponHelper;
import cn.leapad.valririo.checkout.domain.CustomerPointRule;
import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncPaymethodMergeSetting;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.leapad.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ProductUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PersonDebtSubject;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import app.settings.AppSettings2;

import checkout2.PayAmountResult;
import checkout2.PayCache;
import checkout2.PaymentItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.belrero.SalesDataService;

import app.flowsearch.ShoppingCardSelector;

import data.PaymethodMergeSettingTable;
import data.UserTicketTagTable;

import logging.AppLog;
import promocode.PromoCodeState;
import app.pendingorder.TableOrderActions;
import ui.ResUtil;

/**
 * 收银支付页面 Fragment。
 */
public class PayFragment extends BaseFragment {
    BigDecimal totalAmount;
    BigDecimal changeAmount;
    public BigDecimal discountAmount;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    boolean facePayInProgress;
    CustomerAttachedInfo.SubsidyAmountStatitis subsidyStatistics;
    private Integer selectedIndex;
    protected boolean amountEdited;
    protected BigDecimal prepayAmount;
    private boolean couponsShown;
    protected List<SdkGuider> guiders;
    Integer lowestDiscount;
    BigDecimal lowestPrice;
    BigDecimal cashback;
    private PopPointExMoneyFragment.PointExMoneyListener pointExMoneyListener;
    BigDecimal deliveryAmount;
    private boolean backPending;
    private BigDecimal discountValue;
    private BigDecimal lastPayAmount;
    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    @BindView(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @BindView(R.id.coupon_btn)
    Button couponBtn;
    protected PersonDebtSubject debtSubject;
    @BindView(R.id.discount_switch_btn)
    Button discountSwitchBtn;
    @BindView(R.id.help_tv)
    TextView helpTv;
    ArrayList<ShoppingCardCost> shoppingCardCosts;
    @BindView(R.id.real_take_hint_tv)
    TextView realTakeHintTv;
    List<SyncUserTicketTag> userTicketTags;
    @BindView(R.id.single_pay_tv)
    TextView singlePayTv;
    @BindView(R.id.surcharge_amount_tv)
    TextView surchargeAmountTv;
    SellingManager sellingManager;
    SellingData checkoutState2;
    BigDecimal debtAmount;
    BigDecimal payableAmount;
    BigDecimal receivableAmount;
    BigDecimal extraPayAmount;
    BigDecimal defaultLimit;
    public ArrayList<PaymentItem> payItems;
    BigDecimal totalAmount2;
    BigDecimal prepaidCardAmount;
    BigDecimal subsidyAmount;
    private List<SdkRestaurantTable> restaurantTables;
    protected SdkTicketDeliveryType deliveryType;
    private float discountRate;
    private BigDecimal maxPoint;
    private BigDecimal calPoint;
    protected boolean payStarted;
    BigDecimal surchargeAmount;
    RoundingType roundingType;
    boolean isPaying;
    private final OnlyPayHelper amountCalculator;
    protected boolean checkoutStarted;
    boolean balanceWiped;
    private BigDecimal customerDiscount;
    private boolean amountInputted;
    protected BigDecimal bonusAmount;
    private boolean payLocked;
    protected CustomerPrivilegeCard privilegeCard;
    public int payMode;
    private boolean hintShown;
    private BigDecimal exchangeAmountA;
    private BigDecimal exchangeAmountB;
    private boolean cardPayPending;
    int requestNum;
    private BigDecimal lastTotalAmount;

    private void initData() {
        sellingManager = AppState.sellingManager;
        // Exchange handling applies only when the exchange feature is on and the sale mode is 2;
        // calculateExchange must run before payableTotal and refundedTotal are read, or the two
        // amounts are stale.
        cardPayPending = FeatureSwitch.isExchangeEnabled() && AppState.sellingManager.saleMode == 2;

        if (cardPayPending) {
            sellingManager.calculateExchange();
            exchangeAmountA = sellingManager.state.payableTotal.add(BigDecimal.ZERO);
            exchangeAmountB = sellingManager.state.refundedTotal.add(BigDecimal.ZERO);
        }

        // In exchange mode this is true only when the payable total exceeds the refunded total;
        // otherwise it is true for every sale-mode-2 sale. It later picks the refund wording for
        // the hint text.
        amountEdited = cardPayPending ? exchangeAmountA.compareTo(exchangeAmountB) > 0 : sellingManager.saleMode == 2;

        checkoutState2 = sellingManager.state;
        // A new batch uid is generated on every initData call.
        sellingManager.batchUid = NumberUtil2.generateUid();

        PayAmountResult amountResult = PayAmountHelper.calculateAmountAboutDiscount(checkoutState2);
        payableAmount = amountResult.getPayableAmount();
        debtAmount = amountResult.getDebtAmount();
        receivableAmount = amountResult.getReceivableAmount();
        extraPayAmount = amountResult.getExtraPayAmount();

        // Shown coupons override the calculated amounts with prepayAmount clamped at zero: a
        // prepayAmount of -5 gives total, payable and receivable of 0. prepayAmount must be
        // non-null on this path.
        if (couponsShown) {
            payableAmount = (totalAmount = prepayAmount.max(BigDecimal.ZERO)).add(BigDecimal.ZERO);
            debtAmount = BigDecimal.ZERO;
            receivableAmount = totalAmount.add(BigDecimal.ZERO);
            extraPayAmount = BigDecimal.ZERO;
        } else if (CheckoutPromotionKt.isNoAllowRunPromotion(this) || sellingManager.hidden) {
            totalAmount = checkoutState2.amount;
        } else {
            // The absolute value is taken, so a net amount of -30 gives a total of 30.
            totalAmount = sellingManager.getNetAmount().abs().add(BigDecimal.ZERO);
        }

        // This runs after totalAmount is chosen, so the hidden case always pays the chosen total
        // clamped at zero, with no debt.
        if (sellingManager.hidden) {
            payableAmount = totalAmount.max(BigDecimal.ZERO);
            debtAmount = BigDecimal.ZERO;
        }
        // The change, discount and second total amounts all start equal to the total and are
        // adjusted later.
        changeAmount = totalAmount.add(BigDecimal.ZERO);
        totalAmount2 = (discountAmount = totalAmount.add(BigDecimal.ZERO)).add(BigDecimal.ZERO);

        defaultLimit = NumberUtil2.DEFAULT_LIMIT;
        lastTotalAmount = sellingManager.getThirdDiscountTotal();
        if (FeatureSwitch.isVirtualProductEnabled()) {
            // Both amounts are reset before the scan. If a uid matches more than one product, the
            // last product's amount wins because it is assigned, not summed.
            lastPayAmount = discountValue = BigDecimal.ZERO;
            // 两个固定 uid 的商品金额单独记录
            for (Product product : AppState.sellingManager.state.products) {
                if (product.getSdkProduct().getUid() == 999912388869479999L) {
                    discountValue = product.getAmount();
                } else if (product.getSdkProduct().getUid() == 88881238886947888L) {
                    lastPayAmount = product.getAmount();
                }
            }
        }

        BigDecimal moneyForPayItem;
        if (isOnlyPayMode()) {
            moneyForPayItem = amountCalculator.getPayAmount();
        } else {
            moneyForPayItem = discountAmount.add(BigDecimal.ZERO);
        }

        // A started checkout takes precedence over both branches above for the first payment
        // item's amount.
        if (checkoutStarted) {
            moneyForPayItem = prepayAmount.add(BigDecimal.ZERO);
        }

        //初始化第一个支付项
        payItems.add(new PaymentItem(SdkCustomerPayMethod.NULL(), moneyForPayItem, -1));
        //顾客折扣与可抵扣积分
        SdkCustomer customer = checkoutState2.customer;
        // maxPoint and calPoint are set only when a customer is present; otherwise they keep their
        // previous values, which the log below prints.
        if (customer != null) {
            applyCustomerDiscount(customer);
            BigDecimal[] maxPointResult = SalesDataService.calculatePointExchange(checkoutState2.customer.getPoint());
            maxPoint = maxPointResult[0];
            calPoint = maxPointResult[1];
        }

        ShoppingCardPayKt.initShoppingCard(this);
        setCurrencySymbols(CurrencyConfig.symbol);
        refreshStartNumber();
        if (AppConfig.isPayFunctionsEnabled()) {
            combinePayLl.setVisibility(canCombinePay() ? View.VISIBLE : View.INVISIBLE);
            couponBtn.setVisibility(View.VISIBLE);
            discountSwitchBtn.setVisibility(View.VISIBLE);
            helpTv.setVisibility(View.VISIBLE);
        } else {
            combinePayLl.setVisibility(View.INVISIBLE);
            couponBtn.setVisibility(View.INVISIBLE);
            discountSwitchBtn.setVisibility(View.INVISIBLE);
            helpTv.setVisibility(View.INVISIBLE);
        }

        // The coupons are copied into a new list, so edits here do not change the state's list. An
        // empty or null list becomes null.
        if (CollectionUtil.isNotEmpty(checkoutState2.promotionCoupons)) {
            promotionCoupons = new ArrayList<>(checkoutState2.promotionCoupons);
        } else {
            promotionCoupons = null;
        }
        updateCouponViews();
        PrivilegeCardKt.setPrivilegeCardCountTv(this);
        // Only the first privilege card is taken; with none, privilegeCard keeps its previous
        // value.
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.privilegeCards)) {
            privilegeCard = AppState.sellingManager.state.privilegeCards.get(0);
        }

        // Tables are cloned so local edits stay out of the state. If cloning fails, the original
        // object is added, and edits to that entry reach the state.
        restaurantTables.clear();
        if (checkoutState2.tables != null) {
            for (SdkRestaurantTable sdkRestaurantTable : checkoutState2.tables) {
                try {
                    restaurantTables.add((SdkRestaurantTable) sdkRestaurantTable.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    restaurantTables.add(sdkRestaurantTable);
                }
            }
        }

        AppLog.i("initData firstPay = " + payItems.get(0).getMoney());
        AppLog.i("initData maxPoint = " + maxPoint);

        // This measures the hint's current text, which is set only further down.
        if (realTakeHintTv.length() > 16) {
            realTakeHintTv.setVisibility(View.GONE);
            singlePayTv.setTextColor(ResUtil.getColor(R.color.checkout_hint));
        } else {
            realTakeHintTv.setVisibility(View.VISIBLE);
            singlePayTv.setTextColor(ResUtil.getColor(R.color.themeRed));
        }

        if (!amountEdited) {
            realTakeHintTv.setText(getString(R.string.pay_real_take));
        } else {
            realTakeHintTv.setText(getString(R.string.pay_real_take_refund));
        }

        lowestDiscount = AppState.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = AppState.cashierData.getLoginCashier().getLowestPrice();
        userTicketTags = UserTicketTagTable.getInstance().query("enable=?", new String[]{"1"});

        cashback = AppSettings2.getMaxAmountError();
        deliveryAmount = AppSettings2.getMinDiscount();

        PayCache.clear();
        RechargeHelper.setEnabled(false);
        LabelFieldFormatter.setEnabled(false);
        PayDialogState.setShowing(false);
        PayDialogState.reset();
        PayResultState.reset();
        // The condition assigns facePayInProgress as a side effect, and only when a point rule
        // exists with exchange type 3. pointExchange is turned on only when no product is a
        // point-exchange product.
        if (AppState.customerPointRule != null && AppState.customerPointRule.getPointExchangeType() == 3 && !(facePayInProgress = ProductUtil.hasPointExchangeProduct(checkoutState2.products))) {
            checkoutState2.pointExchange = true;
        }
        PayFlowHelper.setEnabled(false);
        applyRoundingMode();
        loadSelfCashiering();
        PromoCodeState.reset();
        if (sellingManager.state.customer != null && CheckoutPromotionKt.appointmentAllowRunPromotion(this)) {
            loadShoppingCards();
        }
        debtSubject = AppState.sellingManager.state.debtSubject;
        CheckoutPayKt.getCardPayResultMap().clear();
    }

    /**
     * 不支持线上支付时，过滤掉美团买单支付方式。
     */
    private List<SdkCustomerPayMethod> filterValidPayMethods(List<SdkCustomerPayMethod> allPayMethods) {
        // A null or empty list, or online pay being available, returns the same list instance.
        // Otherwise a new list is built that also drops null entries.
        if (CollectionUtil.isEmpty(allPayMethods) || canOnlinePay()) {
            return allPayMethods;
        }

        List<SdkCustomerPayMethod> payMethods = new ArrayList<>(allPayMethods.size());
        for (SdkCustomerPayMethod payMethod : allPayMethods) {
            if (payMethod != null && !payMethod.isMeiTuanMaiDanPayMethod()) {
                payMethods.add(payMethod);
            }
        }
        return payMethods;
    }

    /**
     * 从顾客信息中提取顾客折扣。
     */
    private void applyCustomerDiscount(SdkCustomer customer) {
        // The category discount takes precedence whenever a category exists, even if its discount
        // is null.
        if (customer.getSdkCustomerCategory() != null) {
            customerDiscount = customer.getSdkCustomerCategory().getDiscount();
        } else {
            customerDiscount = customer.getDiscount();
        }
    }

    /**
     * 处理积分兑现金的提示或弹窗流程。
     */
    private void handlePointExchangeWarning() {
        // With exchange type 3 and a point-exchange product in the cart, the popup opens only
        // after the warning is confirmed; cancel and dismiss do nothing. Other rule types always
        // pass false.
        if (AppState.customerPointRule != null && AppState.customerPointRule.getPointExchangeType() == 3) {
            facePayInProgress = ProductUtil.hasPointExchangeProduct(checkoutState2.products);
            if (facePayInProgress) {
                WarningDialogFragment warnFragment = WarningDialogFragment.newInstance(R.string.point_ex_money_warn);
                warnFragment.setPositiveText(getString(R.string.customer_point_exchange_product_discount));
                warnFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(@Nullable Intent data) {
                        showPopPointExMoney(discountRate, discountAmount, maxPoint, calPoint, facePayInProgress, pointExMoneyListener);
                    }
                });
                warnFragment.show(this);
            } else {
                showPopPointExMoney(discountRate, discountAmount, maxPoint, calPoint, facePayInProgress, pointExMoneyListener);
            }
        } else {
            showPopPointExMoney(discountRate, discountAmount, maxPoint, calPoint, false, pointExMoneyListener);
        }
    }

    /**
     * 根据支付项填充交易状态中的支付方式；合并支付拆成微信与支付宝两项，预付款放在首位。
     */
    private void fillPaymethods() {
        // Both lists are cleared first so that repeated calls do not duplicate entries. With
        // payLocked set, they are left empty.
        checkoutState2.payMethodList.clear();
        if (checkoutState2.paymethods != null) {
            checkoutState2.paymethods.clear();
        }

        Map<Integer, BigDecimal> thirdPartyCouponLimits = ThirdPartyCouponHelper.getCouponLimits(checkoutState2.promotionCoupons);
        if (!payLocked) {
            for (PaymentItem paymentItem : payItems) {
                SdkCustomerPayMethod payMethod = paymentItem.getPayMethod();
                // A merged item becomes two entries, each carrying the item's whole amount: an
                // item of 50 adds two entries of 50. With no merge setting, the item adds nothing.
                if (payMethod.getCode().intValue() == -10004) {
                    SyncPaymethodMergeSetting paymethodMergeSetting = PaymethodMergeSettingTable.getInstance().querySetting();
                    if (paymethodMergeSetting != null) {
                        Paymethod wechatPay = new Paymethod();
                        wechatPay.setCode(paymethodMergeSetting.getWxpayMethodCode());
                        wechatPay.setAmount(paymentItem.getMoney());
                        ThirdPartyCouponHelper.applyCouponLimit(wechatPay, thirdPartyCouponLimits);
                        checkoutState2.payMethodList.add(wechatPay);

                        Paymethod alipay = new Paymethod();
                        alipay.setCode(paymethodMergeSetting.getAlipayPayMethodCode());
                        alipay.setAmount(paymentItem.getMoney());
                        ThirdPartyCouponHelper.applyCouponLimit(alipay, thirdPartyCouponLimits);
                        checkoutState2.payMethodList.add(alipay);
                    }
                } else {
                    Paymethod paymethod = new Paymethod();
                    paymethod.setCode(payMethod.getCode());
                    paymethod.setAmount(paymentItem.getMoney());
                    ThirdPartyCouponHelper.applyCouponLimit(paymethod, thirdPartyCouponLimits);
                    checkoutState2.payMethodList.add(paymethod);
                }

                // Whitelisted codes are added to paymethods as well as payMethodList; paymethods
                // is created on first use.
                if (!AppConfig.payMethodWhitelist.isEmpty()
                        && AppConfig.payMethodWhitelist.contains(payMethod.getCode())) {
                    Paymethod paymethod = new Paymethod();
                    paymethod.setCode(payMethod.getCode());
                    paymethod.setAmount(paymentItem.getMoney());
                    ThirdPartyCouponHelper.applyCouponLimit(paymethod, thirdPartyCouponLimits);

                    if (checkoutState2.paymethods == null) {
                        checkoutState2.paymethods = new ArrayList<>(2);
                    }
                    checkoutState2.paymethods.add(paymethod);
                }
            }

            // 预付款
            if (AppState.sellingManager.appointmentsLoaded) {
                if (FeatureSwitch.isPrepayEnabled() && CheckoutPromotionKt.appointmentAllowRunPromotion(this)) {
                    SdkTicketPayment prepayment = checkoutState2.prepayment;
                    if (prepayment != null && prepayment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                        Paymethod paymethodPrepay = new Paymethod();
                        paymethodPrepay.setCode(checkoutState2.prepayment.getPayMethodCode());
                        paymethodPrepay.setAmount(checkoutState2.prepayment.getAmount());
                        ThirdPartyCouponHelper.applyCouponLimit(paymethodPrepay, thirdPartyCouponLimits);
                        checkoutState2.payMethodList.add(0, paymethodPrepay);
                    }
                }
            }
        }
    }

    /**
     * 满足条件时退出当前支付页面。
     */
    private void closeOnBalance(boolean keepOpen) {
        if (!balanceDialogEnabled
                || !isActive()) {
            return;
        }

        if (keepOpen) {
            return;
        }

        SyncUserOption syncUserOption = AppState.syncUserOption;
        // True when no user option exists or balanceKeepWindow is 0.
        boolean isKeepWin = syncUserOption == null || syncUserOption.getBalanceKeepWindow() == 0;
        if (backPending || isKeepWin || sellingManager.appointmentsLoaded) {
            // The loading view is hidden before leaving the page, and the take-out pay event is
            // posted after back is pressed.
            if (isPayLoading()) {
                hideLoading();
            }
            getActivity().onBackPressed();
            postTakeOutPayEvent();
        }
    }

    /**
     * 按用户配置的抹零模式设置取整方式。
     */
    private void applyRoundingMode() {
        SyncUserOption userOption = AppState.syncUserOption;
        if (userOption != null) {
            // A wipe mode of 0, or a missing option, leaves the rounding unchanged. A positive
            // balanceWipeLimit returns before anything is set.
            if (userOption.getBalanceWipeMode() > 0) {
                if (AppConfig.balanceWipeLimit > 0) {
                    return;
                }
                if (userOption.getBalanceWipeMode() == RoundingType.MEDIAN_DOWN.getTypeValue()) {
                    roundingType = RoundingType.MEDIAN_DOWN;
                } else if (userOption.getBalanceWipeMode() == RoundingType.MEDIAN.getTypeValue()) {
                    roundingType = RoundingType.MEDIAN;
                } else if (userOption.getBalanceWipeMode() == RoundingType.MEDIAN_UP.getTypeValue()) {
                    roundingType = RoundingType.MEDIAN_UP;
                } else if (userOption.getBalanceWipeMode() == RoundingType.THREE_HALF_DOWN.getTypeValue()) {
                    roundingType = RoundingType.THREE_HALF_DOWN;
                }
                // An unmatched mode keeps the previous roundingType and still copies it to
                // AppState.
                AppState.roundingType = roundingType;
            }
        }
    }

    /**
     * 打印预结单并同步台桌状态。
     */
    private void printPreTicket() {
        // At least one table is required here.
        SdkRestaurantTable sdkRestaurantTable = checkoutState2.tables.get(0);

        // The bonus must be stored on the state before checkoutPrepaid reads it.
        checkoutState2.bonusAmount = bonusAmount;
        TableOrderActions tableOrderActions = new TableOrderActions();

        BigDecimal ticketAmount = getDiscountAmount();
        tableOrderActions.checkoutPrepaid(checkoutState2, discountAmount, guiders, ticketAmount);

        showToast(getString(R.string.pre_ticket_print_success));

        tableOrderActions.savePaymentStatus(ticketCode, sdkRestaurantTable.getTableStatus(), checkoutState2);

        if (checkoutState2.tables.size() > 1) {
            List<TableStatus> tableStatusList = new ArrayList<>();
            for (SdkRestaurantTable table : checkoutState2.tables) {
                tableStatusList.add(table.getTableStatus());
            }
            tableOrderActions.preSettleTables(ticketCode, checkoutState2.tables, tableStatusList);
        } else {
            tableOrderActions.preSettleTable(ticketCode, sdkRestaurantTable.getTableStatus());
        }

        // 仅单台桌时
        if (checkoutState2.tables.size() == 1) {
            BigDecimal arrearsAmount;
            BigDecimal giftAmount;
            // Index 0 records the default limit as arrears; 1 or 2 record the service amount as a
            // gift. Any other value, or null, leaves the pending order amount unmodified.
            if (selectedIndex != null && (selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2)) {
                if (selectedIndex == 0) {
                    arrearsAmount = defaultLimit;
                    giftAmount = null;
                } else {
                    arrearsAmount = null;
                    giftAmount = checkoutState2.serviceAmount;
                }

                tableOrderActions.modifyPendingOrderAmount(ticketCode, checkoutState2, arrearsAmount, null, giftAmount, discountAmount, guiders, checkoutState2.tables.get(0).getTableStatus());
            }
        }
    }

    /**
     * 检查并确认是否可以进行组合支付。
     */
    private boolean confirmCombinePay() {
        return PaymentHelper.checkCombinePay(this, null, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancel() {
                // While a payment is waiting, cancel keeps it waiting instead of clearing the pay
                // status.
                if (PaymentHelper.isWaiting()) {
                    PaymentHelper.setWaiting(true);
                } else {
                    clearPayStatus();
                }
            }

            @Override
            public void onConfirm(Intent data) {
                // No data opens the shopping card selector. With data, the checkbox is ticked
                // through performClick so its click listener runs, and only if it is not already
                // ticked.
                if (data == null) {
                    ShoppingCardSelector.show((BaseActivity) getActivity(), checkoutState2.customer);
                } else {
                    if (combinePayCb != null && !combinePayCb.isChecked()) {
                        combinePayCb.performClick();
                    }
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 更新附加费、预付款、储值卡、补贴与押金金额提示。
     */
    private void updateSurchargeText() {
        // The text is reset first because the later parts append to whatever is already there.
        surchargeAmountTv.setText("");
        if (surchargeAmount.compareTo(BigDecimal.ZERO) > 0) {
            String surchargeStr = getString(R.string.pay_surcharge_amount, NumberUtil2.format(surchargeAmount));
            surchargeAmountTv.setText(surchargeStr);
            surchargeAmountTv.setVisibility(View.VISIBLE);
        } else if (surchargeAmount.compareTo(BigDecimal.ZERO) < 0) {
            // A negative surcharge is shown as a discount with its sign kept.
            String surchargeStr = "(" + getString(R.string.discount) + ": " + NumberUtil2.format(surchargeAmount) + ")";
            surchargeAmountTv.setText(surchargeStr);
            surchargeAmountTv.setVisibility(View.VISIBLE);
        } else {
            surchargeAmountTv.setVisibility(View.GONE);
        }

        if (sellingManager.appointmentsLoaded) {
            if (checkoutState2.prepayment != null) {
                // The prepayment line appears only when no surcharge or discount line is showing.
                if (surchargeAmountTv.getVisibility() == View.GONE) {
                    surchargeAmountTv.setVisibility(View.VISIBLE);
                    surchargeAmountTv.setText(getString(R.string.pay_prepay_amount, CurrencyConfig.symbol + NumberUtil2.format(checkoutState2.prepayment.getAmount())));
                }
            }
        }

        // Card, subsidy and deposit amounts are appended in this order, each only when positive.
        if (prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(surchargeAmountTv.getText().toString()
                    + getString(R.string.prepaid_card_amount, CurrencyConfig.symbol + NumberUtil2.format(prepaidCardAmount)));
        }

        if (subsidyAmount.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(surchargeAmountTv.getText().toString()
                    + getString(R.string.customer_subsidy_amount, CurrencyConfig.symbol + NumberUtil2.format(subsidyAmount)));
        }

        BigDecimal d = getDiscountAmount();
        if (d.compareTo(BigDecimal.ZERO) > 0) {
            surchargeAmountTv.setVisibility(View.VISIBLE);
            surchargeAmountTv.setText(surchargeAmountTv.getText().toString()
                    + getString(R.string.str_deposit_pay_amount, CurrencyConfig.symbol + NumberUtil2.format(d)));
        }
    }

    /**
     * 计算补贴金额
     */
    private BigDecimal computeSubsidyAmount() {
        if (subsidyStatistics != null) {
            BigDecimal subsidyAmountLimit = subsidyStatistics.subsidyAmountStatitis.get(0).remainsSubsidyAmount;
            // The subsidy is the smaller of the discount amount and the remaining amount of the
            // first statistics entry: 80 against 50 remaining gives 50, and 30 gives 30. Without
            // statistics, the current subsidyAmount is returned unchanged.
            subsidyAmount = discountAmount.compareTo(subsidyAmountLimit) >= 0 ? subsidyAmountLimit : discountAmount;
            isPaying = true;
        }

        return subsidyAmount;
    }
}

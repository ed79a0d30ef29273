package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import app.checkout.PaymentDiscountCalculator;
import app.checkout.SellingData;
import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.otto.AuthCodeToCustomerRefreshEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.PrivilegeCardRuleEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PersonDebtSubject;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import checkout2.PaymentItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.belrero.SalesDataService;

import logging.AppLog;

import logger.AppLogger;

public class PayFragment extends BaseFragment {
    private static long lastActionTime;
    BigDecimal originalAmount;
    BigDecimal pendingAmount;
    LoadingDialog loadingDialog;
    public BigDecimal discountAmount;
    protected List<CustomerPromotionCoupon> promotionCoupons;
    protected boolean payStarted;
    BigDecimal depositAmount;
    private List<Product> purchaseItems;
    protected BigDecimal prepaidAmount;
    boolean amountChanged;
    List<SdkThirdPartyPayment> thirdPartyPayments;
    private boolean useDepositAmount;
    BigDecimal customerBalance;
    private boolean initialized;
    private BigDecimal orderMaxPoint;
    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    protected PersonDebtSubject debtSubject;
    @BindView(R.id.ex_point_ll)
    LinearLayout exPointLl;
    @BindView(R.id.ex_point_tv)
    TextView exPointTv;
    private BigDecimal inputAmount;
    @BindView(R.id.pay_method_1_cursor)
    ImageView payMethod1Cursor;
    @BindView(R.id.pay_method_1_et)
    public TextView payMethod1Et;
    @BindView(R.id.point_edit_iv)
    ImageView pointEditIv;
    @BindView(R.id.prepaid_card_amount_tv)
    TextView prepaidCardAmountTv;
    @BindView(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @BindView(R.id.real_take_et)
    public TextView realTakeEt;
    @BindView(R.id.surcharge_amount_tv)
    TextView surchargeAmountTv;
    SellingManager checkoutState;
    public boolean adyenSelected;
    @BindView(R.id.use_point_tv)
    TextView usePointTv;
    SellingData checkoutState2;
    String onlinePayCode;
    boolean keyboardShown;
    protected SdkCustomer customer;
    BigDecimal payableAmount;
    public ArrayList<PaymentItem> payItems;
    BigDecimal payableTotal;
    BigDecimal selectedCardAmount;
    List<SdkCustomerPayMethod> payMethods;
    protected SdkTicketDeliveryType ticketDeliveryType;
    private float pointRate;
    private BigDecimal availablePoint;
    private BigDecimal availablePointMoney;
    protected boolean waitingPay;
    protected boolean paySubmitted;
    private boolean payDataReady;
    private boolean payErrorHappened;
    BigDecimal surchargeAmount;
    BigDecimal paidTotal;
    RoundingType roundingType;
    boolean paying;
    private final EvvoVelDepositPayHelper loadingEventHandler;
    protected boolean checkoutEnabled;
    boolean payBlocked;
    protected BigDecimal couponUsedAmount;
    private BigDecimal pointMoney;
    private boolean defaultAutoCheckout;
    Handler uiHandler;
    protected BigDecimal bonusAmount;
    private int newMemberSelectedCard;
    private boolean payResumed;
    private boolean payDataOnly;
    protected CustomerPrivilegeCard customerPrivilegeCard;
    protected PaymentDiscountCalculator payFlowHandler;
    protected boolean isPrintReceipt;
    protected boolean nullPayFlag;
    public int payMode;
    private BigDecimal recordedPayAmount;
    private BigDecimal recordedTotalAmount;
    private boolean recordAmounts;
    private boolean clearPrePaidDiscount;
    protected boolean autoSelectPay;
    private boolean isPromotionRerunNeeded;
    boolean prepaidCardDeducted;
    private BigDecimal lastThirdDiscountTotal;
    private BigDecimal lastRounding;
    private BigDecimal lastAdjustAmount;
    private boolean payMethodChosen;
    private Integer pendingDiscountType;

    public interface PayCallback {
        void onAmountChanged(long value);

        void onPrepayEvent(PrepayEvent event);
    }

    @de.h_2
    public void onPrivilegeCardRuleEvent(PrivilegeCardRuleEvent event) {
        // The privilege cards are reset only when a card is set and the prepaid discount is not
        // being cleared.
        if (customerPrivilegeCard != null && !clearPrePaidDiscount) {
            PrivilegeCardKt.resetPrivilegeCards(this);
        }
    }

    // Refreshes the pay page after a promotion re-run (RefreshEvent type 19).
    @de.h_2
    public void onRerunPromotion(final RefreshEvent refreshEvent) {
        if (!isFragmentActive()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The full recalculation below runs only for a type 19 event once pay data is
                // ready. Any other case just marks that a rerun is still owed and redraws.
                if (!PayFragment.this.payDataReady || refreshEvent.getType() != 19) {
                    PayFragment.this.isPromotionRerunNeeded = true;
                    PayFragment.this.refreshUi();
                    return;
                }
                // This runnable runs later on the UI thread, so the fragment may have detached
                // since the check at the top of the method.
                if (!PayFragment.this.isFragmentActive()) {
                    return;
                }
                // An empty product list skips all amount work. The log records the selling item
                // count against zero, and the pay is committed unless
                // SellingManager.autoCommitDisabled is set.
                if (PayFragment.this.isProductListEmpty()) {
                    AppLogger.getInstance().log(PayFragment.this.tag, "onRerunPromotion inconsistent products",
                            "salingPlus=", PayFragment.this.checkoutState2.items.size(), "resultPlus=0");
                    if (!SellingManager.autoCommitDisabled) {
                        PayFragment.this.commitPay();
                    }
                    PayFragment.this.refreshUi();
                    return;
                }
                // The dirty flag is cleared before the handlers run, so appointment and remark
                // handling fire once per customer change. If either one takes over, the rest of
                // this refresh is skipped.
                if (AppState.sellingManager.customerState.isCustomerDirty()) {
                    AppState.sellingManager.customerState.setCustomerDirty(false);
                    if (CheckoutAppointmentKt.handleAppointmentPay(PayFragment.this)) {
                        return;
                    }
                    if (CheckoutRemarkKt.handleRemark(PayFragment.this)) {
                        return;
                    }
                }
                if (CustomerPriceKt.handleMaxCustomerPrice(PayFragment.this)) {
                    return;
                }
                if (CheckoutPromotionKt.isNoAllowRunPromotion(PayFragment.this)) {
                    return;
                }
                if (CheckoutPromotionKt.appointmentAllowRunPromotion(PayFragment.this)) {
                    PayFragment.this.payFlowHandler.recalculate();
                }
                if (PayFragment.this.recordAmounts) {
                    PayFragment.this.recordedPayAmount = PayFragment.this.checkoutState.amounts.payAmount.add(BigDecimal.ZERO);
                    PayFragment.this.recordedTotalAmount = PayFragment.this.checkoutState.amounts.totalAmount.add(BigDecimal.ZERO);
                }
                AppLog.info("onRerunPromotion sellingData.amount = " + PayFragment.this.checkoutState2.amount);
                // The old discount is kept before it is overwritten, because the change check
                // further down compares it with the new one.
                BigDecimal previousDiscountAmount = PayFragment.this.discountAmount;
                if (CheckoutPromotionKt.isNoAllowRunPromotion(PayFragment.this) || PayFragment.this.checkoutState.fixedAmount) {
                    // With a fixed amount, the discount comes from computeDiscountBase and the
                    // selling amount is put back to originalAmount, so the promotion result cannot
                    // move the fixed total.
                    if (PayFragment.this.checkoutState.fixedAmount) {
                        PayFragment.this.discountAmount = PayFragment.this.computeDiscountBase();
                        PayFragment.this.checkoutState2.amount = PayFragment.this.originalAmount.add(BigDecimal.ZERO);
                    } else {
                        PayFragment.this.discountAmount = PayFragment.this.checkoutState2.amount;
                    }
                } else if (PayFragment.this.useDepositAmount) {
                    PayFragment.this.discountAmount = PayFragment.this.depositAmount.add(BigDecimal.ZERO);
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.selectedCardAmount);
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.computeSubsidyAmount());
                } else {
                    PayFragment.this.discountAmount = PayFragment.this.checkoutState.getNetAmount();
                    // Unless keepSign is set, a negative net amount such as −50 becomes 50 before
                    // the card and subsidy are taken off.
                    if (!PayFragment.this.checkoutState.keepSign) {
                        PayFragment.this.discountAmount = PayFragment.this.discountAmount.abs();
                    }
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.selectedCardAmount);
                    PayFragment.this.discountAmount = PayFragment.this.discountAmount.subtract(PayFragment.this.computeSubsidyAmount());
                }
                int mode = PayFragment.this.payMode;
                // With payMode 0, amountChanged is not touched and lastThirdDiscountTotal and
                // lastRounding keep their old values.
                if (mode != 0) {
                    // Coupon-style pay applies in two cases: mode 3 with a coupon or MeiTuan
                    // MaiDan method on the first item, or mode 4 with at least two items and such
                    // a method on the second. In both cases amountChanged keeps its previous
                    // value.
                    boolean couponPay;
                    if (mode == 3 && (PayFragment.this.payItems.get(0).getPayMethod().isCouponPay()
                            || PayFragment.this.payItems.get(0).getPayMethod().isMeiTuanMaiDanPayMethod())) {
                        couponPay = true;
                    } else {
                        couponPay = PayFragment.this.payItems.size() > 1 && PayFragment.this.payMode == 4
                                && (PayFragment.this.payItems.get(1).getPayMethod().isCouponPay()
                                || PayFragment.this.payItems.get(1).getPayMethod().isMeiTuanMaiDanPayMethod());
                    }
                    BigDecimal thirdDiscountTotal = PayFragment.this.checkoutState.getThirdDiscountTotal();
                    BigDecimal bigDecimalRounding = BigDecimal.ZERO;
                    if (PayFragment.this.checkoutState2.discountResult != null) {
                        bigDecimalRounding = PayFragment.this.checkoutState2.discountResult.getRounding();
                    }
                    if (!couponPay) {
                        // The old total (old discount + lastAdjustAmount + lastThirdDiscountTotal
                        // + lastRounding) is compared with the new one (discount +
                        // selectedCardAmount + third discount + rounding). For example, 90+10+0+0
                        // against 90+10+0+0 gives no change.
                        BigDecimal lastTotal = previousDiscountAmount.add(PayFragment.this.lastAdjustAmount)
                                .add(PayFragment.this.lastThirdDiscountTotal).add(PayFragment.this.lastRounding);
                        PayFragment.this.amountChanged = lastTotal.compareTo(PayFragment.this.discountAmount
                                .add(PayFragment.this.selectedCardAmount).add(thirdDiscountTotal).add(bigDecimalRounding)) != 0;
                    }
                    PayFragment.this.lastThirdDiscountTotal = thirdDiscountTotal;
                    // lastRounding is stored before the early return, so the next event compares
                    // against the new rounding and does not trigger the appointment handling
                    // again. A null rounding counts as zero.
                    if (bigDecimalRounding != null) {
                        if (PayFragment.this.lastRounding.compareTo(bigDecimalRounding) != 0 && PayFragment.this.checkoutState.checkCashier(AppState.cashierData) && CheckoutAppointmentKt.handleAppointmentPay(PayFragment.this)) {
                            PayFragment.this.lastRounding = bigDecimalRounding;
                            return;
                        }
                        PayFragment.this.lastRounding = bigDecimalRounding;
                    } else {
                        PayFragment.this.lastRounding = BigDecimal.ZERO;
                    }
                }
                // With no discount result, the earlier tip fee and surcharge stay as they were.
                if (PayFragment.this.checkoutState2.discountResult != null) {
                    PayFragment.this.bonusAmount = PayFragment.this.checkoutState2.discountResult.getTipFee();
                    PayFragment.this.updateTipFeeText();
                }
                if (PayFragment.this.checkoutEnabled) {
                    if (FeatureSwitch.isPrepayEnabled()) {
                        // The selected card amount comes off prepaidAmount only once.
                        // prepaidCardDeducted stops repeated reruns from taking it off again: 200
                        // with a 50 card becomes 150 the first time and stays 150 afterwards.
                        if (PayFragment.this.selectedCardAmount.signum() > 0) {
                            if (!PayFragment.this.prepaidCardDeducted) {
                                PayFragment.this.prepaidCardDeducted = true;
                                PayFragment.this.prepaidAmount = PayFragment.this.prepaidAmount.subtract(PayFragment.this.selectedCardAmount);
                            }
                        } else {
                            PayFragment.this.prepaidAmount = PayFragment.this.discountAmount.add(BigDecimal.ZERO);
                        }
                    } else if (PayFragment.this.depositAmount.compareTo(PayFragment.this.discountAmount) <= 0) {
                        PayFragment.this.prepaidAmount = PayFragment.this.depositAmount;
                    } else {
                        PayFragment.this.prepaidAmount = PayFragment.this.discountAmount.add(BigDecimal.ZERO);
                        PayFragment.this.showMessage("预定金超过最大金额，最多只能" + CurrencyConfig.symbol + NumberUtil2.formatNumber(PayFragment.this.prepaidAmount));
                    }
                }
                if (PaymentHelper.isPointPayActive()) {
                    PayFragment.this.originalAmount = PayFragment.this.checkoutState2.amount.add(BigDecimal.ZERO);
                    if (PayFragment.this.checkoutState2.customer != null) {
                        // Index 0 holds the usable points and index 1 their money value. With no
                        // customer, both are zero.
                        BigDecimal[] pointAmounts = SalesDataService.splitPointAmounts(PayFragment.this.checkoutState2.customer.getPoint());
                        PayFragment.this.availablePoint = pointAmounts[0];
                        PayFragment.this.availablePointMoney = pointAmounts[1];
                    } else {
                        PayFragment.this.availablePoint = BigDecimal.ZERO;
                        PayFragment.this.availablePointMoney = BigDecimal.ZERO;
                    }
                }
                AppLog.info("onRerunPromotion discountAmount = " + PayFragment.this.discountAmount);
                // payableTotal is taken from discountAmount at this point, before the promotion,
                // shopping card and prepaid steps below change the pay money.
                PayFragment.this.payableTotal = PayFragment.this.discountAmount.add(BigDecimal.ZERO);
                AppLog.info("onRerunPromotion firstPay = " + PayFragment.this.payItems.get(0).getMoney());
                // 附加费
                if (PayFragment.this.checkoutState2.discountResult != null) {
                    PayFragment.this.surchargeAmount = PayFragment.this.checkoutState2.discountResult.getTotalAdditionalFee("surcharge");
                    PayFragment.this.updateSurchargeText();
                }
                // These steps run in a fixed order. Pay money is updated from the promotion before
                // the pay mode is initialised, and the prepaid card remainder is applied before
                // the prepaid card pay is tried.
                CheckoutPromotionKt.refreshPromotionViews(PayFragment.this);
                CheckoutShoppingCardKt.refreshShoppingCard(PayFragment.this);
                CheckoutPromotionKt.updatePayMoneyAfterPromotion(PayFragment.this);
                PaymentHelper.initPayMode(PayFragment.this);
                PayFragment.this.applyBalanceToDiscountCoupons();
                PayFragment.this.loadingEventHandler.refreshAfterChange();
                CheckoutShoppingCardKt.applyShoppingCard(PayFragment.this);
                PayFragment.this.payWithPrepaidCardRemainder();
                PayFragment.this.tryPayWithPrepaidCard();
                RecommendedRechargeHelper.refreshRecommendedRecharge(PayFragment.this);
                // On a resumed pay with an auth code still pending, payResumed stays true, so the
                // resume logic runs again on a later rerun.
                if (PayFragment.this.payResumed) {
                    PayFragment.this.refreshUi();
                    if (AppState.sellingManager.authCodePending) {
                        BusProvider.getInstance().i(new AuthCodeToCustomerRefreshEvent());
                        return;
                    } else {
                        PayFragment.this.payResumed = false;
                        PayFragment.this.setPayData();
                        PayFragment.this.paidTotal = BigDecimal.ZERO;
                        boolean isAppendMode = false;
                        // Items whose pay method code is 2 are left out of paidTotal. Any item
                        // that counts as a changed pay method switches to append mode.
                        for (PaymentItem paymentItem : PayFragment.this.payItems) {
                            if (CheckoutDebtKt.isChangePayMethod(PayFragment.this, paymentItem.getPayMethod())) {
                                isAppendMode = true;
                            }
                            if (paymentItem.getPayMethod().getCode().intValue() != 2) {
                                PayFragment.this.paidTotal = PayFragment.this.paidTotal.add(paymentItem.getMoney());
                            }
                        }

                        // In append mode, or when nothing has been paid, pay state is reset and
                        // "OK" is fed back in to resubmit. Otherwise the reselection is posted to
                        // uiHandler.
                        if (isAppendMode) {
                            PayFragment.this.resetPayState();
                            PayFragment.this.onKeyInput("OK");
                            PayFragment.this.adyenSelected = false;
                        } else if (PayFragment.this.paidTotal.compareTo(BigDecimal.ZERO) == 0) {
                            PayFragment.this.resetCheckout();
                            PayFragment.this.resetPayState();
                            PayFragment.this.onKeyInput("OK");
                            PayFragment.this.adyenSelected = false;
                        } else {
                            PayFragment.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // With more than one item, pay state is cleared and the first
                                    // item's method is reselected by code once the views have
                                    // refreshed. A single item goes back through
                                    // waitPromotionThenPay.
                                    if (PayFragment.this.payItems.size() > 1) {
                                        PayFragment.this.onlinePayCode = "";
                                        PayFragment.this.resetPayState();
                                        PayFragment.this.updateSelectionState();
                                        int payMethodCode = PayFragment.this.payItems.get(0).getPayMethod().getCode();
                                        if (PayFragment.this.customer != null) {
                                            CustomerEvent customerEvent = new CustomerEvent();
                                            customerEvent.setType(0);
                                            BusProvider.getInstance().i(customerEvent);
                                        }

                                        // 延迟选中，等待界面刷新完成
                                        AsyncTaskRunner.runDelayed(() -> selectPayMethodByCode(payMethodCode), 500L);
                                    } else {
                                        PayFragment.this.waitPromotionThenPay();
                                    }
                                }

                                // If no method has the code, selectedIndex stays −1 and is passed
                                // on as is. performClick is used so the combine pay checkbox's own
                                // click handling runs before the index is set.
                                private void selectPayMethodByCode(int code) {
                                    int selectedIndex = -1;
                                    for (int i = 0; i < PayFragment.this.payMethods.size(); i++) {
                                        if (PayFragment.this.payMethods.get(i).getCode().intValue() == code) {
                                            selectedIndex = i;
                                            break;
                                        }
                                    }
                                    if (!PayFragment.this.combinePayCb.isChecked()) {
                                        PayFragment.this.combinePayCb.performClick();
                                    }
                                    PayFragment.this.setPayMethodIndex(selectedIndex);
                                    PayFragment.this.refreshUi();
                                }
                            });
                        }
                        return;
                    }
                }

                PayFragment.this.refreshUi();
                // The early exits after refreshUi are checked in this order: payDataOnly, point
                // pay, then a pay error. The point pay and pay error flags are cleared as they are
                // used.
                if (PayFragment.this.payDataOnly) {
                    PayFragment.this.setPayData();
                    return;
                }
                if (PaymentHelper.isPointPayActive()) {
                    PaymentHelper.setPointPayActive(false);
                    PayFragment.this.refreshPayState2();
                    PayFragment.this.setPayData();
                    return;
                }
                if (PayFragment.this.payErrorHappened) {
                    PayFragment.this.payErrorHappened = false;
                    PayFragment.this.setPayData();
                    return;
                }
                AppLog.debug("chl", "refreshPayData >> " + PayFragment.this.paying);
                // paying is consumed here, so the after-pay refresh runs once per pay.
                if (PayFragment.this.paying) {
                    PayFragment.this.paying = false;
                    PayFragment.this.setPayData();
                    // Auto pay is turned off when auto checkout is the default but no pay has
                    // started, no method was chosen and combine pay is not confirmed.
                    if (PayFragment.this.defaultAutoCheckout && !PayFragment.this.payStarted && !PayFragment.this.payMethodChosen && !PayFragment.this.confirmCombinePay()) {
                        PaymentHelper.setAutoPayFlag(false);
                    }
                    CheckoutRefreshKt.refreshAfterPay(PayFragment.this);
                }
                if (PayFragment.this.checkoutEnabled && (FeatureSwitch.isPrepayEnabled() || FeatureSwitch.isSurchargeEnabled())) {
                    BigDecimal b2 = PayFragment.this.getPrepayTotal();
                    PayFragment.this.surchargeAmountTv.setText(PayFragment.this.getString(R.string.prepay_total_amount, CurrencyConfig.symbol + b2));
                    if (PayFragment.this.selectedCardAmount.signum() > 0) {
                        PayFragment.this.prepaidCardAmountTv.setText(PayFragment.this.getString(R.string.prepaid_card_amount, CurrencyConfig.symbol + NumberUtil2.formatNumber(PayFragment.this.selectedCardAmount)));
                    } else {
                        PayFragment.this.prepaidCardAmountTv.setText("");
                    }
                }
                // While autoSelectPay is set, payMode is 6 during setPayData and updatePayUi, and
                // then becomes 3.
                if (PayFragment.this.autoSelectPay) {
                    PayFragment.this.payMode = 6;
                }
                if (AppState.sellingManager.posSetting.initFlag == 1) {
                    PayFragment.this.setPayData();
                }
                PayFragment.this.updatePayUi("s2");
                if (PayFragment.this.autoSelectPay) {
                    PayFragment.this.autoSelectPay = false;
                    PayFragment.this.payMode = 3;
                    if (PayFragment.this.combinePayCb.isChecked()) {
                        PayFragment.this.setSelectedViews(PayFragment.this.payMethod1Et, PayFragment.this.payMethod1Cursor);
                    } else {
                        PayFragment.this.setSelectedViews(PayFragment.this.realTakeEt, PayFragment.this.realTakeCursor);
                        boolean autoCustomerDirectPay = PaymentHelper.isAutoCustomerDirectPay();
                        AppLog.infoValue("autoCustomerDirectPay = ", autoCustomerDirectPay);
                        AppLogger.getInstance().log(PayFragment.this.tag, "autoCustomerDirectPay: ", autoCustomerDirectPay);
                        // The auto pay flag is cleared and ClickGuard is reset before the delayed
                        // "OK". The fragment is checked again after the 150 ms delay because it
                        // may have detached.
                        if (autoCustomerDirectPay) {
                            PaymentHelper.setAutoPayFlag(false);
                            ClickGuard.reset();
                            PayFragment.this.backTv.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (PayFragment.this.isFragmentActive()) {
                                        PayFragment.this.postKeyboardInput("OK");
                                    }
                                }
                            }, 150L);
                        }
                    }
                }
                AppLog.info("appliedMoneyFromCustomerPoint = " + PayFragment.this.checkoutState2.pointAppliedAmount);
                // Show the amount deducted by points.
                if (PayFragment.this.checkoutState2.pointAppliedAmount.compareTo(BigDecimal.ZERO) > 0) {
                    String formattedMoney = CurrencyConfig.symbol + NumberUtil2.formatNumber(PayFragment.this.checkoutState2.pointAppliedAmount);
                    PayFragment.this.exPointTv.setText(formattedMoney);
                    PayFragment.this.exPointLl.setActivated(true);
                    PayFragment.this.pointEditIv.setVisibility(View.VISIBLE);
                    PayFragment.this.usePointTv.setVisibility(View.VISIBLE);
                } else {
                    PayFragment.this.exPointTv.setText(R.string.use_point);
                    PayFragment.this.exPointLl.setActivated(false);
                    PayFragment.this.pointEditIv.setVisibility(View.GONE);
                    PayFragment.this.usePointTv.setVisibility(View.GONE);
                }
                AppState.roundingType = PayFragment.this.roundingType;
                if (CollectionUtil.isEmpty(PayFragment.this.promotionCoupons)) {
                    PayFragment.this.refreshPayState();
                } else {
                    PayFragment.this.enablePayMethods();
                }
                PrivilegeCardKt.setPrivilegeCardView(PayFragment.this);
                // −1 means no card is pending, and the value is cleared as soon as it is used.
                // Cards with codes 1, −4041, 2 or 48 are selected but do not auto-submit.
                if (PayFragment.this.newMemberSelectedCard > -1) {
                    SdkCustomerPayMethod tmp = PayFragment.this.payMethods.get(PayFragment.this.newMemberSelectedCard);
                    PayFragment.this.newMemberSelectedCard = -1;
                    Integer code = tmp.getCode();
                    if (code.intValue() != 1 && code.intValue() != -4041 && code.intValue() != 2
                            && code.intValue() != 48) {
                        PayFragment.this.postKeyboardInput("OK");
                    }
                }
                if (PayFragment.this.isPrintReceipt) {
                    PayFragment.this.rebuildPayMethods();
                    PayFragment.this.isPrintReceipt = false;
                }
                if (PayFragment.this.nullPayFlag) {
                    CheckoutShoppingCardKt.preShoppingCardPay(PayFragment.this);
                    PayFragment.this.nullPayFlag = false;
                }
                // pendingDiscountType is unboxed here, so it must not be null. −1 means no
                // discount is waiting to be applied.
                if (PayFragment.this.pendingDiscountType.intValue() != -1) {
                    CheckoutDiscountKt.afterDiscountSet(PayFragment.this, PayFragment.this.pendingDiscountType);
                    PayFragment.this.pendingDiscountType = -1;
                }
            }
        });
    }


}

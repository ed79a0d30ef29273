package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.checkout.ThirdPartyCouponHelper;

import checkout2.PaymentItem;
import checkout2.RoundingCalculator;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.thirdParty.point.CustomerPoint;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.PaymentUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import k.PaymentCodeUtil;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.belrero.HangOrderHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import logger.AppLogger;

import logging.AppLog;

import point.PointPayHelper;

import resource.ResourceHelper;

import app.settings.AppSettings2;

public class PayFragment extends BaseFragment {

    public int payMode;
    protected Integer couponSelectedIndex;
    public ArrayList<PaymentItem> payItems;

    List<SdkCustomerPayMethod> payMethods;
    protected boolean allowCredit;
    private String payTag;
    protected String localOrderNo;
    protected String externalOrderNo;
    protected boolean checkoutDone;
    protected boolean checkoutStarted;
    protected SdkTicketDeliveryType deliveryType;
    CustomerAttachedInfo.SubsidyAmountStatitis subsidyStatistics;

    protected String daySeq;
    @BindView(R.id.change_tv)
    TextView changeTv;
    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;
    @BindView(R.id.wipe_zero_tv)
    TextView wipeZeroTv;
    protected WarningDialogFragment warningDialog;
    SdkTicketPayment extraPayment;
    private String orderNo;
    private String changePriceRemarks;
    SdkCustomerPayMethod currentPayMethod;
    SellingManager checkoutState;
    SellingData checkoutState2;

    LoadingDialog loadingDialog;
    private boolean cardPayPending;
    private boolean autoWipeDisabled;
    public BigDecimal discountAmount;
    BigDecimal cashAmount;
    BigDecimal changeAmount;
    BigDecimal couponDeduct;
    protected BigDecimal changeAmount2;
    BigDecimal subsidyAmount;
    BigDecimal prepaidCardAmount;
    BigDecimal payableAmount;
    BigDecimal pendingAmount;
    ArrayList<ShoppingCardCost> cardCosts;

    PayMethodAdapter payMethodAdapter;
    private TextView amountInput;
    private ImageView firstInputIcon;
    private boolean isFirstInput;

    CheckoutKeyboardFragment keyboardFragment;

    private String serviceProvider;
    private boolean payLocked;
    private final PaymentAmountCalculator amountCalculator;

    private final DepositPayHelper loadingEventHandler;

    public interface PayCallback {
        void onAmountChanged(long payableAmount);

        void onPrepayEvent(PrepayEvent event);
    }

    private float discountRate;
    private BigDecimal amountDue;

    /**
     * Builds the ticket's payment list from the pay items plus any appointment, cash-change,
     * preset, deposit, subsidy and extra payments. Card cost entries and pay item methods are
     * changed in place while doing so.
     */
    protected List<SdkTicketPayment> collectPayments(SdkTicketPayment customerPayExtra) {
        BigDecimal amountChange = NumberUtil2.parseAmount(changeTv.getText().toString());
        // When the amount calculator is active, its covered change replaces the change parsed from
        // the on-screen text.
        if (amountCalculatorActive()) {
            amountChange = amountCalculator.getCoveredChange();
        }
        // Positive change is recorded one of two ways: as its own cash-change payment
        // (openCheckPayChange), or by deducting it from the item whose code matches
        // cashChangeCode. Never both.
        boolean openCheckPayChange = amountChange.signum() > 0 && CheckoutDebtKt.hasCheckPayChange(this);
        Integer cashChangeCode = null;
        if (amountChange.signum() > 0 && !openCheckPayChange) {
            cashChangeCode = CheckoutDebtKt.getChangePayMethodCode(this, amountChange);
        }

        List<SdkTicketPayment> ticketPayments = new ArrayList<>(2);
        // An appointment's pending payment goes first. Zero-amount items are later dropped while
        // it exists.
        if (checkoutState.appointmentsLoaded && checkoutState.state.pendingPayment != null) {
            ticketPayments.add(checkoutState.state.pendingPayment);
        }

        // 找零中尚未从支付金额里扣除的部分
        BigDecimal remainingChange = amountChange;

        // 正常payItems收款
        for (int i = 0; i < payItems.size(); i++) {
            if (payItems.get(i) == null) {
                continue;
            }

            SdkCustomerPayMethod pMethod = payItems.get(i).getPayMethod();
            Integer pMethodCode = pMethod.getCode();
            // Only the first item with one of these two codes takes currentPayMethod, because the
            // field is cleared right after. The item itself is rewritten, so later reads see the
            // new method.
            if (pMethodCode.intValue() == -10004 || pMethodCode.intValue() == 99) {
                if (currentPayMethod != null) {
                    pMethod = currentPayMethod;
                    payItems.get(i).setPayMethod(pMethod);
                    currentPayMethod = null;
                }
            }

            // The caller's prebuilt payment stands in for any item whose method is a direct-input
            // code. That item's own amount is not used.
            if (customerPayExtra != null && AppState.DIRECT_INPUT_CODES.contains(pMethod.getCode())) {
                ticketPayments.add(customerPayExtra);
            } else {
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod(pMethod.getApiName());
                AppLogger.getInstance().info(requestTagPrefix, "单据选中的支付方式=", payment.getPayMethod());
                payment.setName(pMethod.getName());
                payment.setPayMethodCode(pMethod.getCode());
                BigDecimal amount = payItems.get(i).getMoney();

                // With a bound deposit, zero or negative items are skipped so only the deposit
                // payment carries that part.
                if (loadingEventHandler.hasBoundDeposit() && amount.compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }

                // With cash preselected, zero-amount items are dropped, except for methods that
                // pass the flag check in this condition.
                if (payMethodAdapter.isCashPreselected()
                    && amount.compareTo(BigDecimal.ZERO) == 0
                    && !pMethod.isMeiTuanMaiDanPayMethod()) {
                    continue;
                }

                boolean sameCode = cashChangeCode != null && cashChangeCode.equals(pMethodCode);
                // Change is taken off the item but never below zero. Example: amount 100, change
                // 30 gives 70 with 0 change left. Amount 20, change 30 gives 0 with 10 left for a
                // later item of the same code.
                if (sameCode) {
                    if (amount.compareTo(BigDecimal.ZERO) > 0 && remainingChange.compareTo(BigDecimal.ZERO) > 0) {
                        BigDecimal deduct = amount.min(remainingChange);
                        amount = amount.subtract(deduct);
                        remainingChange = remainingChange.subtract(deduct);
                    }
                } else if (pMethodCode.intValue() == 19) { // 储值卡：按支付金额调整各卡扣款
                    BigDecimal dbAmount = BigDecimal.ZERO;
                    for (ShoppingCardCost shoppingCost : cardCosts) {
                        dbAmount = dbAmount.add(shoppingCost.getAmount());
                    }
                    if (dbAmount.compareTo(amount) != 0) {
                        if (cardCosts.size() != 1) {
                            BigDecimal xFinalCost = dbAmount.subtract(amount);
                            for (ShoppingCardCost cost : cardCosts) {
                                BigDecimal tempCost = cost.getAmount();
                                if (xFinalCost.signum() > 0) {
                                    if (tempCost.compareTo(xFinalCost) >= 0) {
                                        cost.setAmount(tempCost.subtract(xFinalCost));
                                        xFinalCost = BigDecimal.ZERO;
                                        break;
                                    } else {
                                        cost.setAmount(BigDecimal.ZERO);
                                        xFinalCost = xFinalCost.subtract(tempCost);
                                    }
                                } else {
                                    break;
                                }
                            }
                        } else {
                            cardCosts.get(0).setAmount(amount);
                        }
                    }
                } else {
                    // 扣除支付方式附加费
                    if (pMethod.getSurchargePromotionRule() != null) {
                        // The recorded amount excludes this method's surcharge, looked up by code
                        // as a long. No entry means no deduction.
                        BigDecimal surchargeAmount = checkoutState2.surchargePromotionAmounts.get(pMethodCode.longValue());
                        if (surchargeAmount != null) {
                            amount = amount.subtract(surchargeAmount);
                        }
                    }
                }

                // Items reduced to zero (for example, fully used as change) are dropped when an
                // appointment pending payment exists.
                if (amount.compareTo(BigDecimal.ZERO) == 0 && checkoutState.appointmentsLoaded && checkoutState.state.pendingPayment != null) {
                    continue;
                }

                // 微信优惠券金额
                if (payment.isNeedDeductWxCouponFee()) {
                    payment.setCouponFee(couponDeduct);
                }
                payment.setAmount(amount);
                if (pMethod.isOnlinePay()) {
                    payment.setLocalOrderNo(localOrderNo);
                    payment.setExternalOrderNo(externalOrderNo);
                } else if (SdkCustomerPayMethod.isLocalSerialCardPay(pMethodCode)) {
                    payment.setExternalOrderNo(externalOrderNo);
                }

                // Card pay results are attached after the amount is set and before the
                // ticket-level attach.
                if (pMethod.isCardPay()) {
                    CheckoutPayKt.attachCardPayResult(payment);
                }
                PaymentUtils.applyAmount(payment, amount);

                CheckoutTicketKt.attachPayment(this, payment);

                // 补充积分支付单号
                if (pMethod.isPointPay()) {
                    // The point order number is set only when a customer point record is present.
                    // Otherwise the payment keeps whatever local order number it had.
                    CustomerPoint searchCustomerPoint = PointPayHelper.getCustomerPoint();
                    String pointPayLocalOrderNo = PointPayHelper.getPointOrderNo();
                    if (searchCustomerPoint != null) {
                        payment.setLocalOrderNo(pointPayLocalOrderNo);
                    }
                }

                ticketPayments.add(payment);
            }
        }

        // The separate change payment is appended after all pay items.
        if (openCheckPayChange) {
            SdkTicketPayment cashChange = CheckoutDebtKt.getCashChangeTicketPayment(this, amountChange);
            ticketPayments.add(cashChange);
        }

        // 预设支付
        boolean cashPreselected = payMethodAdapter.isCashPreselected();
        // With cash preselected, only the first method with code 48 adds a payment, carrying
        // prepaidCardAmount.
        if (cashPreselected) {
            for (SdkCustomerPayMethod tempPayMethod : payMethods) {
                if (tempPayMethod.getCode().intValue() == 48) {
                    SdkTicketPayment tempPayment = new SdkTicketPayment();

                    tempPayment.setPayMethod(tempPayMethod.getApiName());
                    tempPayment.setName(tempPayMethod.getName());
                    tempPayment.setPayMethodCode(tempPayMethod.getCode());
                    tempPayment.setAmount(prepaidCardAmount);

                    ticketPayments.add(tempPayment);
                    break;
                }
            }
        }

        loadingEventHandler.appendDepositPayment(ticketPayments);

        // 补贴余额，从余额补贴扣取的部分
        if (subsidyStatistics != null) {
            SdkTicketPayment tp = SdkTicketPayment.getTicketPayment(SdkCustomerPayMethod.getSubsidyPayMethod(), subsidyAmount);
            ticketPayments.add(tp);
        }

        if (extraPayment != null) {
            ticketPayments.add(extraPayment);
        }

        // Ticket-level application and third-party coupons run only once the whole list is built.
        CheckoutTicketKt.applyTicketPayments(this, ticketPayments);

        DiscountResult discountResult = checkoutState2.discountResult;
        ThirdPartyCouponHelper.applyCoupons(discountResult, ticketPayments);

        return ticketPayments;
    }

    /**
     * 初始化 preTicketUid
     */
    protected void initPreTicketUid() {
        // A non-empty orderNo yields a uid built by HangOrderHelper from it. Otherwise a fresh uid
        // is generated. daySeq is regenerated on every call.
        if (!TextUtils.isEmpty(orderNo)) {
            AppState.sellingManager.preTicketUid = HangOrderHelper.buildUid(orderNo);
        } else {
            AppState.sellingManager.preTicketUid = NumberUtil2.generateUid();
        }
        AppLog.info("onCreateView preTicketUid = " + AppState.sellingManager.preTicketUid);
        daySeq = PaymentCodeUtil.generateCode();
    }

    /**
     * 输入处理
     */
    boolean onKeyInput(String inputText) {
        AppLog.info("inputText = " + inputText);

        boolean payFragmentLoading = isPayLoading();

        AppLogger.getInstance().info(requestTagPrefix, "键盘输入inputText: ", inputText, ", isPayFragmentLoading=", payFragmentLoading);

        if (payFragmentLoading) {
            return false;
        }

        if (amountInput == null) {
            return false;
        }

        if (payableAmount.compareTo(BigDecimal.ZERO) == 0) {
            if (payMode == 0) {
                showToast(R.string.fix_price_product_cant_discount_price);
                return false;
            }

            if (payMode == 1) {
                showToast(R.string.fix_price_product_cant_discount_price);
                return false;
            }
        }

        // REMARK is accepted here with no further action.
        if (inputText.equals("REMARK")) {
            return true;
        }

        if (inputText.equals("OK")) {
            // 判断必填备注
            if (AppConfig.remarkRequired) {//强制的备注
                //改价备注弹出
                if ((changePriceRemarks == null) && (checkoutState2.changedPrice.compareTo(NumberUtil2.ZERO) != 0 || checkoutState2.priceChangeInfo != null)) {
                    if (!checkoutStarted) {
                        if (!AppState.sellingManager.busy) {
                            PopupRemark popupRemark = PopupRemark.newInstance(changePriceRemarks);
                            popupRemark.setTitle(ResourceHelper.getString(R.string.str_change_price_reason));
                            popupRemark.setHint(ResourceHelper.getString(R.string.str_change_price_reason_hint));
                            popupRemark.setRequired(true);
                            popupRemark.setMaxLength(9);
                            popupRemark.setRemarkListener(PayFragment.this::applyChangePriceRemarks);
                            ((BaseActivity) getActivity()).showFragment(popupRemark);
                            return false;
                        }
                    }
                }
            }

            if (cardPayPending) {
                return false;
            }

            // && binds tighter than ||. OK proceeds if the first item has a real method, or if the
            // order is refundable with nothing left to pay.
            if (!CollectionUtil.isEmpty(payItems) && !payItems.get(0).getPayMethod().equals(SdkCustomerPayMethod.NULL())
                    || isRefundable() && getRemainAmount().compareTo(BigDecimal.ZERO) <= 0) {
                for (PaymentItem payitem : payItems) {
                    // A point payment without a bound customer point starts binding and aborts
                    // this OK.
                    if (payitem.getPayMethod().isPointPay() && PointPayHelper.getCustomerPoint() == null) {
                        SdkCustomerPayMethod payMethod = payitem.getPayMethod();
                        String warnStr = getString(R.string.first_use_ph, payMethod.getShowName());
                        showToast(warnStr);
                        PointPayHelper.bindPoint(this, payMethod);
                        return false;
                    }
                }

                if (CheckoutAppointmentKt.appointmentAllowRunPromotion(this)) {
                    // 预约预付款与折扣金额冲突
                    if (prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0 && discountAmount.signum() < 0) {
                        WarningDialogFragment.newInstance(getString(R.string.appointment_prepaid_amount_error)).show(this);
                        return false;
                    }

                    // 超出主动充值
                    if (discountAmount.signum() < 0) {
                        RechargeHelper.chargeOverpayment(this, discountAmount.abs());
                        return false;
                    }
                }
                // Promotions rerun and the prepaid card remainder is applied before handleOK, so
                // it sees the final amounts.
                PromotionHelper.rerunPromotion(this);

                // 使用储值卡进行部分支付
                payWithPrepaidCardRemainder();

                return CheckoutPayKt.handleOK(this);
            }

            showToast(R.string.choose_at_least_one_payment_method);
            return false;
        }

        int posMode = AppConfig.posMode;
        // In posMode 3 or 4, amount keys are ignored for payMode 3.
        if ((posMode == 3 || posMode == 4) && payMode == 3) {
            return false;
        }
        // Without the calculator or combined pay, payMode 3 lets only the change pay method be
        // edited.
        if (!amountCalculatorActive() && !combinePayCb.isChecked()) {
            if (payMode == 3
                && CollectionUtil.isNotEmpty(payItems)
                && !CheckoutDebtKt.isChangePayMethod(this, getPayMethod(0))) {
                showToast(R.string.no_cash_pay_can_not_change);
                return false;
            }
        }

        // 团购券金额不可修改
        if ((payMode == 3 && getPayMethod(0).isCouponPay()) ||
            (payMode == 4 && getPayMethod(1).isCouponPay())) {
            showToast(R.string.tuangou_coupon_cannot_mdf);
            return false;
        }

        // 先输入，后选择支付方式
        if (isFirstInput) {
            AppLog.info("firstInput");
            amountInput.setText("");
            isFirstInput = false;
            amountInput.setSelected(false);
            if (firstInputIcon != null) {
                AppLog.info("firstInput 222");
                Drawable tempDrawable = firstInputIcon.getBackground();
                if (tempDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) tempDrawable).start();
                }
            }
        }

        // DEL does nothing on an empty field.
        if (inputText.equals("DEL")) {
            if (amountInput.length() > 0) {
                amountInput.setText(amountInput.getText().subSequence(0, amountInput.length() - 1));
            }
        } else if (inputText.equals("ALL_DEL")) {
            amountInput.setText("");
        } else {
            // Other keys are appended as raw text with no numeric check here.
            inputText = amountInput.getText() + inputText;
            AppLog.info("inputText = " + inputText);
            amountInput.setText(inputText);
        }

        return true;
    }


    /**
     * Drops the prefixed tag from requestTags and cancels every queued request carrying it.
     */
    void applyRequestTag(String tag) {
        String fullTag = requestTagPrefix + tag;
        requestTags.remove(fullTag);
        ManagerApp.getRequestQueue().cancelAll(fullTag);
    }

    public void refreshWipeZero() {
        //刷新抹零设置
        if (!AppSettings2.isShowWipeZero() || AppState.sellingManager.mode != 1 || checkoutState2.discountResult == null) {
            wipeZeroTv.setVisibility(View.GONE);
            return;
        }
        String wipeZeroWord = getString(R.string.wipe_zero);
        wipeZeroTv.setVisibility(View.VISIBLE);

        DiscountResult result = checkoutState2.discountResult;
        BigDecimal wipe = result.getRounding();
        SyncUserOptionExt userOption = AppState.sdkUserOptionExt;
        // Unless all these hold, the label keeps the plain wipe_zero text.
        if (AppState.isRoundingEnabled()
                && payableAmount.compareTo(BigDecimal.ZERO) != 0
                && AppState.roundingType != RoundingType.NONE
                && AppConfig.wipeThreshold <= 0
                && (userOption != null && !TextUtils.isEmpty(userOption.getManualBalanceWipeMode()))) {
            if (AppState.sellingManager.wipeEnabled) {
                if (AppState.roundingType == RoundingType.WIPE_ZERO_FEN) {
                    wipeZeroWord = getString(R.string.wipe_zero_fen) + " " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                } else if (AppState.roundingType == RoundingType.WIPE_ZERO_JIAO) {
                    wipeZeroWord = getString(R.string.wipe_zero_jiao) + " " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                } else if (AppState.roundingType == RoundingType.WIPE_ZERO_YUAN) {
                    wipeZeroWord = getString(R.string.wipe_zero_yuan) + " " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                }
            } else {
                // The "自动" label shows only when the context allows wiping and auto-wipe isn't
                // disabled.
                if (RoundingCalculator.INSTANCE.canWipeZero(result.getDiscountContext()) && !autoWipeDisabled) {
                    wipeZeroWord = "自动 " + RoundingCalculator.INSTANCE.formatSigned(wipe);
                }
            }
        }

        SpannableString wipeZeroSpan = new SpannableString(wipeZeroWord);
        // The first two characters are gray and the rest red, so every label must be at least two
        // characters long.
        wipeZeroSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray02)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (wipeZeroWord.length() > 2) {
            wipeZeroSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red_v2)), 2, wipeZeroWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        wipeZeroTv.setText(wipeZeroSpan);
    }

    protected void showLoadingDialog(String msg) {
        // A new dialog is created only if none is attached. An attached dialog keeps its old
        // message.
        if (loadingDialog == null || !loadingDialog.isAdded()) {
            loadingDialog = LoadingDialog.newInstance(msg, ResourceHelper.getString(R.string.online_pay_ing), 1, 0);
            loadingDialog.show(PayFragment.this);
        }
    }

    boolean isPayLoading() {
        // Loading counts as true under the override, a showing loading dialog, or any dialog shown
        // by the activity.
        if (!loadingOverride && (loadingDialog == null || !loadingDialog.isShowing()) && (getActivity() == null || !((BaseActivity) getActivity()).isDialogShowing())) {
            return false;
        }
        return true;
    }

    // 收款执行
    public List<SdkTicketPayment> buildPaymentList(SdkTicketPayment customerPayExtra) {
        List<SdkTicketPayment> ticketPayments = collectPayments(customerPayExtra);
        boolean hasCoupon = hasValidCoupons();

        List<SdkTicketPayment> adjustedPayments = adjustTicketPayments(ticketPayments, hasCoupon);
        ticketPayments = adjustedPayments;
        if (!hasCoupon) {
            return ticketPayments;
        }

        if (!hasNonZeroPayment(ticketPayments)) {
            return ticketPayments;
        }

        finalizePayments(ticketPayments);
        return ticketPayments;
    }

}

package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import app.checkout.PaymentDiscountCalculator;
import selling.SellingChangeCallback;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.checkout.ThirdPartyCouponHelper;
import db.SyncUserConfigTable;
import app.belrero.OnlinePayApi;
import app.pendingorder.TableOrderActions;
import app.pendingorder2.TableStatusDao;

import checkout2.PaymentItem;

import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncPosShowCustomCodeRule;
import cn.leapad.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.MakeZeroPopup;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.wxfacepay.WxApiHelper;

import logging.AppLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.flowsearch.ShoppingCardSelector;

import logger.AppLogger;

import resource.ResourceHelper;

/**
 * Payment screen: holds the payment items, the discounted amount due and the combine-pay state.
 * Most amounts are read back from the views shown.
 */
public class PayFragment extends BaseFragment {

    protected boolean checkoutDone;
    public BigDecimal discountAmount;
    public ArrayList<PaymentItem> payItems;
    protected SellingChangeCallback payCallback;
    protected boolean checkoutStarted;
    LoadingDialog loadingDialog;

    protected boolean amountEdited;
    boolean waitingPayResult;
    BigDecimal takeAmount;
    BigDecimal originalAmount;
    private boolean cardPayPending;
    boolean hasLocalOrder;
    private int lastPayIndex;
    int selectedPayIndex;
    private BigDecimal cachedPayableAmount;
    private BigDecimal cachedPaidAmount;

    protected PaymentDiscountCalculator payFlowHandler;

    @BindView(R.id.after_amount_tv)
    TextView afterAmountTv;

    // 定金
    protected BigDecimal prepayAmount;

    @BindView(R.id.coupon_tv)
    TextView couponEt;
    @BindView(R.id.prepay_amount_tv)
    TextView prepayAmountTv;

    @BindView(R.id.single_pay_tv)
    TextView singlePayTv;

    @BindView(R.id.change_tv)
    TextView changeTv;
    @BindView(R.id.real_take_symbol_tv)
    TextView realTakeSymbolTv;
    @BindView(R.id.pay_method_1_symbol_tv)
    TextView payMethod1SymbolTv;
    @BindView(R.id.pay_method_2_symbol_tv)
    TextView payMethod2SymbolTv;
    @BindView(R.id.debt_repayment_symbol_tv)
    TextView debtRepaymentSymbolTv;
    @BindView(R.id.change_symbol_tv)
    TextView changeSymbolTv;
    @BindView(R.id.after_amount_symbol_tv)
    TextView afterAmountSymbolTv;

    ArrayList<ShoppingCardCost> shoppingCardCosts;
    List<SdkCustomerPayMethod> payMethods;
    BigDecimal couponDeduct;
    String orderRemark;
    protected String localOrderNo;
    protected String externalOrderNo;
    protected String thirdPartUserId;
    SellingManager checkoutState;
    SellingData checkoutState2;
    protected SdkTicketDeliveryType deliveryType;

    @BindView(R.id.payment_info_ll)
    LinearLayout paymentInfoLl;

    @BindView(R.id.payment_surcharge_ll)
    LinearLayout paymentSurchargeLl;
    @BindView(R.id.payment_surcharge_tv)
    TextView paymentSurchargeTv;
    @BindView(R.id.payment_surcharge_tip)
    TextView paymentSurchargeTip;

    @BindView(R.id.payment_take_tv)
    TextView paymentTakeTv;

    private float discountRate;

    @BindView(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    private BigDecimal remainAmount;
    protected boolean allowCredit;
    PayMethodAdapter payMethodAdapter;
    private BigDecimal amountDue;
    // 次支付方式位置
    private Integer pay2Position;
    private boolean payLocked;
    // 是否选择分单支付
    private boolean combineChecked;
    public int payMode;

    private boolean isPayMethodLocked;

    @BindView(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @BindView(R.id.combine_pay_cb)
    CheckBox combinePayCb;

    SdkCustomerPayMethod payMethod2;
    protected WarningDialogFragment warningDialog;
    private String coupon1;

    /**
     * 设置支付方式金额
     *
     * @param payMethodCode 支付方式编号
     * @param amount        修改金额
     */
    private void setPayMethodAmount(Integer payMethodCode, BigDecimal amount) {
        if (payMethodCode == null || CollectionUtil.isEmpty(payItems)) {
            return;
        }
        if (amount == null) {
            amount = BigDecimal.ZERO;
        }
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            amount = BigDecimal.ZERO;
        }
        // The amount is clamped to the range 0 to getMaxPayAmount(), and a null amount counts as
        // 0. The same clamped value is used for the partner item below.
        BigDecimal max = getMaxPayAmount();
        if (amount.compareTo(max) > 0) {
            amount = max;
        }
        int firstFoundIndex = -1;
        // Only the first item whose method code matches is updated. If none matches, nothing
        // changes, including the partner.
        for (int i = 0; i < payItems.size(); i++) {
            PaymentItem item = payItems.get(i);
            if (item == null) {
                continue;
            }
            SdkCustomerPayMethod payMethod = item.getPayMethod();
            if (payMethod != null) {
                Integer code = payMethod.getCode();
                if (code != null && code.equals(payMethodCode)) {
                    setPaymentAmount(item, amount);
                    firstFoundIndex = i;
                    break;
                }
            }
        }
        if (firstFoundIndex < 0) {
            return;
        }

        // 分单支付时，另一个支付方式填入剩余金额
        if (combinePayCb.isChecked() && payItems.size() > 1) {
            // Only the first two items are paired: a match at index 0 is paired with index 1, and
            // any other match is paired with index 0.
            int anotherIndex = firstFoundIndex == 0 ? 1 : 0;
            PaymentItem anotherItem = payItems.get(anotherIndex);
            if (anotherItem == null) {
                return;
            }
            SdkCustomerPayMethod anotherMethod = anotherItem.getPayMethod();
            // A coupon partner is never given the remainder; it is zeroed instead, so the coupon
            // amount is entered only through its own item.
            if (anotherMethod != null && anotherMethod.isCouponPay()) {
                setPaymentAmount(anotherItem, BigDecimal.ZERO);
                return;
            }
            // The partner takes whatever the clamped amount leaves of the maximum. For example, a
            // maximum of 100 with 30 entered gives the partner 70, never below 0.
            BigDecimal anotherAmount = max.subtract(amount);
            if (anotherAmount.compareTo(BigDecimal.ZERO) < 0) {
                anotherAmount = BigDecimal.ZERO;
            }
            setPaymentAmount(anotherItem, anotherAmount);
        }
    }

    private void onOptionCheckedChanged(CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        combineChecked = isChecked;
        // Unchecking also clears the given box. Checking leaves the given box as it is.
        if (!isChecked) {
            checkBox.setChecked(false);
        }
    }

    /**
     * 2种以上支付方式，一个为优惠券，自动填充
     */
    private void fillCouponRemainder() {
        int couponIndex = -1;
        for (int i = 0; i < payItems.size(); i++) {
            PaymentItem item = payItems.get(i);
            if (item == null) {
                continue;
            }
            SdkCustomerPayMethod payMethod = item.getPayMethod();
            if (payMethod != null && payMethod.isCouponPay()) {
                couponIndex = i;
                break;
            }
        }
        if (couponIndex >= 0 && payItems.size() > 1) {
            // Assumes the coupon sits at index 0 or 1; the other of the two receives the rest.
            int otherIndex = 1 - couponIndex;
            PaymentItem couponItem = payItems.get(couponIndex);
            BigDecimal couponAmount = couponItem.getMoney();
            if (couponAmount == null) {
                couponAmount = BigDecimal.ZERO;
            }
            // The other item gets discountAmount minus the coupon money, floored at 0. For
            // example, 80 due with a 20 coupon gives 60.
            BigDecimal remainder = discountAmount.subtract(couponAmount);
            if (remainder.compareTo(BigDecimal.ZERO) < 0) {
                remainder = BigDecimal.ZERO;
            }
            PaymentItem otherItem = payItems.get(otherIndex);
            setPaymentAmount(otherItem, remainder);
        }
    }

    private boolean canOnlinePay() {
        SellingManager state = getPayContext();
        // Every condition must hold for online pay, and a null selling state always disallows it.
        return !amountEdited && !cardPayPending && !checkoutStarted && !allowCredit &&
                AppConfig.cashierMode != 4 && state != null &&
                state.saleMode != 13 && !state.discountApplied &&
                !state.appointmentsLoaded &&
                !state.isBusy() && !CheckoutGuard.isCheckoutBlocked(this);
    }

    /**
     * 获取剩余金额
     *
     * @return
     */
    private BigDecimal getRemainingAmount() {
        BigDecimal remaining = discountAmount;
        // After checkout has started in prepay mode, the prepay field is returned instead, and
        // prepayAmount is overwritten as a side effect.
        if (checkoutStarted && FeatureSwitch.isPrepayMode()) {
            return prepayAmount = NumberUtil2.parseDecimal(prepayAmountTv.getText().toString());
        }
        // Otherwise this is the discounted amount minus what is already paid, floored at 0. For
        // example, 100 due with 120 paid gives 0.
        BigDecimal paidAmount = getPaidAmount();
        if (paidAmount.compareTo(BigDecimal.ZERO) > 0) {
            remaining = remaining.subtract(paidAmount);
            if (remaining.compareTo(BigDecimal.ZERO) < 0) {
                remaining = BigDecimal.ZERO;
            }
        }
        return remaining;
    }

    /**
     * 应用线上支付结果回调：优惠 单号 外部单号 用户id
     */
    private void applyOnlinePayResult(SdkOnlinePayResult result) {
        if (result == null) {
            return;
        }
        // All four values are stored before the callback runs, so the callback sees them. A null
        // result leaves the previous values in place.
        couponDeduct = result.getCouponFee();
        localOrderNo = result.getLocalOrderNo();
        externalOrderNo = result.getExternalOrderNo();
        thirdPartUserId = result.getThirdPartUserId();

        // The callback is only called when both it and the second pay method are present.
        if (payCallback != null && payMethod2 != null) {
            payCallback.onOnlinePayResult(result, payMethod2.getCode());
        }
    }

    /**
     * 应用线上支付失败处理
     */
    private void handleOnlinePayFailure(int payStatus) {
        lastPayIndex = payStatus;
        // payMethod2 must be set. Codes other than -501, -502 and -503 cancel the remote payment
        // and show the cancel dialog; those three codes go to the API exception handling instead.
        if (payMethod2.getCode().intValue() != -501
                && payMethod2.getCode().intValue() != -502
                && payMethod2.getCode().intValue() != -503) {
            // With a local order, cancelling is by local order number when known, otherwise by the
            // current uid.
            if (hasLocalOrder) {
                if (localOrderNo != null) {
                    OnlinePayApi.cancelByOrder(localOrderNo, null, payMethod2.getCode(), fragmentTag);
                } else {
                    OnlinePayApi.cancelByOrder(null, AppState.sellingManager.uid, payMethod2.getCode(), fragmentTag);
                }

            } else {
                OnlinePayApi.cancel(AppState.sellingManager.uid, null, fragmentTag);
            }

            logEvent(fragmentTag + "onlinePayCancel");

            showOnlinePayCancelDialog();
            return;
        }
        PayFlowHelper.onApiException(this);
    }

    private BigDecimal getTotalAmount() {
        BigDecimal totalAmount = BigDecimal.ZERO;
        // Sums every item, coupon items included.
        for (PaymentItem item : payItems) {
            totalAmount = totalAmount.add(item.getMoney());
        }
        return totalAmount;
    }

    private Unit onCouponCodeInput(String s) {
        // An empty message shows no toast, but a type 2 sale event is posted every time so the
        // sale refreshes.
        if (!TextUtils.isEmpty(s)) {
            showToast(s);
        }
        SaleEvent saleEvent = new SaleEvent();
        saleEvent.setType(2);
        onSaleEvent(saleEvent);
        return null;
    }

    private void finishLoading(String loadingTag, String toastText) {
        // A loading event is only posted while a loading dialog exists.
        if (loadingDialog != null) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(loadingTag);
            loadingEvent.setStatus(3);
            loadingEvent.setMsg(toastText);
            postLoadingEvent(loadingEvent);
        }
    }

    private void enablePayMethods() {
        // Only acts while locked. The single-pay label is reset to the first item's method name,
        // so the list must not be empty.
        if (isPayMethodLocked) {
            payMethodRv.setEnabled(true);
            payMethodAdapter.setItemsEnabled(true);
            combinePayLl.setEnabled(true);
            combinePayLl.setClickable(true);
            combinePayCb.setEnabled(true);
            combinePayCb.setClickable(true);
            singlePayTv.setText(payItems.get(0).getPayMethod().getDisplayName());
            isPayMethodLocked = false;
        }
    }

    private void useCoupon(SyncPosShowCustomCodeRule codeRule, SdkPromotionCoupon couponCode, View itemLayout) {
        // Use type 1 sends the single custom code through the third-party helper. Every other type
        // opens the general coupon popup.
        if (codeRule.getUseType() == 1) {
            List<String> codes = new ArrayList<>();
            codes.add(couponCode.getCustomCode());
            ThirdPartyCouponHelper.useCouponCodes(codes, s -> onCouponCodeInput(s));
        } else {
            PopGeneralCouponUseFragment popGeneralCouponUseFragment = PopGeneralCouponUseFragment.newInstance(new CustomerPromotionCoupon.Builder(couponCode.getCustomCode(), couponCode).create());
            ((BaseActivity) getActivity()).showFragment(popGeneralCouponUseFragment);
        }
    }

    private void showOnlineCancelWarning() {
        warningDialog = WarningDialogFragment.newInstance(R.string.online_cancel_warning);
        warningDialog.setCancelableOnTouchOutside(false);
        warningDialog.setNegativeText(getString(R.string.online_pay_cancel));
        warningDialog.setPositiveText(getString(R.string.online_pay_continue));
        warningDialog.setDialogCallback(new OnlinePayCancelListener(this));
        warningDialog.setCancelable(true);
        warningDialog.show(this);
    }

    private BigDecimal getPayMethodAmount(SdkCustomerPayMethod payMethod) {
        // Starts at the maximum payable. Only a card-pay item with the same code replaces it with
        // its own money, where null counts as 0.
        BigDecimal result = getMaxPayAmount();
        Integer codeStored = payMethod.getCode();
        for (PaymentItem paymentItem : payItems) {
            if (paymentItem == null || paymentItem.getPayMethod() == null) {
                continue;
            }
            Integer code = paymentItem.getPayMethod().getCode();
            if (paymentItem.getPayMethod().isCardPay() && code != null && code.equals(codeStored)) {
                result = paymentItem.getMoney() == null ? BigDecimal.ZERO : paymentItem.getMoney();
                break;
            }
        }
        // In single-pay mode the shown change is taken off. For example, a maximum of 100 with
        // change 5 gives 95. The result is never negative.
        if (!combinePayCb.isChecked() || payItems.size() <= 1) {
            result = result.subtract(NumberUtil2.parseDecimal(changeTv.getText().toString()));
        }
        return result.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : result;
    }

    //抹零方式 不抹零
    private void onRoundingNone(MakeZeroPopup dialog, View popMakeZero) {
        // Choosing no rounding clears the manual flag, unlike the yuan, jiao and fen choices.
        AppState.sellingManager.manualRounding = false;
        AppState.roundingType = RoundingType.NONE;
        WipeZeroHelper.wipeZero(this);
        WipeZeroHelper.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    final void updateCouponUseCount(int couponCount) {
        // Third-party coupons already used are counted too. A total of 0 clears the field instead
        // of showing a count.
        int totalCount = couponCount + ThirdPartyCouponHelper.getUsedCouponCount();
        if (totalCount == 0) {
            couponEt.setText("");
        } else {
            couponEt.setText(getString(R.string.coupon_use_num, Integer.valueOf(totalCount)));
        }
    }

    //抹零方式 抹至元
    private void onRoundingWipeYuan(MakeZeroPopup dialog, View popMakeZero) {
        AppState.sellingManager.manualRounding = true;
        AppState.roundingType = RoundingType.WIPE_ZERO_YUAN;
        WipeZeroHelper.wipeZero(this);
        WipeZeroHelper.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 加载自助收银参数
    private void loadSelfCashiering() {
        List<SyncUserConfig> configList = SyncUserConfigTable.getInstance().query("configTypeNumber=?", new String[]{"1098"});
        if (CollectionUtil.isNotEmpty(configList)) {
            // Only the first matching config row is read. A non-numeric value leaves the current
            // setting unchanged, and the value is logged either way.
            SyncUserConfig config = configList.get(0);
            if (StringUtil.isNumeric(config.getConfigValue())) {
                AppConfig.selfCashiering = Integer.parseInt(config.getConfigValue());
            }
        }
        AppLogger.getInstance().info("isSelfCashiering = " + AppConfig.selfCashiering);
    }

    //抹零方式 按配置抹零
    private void onRoundingDefault(MakeZeroPopup dialog, View popMakeZero) {
        // Configured rounding clears the manual flag and takes the type from roundingConfig before
        // the amount is wiped again.
        AppState.sellingManager.manualRounding = false;
        AppState.roundingType = AppState.toRoundingType(AppState.syncUserOption);
        WipeZeroHelper.wipeZero(this);
        WipeZeroHelper.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setCurrencySymbols(String symbol) {
        afterAmountSymbolTv.setText(symbol);
        realTakeSymbolTv.setText(symbol);
        changeSymbolTv.setText(symbol);
        payMethod1SymbolTv.setText(symbol);
        payMethod2SymbolTv.setText(symbol);
        debtRepaymentSymbolTv.setText(symbol);
    }

    private void refreshSurchargeView() {
        // The panel is hidden and the composites are cleared before any early return, so nothing
        // from an earlier selection stays visible.
        paymentInfoLl.setVisibility(View.GONE);
        payFlowHandler.clearComposites();
        boolean afd = true;
        if (payItems.size() < 1) {
            return;
        }
        boolean surcharge = false;
        PaymentItem payItem = null;
        for (PaymentItem item : payItems) {
            if (item.getPayMethod().getSurcharge() != null && item.getPayMethod().getSurcharge().compareTo(BigDecimal.ZERO) != 0) {
                surcharge = true;
            }
            // Only the first payment item whose method code supports a payment discount is used.
            if (payItem == null && PaymentDiscountCalculator.helper.supportsDiscount(item.getPayMethod().getCode())) {
                payItem = item;
            }
        }

        if (surcharge) {
            paymentInfoLl.setVisibility(View.VISIBLE);
            // The surcharge row is shown only in single-pay mode.
            paymentSurchargeLl.setVisibility(!combinePayCb.isChecked() ? View.VISIBLE : View.GONE);

            if (payItem != null) {
                // In pay mode 7, or when promotions may not run, the discount is based on that
                // item's own money rather than the sale total, and the methods are refilled first.
                if (payMode == 7) {
                    afd = false;
                }
                if (PromotionGuard.isNoAllowRunPromotion(this)) {
                    afd = false;
                }

                if (!afd) {
                    fillPaymethods();
                }

                BigDecimal total = (!afd ? payItem.getMoney() : (checkoutState2.totalAmount));
                // A null or non-positive base shows zeros and skips the recalculation.
                if (total == null || total.compareTo(BigDecimal.ZERO) <= 0) {
                    afterAmountTv.setText("0");
                    prepayAmountTv.setText("");
                    paymentTakeTv.setText("0");
                    // The surcharge rate shown always comes from the first payment method.
                    showDiscountRate(paymentSurchargeTv, paymentSurchargeTip, getPayMethod(0).getSurcharge());
                    return;
                }
                payFlowHandler.recalculatePaymentDiscounts(afd);
                // The shown amount is the base minus the discount recorded for this method code.
                // For example, 100 with a discount of 5 shows "95", and a missing entry counts as
                // 0.
                BigDecimal paidAmount = AppState.sellingManager.payInfo.discountByPayMethod.get(payItem.getPayMethod().getCode().longValue());
                String realText = NumberUtil2.formatDecimal(total.subtract(paidAmount == null ? BigDecimal.ZERO : paidAmount));
                afterAmountTv.setText(realText);
                paymentTakeTv.setText(realText);
                showDiscountRate(paymentSurchargeTv, paymentSurchargeTip, getPayMethod(0).getSurcharge());
            } else {
                showDiscountRate(paymentSurchargeTv, paymentSurchargeTip, getPayMethod(0).getSurcharge());
                if (PromotionGuard.isNoAllowRunPromotion(this)) {
                    paymentInfoLl.setVisibility(View.GONE);
                }
            }
        }

    }


    private void checkCustomerBalance() {
        final SdkCustomer customer = checkoutState2.customer;
        if (customer == null) {
            return;
        }

        final BigDecimal customerMoney = customer.getMoney();
        // Nothing is shown when the balance covers the prepay amount. Otherwise the shortfall is
        // offered as a recharge; for example, prepay 50 with balance 30 asks for 20.
        if (customerMoney.compareTo(prepayAmount) >= 0) {
            return;
        }

        BigDecimal rechargeAmount = prepayAmount.subtract(customerMoney);
        AppLog.i("rechargeAmount = " + rechargeAmount);

        String warning = ResourceHelper.getString(R.string.customer_balance_need_recharge,
                CurrencyConfig.symbol + (NumberUtil2.formatDecimal(rechargeAmount)));
        final WarningDialogFragment fragment = WarningDialogFragment.newInstance(warning);
        fragment.setNegativeText(getString(R.string.other_payment));
        fragment.setPositiveText(getString(R.string.customer_detail_recharge));
        fragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancel() {
                int moneyPosition = -1;
                int balancePosition = -1;
                for (int i = 0; i < payMethods.size(); i++) {
                    SdkCustomerPayMethod payMethod = payMethods.get(i);
                    // Code 1 wins as soon as it is found and ends the loop. Code 2 only records
                    // the neighbouring position: the next one when it is first, otherwise the
                    // previous one.
                    if (payMethod.getCode().intValue() == 1) {
                        moneyPosition = i;
                        break;
                    }
                    if (payMethod.getCode().intValue() == 2) {
                        if (payMethods.size() > 1) {
                            if (i == 0) {
                                balancePosition = i + 1;
                            } else {
                                balancePosition = i - 1;
                            }
                        }
                    }
                }
                // The code 1 position takes precedence over the code 2 neighbour, even when code 2
                // appeared earlier in the list.
                if (moneyPosition > -1) {
                    setPayMethodIndex(moneyPosition);
                } else if (balancePosition > -1) {
                    setPayMethodIndex(balancePosition);
                }
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm(Intent data) {
                ShoppingCardSelector.openRecharge((BaseActivity) getActivity(), checkoutState2.customer);
            }
        });
        fragment.show(PayFragment.this);
    }

    //抹零方式 抹至分位
    private void onRoundingWipeFen(MakeZeroPopup dialog, View popMakeZero) {
        AppState.sellingManager.manualRounding = true;
        AppState.roundingType = RoundingType.WIPE_ZERO_FEN;
        WipeZeroHelper.wipeZero(this);
        WipeZeroHelper.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void printOrderTicket() {
        // The table order is saved before the table status is updated, and both happen only when
        // table orders are enabled.
        if (FeatureSwitch.isTableOrderEnabled()) {
            TableOrderActions tableOrderActions = new TableOrderActions();
            tableOrderActions.saveTableOrder(checkoutState2.tableInfo, AppState.sellingManager.uid, orderRemark);
            TableStatusDao.getInstance().updateStatus(checkoutState2.tableInfo);
        }
    }

    private void refreshPayState() {
        refreshCouponState();
        showCouponMaxQuantityWarning();
    }

    //抹零方式 抹至角位
    private void onRoundingWipeJiao(MakeZeroPopup dialog, View popMakeZero) {
        AppState.sellingManager.manualRounding = true;
        AppState.roundingType = RoundingType.WIPE_ZERO_JIAO;
        WipeZeroHelper.wipeZero(this);
        WipeZeroHelper.afterDiscountSet(this, 3);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onWxFacePayResult(boolean payResult) {
        SdkCustomerPayMethod payMethod = payMethod2;
        // Only a WeChat face-pay method reports the result and updates the presentation display.
        if (payMethod != null && payMethod.isWxFacePay()) {
            if (payResult) {
                WxApiHelper.updateWxpayfacePaySuccess();
            } else {
                WxApiHelper.updateWxpayfacePayError();
            }
            PresentationKt.showPresentation(this, 13, false);
        }
    }
}

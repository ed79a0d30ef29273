/*
 * Decides whether the pay screen runs in only-pay mode, works out the balance, change and amount
 * left to pay for that mode, and drives the paid-records row and the keyboard's OK actions from
 * them. isOnlyPayMode gates almost every calculation. Inside the mode, the balance is the money
 * entered now plus the amount already recorded on the first table's status, minus the fragment's
 * prepay amount. Outside it, the balance is read back from the change text. refreshPayAmountViews
 * pushes that state to the views and keyboard, onOkAction records which OK action was last chosen,
 * and buildPaymentList turns the fragment's pay items into ticket payments.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.ThirdPartyCouponHelper;

import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.thirdParty.point.CustomerPoint;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.PaymentUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;

import checkout2.PaymentItem;

import app.payment.OnlyPayTicketValidator;
import app.payment.TableLinkedPayments;

import app.pendingorder2.TableStatusDao;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import point.PointPayHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 只收款模式的支付判定和展示辅助类。
 */
class OnlyPayHelper {
    /**
     * Owning fragment; every list, amount and flag used here is read live from its fields on each
     * call, so results follow whatever the fragment currently holds.
     */
    private final PayFragment payFragment;
    /**
     * Root view the cached widgets were looked up from; compared by identity so the widgets are
     * looked up again when the fragment's view changes.
     */
    private View payView;
    private LinearLayout onlyPayPaidAmountLl;
    private TextView onlyPayPaidAmountTv;
    private TextView onlyPayPaidCountTv;
    /**
     * Only stored here and passed unchanged to the keyboard in refreshPayAmountViews.
     */
    private boolean completeOrderFlag = false;
    /**
     * Set by onOkAction; cleared by resetOnlyPayActive or by any OK action taken outside only-pay
     * mode.
     */
    private boolean onlyPayActive = false;
    /**
     * Starts true, so OK stays enabled while the payment is settled until a complete-order action
     * turns this off.
     */
    private boolean preferOnlyPay = true;

    OnlyPayHelper(PayFragment payFragment) {
        this.payFragment = payFragment;
    }

    /**
     * Returns false without touching visibility when any widget can't be found, for example before
     * the fragment has a view. The row is shown only in only-pay mode with at least one record on
     * the first table.
     */
    private boolean updateOnlyPayRecordsView(boolean onlyPayMode) {
        bindOnlyPayViews();
        if (onlyPayPaidAmountLl == null || onlyPayPaidAmountTv == null || onlyPayPaidCountTv == null) {
            return false;
        }

        // Outside the mode the count is forced to 0, so the table records are not read at all.
        int onlyPayRecordCount = onlyPayMode ? getOnlyPayRecordCount() : 0;
        boolean showOnlyPayRecords = onlyPayMode && onlyPayRecordCount > 0;
        onlyPayPaidAmountLl.setVisibility(showOnlyPayRecords ? View.VISIBLE : View.GONE);
        if (showOnlyPayRecords) {
            onlyPayPaidAmountTv.setText(NumberUtil2.formatDecimal(getOnlyPayPaidAmount()));
            onlyPayPaidCountTv.setText(payFragment.getString(R.string.only_pay_paid_record_count, onlyPayRecordCount));
        }
        return showOnlyPayRecords;
    }

    /**
     * Keeps the old references when the fragment has no view. Looks the widgets up again only when
     * none are bound or the root view is a different object.
     */
    private void bindOnlyPayViews() {
        View rootView = payFragment.getView();
        if (rootView == null) {
            return;
        }
        if (onlyPayPaidAmountLl != null && payView == rootView) {
            return;
        }

        payView = rootView;
        onlyPayPaidAmountLl = rootView.findViewById(R.id.only_pay_paid_amount_ll);
        onlyPayPaidAmountTv = rootView.findViewById(R.id.only_pay_paid_amount_tv);
        onlyPayPaidCountTv = rootView.findViewById(R.id.only_pay_paid_count_tv);
    }

    /**
     * A shortfall takes priority: a balance of -5 gives outstanding 5 and the need-complete-order
     * text. A positive balance shows change when cash covers it and the over-payment text
     * otherwise. A zero balance returns null.
     */
    private String getPayActionText() {
        BigDecimal balance = getPayBalance();
        BigDecimal outstanding = getOutstandingAmount();
        if (outstanding.compareTo(BigDecimal.ZERO) > 0) {
            return payFragment.getString(R.string.pay_action_need_complete_order, CurrencyConfig.symbol + NumberUtil2.formatDecimal(outstanding));
        }
        if (balance.compareTo(BigDecimal.ZERO) > 0) {
            return isChangeCoveredByCash()
                    ? payFragment.getString(R.string.change) + " " + CurrencyConfig.symbol + NumberUtil2.formatDecimal(balance)
                    : payFragment.getString(R.string.pay_action_over_complete_order, CurrencyConfig.symbol + NumberUtil2.formatDecimal(balance));
        }
        return null;
    }

    /**
     * Items with null, zero or negative money are ignored. Any positive item whose method is null
     * or has a code other than 1 makes the result zero; items of 50 and 30 with code 1 give 80,
     * and adding 20 with code 2 gives 0. A positive prepaid card (with cash preselected), a
     * positive subsidy or a positive loaded prepayment also give zero.
     */
    private BigDecimal getCashPaymentTotal() {
        BigDecimal cashTotal = BigDecimal.ZERO;
        boolean hasCashPayment = false;
        if (CollectionUtil.isNotEmpty(payFragment.payItems)) {
            for (PaymentItem paymentItem : payFragment.payItems) {
                if (paymentItem == null || paymentItem.getMoney() == null
                        || paymentItem.getMoney().compareTo(BigDecimal.ZERO) <= 0) {
                    continue;
                }

                SdkCustomerPayMethod payMethod = paymentItem.getPayMethod();
                if (payMethod == null || payMethod.getCode() != 1) {
                    return BigDecimal.ZERO;
                }
                hasCashPayment = true;
                cashTotal = cashTotal.add(paymentItem.getMoney());
            }
        }

        if (payFragment.payMethodAdapter != null
                && payFragment.payMethodAdapter.isCashPreselected()
                && payFragment.prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0) {
            return BigDecimal.ZERO;
        }
        if (payFragment.subsidyStatistics != null
                && payFragment.subsidyAmount.compareTo(BigDecimal.ZERO) > 0) {
            return BigDecimal.ZERO;
        }
        if (payFragment.checkoutState != null && payFragment.checkoutState.appointmentsLoaded) {
            SdkTicketPayment prepayment = payFragment.checkoutState.state.prepayment;
            if (prepayment != null && prepayment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                return BigDecimal.ZERO;
            }
        }

        // With no positive item at all, the result stays zero even though cashTotal is zero
        // anyway.
        return hasCashPayment ? cashTotal : BigDecimal.ZERO;
    }

    /**
     * The balance used outside only-pay mode: the change text parsed as a number, or zero when the
     * view is missing or its text is empty.
     */
    private BigDecimal getChangeAmount() {
        if (payFragment.changeTv == null || TextUtils.isEmpty(payFragment.changeTv.getText())) {
            return BigDecimal.ZERO;
        }
        return NumberUtil2.toBigDecimal(payFragment.changeTv.getText().toString());
    }

    /**
     * Unlike the cash total, this adds every non-null item amount, including negatives. It then
     * adds the prepaid card when cash is preselected, the subsidy when statistics exist, and the
     * booking prepayment when appointments are loaded.
     */
    private BigDecimal getTotalPaidAmount() {
        BigDecimal total = BigDecimal.ZERO;
        if (CollectionUtil.isNotEmpty(payFragment.payItems)) {
            for (PaymentItem paymentItem : payFragment.payItems) {
                if (paymentItem == null || paymentItem.getMoney() == null) {
                    continue;
                }
                total = total.add(paymentItem.getMoney());
            }
        }

        if (payFragment.payMethodAdapter != null && payFragment.payMethodAdapter.isCashPreselected()) {
            total = total.add(payFragment.prepaidCardAmount);
        }
        if (payFragment.subsidyStatistics != null) {
            total = total.add(payFragment.subsidyAmount);
        }
        if (payFragment.checkoutState != null && payFragment.checkoutState.appointmentsLoaded) {
            SdkTicketPayment bookingTicketPayment = payFragment.checkoutState.state.prepayment;
            if (bookingTicketPayment != null) {
                total = total.add(bookingTicketPayment.getAmount());
            }
        }
        return total;
    }

    /**
     * First table in the checkout that has a status; null when there is none. It is the only
     * source of previously recorded payments.
     */
    private TableStatus getFirstTableStatus() {
        if (payFragment.checkoutState2 != null && CollectionUtil.isNotEmpty(payFragment.checkoutState2.restaurantTables)) {
            for (SdkRestaurantTable desk : payFragment.checkoutState2.restaurantTables) {
                if (desk != null && desk.getTableStatus() != null) {
                    return desk.getTableStatus();
                }
            }
        }
        return null;
    }

    /**
     * Turns a shortfall into a positive number: a balance of -12.50 gives 12.50, and zero or a
     * surplus gives zero.
     */
    private BigDecimal getOutstandingAmount() {
        BigDecimal balance = getPayBalance();
        return balance.signum() < 0 ? balance.abs() : BigDecimal.ZERO;
    }

    private BigDecimal getOnlyPayPaidAmount() {
        if (!isOnlyPayMode()) {
            return BigDecimal.ZERO;
        }
        return TableLinkedPayments.sumTableStatusAmount(getFirstTableStatus());
    }

    private int getOnlyPayRecordCount() {
        if (!isOnlyPayMode()) {
            return 0;
        }
        // The count is the size of the list TableLinkedPayments.getRefundRecords returns for the
        // first table status.
        return TableLinkedPayments.getRefundRecords(getFirstTableStatus()).size();
    }

    /**
     * The orders count as shared when the checkout holds more than one table, or when a table's
     * markNo matches more than one TableStatusDao row. This can run a DAO query each time
     * isOnlyPayMode is evaluated.
     */
    private boolean hasSharedTableOrders() {
        if (payFragment.checkoutState2 == null || !CollectionUtil.isNotEmpty(payFragment.checkoutState2.restaurantTables)) {
            return false;
        }
        if (payFragment.checkoutState2.restaurantTables.size() > 1) {
            return true;
        }
        for (SdkRestaurantTable desk : payFragment.checkoutState2.restaurantTables) {
            if (desk == null || desk.getTableStatus() == null
                    || TextUtils.isEmpty(desk.getTableStatus().getMarkNo())) {
                continue;
            }
            if (TableStatusDao
                    .getInstance()
                    .query("markNo=?", new String[]{desk.getTableStatus().getMarkNo()})
                    .size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing outside the mode or with no records. The runnable handed to the dialog
     * refreshes the pay UI whenever the dialog runs it.
     */
    void showOnlyPayRecordsDialog() {
        if (!isOnlyPayMode() || getOnlyPayRecordCount() == 0) {
            return;
        }
        OnlyPayRecordsDialog.newInstance(getFirstTableStatus(), new Runnable() {
            @Override
            public void run() {
                payFragment.updatePayUi("s2");
            }
        }).show(payFragment);
    }

    /**
     * The records row is updated first because the divider's visibility depends on whether it is
     * shown. The change row is hidden in only-pay mode. Without a keyboard fragment, only the
     * views are updated.
     */
    void refreshPayAmountViews() {
        boolean onlyPayMode = isOnlyPayMode();
        boolean onlyPayRecordsVisible = updateOnlyPayRecordsView(onlyPayMode);
        if (payFragment.changeLl != null) {
            payFragment.changeLl.setVisibility(onlyPayMode ? View.GONE : View.VISIBLE);
        }
        if (payFragment.payAmountRightDv != null) {
            payFragment.payAmountRightDv.setVisibility(!onlyPayMode || onlyPayRecordsVisible ? View.VISIBLE : View.GONE);
        }
        if (payFragment.keyboardFragment == null) {
            return;
        }

        boolean paymentSettled = isPaymentSettled();
        boolean balanceEnough = isBalanceNonNegative();
        boolean allowSurcharge = !hasSurcharge2();
        // OK is disabled whenever hasSurcharge2 is true. Otherwise it stays enabled if only-pay is
        // preferred or the payment isn't settled yet, so after choosing complete order it turns
        // off once settled.
        boolean enableOk = allowSurcharge && (preferOnlyPay || !paymentSettled);

        payFragment.keyboardFragment.updateOnlyPayActions(
                onlyPayMode,
                completeOrderFlag,
                paymentSettled,
                balanceEnough,
                allowSurcharge,
                getPayActionText(),
                enableOk);
    }

    /**
     * Any extra other than the two known actions keeps the previous preference, so onlyPayActive
     * follows the last explicit choice. Outside the mode, the preference is left as it was.
     */
    void onOkAction(InputEvent inputEvent) {
        if (!isOnlyPayMode()) {
            onlyPayActive = false;
            return;
        }

        if (TextUtils.equals(inputEvent.getExtra(), "OK_ACTION_ONLY_PAY")) {
            preferOnlyPay = true;
        } else if (TextUtils.equals(inputEvent.getExtra(), "OK_ACTION_COMPLETE_ORDER")) {
            preferOnlyPay = false;
        }

        onlyPayActive = preferOnlyPay;
    }

    /**
     * True only when the balance is positive and the cash total reaches it: a balance of 5 with
     * cash of 20 is true, and with mixed methods (cash total 0) it is false.
     */
    boolean isChangeCoveredByCash() {
        BigDecimal balance = getPayBalance();
        return balance.compareTo(BigDecimal.ZERO) > 0
                && getCashPaymentTotal().compareTo(balance) >= 0;
    }

    /**
     * Example: 30 entered now plus 50 already recorded against a prepay amount of 100 gives -20,
     * which is 20 outstanding.
     */
    BigDecimal getPayBalance() {
        if (!isOnlyPayMode()) {
            return getChangeAmount();
        }
        return getTotalPaidAmount()
                .add(getOnlyPayPaidAmount())
                .subtract(payFragment.getPrepayAmount());
    }

    /**
     * Ignores money entered now: a prepay amount of 100 with 50 recorded leaves 50, and 120
     * recorded leaves 0 instead of -20.
     */
    BigDecimal getAmountLeftToPay() {
        if (!isOnlyPayMode()) {
            return BigDecimal.ZERO;
        }
        BigDecimal leftToPay = payFragment.getPrepayAmount().subtract(getOnlyPayPaidAmount());
        return leftToPay.signum() <= 0 ? BigDecimal.ZERO : leftToPay;
    }

    /**
     * Expects payItems, payMethodAdapter and checkoutState2 to be non-null. Items that are null or
     * whose method the validator rejects are skipped. Fixed entries for the prepaid card, subsidy,
     * extra payment and third-party coupons are appended after the item loop.
     */
    List<SdkTicketPayment> buildPaymentList(SdkTicketPayment bookingTicketPayment) {
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(2);
        for (int i = 0; i < payFragment.payItems.size(); i++) {
            if (payFragment.payItems.get(i) == null) {
                continue;
            }
            SdkCustomerPayMethod sdkCustomerPayMethod = payFragment.payItems.get(i).getPayMethod();
            if (!OnlyPayTicketValidator.isAllowed(sdkCustomerPayMethod)) {
                continue;
            }
            // Code -10004 is replaced in the item itself by currentPayMethod, which is then
            // cleared, so only the first such item receives it.
            if (sdkCustomerPayMethod.getCode() == -10004 && payFragment.currentPayMethod != null) {
                payFragment.payItems.get(i).setPayMethod(payFragment.currentPayMethod);
                sdkCustomerPayMethod = payFragment.currentPayMethod;
                payFragment.currentPayMethod = null;
            }

            // An item with a preset code contributes the booking payment instead of its own
            // amount. If several items match, the same object is added once per item.
            if (bookingTicketPayment != null
                    && AppState.presetPaymentCodes.contains(sdkCustomerPayMethod.getCode())) {
                sdkTicketPayments.add(bookingTicketPayment);
                continue;
            }

            BigDecimal amount = payFragment.payItems.get(i).getMoney();
            // With cash preselected, empty or zero items are dropped rather than sent as zero
            // payments.
            if (payFragment.payMethodAdapter.isCashPreselected()
                    && (amount == null || amount.compareTo(BigDecimal.ZERO) == 0)) {
                continue;
            }

            SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
            sdkTicketPayment.setPayMethod(sdkCustomerPayMethod.getApiName());
            sdkTicketPayment.setName(sdkCustomerPayMethod.getName());
            sdkTicketPayment.setPayMethodCode(sdkCustomerPayMethod.getCode());
            if (sdkTicketPayment.isNeedDeductWxCouponFee()) {
                sdkTicketPayment.setCouponFee(payFragment.couponDeduct);
            }
            sdkTicketPayment.setAmount(amount);
            if (sdkCustomerPayMethod.isOnlinePay()) {
                sdkTicketPayment.setLocalOrderNo(payFragment.localOrderNo);
                sdkTicketPayment.setExternalOrderNo(payFragment.externalOrderNo);
            }

            PaymentUtils.applyAmount(sdkTicketPayment, amount);

            // For point pay, the point order number replaces any online order number set above,
            // but only when a customer point is loaded and the amount is non-null.
            if (sdkCustomerPayMethod.isPointPay()) {
                CustomerPoint customerPoint = PointPayHelper.getCustomerPoint();
                String orderNo = PointPayHelper.getPointOrderNo();
                if (customerPoint != null && amount != null) {
                    sdkTicketPayment.setLocalOrderNo(orderNo);
                }
            }

            sdkTicketPayments.add(sdkTicketPayment);
        }

        // Adds at most one entry: the first method with code 48, carrying the prepaid card amount.
        // Nothing is added if no method has that code.
        if (payFragment.payMethodAdapter.isCashPreselected()) {
            for (SdkCustomerPayMethod payMethod : payFragment.payMethods) {
                if (payMethod.getCode() == 48) {
                    SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                    sdkTicketPayment.setPayMethod(payMethod.getApiName());
                    sdkTicketPayment.setName(payMethod.getName());
                    sdkTicketPayment.setPayMethodCode(payMethod.getCode());
                    sdkTicketPayment.setAmount(payFragment.prepaidCardAmount);
                    sdkTicketPayments.add(sdkTicketPayment);
                    break;
                }
            }
        }

        if (payFragment.subsidyStatistics != null) {
            sdkTicketPayments.add(SdkTicketPayment.getTicketPayment(
                    PaymentHelper.findSubsidyPayMethod(),
                    payFragment.subsidyAmount));
        }

        if (payFragment.extraPayment != null) {
            sdkTicketPayments.add(payFragment.extraPayment);
        }

        ThirdPartyCouponHelper.appendPayments(payFragment.checkoutState2.thirdPartyCoupon, sdkTicketPayments);
        return sdkTicketPayments;
    }

    /**
     * A null amount is formatted as zero.
     */
    String formatAmount(BigDecimal amount) {
        return NumberUtil2.formatDecimal(amount == null ? BigDecimal.ZERO : amount);
    }

    /**
     * True when the fragment is refundable, or when any item's method has a surcharge, or when a
     * non-zero item uses a method the validator rejects. It is also true for a positive prepaid
     * card with cash preselected, or a positive subsidy. In refreshPayAmountViews a true result
     * disables OK.
     */
    boolean hasSurcharge2() {
        if (payFragment.isRefundable()) {
            return true;
        }

        if (CollectionUtil.isNotEmpty(payFragment.payItems)) {
            for (PaymentItem paymentItem : payFragment.payItems) {
                if (paymentItem == null || paymentItem.getPayMethod() == null) {
                    continue;
                }
                if (paymentItem.getPayMethod().hasSurcharge()) {
                    return true;
                }
                if (paymentItem.getMoney() != null
                        && paymentItem.getMoney().compareTo(BigDecimal.ZERO) != 0
                        && !OnlyPayTicketValidator.isAllowed(paymentItem.getPayMethod())) {
                    return true;
                }
            }
        }

        if (payFragment.payMethodAdapter != null
                && payFragment.payMethodAdapter.isCashPreselected()
                && payFragment.prepaidCardAmount.compareTo(BigDecimal.ZERO) > 0) {
            return true;
        }
        return payFragment.subsidyStatistics != null
                && payFragment.subsidyAmount.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Settled means an exact balance of zero, or a surplus that cash fully covers as change.
     */
    boolean isPaymentSettled() {
        return getPayBalance().compareTo(BigDecimal.ZERO) == 0 || isChangeCoveredByCash();
    }

    /**
     * The checks short-circuit in order, so the shared-table lookup runs only after the switch,
     * the config flag and the checkout state all allow the mode.
     */
    boolean isOnlyPayMode() {
        return FeatureSwitch.isOnlyPayEnabled()
                && !AppConfig.onlyPayDisabled
                && isOnlyPayAllowed()
                && !hasSharedTableOrders();
    }

    private boolean isBalanceNonNegative() {
        return getPayBalance().signum() >= 0;
    }

    /**
     * Requires a modified checkout state. Credit, a started checkout, reverse checkout, face pay
     * in progress and loaded appointments each rule the mode out.
     */
    private boolean isOnlyPayAllowed() {
        return payFragment.checkoutState != null
                && payFragment.checkoutState.modified
                && !payFragment.allowCredit
                && !payFragment.checkoutStarted
                && !payFragment.isReverseCheckout
                && !payFragment.facePayInProgress
                && !payFragment.checkoutState.appointmentsLoaded;
    }

    /**
     * The surplus is returned as change only when cash covers it; otherwise zero.
     */
    BigDecimal getCoveredChange() {
        return isChangeCoveredByCash() ? getPayBalance() : BigDecimal.ZERO;
    }

    boolean isOnlyPayActive() {
        return onlyPayActive;
    }

    void resetOnlyPayActive() {
        onlyPayActive = false;
    }

    /** While a pay runs the paid-records row can't be opened. */
    void setLocked(boolean locked) {
        // Binds first, so the lock also applies before the first refresh has bound the row.
        bindOnlyPayViews();
        if (onlyPayPaidAmountLl != null) {
            onlyPayPaidAmountLl.setEnabled(!locked);
        }
    }

    void setCompleteOrderFlag(boolean completeOrderFlag) {
        this.completeOrderFlag = completeOrderFlag;
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.content.Intent;

import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.mo.wanyou.WanYouCouponResponseData;
import cn.valririo.www.mo.wanyou.WanYouCustomerResponseData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

/**
 * State of the pay screen that outlives one refresh: waiting/busy flags, auto pay, the outside
 * (WanYou) member and coupon, and the member-money sums the pay caps compare against.
 */
public class PaymentHelper {
    private static boolean waiting;
    private static boolean promotionEnabled = true;
    private static boolean needsRefresh;
    private static boolean payBusy;
    private static boolean paymentReady;
    private static boolean autoPay;
    private static boolean pointPayActive;
    private static boolean recharged;
    private static WanYouCustomerResponseData wanYouCustomer;
    private static WanYouCouponResponseData wanYouCoupon;

    /** Forgets everything a former pay screen left. */
    public static void clear() {
        waiting = false;
        promotionEnabled = true;
        needsRefresh = false;
        payBusy = false;
        paymentReady = false;
        autoPay = false;
        pointPayActive = false;
        recharged = false;
        wanYouCustomer = null;
        wanYouCoupon = null;
    }

    public static void onCheckoutFinished(PayFragment fragment) {
        clear();
    }

    /** A cleared pay status waits for nothing and is no longer busy. */
    public static void resetPayment(PayFragment fragment) {
        waiting = false;
        payBusy = false;
        paymentReady = false;
    }

    public static void clearPayItems(PayFragment fragment) {
        fragment.payItems.clear();
    }

    /** A member selects the member-card method (code 2) when the list holds one; false when it holds none. */
    public static boolean selectCustomerPayMethod(PayFragment fragment) {
        if (fragment.payMethods == null) {
            return false;
        }
        for (int i = 0; i < fragment.payMethods.size(); i++) {
            SdkCustomerPayMethod payMethod = fragment.payMethods.get(i);
            if (payMethod.getCode() == 2) {
                fragment.setPayMethodIndex(i);
                return true;
            }
        }
        return false;
    }

    /** An outside member or coupon pays alone: combining is blocked while one is held. */
    public static boolean isCombineBlocked(PayFragment fragment) {
        return wanYouCustomer != null || wanYouCoupon != null;
    }

    public static boolean hasShoppingCardCoupon(PayFragment fragment) {
        return fragment.cardCosts != null && !fragment.cardCosts.isEmpty();
    }

    public static BigDecimal getCustomerMoney(PayFragment fragment) {
        SdkCustomer customer = fragment.checkoutState2.customer;
        return customer == null || customer.getMoney() == null ? BigDecimal.ZERO : customer.getMoney();
    }

    public static BigDecimal getShoppingCardMoney(PayFragment fragment) {
        BigDecimal money = BigDecimal.ZERO;
        if (fragment.cardCosts != null) {
            for (ShoppingCardCost cardCost : fragment.cardCosts) {
                if (cardCost.getAmount() != null) {
                    money = money.add(cardCost.getAmount());
                }
            }
        }
        return money;
    }

    /** The cashier already confirmed the balance warning, so the balance no longer caps the amount. */
    public static boolean skipBalanceLimit() {
        return AppConfig.customerBalanceChecked;
    }

    /**
     * Combined pay is in place (true), or the member's balance can't cover the order: the cashier
     * is told and the callback hears whether to add another method (false).
     */
    public static boolean checkCombinePay(PayFragment fragment, Intent data, BaseDialogFragment.DialogCallback callback) {
        if (fragment.combinePayCb.isChecked()) {
            return true;
        }
        BigDecimal balance = getCustomerMoney(fragment);
        if (fragment.checkoutState2.customer != null && !skipBalanceLimit() && balance.compareTo(fragment.discountAmount) < 0) {
            WarningDialogFragment dialog = WarningDialogFragment.newInstance(
                    fragment.getString(R.string.customer_balance_need_recharge, NumberUtil2.formatAmount(fragment.discountAmount.subtract(balance))));
            dialog.setDialogCallback(callback);
            dialog.show(fragment);
        }
        return false;
    }

    /** The store's pay method marked to take the member's subsidy ("1"), or null. */
    public static SdkCustomerPayMethod findSubsidyPayMethod() {
        for (SdkCustomerPayMethod payMethod : cn.valririo.www.app.AppState.sdkCustomerPayMethods) {
            if ("1".equals(payMethod.getSubsidyPayMethod())) {
                return payMethod;
            }
        }
        return null;
    }

    /**
     * After the promotions ran again an automatic pick of the pay method fills the amounts (6; the rerun then puts the
     * keys in the real-take field); otherwise the keys stay in the field the cashier chose (payMode is that field).
     */
    public static void initPayMode(PayFragment fragment) {
        if (fragment.autoSelectPay) {
            fragment.payMode = 6;
        }
    }

    public static boolean isWaiting() {
        return waiting;
    }

    public static void setWaiting(boolean waiting) {
        PaymentHelper.waiting = waiting;
    }

    public static void setPromotionEnabled(boolean promotionEnabled) {
        PaymentHelper.promotionEnabled = promotionEnabled;
    }

    public static boolean needsRefresh() {
        return needsRefresh;
    }

    public static void setNeedsRefresh(boolean needsRefresh) {
        PaymentHelper.needsRefresh = needsRefresh;
    }

    public static void setPayBusy(boolean payBusy) {
        PaymentHelper.payBusy = payBusy;
    }

    public static void setPaymentReady(boolean paymentReady) {
        PaymentHelper.paymentReady = paymentReady;
    }

    public static void setAutoPay(boolean autoPay) {
        PaymentHelper.autoPay = autoPay;
    }

    public static void setAutoPayFlag(boolean autoPay) {
        PaymentHelper.autoPay = autoPay;
    }

    /** A member found with auto pay set is paid at once, without the OK key. */
    public static boolean isAutoCustomerDirectPay() {
        return autoPay;
    }

    public static void setCustomerSearching(boolean customerSearching) {
        cn.valririo.www.app.AppState.sellingManager.needRefreshCustomer = customerSearching;
    }

    public static boolean isPointPayActive() {
        return pointPayActive;
    }

    public static void setPointPayActive(boolean pointPayActive) {
        PaymentHelper.pointPayActive = pointPayActive;
    }

    public static void setRecharged(boolean recharged) {
        PaymentHelper.recharged = recharged;
    }

    public static WanYouCustomerResponseData getWanYouCustomer() {
        return wanYouCustomer;
    }

    public static void setWanYouCustomer(WanYouCustomerResponseData wanYouCustomer) {
        PaymentHelper.wanYouCustomer = wanYouCustomer;
    }

    public static WanYouCouponResponseData getWanYouCoupon() {
        return wanYouCoupon;
    }

    public static void setWanYouCoupon(WanYouCouponResponseData wanYouCoupon) {
        PaymentHelper.wanYouCoupon = wanYouCoupon;
    }

    public static WanYouCustomerResponseData getOutCustomer() {
        return wanYouCustomer;
    }

    public static WanYouCouponResponseData getOutCoupon() {
        return wanYouCoupon;
    }

    public static WanYouCustomerResponseData getCustomer() {
        return wanYouCustomer;
    }

    public static WanYouCouponResponseData getCouponData() {
        return wanYouCoupon;
    }
}

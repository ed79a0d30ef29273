package app.checkout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.text.TextUtils;

import app.db.PromotionCouponTable;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketPayment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Third-party coupons (custom codes of an outside coupon) used on the current sale: each is paid
 * as its income value through the coupon's income pay method.
 */
public class ThirdPartyCouponHelper {
    private static final List<SdkPromotionCoupon> usedCoupons = new ArrayList<>();

    /** Looks each code up among the stored coupons; the callback gets null, or the first error. */
    public static void useCouponCodes(List<String> codes, Function1<String, Unit> callback) {
        String error = null;
        for (String code : codes) {
            List<SdkPromotionCoupon> coupons = PromotionCouponTable.getInstance().queryCouponsByWhere("code=?", new String[]{code});
            if (coupons == null || coupons.isEmpty()) {
                error = "coupon not found: " + code;
            } else if (!usedCoupons.contains(coupons.get(0))) {
                usedCoupons.add(coupons.get(0));
            }
        }
        callback.invoke(error);
    }

    public static int getUsedCouponCount() {
        return usedCoupons.size();
    }

    /** The coupons of this sale are spent once it is saved. */
    public static void markCouponsUsed(long sellingUid, List payResultList) {
        usedCoupons.clear();
    }

    /** Per pay method code, the most the member's coupons allow to be paid with it. */
    public static Map<Integer, BigDecimal> getCouponLimits(List<CustomerPromotionCoupon> coupons) {
        Map<Integer, BigDecimal> limits = new HashMap<>();
        if (coupons == null) {
            return limits;
        }
        for (CustomerPromotionCoupon coupon : coupons) {
            SdkPromotionCoupon promotionCoupon = coupon.getPromotionCoupon();
            if (promotionCoupon == null || TextUtils.isEmpty(promotionCoupon.getPayMethodLimit()) || promotionCoupon.getUsageLimitAmount() == null) {
                continue;
            }
            for (String code : promotionCoupon.getPayMethodLimit().split(",")) {
                if (TextUtils.isDigitsOnly(code.trim()) && !code.trim().isEmpty()) {
                    Integer key = Integer.valueOf(code.trim());
                    BigDecimal old = limits.get(key);
                    limits.put(key, old == null ? promotionCoupon.getUsageLimitAmount() : old.min(promotionCoupon.getUsageLimitAmount()));
                }
            }
        }
        return limits;
    }

    /** Caps the method's amount at its coupon limit. */
    public static void applyCouponLimit(Paymethod paymethod, Map<Integer, BigDecimal> limits) {
        BigDecimal limit = limits.get(paymethod.getCode());
        if (limit != null && paymethod.getAmount() != null && paymethod.getAmount().compareTo(limit) > 0) {
            paymethod.setAmount(limit);
        }
    }

    /** The payments the used coupons make, one per income pay method in the order first used; empty when none is used. */
    private static List<SdkTicketPayment> getCouponPayments() {
        Map<Integer, SdkTicketPayment> payments = new LinkedHashMap<>();
        for (SdkPromotionCoupon coupon : usedCoupons) {
            BigDecimal value = coupon.getCouponIncomeValue() == null ? BigDecimal.ZERO : coupon.getCouponIncomeValue();
            Integer code = TextUtils.isEmpty(coupon.getCouponIncomeCustomPaymethod()) || !TextUtils.isDigitsOnly(coupon.getCouponIncomeCustomPaymethod())
                    ? null : Integer.valueOf(coupon.getCouponIncomeCustomPaymethod());
            SdkCustomerPayMethod method = code == null ? null : AppState.getCustomerPayMethod(code);
            if (method == null) {
                continue;
            }
            SdkTicketPayment payment = payments.get(code);
            if (payment == null) {
                payments.put(code, SdkTicketPayment.getTicketPayment(method, value));
            } else {
                payment.setAmount(payment.getAmount().add(value));
            }
        }
        return new ArrayList<>(payments.values());
    }

    /** The payment of the first used coupon's income pay method, or null when none is used. */
    public static SdkTicketPayment getCouponPayment(DiscountResult discountResult) {
        List<SdkTicketPayment> payments = getCouponPayments();
        return payments.isEmpty() ? null : payments.get(0);
    }

    public static void applyCoupons(DiscountResult discountResult, List<SdkTicketPayment> ticketPayments) {
        ticketPayments.addAll(getCouponPayments());
    }

    public static void appendPayments(Object couponData, List<SdkTicketPayment> ticketPayments) {
        if (couponData != null) {
            applyCoupons(null, ticketPayments);
        }
    }

    /** The coupon used on this third-party order, or null. */
    public static SdkPromotionCoupon find(Object order) {
        return order == null || usedCoupons.isEmpty() ? null : usedCoupons.get(0);
    }
}

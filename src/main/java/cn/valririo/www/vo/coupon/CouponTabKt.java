package cn.valririo.www.vo.coupon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The coupon tabs of the pay screen, in the order used until the user sorts them. */
public final class CouponTabKt {

    private CouponTabKt() {
    }

    /** Customer coupons, promotion coupons, then third-party (group-buy) coupons. */
    public static List<String> getDefaultTabs() {
        return new ArrayList<>(Arrays.asList("customerCoupon", "promotionCoupon", "thirdPartyCoupon"));
    }
}

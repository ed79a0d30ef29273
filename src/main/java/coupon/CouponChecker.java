/*
 * Keeps the coupons that have a promotion coupon which is enabled (1) and whose end date is either
 * absent or not before today. The result goes to the callback synchronously, before check returns.
 */
package coupon;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;

/** Checks the coupons chosen for a sale are still usable: enabled and not past their end date. */
public class CouponChecker {

    public interface Callback {
        void onChecked(List<CustomerPromotionCoupon> usable);
    }

    public static void check(List<CustomerPromotionCoupon> coupons, Callback callback) {
        // The first ten characters of the date-time string are compared as text with the end date.
        // Because of that, an end date equal to today still counts as usable.
        String today = DateUtil.getDateTimeStr().substring(0, 10);
        List<CustomerPromotionCoupon> usable = new ArrayList<>();
        for (CustomerPromotionCoupon coupon : coupons) {
            if (coupon.getPromotionCoupon() != null && coupon.getPromotionCoupon().getEnable() == 1
                    && (coupon.getPromotionCoupon().getEndDate() == null || coupon.getPromotionCoupon().getEndDate().compareTo(today) >= 0)) {
                usable.add(coupon);
            }
        }
        callback.onChecked(usable);
    }
}

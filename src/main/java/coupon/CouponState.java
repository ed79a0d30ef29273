package coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The group-buy coupon codes verified for the coupon pay method of the current sale. While any are
 * held, the pay screen keeps the coupon method selected when a second method is picked.
 */
public class CouponState {
    public static final List<String> coupons = new ArrayList<>();
}

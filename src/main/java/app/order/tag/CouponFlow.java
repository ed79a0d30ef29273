package app.order.tag;

import java.io.Serializable;

/**
 * The coupon step of a sale (SellingManager.couponFlow). It carries no state the code reads yet.
 */
public class CouponFlow implements Serializable {
}

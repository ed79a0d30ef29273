/*
 * Declares no fields and no methods, so it carries no data.
 */
package cn.valririo.www.mo.outerCoupon;

public class ThirdCouponTypeResponse {


}

/*
 * Serializable type with no fields or methods of its own.
 */
package cn.valririo.www.vo.coupon;

import java.io.Serializable;

public class CouponOriginType implements Serializable {
}

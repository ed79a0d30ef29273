/*
 * The seven kinds of source a DiscountModel can be built with, fixed once the model exists.
 */
package cn.leapad.valririo.checkout.vo;

public enum DiscountModelType {
    PROMOTION_PRODUCT_DISCOUNT,
    PROMOTION_COMBO,
    PROMOTION_GROUP,
    CUSTOMER_DISCOUNT,
    MANUAL_DISCOUNT,
    PAYMENT_DISCOUNT,
    THIRD_DISCOUNT
}

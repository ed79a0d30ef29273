/*
 * Kinds of discount, each with a fixed integer code from 0 to 11, read through getTypeValue; in
 * the current order each code equals the constant's ordinal.
 */
package cn.leapad.valririo.checkout.vo;

public enum DiscountType {
    NONE(0),
    ITEM_MANUAL_DISCOUNT(1),
    ITEM_MANUAL_GIFT(2),
    ENTIRE_DISCOUNT(3),
    CUSTOMER_DISCOUNT(4),
    PROMOTION_PRODUCT_DISCOUNT(5),
    PROMOTION_COMBO(6),
    PROMOTION_GROUP(7),
    PROMOTION_CASH_BACK(8),
    CUSTOMER_PASS_PRODUCT_DISCOUNT(9),
    CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT(10),
    THIRD_DISCOUNT(11);

    /**
     * Stored per constant, so the code stays the same even if constants are reordered, unlike
     * ordinal().
     */
    private final int typeValue;

    DiscountType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}

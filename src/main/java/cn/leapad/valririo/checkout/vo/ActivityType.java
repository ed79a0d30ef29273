/*
 * Gives each activity kind a fixed integer code, 1 to 6 in declaration order, read through
 * getType.
 */
package cn.leapad.valririo.checkout.vo;

public enum ActivityType {
    PROMOTION_PRODUCT_DISCOUNT(1),
    PROMOTION_COMBO(2),
    PROMOTION_GROUP(3),
    CUSTOMER_DISCOUNT(4),
    PAYMENT_DISCOUNT(5),
    SURCHARGE_FEE(6);

    private final int type;

    ActivityType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

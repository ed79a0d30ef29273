/*
 * Names the two ways a discount composite's value is calculated, stored through
 * DiscountComposite.setCalculateType.
 */
package cn.leapad.valririo.checkout.vo;

public enum CalculateType {
    Money,
    Discount
}

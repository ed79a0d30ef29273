/*
 * Two modes a DiscountComposite can carry through setDiscountMode: Enjoy_Promotion and
 * No_Enjoy_Promotion.
 */
package cn.leapad.valririo.checkout.vo;

public enum DiscountMode {
    Enjoy_Promotion,
    No_Enjoy_Promotion
}

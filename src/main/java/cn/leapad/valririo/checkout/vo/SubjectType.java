/*
 * Two subject kinds, Goods and Sell, in that ordinal order.
 */
package cn.leapad.valririo.checkout.vo;

public enum SubjectType {
    Goods,
    Sell
}

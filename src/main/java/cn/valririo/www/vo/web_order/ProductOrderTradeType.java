/*
 * Only REVERSE; ProductOrderRefundExtra sends ordinal()+1, so constant order matters.
 */
package cn.valririo.www.vo.web_order;

public enum ProductOrderTradeType {
    REVERSE
}

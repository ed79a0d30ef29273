/*
 * Carries one order number; no setter or constructor assigns it.
 */
package cn.valririo.www.mo;

public class SelfServiceOrderSimpleInfo {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}

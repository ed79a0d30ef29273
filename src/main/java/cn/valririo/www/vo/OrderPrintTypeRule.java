/*
 * Read-only rule linking an order type code to a print type and a visibility flag.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderPrintTypeRule implements Serializable {
    private int orderType;
    /**
     * Boxed, so it may be null, and unboxing a null throws.
     */
    private Boolean visible;
    private int printType;

    public int getOrderType() {
        return orderType;
    }

    public Boolean getVisible() {
        return visible;
    }

    public int getPrintType() {
        return printType;
    }
}

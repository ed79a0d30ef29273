/*
 * Places a product, identified by its barcode, at a position given by an int order, which is zero
 * until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkQuickCashProduct implements Serializable {
    private String barcode;
    private int order;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

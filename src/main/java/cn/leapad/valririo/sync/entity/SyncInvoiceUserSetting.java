/*
 * Holds two Integer settings, an invoice enable flag and a place-order print type; both may be
 * null, so check before unboxing to int.
 */
package cn.leapad.valririo.sync.entity;

public class SyncInvoiceUserSetting {
    private Integer invoiceEnable;
    private Integer placeOrderPrintType;

    public Integer getInvoiceEnable() {
        return invoiceEnable;
    }

    public void setInvoiceEnable(Integer invoiceEnable) {
        this.invoiceEnable = invoiceEnable;
    }

    public Integer getPlaceOrderPrintType() {
        return placeOrderPrintType;
    }

    public void setPlaceOrderPrintType(Integer placeOrderPrintType) {
        this.placeOrderPrintType = placeOrderPrintType;
    }
}

/*
 * Read-only pairing of a delivery order with a cashier's phone number; both fields have getters
 * only, so this class never sets them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class LogisticsOrderAndCashier implements Serializable {
    private TakeoutDeliverOrder logisticsOrder;
    private String cashierTel;

    public TakeoutDeliverOrder getLogisticsOrder() {
        return logisticsOrder;
    }

    public String getCashierTel() {
        return cashierTel;
    }
}

/*
 * Read-only print data for a customer's pass product: the PassProduct, the times still available
 * and the times used, with getters only.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.checkout.domain.PassProduct;
import java.io.Serializable;

public class TicketCustomerPassProductCostPrint implements Serializable {
    private PassProduct passProduct;
    private int availableTimes;
    private int useTimes;

    public PassProduct getPassProduct() {
        return passProduct;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public int getUseTimes() {
        return useTimes;
    }
}

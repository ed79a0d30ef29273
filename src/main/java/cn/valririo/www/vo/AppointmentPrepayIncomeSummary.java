/*
 * One appointment prepayment total; the cashier summary uses it for both its prepay income list
 * and its prepay refund list.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AppointmentPrepayIncomeSummary implements Serializable {
    private BigDecimal totalPrepayAount;

    public BigDecimal getTotalPrepayAount() {
        return totalPrepayAount;
    }
}

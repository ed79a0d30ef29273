/*
 * Read-only summary of one cashier's takings over a date range: total amount, net sales and total
 * quantity as BigDecimal, with start and end dates as strings.
 */
package cn.valririo.www.vo.daily_summary;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierDailySummaryLog implements Serializable {
    private BigDecimal totalAmount;
    private BigDecimal netSales;
    /**
     * Both dates are plain strings, so any range check or ordering needs parsing by the caller.
     */
    private String startDate;
    private BigDecimal totalQuantity;
    private String endDate;
    private String cashierName;
    private String cashierJobNumber;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getNetSales() {
        return netSales;
    }

    public String getStartDate() {
        return startDate;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCashierName() {
        return cashierName;
    }

    public String getCashierJobNumber() {
        return cashierJobNumber;
    }
}

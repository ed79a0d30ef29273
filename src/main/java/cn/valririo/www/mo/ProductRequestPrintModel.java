package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ProductRequestPrintModel {
    private BigDecimal quantity;
    private String items;
    private String remark;
    private BigDecimal totalAmount;
    private String datetime;

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getItems() {
        return items;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getDatetime() {
        return datetime;
    }
}

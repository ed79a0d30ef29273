package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class HandOverStatistics implements Serializable {
    private BigDecimal amount;
    private int count;
    private String amountNullShowType;
    private String itemName;
    private String customerPayMethodName;
    private String zero;
    private String customerPayMethodCount;
    private String handleValue;
    private String handleIntValue;

    public HandOverStatistics() {
    }

    public HandOverStatistics(String customerPayMethodName, String zero, String customerPayMethodCount) {
        this.customerPayMethodName = customerPayMethodName;
        this.zero = zero;
        this.customerPayMethodCount = customerPayMethodCount;
    }

    public HandOverStatistics(String itemName, String handleValue, String handleIntValue, String amountNullShowType) {
        this.itemName = itemName;
        this.handleValue = handleValue;
        this.handleIntValue = handleIntValue;
        this.amountNullShowType = amountNullShowType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getAmountNullShowType() {
        return amountNullShowType;
    }

    public String getItemName() {
        return itemName;
    }
}

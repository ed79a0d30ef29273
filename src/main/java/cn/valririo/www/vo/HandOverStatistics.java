package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One printed row of a handover block: its name, amount and count. A null amount prints "-" when
 * amountNullShowType is 1, otherwise nothing.
 */
public class HandOverStatistics implements Serializable {
    private String itemName;
    private BigDecimal amount;
    private Integer count;
    private int amountNullShowType;

    public HandOverStatistics(String itemName, BigDecimal amount, Integer count) {
        this(itemName, amount, count, 0);
    }

    public HandOverStatistics(String itemName, BigDecimal amount, Integer count, int amountNullShowType) {
        this.itemName = itemName;
        this.amount = amount;
        this.count = count;
        this.amountNullShowType = amountNullShowType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Integer getCount() {
        return count;
    }

    public int getAmountNullShowType() {
        return amountNullShowType;
    }

    public String getItemName() {
        return itemName;
    }
}

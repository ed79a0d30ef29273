package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DepositDetailsBean implements Serializable {
    private BigDecimal balance;
    private List<Object> changeList;
    private BigDecimal totalAmount;
    private long uid;

    public BigDecimal getBalance() {
        return balance;
    }

    public List<Object> getChangeList() {
        return changeList;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public long getUid() {
        return uid;
    }
}

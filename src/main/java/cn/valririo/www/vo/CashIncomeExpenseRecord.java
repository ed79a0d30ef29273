/*
 * Records one cash income or expense entry: the cashier, the amount, a pay method code, a
 * date-time string, a remark and a type uid, all fixed through the full constructor and read
 * through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashIncomeExpenseRecord implements Serializable {
    private long cashierUid;
    private BigDecimal amount;
    private int payMethodCode;
    /**
     * The date-time is kept as text, and nothing here parses or checks its format.
     */
    private String datetime;
    private String remark;
    private long typeUid;

    /**
     * The no-arg constructor leaves amount, datetime and remark null and the numeric fields zero.
     */
    public CashIncomeExpenseRecord() {
    }

    public CashIncomeExpenseRecord(long cashierUid, BigDecimal amount, int payMethodCode, String datetime, String remark, long typeUid) {
        this.cashierUid = cashierUid;
        this.amount = amount;
        this.payMethodCode = payMethodCode;
        this.datetime = datetime;
        this.remark = remark;
        this.typeUid = typeUid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getRemark() {
        return remark;
    }

    public long getTypeUid() {
        return typeUid;
    }
}

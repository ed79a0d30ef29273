/*
 * Holds one cashier handover record: an id, the cashier's uid, job number and password, the
 * shift's start and end times as text, a revolving amount, an action code, cashier data and a
 * status. Only id has a getter, and this class offers no method that reads the other fields back.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkHandover {
    private long id;
    private Long cashierUid;
    private String jobNumber;
    private String password;
    private String startDatetime;
    private String endDatetime;
    /**
     * Kept as a BigDecimal so the amount keeps its exact decimal scale.
     */
    private BigDecimal revolvingAmount;
    private int action;
    private CashierData cashierData;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public void setRevolvingAmount(BigDecimal revolvingAmount) {
        this.revolvingAmount = revolvingAmount;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCashierData(CashierData cashierData) {
        this.cashierData = cashierData;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

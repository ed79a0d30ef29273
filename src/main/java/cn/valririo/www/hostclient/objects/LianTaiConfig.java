/*
 * A mutable record of one table group, keyed by markNo, which InitSceneResponseModel lists for
 * writing and deletes by that mark number. Every field starts null, zero or false and is changed
 * only through its setter. Dates are kept as unparsed text. del is a plain flag, and nothing in
 * this class removes or hides the record when it is true.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * A group of tables ordering together under one mark number, with the deposit taken for it.
 */
public class LianTaiConfig implements java.io.Serializable {
    /**
     * 0 until set, since long fields default to zero.
     */
    private long userId;
    /**
     * The group's key; deleteMarkNos in InitSceneResponseModel refers to groups by this value.
     */
    private String markNo;
    private String title;
    /**
     * Both uids are 0 until set.
     */
    private long cashierUid;
    private long customerUid;
    /**
     * Null until set; callers must check before adding it to other amounts.
     */
    private BigDecimal deposit;
    private String remark;
    /**
     * Stored as text exactly as received; this class does not check the format.
     */
    private String updateDateTime;
    private String createDateTime;
    private boolean del;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}

/*
 * Records one payment as a mutable bean with no logic of its own: the pay method given three ways,
 * local and external order numbers, the amount and change, and links to an order, a table status
 * and a referred payment. Every member is a plain getter or setter.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * A payment taken on a pending (table) order, or on the table itself when pendingOrderUid is 0;
 * uidx is the uid of the payment it refers to (0: none).
 */
public class PendingOrderPayment {
    /**
     * id is an int kept alongside the long uid; nothing here ties them together.
     */
    private int id;
    private int userId;
    private long uid;
    private long pendingOrderUid;
    /**
     * The method's code, name and caption are set independently and nothing here keeps them
     * consistent, so a caller changing the method has to set all three.
     */
    private int payMethodCode;
    private String payMethod;
    private String payMethodCaption;
    /**
     * localOrderNo, paymentId and extenalOrderNo are separate strings; none is derived from
     * another here.
     */
    private String localOrderNo;
    private String paymentId;
    private String extenalOrderNo;
    private String code;
    /**
     * otherDatas is a string that this class does not parse.
     */
    private String otherDatas;
    /**
     * amount and changeAmount read null until set, so callers adding them up must handle null
     * before calling BigDecimal methods.
     */
    private BigDecimal amount;
    private BigDecimal changeAmount;
    private String createdDateTime;
    private String updatedDateTime;
    /**
     * Kept apart from pendingOrderUid; both are primitive longs and read 0 when never set.
     */
    private long tableStatusUid;
    private long uidx;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayMethodCaption() {
        return payMethodCaption;
    }

    public void setPayMethodCaption(String payMethodCaption) {
        this.payMethodCaption = payMethodCaption;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getExtenalOrderNo() {
        return extenalOrderNo;
    }

    public void setExtenalOrderNo(String extenalOrderNo) {
        this.extenalOrderNo = extenalOrderNo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOtherDatas() {
        return otherDatas;
    }

    public void setOtherDatas(String otherDatas) {
        this.otherDatas = otherDatas;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        this.tableStatusUid = tableStatusUid;
    }

    public long getUidx() {
        return uidx;
    }

    public void setUidx(long uidx) {
        this.uidx = uidx;
    }
}

/*
 * Holds one reminder record as twelve mutable properties, each read and written through a plain
 * getter and setter pair with no validation, defaults or cross-field checks. Every field is a
 * wrapper type, String or Date, so any of them can be null until set, and callers that unbox one
 * must handle null first. Nothing here ties the two notice flags to their content strings, so
 * keeping a flag and its text consistent is up to the code that fills the object.
 */
package cn.leapad.valririo.sync.entity;

import java.util.Date;

public class SyncProductReminder {
    /**
     * The identifiers come in two widths: id and userId are Integer while uid and productUid are
     * Long, so a Long value copied into an Integer field needs a range check to avoid overflow.
     */
    private Integer id;
    private Integer userId;
    private Long uid;
    private Long productUid;
    private Integer cycleDays;
    private Integer smsNotice;
    private String smsContent;
    private Integer wxNotice;
    private String wxContent;
    /**
     * java.util.Date is mutable and the setter keeps the caller's reference, so changing that Date
     * object afterwards also changes the value returned here.
     */
    private Date datetime;
    /**
     * enable, smsNotice, wxNotice and doubleCycleWithQuantity are Integer rather than boolean; the
     * class accepts any int or null and gives no value a meaning.
     */
    private Integer enable;
    private Integer doubleCycleWithQuantity;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Integer getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(Integer cycleDays) {
        this.cycleDays = cycleDays;
    }

    public Integer getSmsNotice() {
        return smsNotice;
    }

    public void setSmsNotice(Integer smsNotice) {
        this.smsNotice = smsNotice;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public Integer getWxNotice() {
        return wxNotice;
    }

    public void setWxNotice(Integer wxNotice) {
        this.wxNotice = wxNotice;
    }

    public String getWxContent() {
        return wxContent;
    }

    public void setWxContent(String wxContent) {
        this.wxContent = wxContent;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getDoubleCycleWithQuantity() {
        return doubleCycleWithQuantity;
    }

    public void setDoubleCycleWithQuantity(Integer doubleCycleWithQuantity) {
        this.doubleCycleWithQuantity = doubleCycleWithQuantity;
    }
}

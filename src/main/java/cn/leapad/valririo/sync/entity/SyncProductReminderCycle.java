/*
 * Holds one reminder cycle as eight nullable properties with plain accessors and no validation. It
 * refers to a reminder through productReminderUid (Long) and productReminderUserId (Integer), the
 * same types as the uid and userId fields of SyncProductReminder, and it repeats that class's
 * cycle length, notice flags and content strings.
 */
package cn.leapad.valririo.sync.entity;

public class SyncProductReminderCycle {
    private Integer cycleDays;
    /**
     * Unlike SyncProductReminder, whose id is Integer, the id here is Long.
     */
    private Long id;
    private Long productReminderUid;
    private Integer productReminderUserId;
    private Integer smsNotice;
    private Integer wxNotice;
    private String smsContent;
    private String wxContent;

    public Integer getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(Integer cycleDays) {
        this.cycleDays = cycleDays;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductReminderUid() {
        return productReminderUid;
    }

    public void setProductReminderUid(Long productReminderUid) {
        this.productReminderUid = productReminderUid;
    }

    public Integer getProductReminderUserId() {
        return productReminderUserId;
    }

    public void setProductReminderUserId(Integer productReminderUserId) {
        this.productReminderUserId = productReminderUserId;
    }

    public Integer getSmsNotice() {
        return smsNotice;
    }

    public void setSmsNotice(Integer smsNotice) {
        this.smsNotice = smsNotice;
    }

    public Integer getWxNotice() {
        return wxNotice;
    }

    public void setWxNotice(Integer wxNotice) {
        this.wxNotice = wxNotice;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getWxContent() {
        return wxContent;
    }

    public void setWxContent(String wxContent) {
        this.wxContent = wxContent;
    }
}

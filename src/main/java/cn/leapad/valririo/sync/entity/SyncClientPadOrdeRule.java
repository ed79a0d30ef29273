/*
 * Holds one synced rule row keyed by an Integer userId and a Long uid, with an order type, a
 * template id, a log path, two timestamps kept as text and two Integer display flags.
 */
package cn.leapad.valririo.sync.entity;

/**
 * tableName maps SyncClientPadOrdeRule to the table clientPadOrdeRule.
 */
public class SyncClientPadOrdeRule {
    private Integer userId;
    private Long uid;
    private Integer orderType;
    private Integer templateId;
    private String logPath;
    /**
     * createDatetime and sysUpdateDatetime are plain strings; nothing here parses them, so any
     * ordering by time is left to the reader of the values.
     */
    private String createDatetime;
    private String sysUpdateDatetime;
    /**
     * Integer flags that are null when unset; test them with equals or check for null before
     * unboxing.
     */
    private Integer isDetailImageFullScreen;
    private Integer useProductMainImage;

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

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getSysUpdateDatetime() {
        return sysUpdateDatetime;
    }

    public void setSysUpdateDatetime(String sysUpdateDatetime) {
        this.sysUpdateDatetime = sysUpdateDatetime;
    }

    public Integer getIsDetailImageFullScreen() {
        return isDetailImageFullScreen;
    }

    public void setIsDetailImageFullScreen(Integer isDetailImageFullScreen) {
        this.isDetailImageFullScreen = isDetailImageFullScreen;
    }

    public Integer getUseProductMainImage() {
        return useProductMainImage;
    }

    public void setUseProductMainImage(Integer useProductMainImage) {
        this.useProductMainImage = useProductMainImage;
    }
}

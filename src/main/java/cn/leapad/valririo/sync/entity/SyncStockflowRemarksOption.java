/*
 * Holds one remark option as seven nullable properties with plain accessors and no validation.
 * Unlike most entities in this package, userId here is Long rather than Integer, and datetime is
 * kept as a String rather than a Date.
 */
package cn.leapad.valririo.sync.entity;

public class SyncStockflowRemarksOption {
    /**
     * entity is a free string; the class does not restrict it to any set of values.
     */
    private String entity;
    private Long uid;
    private Long userId;
    private String content;
    private Integer enable;
    /**
     * stockFlowType is a nullable Integer, while SyncStockFlow keeps its type as a primitive int,
     * so an unset value is null here but 0 there.
     */
    private Integer stockFlowType;
    private String datetime;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(Integer stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}

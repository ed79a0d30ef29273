/*
 * Mutable bean for one online hang-order record: an Integer id, a Long user id and uid, two text
 * payloads and an Integer status, all null until set.
 */
package cn.leapad.valririo.sync.entity;

public class SyncHangOrderOnline {
    private Integer id;
    private Long userId;
    private Long uid;
    /**
     * hangOrderUids and selfserviceOrderInfo are plain Strings; this class neither parses nor
     * checks their contents, so any format the writer uses is kept verbatim.
     */
    private String hangOrderUids;
    private String selfserviceOrderInfo;
    private Integer status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getHangOrderUids() {
        return hangOrderUids;
    }

    public void setHangOrderUids(String hangOrderUids) {
        this.hangOrderUids = hangOrderUids;
    }

    public String getSelfserviceOrderInfo() {
        return selfserviceOrderInfo;
    }

    public void setSelfserviceOrderInfo(String selfserviceOrderInfo) {
        this.selfserviceOrderInfo = selfserviceOrderInfo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}

/*
 * A mutable bean holding a named begin/end time pair for a user, plus its ids and two timestamps;
 * each setter stores its argument unchanged and each getter returns it, with no checks.
 */
package cn.leapad.valririo.sync.entity;

public class SyncUserBusinessTime {
    /**
     * Both ids are boxed Long, so they read null until set, and unboxing an unset one throws
     * NullPointerException.
     */
    private Long uid;
    private Long userId;
    private String name;
    /**
     * Times and datetimes stay text; nothing here parses them or checks their order.
     */
    private String beginTime;
    private String endTime;
    private String createDatetime;
    private String sysUpdateDatetime;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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
}

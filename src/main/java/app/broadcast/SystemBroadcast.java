/*
 * Plain data holder for one broadcast message: each of its eleven private fields has a getter and
 * a setter that read or write it unchanged, with no checks and no defaults beyond Java's zero and
 * null.
 */
package app.broadcast;

/**
 * A broadcast message the server pushes to the store, kept in the systembroadcast table.
 */
public class SystemBroadcast {
    /**
     * userId is an int while uid is a long, so a value copied into userId must fit in the narrower
     * int range.
     */
    private int userId;
    private long uid;
    private int typeNumber;
    private String title;
    private String content;
    /**
     * createTime and updateTime are kept as strings and never parsed here, so their format is
     * whatever the code filling this object puts in.
     */
    private String createTime;
    private String updateTime;
    private int broadcastingTtimes;
    /**
     * broadcastDuration is a long while broadcastingTtimes is an int; neither is checked for a
     * negative or zero value.
     */
    private long broadcastDuration;
    private int status;
    /**
     * status and hasPlay are plain ints that no code in this class constrains, so any value set is
     * returned as given.
     */
    private int hasPlay;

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

    public int getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getBroadcastingTtimes() {
        return broadcastingTtimes;
    }

    public void setBroadcastingTtimes(int broadcastingTtimes) {
        this.broadcastingTtimes = broadcastingTtimes;
    }

    public long getBroadcastDuration() {
        return broadcastDuration;
    }

    public void setBroadcastDuration(long broadcastDuration) {
        this.broadcastDuration = broadcastDuration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHasPlay() {
        return hasPlay;
    }

    public void setHasPlay(int hasPlay) {
        this.hasPlay = hasPlay;
    }
}

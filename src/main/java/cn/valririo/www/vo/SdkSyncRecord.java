/*
 * Records one sync entry: a key string, the sending and receiving user ids, an int state and two
 * time strings, alongside its own id and uid. Every field has a plain getter and setter with no
 * checks, and unset fields keep their defaults of zero or null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSyncRecord implements Serializable {
    private long id;
    private long uid;
    private String key;
    private long toUserId;
    private long userId;
    private int state;
    private String datetime;
    /**
     * createDate and datetime are separate strings; nothing here keeps them in step or checks
     * their format.
     */
    private String createDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}

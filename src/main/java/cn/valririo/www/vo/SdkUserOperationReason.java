/*
 * A mutable record of one operation reason: its id, user id, uid, detail text, enable and type
 * codes, and last update time, each with a getter and a setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.Date;

public class SdkUserOperationReason implements Serializable {
    private long id;
    /**
     * userId is an int while id and uid are long, so it cannot hold values outside the int range.
     */
    private int userId;
    private long uid;
    private String detail;
    /**
     * An int code rather than a boolean; its values are not interpreted here.
     */
    private int enable;
    private int type;
    /**
     * The getter and setter pass the same mutable Date instance, so a caller changing it changes
     * this record too.
     */
    private Date updateDatetime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(Date updateDatetime) {
        this.updateDatetime = updateDatetime;
    }
}

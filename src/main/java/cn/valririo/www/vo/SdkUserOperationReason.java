package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUserOperationReason implements Serializable {
    private long id;
    private String userId;
    private long uid;
    private String detail;
    private int enable;
    private int type;
    private String updateDatetime;

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }
}

package cn.valririo.www.vo.evvovel;

import java.io.Serializable;

public class PendingOrderTemporary implements Serializable {
    private String detail;
    private String updatedDateTime;
    private String tableStatusUid;
    private String uid;
    private String userId;
    private String createdDateTime;
    private String id;
    private String createdDatetime;
    private String updatedDatetime;

    public PendingOrderTemporary() {
    }

    public PendingOrderTemporary(String id, String uid, String userId, String tableStatusUid, String detail, String createdDatetime, String updatedDatetime) {
        this.id = id;
        this.uid = uid;
        this.userId = userId;
        this.tableStatusUid = tableStatusUid;
        this.detail = detail;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public String getDetail() {
        return detail;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public String getTableStatusUid() {
        return tableStatusUid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }
}

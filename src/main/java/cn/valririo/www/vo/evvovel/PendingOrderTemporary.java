/*
 * Temporary pending-order record tied to a table status and a user, with its detail and its
 * timestamps held as strings.
 */
package cn.valririo.www.vo.evvovel;

import java.io.Serializable;

public class PendingOrderTemporary implements Serializable {
    private long id;
    private long uid;
    private int userId;
    private long tableStatusUid;
    /**
     * The detail is one opaque string, and this class does not parse it.
     */
    private String detail;
    private String createdDatetime;
    private String updatedDatetime;

    /**
     * Leaves every number at 0 and every string null.
     */
    public PendingOrderTemporary() {
    }

    public PendingOrderTemporary(long id, long uid, int userId, long tableStatusUid, String detail, String createdDatetime, String updatedDatetime) {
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

    /**
     * The getters spell DateTime while the fields spell Datetime; each getter returns its matching
     * field.
     */
    public String getUpdatedDateTime() {
        return updatedDatetime;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }

    public long getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public String getCreatedDateTime() {
        return createdDatetime;
    }
}

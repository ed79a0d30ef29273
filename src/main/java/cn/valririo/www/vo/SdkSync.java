/*
 * Describes one sync message between two users: sender and receiver, type number, related stock
 * flow id, a json string, remarks, time, and sent and confirmed flags. Instances come from the
 * no-argument constructor, a uid-only one, or a full constructor, and every field except arg6 can
 * be changed later through a setter. The full constructor takes arg6 but not json, so json stays
 * null until setJson is called.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSync implements Serializable {
    /**
     * hasSent and confirmed are ints, so any int can be stored; nothing here limits them to 0 and
     * 1.
     */
    private int hasSent;
    private int confirmed;
    private String datetime;
    private SdkUser fromSdkUser;
    private long uid;
    private int syncTypeNumber;
    private SdkUser toSdkUser;
    private String remarks;
    private long id;
    private long stockFlowId;
    private String json;
    private String arg6;

    public SdkSync() {
    }

    public SdkSync(long uid) {
        this.uid = uid;
    }

    /**
     * Takes eleven values and assigns each to the field of the same name. The two SdkUser
     * arguments are kept as references, so later changes to those user objects show through here.
     */
    public SdkSync(long id, long uid, long stockFlowId, SdkUser fromSdkUser, SdkUser toSdkUser, int syncTypeNumber, String arg6, String remarks, String datetime, int confirmed, int hasSent) {
        this.id = id;
        this.uid = uid;
        this.stockFlowId = stockFlowId;
        this.fromSdkUser = fromSdkUser;
        this.toSdkUser = toSdkUser;
        this.syncTypeNumber = syncTypeNumber;
        this.arg6 = arg6;
        this.remarks = remarks;
        this.datetime = datetime;
        this.confirmed = confirmed;
        this.hasSent = hasSent;
    }

    public int getHasSent() {
        return hasSent;
    }

    public void setHasSent(int hasSent) {
        this.hasSent = hasSent;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public SdkUser getFromSdkUser() {
        return fromSdkUser;
    }

    public void setFromSdkUser(SdkUser fromSdkUser) {
        this.fromSdkUser = fromSdkUser;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getSyncTypeNumber() {
        return syncTypeNumber;
    }

    public void setSyncTypeNumber(int syncTypeNumber) {
        this.syncTypeNumber = syncTypeNumber;
    }

    public SdkUser getToSdkUser() {
        return toSdkUser;
    }

    public void setToSdkUser(SdkUser toSdkUser) {
        this.toSdkUser = toSdkUser;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStockFlowId() {
        return stockFlowId;
    }

    public void setStockFlowId(long stockFlowId) {
        this.stockFlowId = stockFlowId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}

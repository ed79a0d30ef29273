/*
 * Serializable sync record for a WanYou payment on a ticket: pay type, customer card number,
 * ticket uid, own uid, creation time as text, a reverse JSON string and an int sent state.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class WanYouSyncData implements Serializable {
    private int wanYouPayType;
    private String wanYouCustCardNo;
    private long ticketUid;
    private long uid;
    private String createdDatetime;
    private String reverseJson;
    /**
     * sentState is an int that reads 0 until set.
     */
    private int sentState;

    /**
     * Pay type and card number have getters only, while the other fields also have setters.
     */
    public int getWanYouPayType() {
        return wanYouPayType;
    }

    public String getWanYouCustCardNo() {
        return wanYouCustCardNo;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getReverseJson() {
        return reverseJson;
    }

    public void setReverseJson(String reverseJson) {
        this.reverseJson = reverseJson;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }
}

/*
 * Mutable log entry for one operation: a uid, a type, a date-time string, content text, a cashier
 * uid, an optional guider uid, a list of detail logs and a key content string. Each of these sits
 * behind a plain getter and setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OperateLog implements Serializable {
    /**
     * A primitive long, so a log not yet given a uid reads 0.
     */
    private long uid;
    private String operateType;
    private String operateDateTime;
    private String operateContent;
    private long cashierUid;
    /**
     * Boxed Long, unlike cashierUid, so it can be null when there is no guider; unboxing that null
     * into a long throws NullPointerException.
     */
    private Long guiderUid;
    /**
     * The list is stored and returned exactly as passed, with no copy, so a change made through
     * either reference shows in both.
     */
    private List<ClientOperateDetailLog> clientOperateDetailLogs;
    private String keyContent;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getOperateDateTime() {
        return operateDateTime;
    }

    public String getOperateContent() {
        return operateContent;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public List<ClientOperateDetailLog> getClientOperateDetailLogs() {
        return clientOperateDetailLogs;
    }

    public void setClientOperateDetailLogs(List<ClientOperateDetailLog> clientOperateDetailLogs) {
        this.clientOperateDetailLogs = clientOperateDetailLogs;
    }

    public String getKeyContent() {
        return keyContent;
    }

    public void setKeyContent(String keyContent) {
        this.keyContent = keyContent;
    }

    public void setOperateDateTime(String operateDateTime) {
        this.operateDateTime = operateDateTime;
    }
}

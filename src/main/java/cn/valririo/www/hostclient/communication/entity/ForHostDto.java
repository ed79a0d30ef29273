/*
 * A mutable carrier for one message routed to the host: a uid, a mode number, the notify kind and
 * action type, and a response or request body as text. Every field but request has a setter.
 * request has only a getter, so it stays null unless something fills the field without a setter.
 * This class does not interpret mode; only mode 1 has a meaning given here.
 */
package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.communication.common.NotifyType;

public class ForHostDto {
    private String uid;
    private int mode;
    private NotifyType notifyType;
    private int actionType;
    private String response;
    /** A forwarded request's body (mode 1): the client's action as JSON. */
    private String request;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(NotifyType notifyType) {
        this.notifyType = notifyType;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getRequest() {
        return request;
    }
}

package cn.valririo.www.hostclient.communication.entity;

import cn.valririo.www.hostclient.communication.common.NotifyType;

/**
 * What the host reported: for NOTIFY_ACTION the reply code (0 success), its message and the
 * request it answers; for NOTIFY_SYNC and for actions that change tables, the action as the host
 * passed it on (actionItem).
 */
public class NotifyInformation {
    private NotifyType notifyType;
    private int code;
    private String msg;
    private ActionRequestCallbackData callbackData;
    private ActionItem actionItem;

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(NotifyType notifyType) {
        this.notifyType = notifyType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ActionRequestCallbackData getCallbackData() {
        return callbackData;
    }

    public void setCallbackData(ActionRequestCallbackData callbackData) {
        this.callbackData = callbackData;
    }

    public ActionItem getActionItem() {
        return actionItem;
    }

    public void setActionItem(ActionItem actionItem) {
        this.actionItem = actionItem;
    }
}

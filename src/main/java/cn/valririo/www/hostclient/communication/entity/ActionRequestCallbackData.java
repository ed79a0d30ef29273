package cn.valririo.www.hostclient.communication.entity;

import app.host.NotifyCallback;

/**
 * Identifies an action sent to the host (its type and the tag of the screen that sent it) so the
 * reply can be matched, and carries what the sender needs back when it comes.
 */
public class ActionRequestCallbackData {
    private int actionType;
    private String actionTag;
    private long ticketUid;
    private boolean printKitchenReceipt;
    private transient NotifyCallback notifyCallback;

    public ActionRequestCallbackData(int actionType, String actionTag) {
        this.actionType = actionType;
        this.actionTag = actionTag;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionTag() {
        return actionTag;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public boolean isPrintKitchenReceipt() {
        return printKitchenReceipt;
    }

    public void setPrintKitchenReceipt(boolean printKitchenReceipt) {
        this.printKitchenReceipt = printKitchenReceipt;
    }

    public NotifyCallback getNotifyCallback() {
        return notifyCallback;
    }

    public void setNotifyCallback(NotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
    }
}

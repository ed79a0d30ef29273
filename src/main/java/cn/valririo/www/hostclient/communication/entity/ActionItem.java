package cn.valririo.www.hostclient.communication.entity;

/**
 * An action another terminal made on the host, passed on to every client: its action type and its
 * request as JSON.
 */
public class ActionItem {
    private int actionType;
    private String actionData;

    public ActionItem(int actionType, String actionData) {
        this.actionType = actionType;
        this.actionData = actionData;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionData() {
        return actionData;
    }
}

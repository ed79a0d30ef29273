/*
 * Wraps one NotifyInformation from the host so it can be posted on the event bus; the field is
 * null until setNotifyInformation is called.
 */
package cn.valririo.www.otto;

import cn.valririo.www.hostclient.communication.entity.NotifyInformation;

/** A notification from the host about pending orders. */
public class PendingOrderNotifyEvent {

    private NotifyInformation notifyInformation;

    public NotifyInformation getNotifyInformation() {
        return notifyInformation;
    }

    public void setNotifyInformation(NotifyInformation notifyInformation) {
        this.notifyInformation = notifyInformation;
    }
}

package cn.valririo.www.hostclient.communication.common;

/**
 * Receives the messages a host connection delivers: the kind, the action type, the decoded body,
 * the sequence it answers and the reply code.
 */
public abstract class NotifyHandler {

    public abstract void Handle(NotifyType notifyType, int actionType, Object body, Object sequence, int code);
}

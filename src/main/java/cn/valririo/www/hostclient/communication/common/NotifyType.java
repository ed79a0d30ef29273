package cn.valririo.www.hostclient.communication.common;

/**
 * Kinds of message the host sends to its clients: the reply to an action, a data sync, the scene
 * handed over at login, and a request another client forwards to the host.
 */
public enum NotifyType {
    NOTIFY_ACTION,
    NOTIFY_SYNC,
    NOTIFY_INIT_SCENE,
    NOTIFY_FORHOST
}

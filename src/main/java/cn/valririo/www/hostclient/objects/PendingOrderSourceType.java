package cn.valririo.www.hostclient.objects;

/**
 * Where a pending order came from: the cashier, a booking, the self-service order screen or a web
 * order.
 */
public enum PendingOrderSourceType {
    Normal,
    Appointment,
    SelfServiceOrder,
    WebOrder
}

package cn.valririo.www.hostclient.objects;

/**
 * Extra data the host keeps on an order item, stored as JSON in pendingOrderItem.additionalInfo.
 */
public class PendingOrderItemAdditionalInfo {
}

package cn.valririo.www.hostclient.objects.clientAction;

import java.math.BigDecimal;

/** One pending-order row in a customer-display action: product uid, row uid and the quantity concerned. */
public class ActionPendingOrderItemDetail {
    private long uid;
    private long pendingOrderItemUid;
    private BigDecimal quantity;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setPendingOrderItemUid(long pendingOrderItemUid) {
        this.pendingOrderItemUid = pendingOrderItemUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}

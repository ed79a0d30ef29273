package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * The part of a received amount given to one pending order, and what the order still owes after it.
 */
public class PendingOrderReceivedAllocation {
    private final PendingOrder pendingOrder;
    private final BigDecimal receivedAmount;
    private final BigDecimal unpaidAmount;

    public PendingOrderReceivedAllocation(PendingOrder pendingOrder, BigDecimal receivedAmount, BigDecimal unpaidAmount) {
        this.pendingOrder = pendingOrder;
        this.receivedAmount = receivedAmount;
        this.unpaidAmount = unpaidAmount;
    }

    public PendingOrder getPendingOrder() {
        return pendingOrder;
    }

    public BigDecimal getReceivedAmount() {
        return receivedAmount;
    }

    public BigDecimal getUnpaidAmount() {
        return unpaidAmount;
    }
}

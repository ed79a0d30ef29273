package cn.valririo.www.hostclient.objects.request;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.TableStatus;

/** Payments taken at a table (or refunded) for its pending order, as sent to the host (actions 2017 and 2018). */
public class AddPendingOrderPaymentRequest {
    private TableStatus tableStatus;
    private PendingOrder order;
    private List<PendingOrderPayment> payments;

    public AddPendingOrderPaymentRequest(TableStatus tableStatus, PendingOrder order, List<PendingOrderPayment> payments) {
        this.tableStatus = tableStatus;
        this.order = order;
        this.payments = payments;
    }
}

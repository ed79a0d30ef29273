package cn.valririo.www.evvoVel.standardPackage;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrderItem;

/** The dishes a set-menu (standard package) edit touched, to print: added, refunded and changed ones. */
public class StandardPackagePrintPayload {
    private List<PendingOrderItem> addItems = new ArrayList<>();
    private List<PendingOrderItem> refundItems = new ArrayList<>();
    private List<PendingOrderItem> modifyItems = new ArrayList<>();

    public List<PendingOrderItem> getAddItems() {
        return addItems;
    }

    public List<PendingOrderItem> getRefundItems() {
        return refundItems;
    }

    public List<PendingOrderItem> getModifyItems() {
        return modifyItems;
    }
}

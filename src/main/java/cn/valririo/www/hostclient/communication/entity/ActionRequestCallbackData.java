/*
 * Built with an action type and tag that have no setters, so they stay fixed and can be used to
 * match the reply to this request. Everything else is filled through setters before the action
 * goes out and is null, zero or false until then. The callback and the cart are transient and only
 * exist on the local object. The boolean flags all start false and mark which kind of change the
 * action is. One or two single orders go in pendingOrderExtend and pendingOrderExtend2, and a list
 * of orders goes in pendingOrderExtends.
 */
package cn.valririo.www.hostclient.communication.entity;

import java.util.List;

import app.checkout.SellingData;
import app.host.NotifyCallback;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;

/**
 * Identifies an action sent to the host (its type and the tag of the screen that sent it) so the
 * reply can be matched, and carries what the sender needs back when it comes: the cart, the
 * orders the action works on and what kind of change it is. The host's reply fills
 * pendingOrderExtends with the orders as they now stand.
 */
public class ActionRequestCallbackData {
    /**
     * Fixed at construction; together with actionTag it identifies which sent action a reply
     * belongs to.
     */
    private int actionType;
    private String actionTag;
    /**
     * Stays 0 until setTicketUid is called, so 0 means no ticket was attached.
     */
    private long ticketUid;
    private boolean printKitchenReceipt;
    /**
     * Transient, like sellingData: serializers that honour the keyword leave it out, so it can be
     * read only from the object built locally, not from a copy rebuilt from serialized data.
     */
    private transient NotifyCallback notifyCallback;
    private transient SellingData sellingData;
    private PendingOrderExtend pendingOrderExtend;
    /**
     * A second single-order slot beside pendingOrderExtend; null until set.
     */
    private PendingOrderExtend pendingOrderExtend2;
    private List<PendingOrderExtend> pendingOrderExtends;
    private List<PendingOrderItem> orderItems;
    /**
     * Free text that stays null unless a deletion sets it.
     */
    private String dishDelReason;
    /**
     * These four flags start false and are set independently; nothing here stops more than one of
     * them being true at once.
     */
    private boolean giftDishes;
    private boolean itemModify;
    private boolean refundDishes;
    private boolean updateServiceFeeInfo;

    /**
     * Sets only type and tag; every other field must be filled through its setter before the
     * object is used.
     */
    public ActionRequestCallbackData(int actionType, String actionTag) {
        this.actionType = actionType;
        this.actionTag = actionTag;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionTag() {
        return actionTag;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public boolean isPrintKitchenReceipt() {
        return printKitchenReceipt;
    }

    public void setPrintKitchenReceipt(boolean printKitchenReceipt) {
        this.printKitchenReceipt = printKitchenReceipt;
    }

    public NotifyCallback getNotifyCallback() {
        return notifyCallback;
    }

    public void setNotifyCallback(NotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
    }

    public SellingData getSellingData() {
        return sellingData;
    }

    public void setSellingData(SellingData sellingData) {
        this.sellingData = sellingData;
    }

    public PendingOrderExtend getPendingOrderExtend() {
        return pendingOrderExtend;
    }

    public void setPendingOrderExtend(PendingOrderExtend pendingOrderExtend) {
        this.pendingOrderExtend = pendingOrderExtend;
    }

    public PendingOrderExtend getPendingOrderExtend2() {
        return pendingOrderExtend2;
    }

    public void setPendingOrderExtend2(PendingOrderExtend pendingOrderExtend2) {
        this.pendingOrderExtend2 = pendingOrderExtend2;
    }

    public List<PendingOrderExtend> getPendingOrderExtends() {
        return pendingOrderExtends;
    }

    public void setPendingOrderExtends(List<PendingOrderExtend> pendingOrderExtends) {
        this.pendingOrderExtends = pendingOrderExtends;
    }

    public List<PendingOrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<PendingOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public String getDishDelReason() {
        return dishDelReason;
    }

    public void setDishDelReason(String dishDelReason) {
        this.dishDelReason = dishDelReason;
    }

    public boolean isGiftDishes() {
        return giftDishes;
    }

    public void setGiftDishes(boolean giftDishes) {
        this.giftDishes = giftDishes;
    }

    public boolean isItemModify() {
        return itemModify;
    }

    public void setItemModify(boolean itemModify) {
        this.itemModify = itemModify;
    }

    public boolean isRefundDishes() {
        return refundDishes;
    }

    public void setRefundDishes(boolean refundDishes) {
        this.refundDishes = refundDishes;
    }

    public boolean isUpdateServiceFeeInfo() {
        return updateServiceFeeInfo;
    }

    public void setUpdateServiceFeeInfo(boolean updateServiceFeeInfo) {
        this.updateServiceFeeInfo = updateServiceFeeInfo;
    }
}

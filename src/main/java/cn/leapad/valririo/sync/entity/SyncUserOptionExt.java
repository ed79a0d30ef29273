/*
 * Holds a further set of a user's options: a halve mode and a manual wipe mode for balance wiping,
 * and template texts with chooser numbers for pre-ticket, delivery, reserve, allocation and
 * order-voucher printing. It is a plain bean: setters store values unchanged, getters return them,
 * and nothing keeps related fields in step.
 */
package cn.leapad.valririo.sync.entity;

/**
 * Unlike SyncUserOption, this class does not implement Cloneable, so a super.clone() call would
 * throw CloneNotSupportedException; copies must be made field by field.
 */
public class SyncUserOptionExt {
    /**
     * Boxed Integers here read null until set, and unboxing an unset one throws
     * NullPointerException.
     */
    private Integer balanceWipeHalveMode;
    /**
     * Both id and userId are Integer, so two equal ids can compare unequal with == outside the
     * cached range of -128 to 127; use equals.
     */
    private Integer id;
    private Integer userId;
    /**
     * A chooser number held apart from the template texts; nothing here checks it against the
     * pre-ticket template fields.
     */
    private Integer selectedPreTicketPrinterTemplate;
    /**
     * Pre-ticket has a plain and an 80 variant but no 110 field, unlike delivery, reserve,
     * allocation and order voucher.
     */
    private String preTicketPrinterTemplate;
    private String preTicketPrinterTemplate80;
    /**
     * Same pattern as above: an Integer chooser next to three template Strings, each stored
     * independently.
     */
    private Integer selectedDeliveryPrinterTemplate;
    private String deliveryPrinterTemplate;
    private String deliveryPrinterTemplate80;
    private String deliveryPrinterTemplate110;
    /**
     * Reserve and allocation templates have no chooser field of their own.
     */
    private String reservePrinterTemplate;
    private String reservePrinterTemplate80;
    private String reservePrinterTemplate110;
    private String allocationPrinterTemplate;
    private String allocationPrinterTemplate80;
    private String allocationPrinterTemplate110;
    /**
     * Like delivery, order voucher has a chooser and three template Strings.
     */
    private Integer selectedOrderVoucherPrinterTemplate;
    private String orderVoucherPrinterTemplate;
    private String orderVoucherPrinterTemplate80;
    private String orderVoucherPrinterTemplate110;
    /**
     * A String here, whereas SyncUserOption.balanceWipeMode is a primitive int and
     * balanceWipeHalveMode an Integer; this class does no conversion between them.
     */
    private String manualBalanceWipeMode;

    public Integer getBalanceWipeHalveMode() {
        return balanceWipeHalveMode;
    }

    public void setBalanceWipeHalveMode(Integer balanceWipeHalveMode) {
        this.balanceWipeHalveMode = balanceWipeHalveMode;
    }

    /**
     * Returns null for an object never given an id.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Setters accept null and any value without checks.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getSelectedPreTicketPrinterTemplate() {
        return selectedPreTicketPrinterTemplate;
    }

    public void setSelectedPreTicketPrinterTemplate(Integer selectedPreTicketPrinterTemplate) {
        this.selectedPreTicketPrinterTemplate = selectedPreTicketPrinterTemplate;
    }

    /**
     * Template getters return the String itself; Strings are immutable, so callers can't alter the
     * stored text.
     */
    public String getPreTicketPrinterTemplate() {
        return preTicketPrinterTemplate;
    }

    /**
     * Storing null or an empty string is allowed, and the two stay distinct.
     */
    public void setPreTicketPrinterTemplate(String preTicketPrinterTemplate) {
        this.preTicketPrinterTemplate = preTicketPrinterTemplate;
    }

    public String getPreTicketPrinterTemplate80() {
        return preTicketPrinterTemplate80;
    }

    public void setPreTicketPrinterTemplate80(String preTicketPrinterTemplate80) {
        this.preTicketPrinterTemplate80 = preTicketPrinterTemplate80;
    }

    public Integer getSelectedDeliveryPrinterTemplate() {
        return selectedDeliveryPrinterTemplate;
    }

    public void setSelectedDeliveryPrinterTemplate(Integer selectedDeliveryPrinterTemplate) {
        this.selectedDeliveryPrinterTemplate = selectedDeliveryPrinterTemplate;
    }

    /**
     * Delivery keeps three variant texts, plain, 80 and 110, each set separately, so updating one
     * leaves the others as they were.
     */
    public String getDeliveryPrinterTemplate() {
        return deliveryPrinterTemplate;
    }

    public void setDeliveryPrinterTemplate(String deliveryPrinterTemplate) {
        this.deliveryPrinterTemplate = deliveryPrinterTemplate;
    }

    public String getDeliveryPrinterTemplate80() {
        return deliveryPrinterTemplate80;
    }

    public void setDeliveryPrinterTemplate80(String deliveryPrinterTemplate80) {
        this.deliveryPrinterTemplate80 = deliveryPrinterTemplate80;
    }

    public String getDeliveryPrinterTemplate110() {
        return deliveryPrinterTemplate110;
    }

    public void setDeliveryPrinterTemplate110(String deliveryPrinterTemplate110) {
        this.deliveryPrinterTemplate110 = deliveryPrinterTemplate110;
    }

    public String getReservePrinterTemplate() {
        return reservePrinterTemplate;
    }

    public void setReservePrinterTemplate(String reservePrinterTemplate) {
        this.reservePrinterTemplate = reservePrinterTemplate;
    }

    public String getReservePrinterTemplate80() {
        return reservePrinterTemplate80;
    }

    public void setReservePrinterTemplate80(String reservePrinterTemplate80) {
        this.reservePrinterTemplate80 = reservePrinterTemplate80;
    }

    public String getReservePrinterTemplate110() {
        return reservePrinterTemplate110;
    }

    public void setReservePrinterTemplate110(String reservePrinterTemplate110) {
        this.reservePrinterTemplate110 = reservePrinterTemplate110;
    }

    public String getAllocationPrinterTemplate() {
        return allocationPrinterTemplate;
    }

    public void setAllocationPrinterTemplate(String allocationPrinterTemplate) {
        this.allocationPrinterTemplate = allocationPrinterTemplate;
    }

    public String getAllocationPrinterTemplate80() {
        return allocationPrinterTemplate80;
    }

    public void setAllocationPrinterTemplate80(String allocationPrinterTemplate80) {
        this.allocationPrinterTemplate80 = allocationPrinterTemplate80;
    }

    public String getAllocationPrinterTemplate110() {
        return allocationPrinterTemplate110;
    }

    public void setAllocationPrinterTemplate110(String allocationPrinterTemplate110) {
        this.allocationPrinterTemplate110 = allocationPrinterTemplate110;
    }

    public Integer getSelectedOrderVoucherPrinterTemplate() {
        return selectedOrderVoucherPrinterTemplate;
    }

    public void setSelectedOrderVoucherPrinterTemplate(Integer selectedOrderVoucherPrinterTemplate) {
        this.selectedOrderVoucherPrinterTemplate = selectedOrderVoucherPrinterTemplate;
    }

    public String getOrderVoucherPrinterTemplate() {
        return orderVoucherPrinterTemplate;
    }

    public void setOrderVoucherPrinterTemplate(String orderVoucherPrinterTemplate) {
        this.orderVoucherPrinterTemplate = orderVoucherPrinterTemplate;
    }

    public String getOrderVoucherPrinterTemplate80() {
        return orderVoucherPrinterTemplate80;
    }

    public void setOrderVoucherPrinterTemplate80(String orderVoucherPrinterTemplate80) {
        this.orderVoucherPrinterTemplate80 = orderVoucherPrinterTemplate80;
    }

    /**
     * Like the other template getters, this one returns null if nothing was stored.
     */
    public String getOrderVoucherPrinterTemplate110() {
        return orderVoucherPrinterTemplate110;
    }

    public void setOrderVoucherPrinterTemplate110(String orderVoucherPrinterTemplate110) {
        this.orderVoucherPrinterTemplate110 = orderVoucherPrinterTemplate110;
    }

    /**
     * This class never parses the mode text.
     */
    public String getManualBalanceWipeMode() {
        return manualBalanceWipeMode;
    }

    public void setManualBalanceWipeMode(String manualBalanceWipeMode) {
        this.manualBalanceWipeMode = manualBalanceWipeMode;
    }
}

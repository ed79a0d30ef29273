/*
 * A flat bean of one user's options: stock, point exchange, sales target, printer templates,
 * balance wipe and rounding, and customer and fee settings. Each setter stores its value unchanged
 * and each getter returns it. clone gives a field-by-field copy of the whole set.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Implementing Cloneable is what lets Object.clone in clone() copy this object; without it that
 * call throws CloneNotSupportedException.
 */
public class SyncUserOption implements Cloneable {
    /**
     * Boxed fields such as this one read null until set, and unboxing them then throws
     * NullPointerException; a caller that wants a default must check for null first.
     */
    private Integer stockBelowZero;
    /**
     * This field is public and has no accessors, so code reads and writes it directly; as a
     * primitive it starts false, and clone copies it like the rest.
     */
    public boolean wholesaleStockCheck;
    /**
     * Integer here, whereas SyncUserBusinessTime keeps its user id as a Long.
     */
    private Integer userId;
    /**
     * BigDecimal.equals counts scale, so 1.0 and 1.00 differ; compare these amounts and rates with
     * compareTo.
     */
    private BigDecimal amountExchangePoint;
    private BigDecimal pointExchangeAmount;
    /**
     * A boxed Byte: values run from -128 to 127, and null means unset.
     */
    private Byte populateFromStore;
    private BigDecimal weeklySalesTarget;
    /**
     * Template text is kept as one String per variant; the plain, 80 and 110 variants are separate
     * fields with no link between them.
     */
    private String ticketPrinterTemplate;
    private String ticketPrinterTemplate80;
    /**
     * Only an Integer is stored; this class does not check it against the template fields.
     */
    private Integer selectedTicketPrinterTemplate;
    private Integer barcodeProductPoint;
    /**
     * Nothing here relates the wipe and rounding fields or limits their values; each is an
     * independent Integer.
     */
    private Integer balanceKeepWindow;
    private Integer balanceWipeZeroJiao;
    private Integer balanceWipeZeroFen;
    private Integer balanceRoundingYuan;
    private Integer balanceRoundingJiao;
    private Integer balanceRoundingFen;
    private String ticketReceiptMessage;
    private Integer webOrderRewarning;
    private Integer customerPayAuth;
    private Integer customerPaidSendSms;
    private String labelMessage;
    private Integer shareCustomer;
    private Integer customerRechargeToHeadquarter;
    /**
     * BigDecimal keeps these rates as exact decimal digits; calling a method on a rate that was
     * never set throws NullPointerException, so handle null before any arithmetic.
     */
    private BigDecimal taxFeeRate;
    private BigDecimal serviceFeeRate;
    private String kitchenPrinterTemplate;
    private String kitchenPrinterTemplate80;
    private String chitPrinterTemplate;
    private String chitPrinterTemplate80;
    private String ticketPrinterTemplate110;
    /**
     * Held as one unparsed String.
     */
    private String balanceWipeLimitPayMethods;
    /**
     * A primitive int, unlike the other mode fields: it can't be null and starts at 0, so an unset
     * value can't be told apart from an explicit 0.
     */
    private int balanceWipeMode;

    /**
     * Getters return the stored reference itself; Integer, BigDecimal, String and Byte are
     * immutable, so a caller can't change this object through them.
     */
    public Integer getStockBelowZero() {
        return stockBelowZero;
    }

    /**
     * Setters store the argument as given, null included, with no range or format check.
     */
    public void setStockBelowZero(Integer stockBelowZero) {
        this.stockBelowZero = stockBelowZero;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public BigDecimal getAmountExchangePoint() {
        return amountExchangePoint;
    }

    public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
        this.amountExchangePoint = amountExchangePoint;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public Byte getPopulateFromStore() {
        return populateFromStore;
    }

    public void setPopulateFromStore(Byte populateFromStore) {
        this.populateFromStore = populateFromStore;
    }

    public BigDecimal getWeeklySalesTarget() {
        return weeklySalesTarget;
    }

    public void setWeeklySalesTarget(BigDecimal weeklySalesTarget) {
        this.weeklySalesTarget = weeklySalesTarget;
    }

    public String getTicketPrinterTemplate() {
        return ticketPrinterTemplate;
    }

    public void setTicketPrinterTemplate(String ticketPrinterTemplate) {
        this.ticketPrinterTemplate = ticketPrinterTemplate;
    }

    public String getTicketPrinterTemplate80() {
        return ticketPrinterTemplate80;
    }

    public void setTicketPrinterTemplate80(String ticketPrinterTemplate80) {
        this.ticketPrinterTemplate80 = ticketPrinterTemplate80;
    }

    public Integer getSelectedTicketPrinterTemplate() {
        return selectedTicketPrinterTemplate;
    }

    public void setSelectedTicketPrinterTemplate(Integer selectedTicketPrinterTemplate) {
        this.selectedTicketPrinterTemplate = selectedTicketPrinterTemplate;
    }

    public Integer getBarcodeProductPoint() {
        return barcodeProductPoint;
    }

    public void setBarcodeProductPoint(Integer barcodeProductPoint) {
        this.barcodeProductPoint = barcodeProductPoint;
    }

    public Integer getBalanceKeepWindow() {
        return balanceKeepWindow;
    }

    public void setBalanceKeepWindow(Integer balanceKeepWindow) {
        this.balanceKeepWindow = balanceKeepWindow;
    }

    public Integer getBalanceWipeZeroJiao() {
        return balanceWipeZeroJiao;
    }

    public void setBalanceWipeZeroJiao(Integer balanceWipeZeroJiao) {
        this.balanceWipeZeroJiao = balanceWipeZeroJiao;
    }

    public Integer getBalanceWipeZeroFen() {
        return balanceWipeZeroFen;
    }

    public void setBalanceWipeZeroFen(Integer balanceWipeZeroFen) {
        this.balanceWipeZeroFen = balanceWipeZeroFen;
    }

    public Integer getBalanceRoundingYuan() {
        return balanceRoundingYuan;
    }

    public void setBalanceRoundingYuan(Integer balanceRoundingYuan) {
        this.balanceRoundingYuan = balanceRoundingYuan;
    }

    public Integer getBalanceRoundingJiao() {
        return balanceRoundingJiao;
    }

    public void setBalanceRoundingJiao(Integer balanceRoundingJiao) {
        this.balanceRoundingJiao = balanceRoundingJiao;
    }

    public Integer getBalanceRoundingFen() {
        return balanceRoundingFen;
    }

    public void setBalanceRoundingFen(Integer balanceRoundingFen) {
        this.balanceRoundingFen = balanceRoundingFen;
    }

    public String getTicketReceiptMessage() {
        return ticketReceiptMessage;
    }

    public void setTicketReceiptMessage(String ticketReceiptMessage) {
        this.ticketReceiptMessage = ticketReceiptMessage;
    }

    public Integer getWebOrderRewarning() {
        return webOrderRewarning;
    }

    public void setWebOrderRewarning(Integer webOrderRewarning) {
        this.webOrderRewarning = webOrderRewarning;
    }

    public Integer getCustomerPayAuth() {
        return customerPayAuth;
    }

    public void setCustomerPayAuth(Integer customerPayAuth) {
        this.customerPayAuth = customerPayAuth;
    }

    public Integer getCustomerPaidSendSms() {
        return customerPaidSendSms;
    }

    public void setCustomerPaidSendSms(Integer customerPaidSendSms) {
        this.customerPaidSendSms = customerPaidSendSms;
    }

    public String getLabelMessage() {
        return labelMessage;
    }

    public void setLabelMessage(String labelMessage) {
        this.labelMessage = labelMessage;
    }

    public Integer getShareCustomer() {
        return shareCustomer;
    }

    public void setShareCustomer(Integer shareCustomer) {
        this.shareCustomer = shareCustomer;
    }

    public Integer getCustomerRechargeToHeadquarter() {
        return customerRechargeToHeadquarter;
    }

    public void setCustomerRechargeToHeadquarter(Integer customerRechargeToHeadquarter) {
        this.customerRechargeToHeadquarter = customerRechargeToHeadquarter;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public String getKitchenPrinterTemplate() {
        return kitchenPrinterTemplate;
    }

    public void setKitchenPrinterTemplate(String kitchenPrinterTemplate) {
        this.kitchenPrinterTemplate = kitchenPrinterTemplate;
    }

    public String getKitchenPrinterTemplate80() {
        return kitchenPrinterTemplate80;
    }

    public void setKitchenPrinterTemplate80(String kitchenPrinterTemplate80) {
        this.kitchenPrinterTemplate80 = kitchenPrinterTemplate80;
    }

    public String getChitPrinterTemplate() {
        return chitPrinterTemplate;
    }

    public void setChitPrinterTemplate(String chitPrinterTemplate) {
        this.chitPrinterTemplate = chitPrinterTemplate;
    }

    public String getChitPrinterTemplate80() {
        return chitPrinterTemplate80;
    }

    public void setChitPrinterTemplate80(String chitPrinterTemplate80) {
        this.chitPrinterTemplate80 = chitPrinterTemplate80;
    }

    public String getTicketPrinterTemplate110() {
        return ticketPrinterTemplate110;
    }

    public void setTicketPrinterTemplate110(String ticketPrinterTemplate110) {
        this.ticketPrinterTemplate110 = ticketPrinterTemplate110;
    }

    public String getBalanceWipeLimitPayMethods() {
        return balanceWipeLimitPayMethods;
    }

    public void setBalanceWipeLimitPayMethods(String balanceWipeLimitPayMethods) {
        this.balanceWipeLimitPayMethods = balanceWipeLimitPayMethods;
    }

    /**
     * Returns 0 when never set, because the field is a primitive.
     */
    public int getBalanceWipeMode() {
        return balanceWipeMode;
    }

    public void setBalanceWipeMode(int balanceWipeMode) {
        this.balanceWipeMode = balanceWipeMode;
    }
    /**
     * Object.clone copies every field, the public wholesaleStockCheck included, and shares the
     * references; the shared values are immutable, so setting a field on the copy leaves the
     * original unchanged.
     */
    @Override
    public SyncUserOption clone() {
        // Overriding with return type SyncUserOption lets callers skip the cast from Object.
        try {
            return (SyncUserOption) super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, super.clone() cannot throw here; the
            // AssertionError marks this branch as unreachable instead of declaring the checked
            // exception.
            throw new AssertionError(e);
        }
    }
}

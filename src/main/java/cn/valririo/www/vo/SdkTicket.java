/*
 * Holds one sales ticket: its serial number, time, cashier, customer and delivery type, the totals
 * and adjustments behind the amount, and its refund, reversal, lock and points-exchange details.
 * Three constructors exist, and they are the only way to set the uid, since it has no setter.
 * Money values are BigDecimal and start null, while the int flags start at zero, so a ticket built
 * with the short constructors leaves every amount null until a setter fills it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicket implements Serializable {
    private String sn;
    private int reversed;
    private int refund;
    private String webOrderNo;
    private BigDecimal gratuity;
    private BigDecimal totalAmount;
    private SdkCustomer sdkCustomer;
    private BigDecimal totalOriginalMoneyWithTax;
    /**
     * Kept as a string; nothing here parses or validates it.
     */
    private String datetime;
    private long uid;
    private SdkCashier sdkCashier;
    private String orderId;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    private BigDecimal totalProfit;
    private BigDecimal discount;
    private BigDecimal rounding;
    private String payMethod;
    private int locked;
    private String lakalaOrderNo;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    /**
     * peopleNum, spendOutStore and allProductHasRefund are Integer rather than int, so unlike the
     * int fields they can hold null, and callers that unbox them must check first.
     */
    private Integer peopleNum;
    private Integer spendOutStore;
    private BigDecimal shippingFee;
    private BigDecimal creditAmount;
    /**
     * Held by reference; the setter accepts null without any check.
     */
    private SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder;
    private int pointExchangeRuleUserId;
    private long pointExchangeRuleUid;
    private int pointExchangeQuantity;
    /**
     * The list is stored and returned by reference in both accessors, so edits a caller makes to
     * it change this ticket's details.
     */
    private java.util.List<cn.valririo.www.mo.TicketDiscountDetailDto> discountDetails;
    private BigDecimal originalTotalAmount;
    /**
     * shippingFeeOrign is a BigDecimal, while taxFeeOrign, coverChargeOrign and serviceFeeOrign
     * are Strings, so any arithmetic with the last three needs parsing first.
     */
    private BigDecimal shippingFeeOrign;
    /**
     * Read through getIsWholeTicketRefund rather than an is-prefixed getter; no setter exists
     * here, so by the shown methods it stays false.
     */
    private boolean isWholeTicketRefund;
    private BigDecimal packageFee;
    private String taxFeeOrign;
    private Integer allProductHasRefund;
    private int completeType;
    private String coverChargeOrign;
    private String serviceFeeOrign;

    public SdkTicket() {
    }

    /**
     * Sets only uid, the one field with no setter, so this and the full constructor are the only
     * plain calls that give a ticket its uid.
     */
    public SdkTicket(long uid) {
        this.uid = uid;
    }

    /**
     * Sets sixteen fields in one step. Every field not listed, such as gratuity, taxFee,
     * serviceFee, shippingFee and the points-exchange values, keeps its default of null or zero.
     * refund, reversed and locked arrive as ints with no range check.
     */
    public SdkTicket(long uid, SdkCashier sdkCashier, SdkCustomer sdkCustomer, SdkTicketDeliveryType sdkTicketDeliveryType, String sn, String datetime, BigDecimal totalAmount, BigDecimal totalProfit, BigDecimal discount, BigDecimal rounding, String payMethod, int refund, int reversed, int locked, String webOrderNo, String lakalaOrderNo) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkCustomer = sdkCustomer;
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
        this.sn = sn;
        this.datetime = datetime;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.discount = discount;
        this.rounding = rounding;
        this.payMethod = payMethod;
        this.refund = refund;
        this.reversed = reversed;
        this.locked = locked;
        this.webOrderNo = webOrderNo;
        this.lakalaOrderNo = lakalaOrderNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getReversed() {
        return reversed;
    }

    /**
     * reversed and refund are independent ints; setting one does not change the other or locked.
     */
    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * No check ties totalAmount to discount, rounding or the fee fields; each setter changes only
     * its own field, so callers must keep the totals consistent.
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public BigDecimal getTotalOriginalMoneyWithTax() {
        return totalOriginalMoneyWithTax;
    }

    public void setTotalOriginalMoneyWithTax(BigDecimal totalOriginalMoneyWithTax) {
        this.totalOriginalMoneyWithTax = totalOriginalMoneyWithTax;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getUid() {
        return uid;
    }

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public String getOrderId() {
        return orderId;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    /**
     * totalProfit, rounding, payMethod and locked have getters but no setters, so their values
     * come only from the full constructor.
     */
    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public int getLocked() {
        return locked;
    }

    public String getLakalaOrderNo() {
        return lakalaOrderNo;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public Integer getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(Integer spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public SdkTicketNextConsumptionReminder getSdkTicketNextConsumptionReminder() {
        return sdkTicketNextConsumptionReminder;
    }

    public void setSdkTicketNextConsumptionReminder(SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
    }

    /**
     * The rule is identified by an int user id together with a long uid; all three points-exchange
     * values default to zero.
     */
    public int getPointExchangeRuleUserId() {
        return pointExchangeRuleUserId;
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public long getPointExchangeRuleUid() {
        return pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public int getPointExchangeQuantity() {
        return pointExchangeQuantity;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    public java.util.List<cn.valririo.www.mo.TicketDiscountDetailDto> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(java.util.List<cn.valririo.www.mo.TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public BigDecimal getShippingFeeOrign() {
        return shippingFeeOrign;
    }

    public void setShippingFeeOrign(BigDecimal shippingFeeOrign) {
        this.shippingFeeOrign = shippingFeeOrign;
    }

    public boolean getIsWholeTicketRefund() {
        return isWholeTicketRefund;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public String getTaxFeeOrign() {
        return taxFeeOrign;
    }

    public Integer getAllProductHasRefund() {
        return allProductHasRefund;
    }

    public int getCompleteType() {
        return completeType;
    }

    public String getCoverChargeOrign() {
        return coverChargeOrign;
    }

    public String getServiceFeeOrign() {
        return serviceFeeOrign;
    }

    /**
     * Stores the given BigDecimal as is, with no scale or sign check; null is accepted and is then
     * returned by getPackageFee.
     */
    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }
}

/*
 * Mutable record of one payment toward an order. It holds the method by code and name, the amount,
 * the order and user it belongs to, and the cards, pass products or coupons used. It also holds
 * gift money before and after, the subsidies and a surcharge. Every field has a plain getter and
 * setter and nothing here is computed, so a caller reads back exactly what was set. Ids and counts
 * are primitives that read 0 when unset, while every money amount is a BigDecimal that reads null,
 * so code summing amounts must check for null first.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderPayInfo implements Serializable {
    /**
     * A primitive int code, so a code that was never set reads 0 and cannot be told apart from a
     * real code of 0.
     */
    private int payMethodCode;
    /**
     * Compare amounts with compareTo, not equals: BigDecimal.equals also compares scale, so 1.0
     * and 1.00 are unequal by equals, yet compareTo returns 0 for them.
     */
    private BigDecimal payAmount;
    /**
     * Card uids are longs while the matching user ids are ints; a card that was never set reads 0
     * in both.
     */
    private long shoppingCardUid;
    private int id;
    private int userId;
    private int productOrderId;
    private String orderNo;
    private String datetime;
    private String payMethodName;
    private BigDecimal afterPayBalance;
    private int state;
    private BigDecimal couponFee;
    private int shoppingCardUserId;
    private int customerPassProductUserId;
    private long customerPassProductUid;
    private int useCustomerPassProductTimes;
    private int prePayCardUserId;
    private long prePayCardUid;
    /**
     * Kept beside orderNo and paymentNo as a separate string; nothing here derives any of these
     * from another.
     */
    private String extendOrderNo;
    private String comment;
    /**
     * Null until set; BigDecimal.add throws NullPointerException on a null operand, so totals that
     * include this must guard it.
     */
    private BigDecimal cashCouponCodeTotalCashAmount;
    private String paymentNo;
    /**
     * usedGiftMoney and afterUsedGiftMoney are stored independently; nothing here keeps one in
     * step with the other, so a caller that changes one must set the other itself.
     */
    private BigDecimal usedGiftMoney;
    private BigDecimal afterUsedGiftMoney;
    /**
     * The list is kept and returned as passed, not copied, so a caller that edits it after
     * setSubsidys changes this record too; it is null until set.
     */
    private List<SubsidyAmount> subsidys;
    private BigDecimal surchargeAmount;

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public long getShoppingCardUid() {
        return shoppingCardUid;
    }

    public void setShoppingCardUid(long shoppingCardUid) {
        this.shoppingCardUid = shoppingCardUid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(int productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    /**
     * Returns null until setAfterPayBalance is called.
     */
    public BigDecimal getAfterPayBalance() {
        return afterPayBalance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public int getShoppingCardUserId() {
        return shoppingCardUserId;
    }

    public void setShoppingCardUserId(int shoppingCardUserId) {
        this.shoppingCardUserId = shoppingCardUserId;
    }

    public int getCustomerPassProductUserId() {
        return customerPassProductUserId;
    }

    public void setCustomerPassProductUserId(int customerPassProductUserId) {
        this.customerPassProductUserId = customerPassProductUserId;
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public int getUseCustomerPassProductTimes() {
        return useCustomerPassProductTimes;
    }

    public void setUseCustomerPassProductTimes(int useCustomerPassProductTimes) {
        this.useCustomerPassProductTimes = useCustomerPassProductTimes;
    }

    public int getPrePayCardUserId() {
        return prePayCardUserId;
    }

    public void setPrePayCardUserId(int prePayCardUserId) {
        this.prePayCardUserId = prePayCardUserId;
    }

    public long getPrePayCardUid() {
        return prePayCardUid;
    }

    public void setPrePayCardUid(long prePayCardUid) {
        this.prePayCardUid = prePayCardUid;
    }

    public String getExtendOrderNo() {
        return extendOrderNo;
    }

    public void setExtendOrderNo(String extendOrderNo) {
        this.extendOrderNo = extendOrderNo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getCashCouponCodeTotalCashAmount() {
        return cashCouponCodeTotalCashAmount;
    }

    public void setCashCouponCodeTotalCashAmount(BigDecimal cashCouponCodeTotalCashAmount) {
        this.cashCouponCodeTotalCashAmount = cashCouponCodeTotalCashAmount;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public BigDecimal getUsedGiftMoney() {
        return usedGiftMoney;
    }

    public void setUsedGiftMoney(BigDecimal usedGiftMoney) {
        this.usedGiftMoney = usedGiftMoney;
    }

    public BigDecimal getAfterUsedGiftMoney() {
        return afterUsedGiftMoney;
    }

    public void setAfterUsedGiftMoney(BigDecimal afterUsedGiftMoney) {
        this.afterUsedGiftMoney = afterUsedGiftMoney;
    }

    public List<SubsidyAmount> getSubsidys() {
        return subsidys;
    }

    public void setSubsidys(List<SubsidyAmount> subsidys) {
        this.subsidys = subsidys;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public void setAfterPayBalance(BigDecimal afterPayBalance) {
        this.afterPayBalance = afterPayBalance;
    }

    /**
     * BigDecimal is immutable, so the caller cannot change the stored amount afterwards through
     * its own reference.
     */
    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }
}

/*
 * Carries one order line of a package sale: order ids and number, product uid and name, quantity,
 * several prices and totals, discount and point data, package identifiers, states and refund data.
 * Every field has a getter and a setter and starts at its Java default, so the BigDecimal fields
 * are null until set. SdkProductOrderPackage2SdkTicketAddItem copies a subset of these values into
 * a new SdkTicketAddItem. That conversion is the only logic the class holds.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductOrderPackage implements Serializable {
    /**
     * userId, productOrderId and packageUserId are int, while productUid and packageUid are long;
     * of these, the conversion method carries over only the two long uids.
     */
    private int userId;
    private int productOrderId;
    private String orderNo;
    private long productUid;
    private String productName;
    private BigDecimal productQuantity;
    /**
     * eShopSellPrice is stored beside productSellPrice but is not copied by the conversion method,
     * so only productSellPrice reaches the ticket item.
     */
    private BigDecimal eShopSellPrice;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    private BigDecimal productTotalProfit;
    private BigDecimal productTotalAmount;
    private BigDecimal productDiscount;
    /**
     * The conversion copies customerDiscount and customerPrice but not the isCustomerDiscount
     * flag, so that flag can only be read from this object.
     */
    private int isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    /**
     * customerPoint, usedPoint and discountTypes stay on this object; the conversion passes none
     * of them to the ticket item.
     */
    private boolean customerPoint;
    private BigDecimal usedPoint;
    private String discountTypes;
    private int packageUserId;
    private long packageUid;
    private String packageOptionName;
    /**
     * state, refundQuantity, refundState and comment are not read by the conversion, so a line
     * with refund data converts the same way as one without.
     */
    private int state;
    private BigDecimal refundQuantity;
    private int refundState;
    private String comment;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getEShopSellPrice() {
        return eShopSellPrice;
    }

    public void setEShopSellPrice(BigDecimal eShopSellPrice) {
        this.eShopSellPrice = eShopSellPrice;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public boolean isCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(boolean customerPoint) {
        this.customerPoint = customerPoint;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public int getPackageUserId() {
        return packageUserId;
    }

    public void setPackageUserId(int packageUserId) {
        this.packageUserId = packageUserId;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getPackageOptionName() {
        return packageOptionName;
    }

    public void setPackageOptionName(String packageOptionName) {
        this.packageOptionName = packageOptionName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public BigDecimal getRefundQuantity() {
        return refundQuantity;
    }

    public void setRefundQuantity(BigDecimal refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    public int getRefundState() {
        return refundState;
    }

    public void setRefundState(int refundState) {
        this.refundState = refundState;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Builds a fresh SdkTicketAddItem on each call and copies eleven values into it: product uid,
     * name, quantity, the buy, sell and customer prices, both discounts, the total amount, the
     * total profit and the package uid. The BigDecimal values are passed as the same references,
     * and a null field arrives in the item as null.
     */
    public SdkTicketAddItem SdkProductOrderPackage2SdkTicketAddItem() {
        SdkTicketAddItem item = new SdkTicketAddItem();
        item.setProductUid(productUid);
        item.setName(productName);
        item.setQuantity(productQuantity);
        item.setBuyPrice(productBuyPrice);
        item.setSellPrice(productSellPrice);
        item.setCustomerPrice(customerPrice);
        item.setDiscount(productDiscount);
        item.setCustomerDiscount(customerDiscount);
        item.setTotalAmount(productTotalAmount);
        item.setTotalProfit(productTotalProfit);
        // The package uid is turned into text with String.valueOf, so 1024 becomes "1024" and an
        // unset uid becomes "0" rather than null.
        item.setPackageUid(String.valueOf(packageUid));
        return item;
    }
}

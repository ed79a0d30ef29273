/*
 * Holds one returned dish as a mutable bean with no logic: links to the order, the order item and
 * the product, the quantity and time of the return, who made it, and a copy of the prices,
 * attributes and combo data the item carried. Its price and combo fields share names and types
 * with PendingOrderItem's, but nothing here copies them over, so the code that builds a refund
 * fills them itself. Unlike PendingOrderItem it has no clone, and its attribute list is stored as
 * given.
 */
package cn.valririo.www.hostclient.objects;

import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.List;

/** A dish returned from a pending (table) order: which item, how many, when and by whom, and the prices it was sold at. */
public class PendingOrderRefundItem {
    private int userId;
    private long uid;
    private long pendingOrderUid;
    /**
     * pendingOrderItemUid and pendingOrderUid are set independently; nothing here checks that the
     * item belongs to that order.
     */
    private long pendingOrderItemUid;
    private long productUid;
    /**
     * productName and barcode are stored copies on the refund, separate from the product's own
     * fields.
     */
    private String productName;
    /**
     * As a BigDecimal, refundQuantity may be fractional; nothing here compares it with the
     * quantity of the item.
     */
    private BigDecimal refundQuantity;
    /**
     * refundTime and createdDateTime are separate strings; nothing here keeps them equal.
     */
    private String refundTime;
    private String createdDateTime;
    private String updatedDateTime;
    /**
     * The cashier is kept as a uid while updatedBy is a free string, and the two are not linked
     * here.
     */
    private long cashierUid;
    private String updatedBy;
    /**
     * These four prices are fields of the refund itself, so a later change to the item's prices
     * does not reach them.
     */
    private BigDecimal buyPrice;
    private BigDecimal systemPrice;
    private BigDecimal sellPrice;
    private BigDecimal customerPrice;
    private String barcode;
    private String remark;
    /**
     * Held by reference, so a list passed in from an item stays shared with it until one side
     * replaces its list.
     */
    private List<SdkProductAttribute> productAttributes;
    /**
     * The combo fields have the same names as on PendingOrderItem but are a separate copy;
     * promotionComboGroupUid reads 0 until set.
     */
    private String promotionComboGroupBatchNo;
    private long promotionComboGroupUid;
    private long promotionComboGroupRuleUid;
    private String promotionComboGroupName;
    private BigDecimal promotionComboGroupSystemPrice;
    private BigDecimal promotionComboGroupSellPrice;
    private BigDecimal promotionComboGroupQuantity;
    /**
     * The field isWeighing uses the accessors isWeighing and setWeighing, so its JavaBeans
     * property is weighing.
     */
    private boolean isWeighing;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public long getPendingOrderItemUid() {
        return pendingOrderItemUid;
    }

    public void setPendingOrderItemUid(long pendingOrderItemUid) {
        this.pendingOrderItemUid = pendingOrderItemUid;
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

    public BigDecimal getRefundQuantity() {
        return refundQuantity;
    }

    public void setRefundQuantity(BigDecimal refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSystemPrice() {
        return systemPrice;
    }

    public void setSystemPrice(BigDecimal systemPrice) {
        this.systemPrice = systemPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SdkProductAttribute> getProductAttributes() {
        return productAttributes;
    }

    public void setProductAttributes(List<SdkProductAttribute> productAttributes) {
        this.productAttributes = productAttributes;
    }

    public String getPromotionComboGroupBatchNo() {
        return promotionComboGroupBatchNo;
    }

    public void setPromotionComboGroupBatchNo(String promotionComboGroupBatchNo) {
        this.promotionComboGroupBatchNo = promotionComboGroupBatchNo;
    }

    public long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }

    public void setPromotionComboGroupUid(long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public long getPromotionComboGroupRuleUid() {
        return promotionComboGroupRuleUid;
    }

    public void setPromotionComboGroupRuleUid(long promotionComboGroupRuleUid) {
        this.promotionComboGroupRuleUid = promotionComboGroupRuleUid;
    }

    public String getPromotionComboGroupName() {
        return promotionComboGroupName;
    }

    public void setPromotionComboGroupName(String promotionComboGroupName) {
        this.promotionComboGroupName = promotionComboGroupName;
    }

    public BigDecimal getPromotionComboGroupSystemPrice() {
        return promotionComboGroupSystemPrice;
    }

    public void setPromotionComboGroupSystemPrice(BigDecimal promotionComboGroupSystemPrice) {
        this.promotionComboGroupSystemPrice = promotionComboGroupSystemPrice;
    }

    public BigDecimal getPromotionComboGroupSellPrice() {
        return promotionComboGroupSellPrice;
    }

    public void setPromotionComboGroupSellPrice(BigDecimal promotionComboGroupSellPrice) {
        this.promotionComboGroupSellPrice = promotionComboGroupSellPrice;
    }

    public BigDecimal getPromotionComboGroupQuantity() {
        return promotionComboGroupQuantity;
    }

    public void setPromotionComboGroupQuantity(BigDecimal promotionComboGroupQuantity) {
        this.promotionComboGroupQuantity = promotionComboGroupQuantity;
    }

    public boolean isWeighing() {
        return isWeighing;
    }

    /**
     * The parameter is named weighing, so the assignment reaches the field isWeighing without a
     * this prefix.
     */
    public void setWeighing(boolean weighing) {
        isWeighing = weighing;
    }
}

/*
 * Holds one dish line of a table order as a mutable bean: prices and discounts, combo membership,
 * batch, attributes, weighing and pass-product data, and print-related state. Almost every member
 * is a plain getter or setter with no checks. The two with logic are notComboItem, which decides
 * combo membership from promotionComboGroupUid and standardPackage, and clone, which copies the
 * item but gives the copy its own attribute list. Amounts are BigDecimal and read null until set,
 * and most uids are primitive longs that read 0.
 */
package cn.valririo.www.hostclient.objects;

import cn.valririo.www.vo.SdkProductAttribute;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One dish of a pending (table) order as the host keeps it; historyQuantity is the quantity before
 * the change being printed, originalUid the item a transferred item was split from.
 */
public class PendingOrderItem implements Cloneable {
    /**
     * id is an int kept alongside the long uid; nothing here ties the two together.
     */
    private int id;
    private int userId;
    private long uid;
    private long pendingOrderUid;
    private long productUid;
    /**
     * The field isNullCodeProduct has the accessors isNullCodeProduct and setNullCodeProduct, so
     * its JavaBeans property is nullCodeProduct. isHotpotBaseProduct uses getIsHotpotBaseProduct
     * instead and keeps the "is" in its property name.
     */
    private boolean isNullCodeProduct;
    /**
     * The price fields from buyPrice through customerPrice are stored side by side and none is
     * derived from another here, so when a caller updates one, the rest stay as they were.
     */
    private BigDecimal buyPrice;
    private BigDecimal systemPrice;
    private BigDecimal sellPrice;
    private BigDecimal promotionalPrice;
    private BigDecimal customerPrice;
    /**
     * customerDiscount, manualDiscount and promotionDiscount are stored values only; this class
     * does not apply them to sellPrice or subTotal.
     */
    private BigDecimal customerDiscount;
    private BigDecimal manualDiscount;
    private BigDecimal promotionDiscount;
    private BigDecimal productAttributeSubtotal;
    private BigDecimal discountedProductAttributeSubtotal;
    /**
     * As a BigDecimal, quantity may hold a fractional value; historyQuantity keeps its own value
     * and is not updated when quantity changes.
     */
    private BigDecimal quantity;
    private BigDecimal sellPriceWithoutTax;
    private BigDecimal taxFee;
    /**
     * These promotionComboGroup fields describe the combo the item is in; a promotionComboGroupUid
     * above 0 is one of the two signals that notComboItem checks.
     */
    private String promotionComboGroupBatchNo;
    private long promotionComboGroupUid;
    private BigDecimal promotionComboGroupQuantity;
    private String promotionComboGroupName;
    private BigDecimal promotionComboGroupSystemPrice;
    private BigDecimal promotionComboGroupSellPrice;
    private long promotionComboGroupRuleUid;
    private String productName;
    private String barcode;
    private String scanBarcode;
    /**
     * totalProfit and subTotal are stored totals; this class does not compute them from price and
     * quantity.
     */
    private BigDecimal totalProfit;
    private BigDecimal subTotal;
    private String giveReason;
    /**
     * Both the batch uid and the OrderBatch object are kept, and setting one does not update the
     * other, so a caller that moves an item to another batch has to set both.
     */
    private long orderBatchUid;
    private OrderBatch orderBatch;
    /**
     * Stored by reference; clone copies the list itself but not the attribute objects inside it.
     */
    private List<SdkProductAttribute> productAttributes;
    private String guiders;
    /**
     * Kept as a string; this class neither parses nor checks its content.
     */
    private String discountDetails;
    /**
     * An object reference that reads null until set.
     */
    private DishesStatus dishesStatus;
    /**
     * Times are plain strings; ordering them depends on the format they were written in.
     */
    private String createdDateTime;
    private String updatedDateTime;
    private String remark;
    /**
     * isWaitWeigh is an int rather than a boolean, and this class gives its values no meaning.
     */
    private int isWaitWeigh;
    private long thirdCouponInfoUid;
    /**
     * clone shares this reference between the original and the copy, so a change made through one
     * item's additionalInfo shows in the other.
     */
    private PendingOrderItemAdditionalInfo additionalInfo;
    /**
     * A non-empty standardPackage alone makes notComboItem return false, even when there is no
     * combo group uid.
     */
    private String standardPackage;
    private boolean isHotpotBaseProduct;
    private String hotpotType;
    /**
     * Boxed Long, so unlike the primitive uids it can be null, which is distinct from 0; callers
     * that unbox it must check for null first.
     */
    private Long customerPassProductUid;
    /**
     * As a BigDecimal, passProductUseTime may be fractional; nothing here ties it to
     * customerPassProductUid.
     */
    private BigDecimal passProductUseTime;
    /**
     * auxiliaryQuantity and auxiliaryProductUnitUid are kept apart from quantity, and nothing here
     * converts between them.
     */
    private BigDecimal auxiliaryQuantity;
    private long auxiliaryProductUnitUid;
    private boolean packed;
    private BigDecimal historyQuantity;
    private long originalUid;
    /**
     * This dishDelReason is separate from the field of the same name on PendingOrder; neither is
     * copied to the other here.
     */
    private String dishDelReason;
    /**
     * Boxed Boolean with three states: null when never set, otherwise true or false. Unboxing it
     * while it is null throws NullPointerException.
     */
    private Boolean refundDishIsPrint;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public boolean isNullCodeProduct() {
        return isNullCodeProduct;
    }

    public void setNullCodeProduct(boolean isNullCodeProduct) {
        this.isNullCodeProduct = isNullCodeProduct;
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

    public BigDecimal getPromotionalPrice() {
        return promotionalPrice;
    }

    public void setPromotionalPrice(BigDecimal promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public BigDecimal getProductAttributeSubtotal() {
        return productAttributeSubtotal;
    }

    public void setProductAttributeSubtotal(BigDecimal productAttributeSubtotal) {
        this.productAttributeSubtotal = productAttributeSubtotal;
    }

    public BigDecimal getDiscountedProductAttributeSubtotal() {
        return discountedProductAttributeSubtotal;
    }

    public void setDiscountedProductAttributeSubtotal(BigDecimal discountedProductAttributeSubtotal) {
        this.discountedProductAttributeSubtotal = discountedProductAttributeSubtotal;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellPriceWithoutTax() {
        return sellPriceWithoutTax;
    }

    public void setSellPriceWithoutTax(BigDecimal sellPriceWithoutTax) {
        this.sellPriceWithoutTax = sellPriceWithoutTax;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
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

    public BigDecimal getPromotionComboGroupQuantity() {
        return promotionComboGroupQuantity;
    }

    public void setPromotionComboGroupQuantity(BigDecimal promotionComboGroupQuantity) {
        this.promotionComboGroupQuantity = promotionComboGroupQuantity;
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

    public long getPromotionComboGroupRuleUid() {
        return promotionComboGroupRuleUid;
    }

    public void setPromotionComboGroupRuleUid(long promotionComboGroupRuleUid) {
        this.promotionComboGroupRuleUid = promotionComboGroupRuleUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getScanBarcode() {
        return scanBarcode;
    }

    public void setScanBarcode(String scanBarcode) {
        this.scanBarcode = scanBarcode;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public String getGiveReason() {
        return giveReason;
    }

    public void setGiveReason(String giveReason) {
        this.giveReason = giveReason;
    }

    public long getOrderBatchUid() {
        return orderBatchUid;
    }

    public void setOrderBatchUid(long orderBatchUid) {
        this.orderBatchUid = orderBatchUid;
    }

    public OrderBatch getOrderBatch() {
        return orderBatch;
    }

    public void setOrderBatch(OrderBatch orderBatch) {
        this.orderBatch = orderBatch;
    }

    public List<SdkProductAttribute> getProductAttributes() {
        return productAttributes;
    }

    public void setProductAttributes(List<SdkProductAttribute> productAttributes) {
        this.productAttributes = productAttributes;
    }

    public String getGuiders() {
        return guiders;
    }

    public void setGuiders(String guiders) {
        this.guiders = guiders;
    }

    public String getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(String discountDetails) {
        this.discountDetails = discountDetails;
    }

    public DishesStatus getDishesStatus() {
        return dishesStatus;
    }

    public void setDishesStatus(DishesStatus dishesStatus) {
        this.dishesStatus = dishesStatus;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsWaitWeigh() {
        return isWaitWeigh;
    }

    public void setIsWaitWeigh(int isWaitWeigh) {
        this.isWaitWeigh = isWaitWeigh;
    }

    public long getThirdCouponInfoUid() {
        return thirdCouponInfoUid;
    }

    public void setThirdCouponInfoUid(long thirdCouponInfoUid) {
        this.thirdCouponInfoUid = thirdCouponInfoUid;
    }

    public PendingOrderItemAdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(PendingOrderItemAdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getStandardPackage() {
        return standardPackage;
    }

    public void setStandardPackage(String standardPackage) {
        this.standardPackage = standardPackage;
    }

    public boolean getIsHotpotBaseProduct() {
        return isHotpotBaseProduct;
    }

    public void setIsHotpotBaseProduct(boolean isHotpotBaseProduct) {
        this.isHotpotBaseProduct = isHotpotBaseProduct;
    }

    public String getHotpotType() {
        return hotpotType;
    }

    public void setHotpotType(String hotpotType) {
        this.hotpotType = hotpotType;
    }

    public Long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(Long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public BigDecimal getPassProductUseTime() {
        return passProductUseTime;
    }

    public void setPassProductUseTime(BigDecimal passProductUseTime) {
        this.passProductUseTime = passProductUseTime;
    }

    public BigDecimal getAuxiliaryQuantity() {
        return auxiliaryQuantity;
    }

    public void setAuxiliaryQuantity(BigDecimal auxiliaryQuantity) {
        this.auxiliaryQuantity = auxiliaryQuantity;
    }

    public long getAuxiliaryProductUnitUid() {
        return auxiliaryProductUnitUid;
    }

    public void setAuxiliaryProductUnitUid(long auxiliaryProductUnitUid) {
        this.auxiliaryProductUnitUid = auxiliaryProductUnitUid;
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    public BigDecimal getHistoryQuantity() {
        return historyQuantity;
    }

    public void setHistoryQuantity(BigDecimal historyQuantity) {
        this.historyQuantity = historyQuantity;
    }

    public long getOriginalUid() {
        return originalUid;
    }

    public void setOriginalUid(long originalUid) {
        this.originalUid = originalUid;
    }

    public String getDishDelReason() {
        return dishDelReason;
    }

    public void setDishDelReason(String dishDelReason) {
        this.dishDelReason = dishDelReason;
    }

    public Boolean getRefundDishIsPrint() {
        return refundDishIsPrint;
    }

    public void setRefundDishIsPrint(Boolean refundDishIsPrint) {
        this.refundDishIsPrint = refundDishIsPrint;
    }

    /**
     * An item is part of a combo when it carries a combo group or a standard package.
     */
    public boolean notComboItem() {
        // Example: promotionComboGroupUid 0 with standardPackage "" gives true;
        // promotionComboGroupUid 12 gives false whatever standardPackage holds; uid 0 with
        // standardPackage "A" gives false. A negative uid counts like 0, and a package string of
        // only spaces counts as set because only isEmpty is checked.
        return promotionComboGroupUid <= 0 && (standardPackage == null || standardPackage.isEmpty());
    }

    /**
     * Copies every field through Object.clone, then swaps in a new ArrayList holding the same
     * attribute elements, so adding or removing attributes on the copy leaves the original's list
     * alone. A null list stays null in the copy. The OrderBatch, the additionalInfo and each
     * SdkProductAttribute remain shared objects.
     */
    @Override
    public PendingOrderItem clone() {
        try {
            PendingOrderItem copy = (PendingOrderItem) super.clone();
            if (productAttributes != null) {
                copy.productAttributes = new ArrayList<>(productAttributes);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; wrapping the checked exception
            // lets clone drop the throws clause.
            throw new AssertionError(e);
        }
    }
}

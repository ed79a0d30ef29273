/*
 * Order line for a web order, adding to ProductOrderItem the line's ids, takeaway sub-items,
 * attributes, comment, barcode, several price and discount amounts, package and combo ids, a cart
 * id, a take-away quantity, a total and an allocation task item. Nearly every field has a plain
 * getter and setter pair, so callers fill a line through setters and may copy it with clone. Boxed
 * and BigDecimal fields start null and primitive ones start 0 or false, so the amounts of a new
 * Item read null until set.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.ProductorderAllocationTaskItem;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Implementing Cloneable lets Object.clone run for this class instead of throwing
 * CloneNotSupportedException.
 */
public class Item extends ProductOrderItem implements Serializable, Cloneable {
    /**
     * A boxed Long, so id and orderId can be null, while the long uids below default to 0.
     */
    private Long id;
    private Long orderId;
    /**
     * Lists are stored by reference as passed to their setters, so a caller's later edits change
     * this line too.
     */
    private List<ProductOrderItemTakeawaySubItem> orderItemTakeawaySubItems;
    private List<ItemAttribute> attributes;
    private String comment;
    private String productBarcode;
    /**
     * Five price fields are kept apart: product, e-shop sell, buy, sell and product e-shop sell
     * price; no code here derives one from another.
     */
    private BigDecimal productPrice;
    private BigDecimal eshopSellPrice;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    private BigDecimal productEShopSellPrice;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    /**
     * A primitive long, so an unset rule uid reads as 0.
     */
    private long promotionRuleUid;
    /**
     * The getter is getCustomerPoint, not isCustomerPoint.
     */
    private boolean customerPoint;
    /**
     * The box count is an int beside a BigDecimal boxPrice; this class does not multiply them.
     */
    private int boxNum;
    private BigDecimal boxPrice;
    private String unit;
    /**
     * Discount amounts are stored as given; nothing here adds them up or checks them against the
     * price.
     */
    private BigDecimal manualDiscount;
    private BigDecimal productTotalProfit;
    /**
     * Held separately from totalAmount; neither is derived from the other in this class.
     */
    private BigDecimal productTotalAmount;
    private BigDecimal productDiscount;
    /**
     * One string field; this class does not split or check it.
     */
    private String discountTypes;
    private String packageNo;
    /**
     * A primitive long, 0 when no pass product uid was set.
     */
    private long appliedCustomerPassProductUid;
    private String sceneMarketingRule;
    private long packageComboGroupUid;
    private BigDecimal packageCount;
    private long packageUid;
    private String cartId;
    private long productPackageUid;
    /**
     * BigDecimal, so a fractional take-away quantity is allowed.
     */
    private BigDecimal takeAwayNum;
    private BigDecimal totalAmount;
    private ProductorderAllocationTaskItem taskItem;
    /**
     * The accessors are getIsCustomerDiscount and setIsCustomerDiscount rather than
     * isCustomerDiscount and setCustomerDiscount.
     */
    private boolean isCustomerDiscount;
    /**
     * An int rather than a boolean, with no range check in its setter.
     */
    private int isNeedPackage;

    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which getId then returns.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public List<ProductOrderItemTakeawaySubItem> getOrderItemTakeawaySubItems() {
        return orderItemTakeawaySubItems;
    }

    public void setOrderItemTakeawaySubItems(List<ProductOrderItemTakeawaySubItem> orderItemTakeawaySubItems) {
        this.orderItemTakeawaySubItems = orderItemTakeawaySubItems;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public BigDecimal getEshopSellPrice() {
        return eshopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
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

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public boolean getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(boolean customerPoint) {
        this.customerPoint = customerPoint;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(int boxNum) {
        this.boxNum = boxNum;
    }

    public BigDecimal getBoxPrice() {
        return boxPrice;
    }

    public void setBoxPrice(BigDecimal boxPrice) {
        this.boxPrice = boxPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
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

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }

    public long getPackageComboGroupUid() {
        return packageComboGroupUid;
    }

    public void setPackageComboGroupUid(long packageComboGroupUid) {
        this.packageComboGroupUid = packageComboGroupUid;
    }

    public BigDecimal getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(BigDecimal packageCount) {
        this.packageCount = packageCount;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public long getProductPackageUid() {
        return productPackageUid;
    }

    public void setProductPackageUid(long productPackageUid) {
        this.productPackageUid = productPackageUid;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public void setTakeAwayNum(BigDecimal takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    /**
     * The total is only stored; this class does not compute it from price and quantity.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Stores the reference as given, so the task item is shared with the caller.
     */
    public void setTaskItem(ProductorderAllocationTaskItem taskItem) {
        this.taskItem = taskItem;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }

    /**
     * Delegates to super.clone() and casts the result; if that reaches Object.clone the copy is
     * shallow, so lists such as attributes and orderItemTakeawaySubItems are shared with the
     * original, and a list edit on one shows on both.
     */
    @Override
    public Item clone() throws CloneNotSupportedException {
        return (Item) super.clone();
    }
}

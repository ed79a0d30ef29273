/*
 * Describes one line of an order to be allocated and sorted: the product and supplier, and several
 * quantities, each paired with its own unit (current, original request, sorting, packing). It also
 * holds gift and shortage amounts, price values and the delivery route stop. It is a plain holder
 * with no logic. Most fields have both a getter and a setter, but a few are read-only or
 * write-only, so a caller can fill in only what has a setter.
 */
package cn.valririo.www.mo.sorting;

import java.math.BigDecimal;

public class NeedAllocationOrderItem {
    private String orderSourceType;
    private String orderSourceKey;
    private String orderItemSourceKey;
    /**
     * A primitive long, so an unset product reads as 0, while the boxed supplierUid beside it can
     * be null.
     */
    private long productUid;
    private Long supplierUid;
    /**
     * Read this together with productUnitUid, because a quantity alone does not say which unit it
     * counts in; the same holds for sortingQty, originalRequestQuantity and packingQuantity with
     * their unit fields.
     */
    private BigDecimal quantity;
    private Long productUnitUid;
    /**
     * This field has a getter but no setter, like itemPriceSubtotal and productName, so code using
     * this class cannot assign it through these methods.
     */
    private String remarkRaw;
    private String innerRemark;
    /**
     * sortingQty pairs with sortingProductUnitUid, while sortingAssistQty further down has no unit
     * field of its own.
     */
    private BigDecimal sortingQty;
    private Long sortingProductUnitUid;
    private BigDecimal shortageQuantity;
    private String productUnitName;
    /**
     * Both route values are ints here, so an unset value reads as 0; NeedAllocationOrder keeps the
     * stop number as a String.
     */
    private int deliveryRouteId;
    private int deliveryRouteStoreSortNumber;
    /**
     * The original request keeps its own unit uid and unit name, so it stays readable after
     * quantity and productUnitUid are changed.
     */
    private BigDecimal originalRequestQuantity;
    private Long originalRequestProductUnitUid;
    private String originalRequestProductUnitName;
    private BigDecimal sortingAssistQty;
    /**
     * status and shortageState are plain int codes that default to 0; this class gives their
     * values no meaning.
     */
    private int status;
    /**
     * requestGiftQuantity is held apart from requestQuantity, and nothing in this class makes
     * either one include the other.
     */
    private BigDecimal requestGiftQuantity;
    private BigDecimal requestQuantity;
    private int shortageState;
    /**
     * productUnitPrice and itemPriceSubtotal are independent fields; no code here multiplies price
     * by quantity, so the subtotal is whatever the data supplied.
     */
    private BigDecimal productUnitPrice;
    private BigDecimal itemPriceSubtotal;
    private BigDecimal packingQuantity;
    private Long packingUnitUid;
    /**
     * id and remark have setters but no getters, so values written to them cannot be read back
     * through this class.
     */
    private int id;
    private String remark;
    private String productName;

    public String getOrderSourceType() {
        return orderSourceType;
    }

    public void setOrderSourceType(String orderSourceType) {
        this.orderSourceType = orderSourceType;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public String getOrderItemSourceKey() {
        return orderItemSourceKey;
    }

    public void setOrderItemSourceKey(String orderItemSourceKey) {
        this.orderItemSourceKey = orderItemSourceKey;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(Long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public BigDecimal getItemPriceSubtotal() {
        return itemPriceSubtotal;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getRemarkRaw() {
        return remarkRaw;
    }

    public String getInnerRemark() {
        return innerRemark;
    }

    public void setInnerRemark(String innerRemark) {
        this.innerRemark = innerRemark;
    }

    public BigDecimal getSortingQty() {
        return sortingQty;
    }

    public void setSortingQty(BigDecimal sortingQty) {
        this.sortingQty = sortingQty;
    }

    public Long getSortingProductUnitUid() {
        return sortingProductUnitUid;
    }

    public void setSortingProductUnitUid(Long sortingProductUnitUid) {
        this.sortingProductUnitUid = sortingProductUnitUid;
    }

    public BigDecimal getShortageQuantity() {
        return shortageQuantity;
    }

    public void setShortageQuantity(BigDecimal shortageQuantity) {
        this.shortageQuantity = shortageQuantity;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public int getDeliveryRouteId() {
        return deliveryRouteId;
    }

    public void setDeliveryRouteId(int deliveryRouteId) {
        this.deliveryRouteId = deliveryRouteId;
    }

    public int getDeliveryRouteStoreSortNumber() {
        return deliveryRouteStoreSortNumber;
    }

    public void setDeliveryRouteStoreSortNumber(int deliveryRouteStoreSortNumber) {
        this.deliveryRouteStoreSortNumber = deliveryRouteStoreSortNumber;
    }

    public BigDecimal getOriginalRequestQuantity() {
        return originalRequestQuantity;
    }

    public void setOriginalRequestQuantity(BigDecimal originalRequestQuantity) {
        this.originalRequestQuantity = originalRequestQuantity;
    }

    public Long getOriginalRequestProductUnitUid() {
        return originalRequestProductUnitUid;
    }

    public void setOriginalRequestProductUnitUid(Long originalRequestProductUnitUid) {
        this.originalRequestProductUnitUid = originalRequestProductUnitUid;
    }

    public String getOriginalRequestProductUnitName() {
        return originalRequestProductUnitName;
    }

    public void setOriginalRequestProductUnitName(String originalRequestProductUnitName) {
        this.originalRequestProductUnitName = originalRequestProductUnitName;
    }

    public BigDecimal getSortingAssistQty() {
        return sortingAssistQty;
    }

    public void setSortingAssistQty(BigDecimal sortingAssistQty) {
        this.sortingAssistQty = sortingAssistQty;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BigDecimal getRequestGiftQuantity() {
        return requestGiftQuantity;
    }

    public void setRequestGiftQuantity(BigDecimal requestGiftQuantity) {
        this.requestGiftQuantity = requestGiftQuantity;
    }

    public BigDecimal getRequestQuantity() {
        return requestQuantity;
    }

    public void setRequestQuantity(BigDecimal requestQuantity) {
        this.requestQuantity = requestQuantity;
    }

    public int getShortageState() {
        return shortageState;
    }

    public void setShortageState(int shortageState) {
        this.shortageState = shortageState;
    }

    public BigDecimal getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(BigDecimal productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public BigDecimal getPackingQuantity() {
        return packingQuantity;
    }

    public void setPackingQuantity(BigDecimal packingQuantity) {
        this.packingQuantity = packingQuantity;
    }

    public Long getPackingUnitUid() {
        return packingUnitUid;
    }

    public void setPackingUnitUid(Long packingUnitUid) {
        this.packingUnitUid = packingUnitUid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProductName() {
        return productName;
    }
}

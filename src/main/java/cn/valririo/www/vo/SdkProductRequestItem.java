/*
 * Describes one line of a product request. The product and supplier uids, quantity, name, two
 * attributes and buy and sell prices are given at construction; unit, request, sorting and user
 * data are added later through setters. No no-argument constructor is declared, so every instance
 * must be built through the eight-argument one. Fields the constructor does not set keep their
 * Java defaults until a setter fills them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkProductRequestItem implements Serializable {
    private long productUid;
    /**
     * requestUid, productRequestId and productRequestItemId are separate long fields, each 0 until
     * its own setter runs, and nothing here keeps them in step.
     */
    private long requestUid;
    private BigDecimal quantity;
    private long supplierUid;
    private String productName;
    private String productAttr1;
    private String productAttr2;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    /**
     * productUnitUid is a boxed Long and may be null, whereas sortingProductUnitUid is a primitive
     * long that reads 0 when unset.
     */
    private Long productUnitUid;
    private String productUnitName;
    private long productRequestId;
    private long productRequestItemId;
    /**
     * sortingQty sits beside quantity but is not derived from it; it stays null until
     * setSortingQty is called.
     */
    private BigDecimal sortingQty;
    private long sortingProductUnitUid;
    private long userId;
    /**
     * productUnitPrice is independent of productBuyPrice and productSellPrice; no method here
     * computes one from another.
     */
    private BigDecimal productUnitPrice;
    /**
     * The allocation list has a getter but no setter here, so an instance built by the constructor
     * alone returns null for it.
     */
    private List<ProductRequestAllocationItem> productRequestAllocationItemList;

    /**
     * Arguments are stored as given, with no null or range check; passing a null quantity, for
     * example, leaves getQuantity returning null.
     */
    public SdkProductRequestItem(long productUid, BigDecimal quantity, long supplierUid, String productName,
                                 String productAttr1, String productAttr2, BigDecimal productBuyPrice,
                                 BigDecimal productSellPrice) {
        this.productUid = productUid;
        this.quantity = quantity;
        this.supplierUid = supplierUid;
        this.productName = productName;
        this.productAttr1 = productAttr1;
        this.productAttr2 = productAttr2;
        this.productBuyPrice = productBuyPrice;
        this.productSellPrice = productSellPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public long getRequestUid() {
        return requestUid;
    }

    public void setRequestUid(long requestUid) {
        this.requestUid = requestUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public long getSupplierUid() {
        return supplierUid;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductAttr1() {
        return productAttr1;
    }

    public String getProductAttr2() {
        return productAttr2;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public long getProductRequestId() {
        return productRequestId;
    }

    public void setProductRequestId(long productRequestId) {
        this.productRequestId = productRequestId;
    }

    public long getProductRequestItemId() {
        return productRequestItemId;
    }

    public void setProductRequestItemId(long productRequestItemId) {
        this.productRequestItemId = productRequestItemId;
    }

    public BigDecimal getSortingQty() {
        return sortingQty;
    }

    public long getSortingProductUnitUid() {
        return sortingProductUnitUid;
    }

    public void setSortingProductUnitUid(long sortingProductUnitUid) {
        this.sortingProductUnitUid = sortingProductUnitUid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public BigDecimal getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(BigDecimal productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public List<ProductRequestAllocationItem> getProductRequestAllocationItemList() {
        return productRequestAllocationItemList;
    }

    public void setSortingQty(BigDecimal sortingQty) {
        this.sortingQty = sortingQty;
    }
}

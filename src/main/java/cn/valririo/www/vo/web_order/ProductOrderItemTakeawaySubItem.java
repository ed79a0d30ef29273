/*
 * Carries one sub-item of a takeaway order line: its product, quantity, attributes, prices, totals
 * and discounts, plus ids that tie it to an order (productOrderId) and to a line
 * (productOrderItemId). Every accessor stores or returns the value exactly as given, so amounts
 * such as productTotalAmount are never worked out from price and quantity here. The long ids
 * default to 0 and the BigDecimal, String and List fields to null until set.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.ItemAttribute;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductOrderItemTakeawaySubItem implements Serializable {
    /**
     * The list is kept and returned by reference, so changes made to the list from getAttributes
     * show up in this sub-item.
     */
    private List<ItemAttribute> attributes;
    private String productName;
    private BigDecimal productQuantity;
    private long id;
    private long productOrderId;
    private long productOrderItemId;
    private long productUid;
    private String productBarcode;
    private String comment;
    /**
     * eShopSellPrice and productEShopSellPrice are two separate fields read and set by different
     * accessors, and nothing copies one into the other.
     */
    private BigDecimal eShopSellPrice;
    private BigDecimal productEShopSellPrice;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    private BigDecimal productTotalAmount;
    private BigDecimal productTotalProfit;
    private BigDecimal manualDiscount;
    private String discountTypes;

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Accepts null, after which getAttributes also returns null.
     */
    public void setAttributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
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

    /**
     * Returned as stored; a caller that needs price times quantity, e.g. 3 × 2.50 = 7.50, must
     * compute it, since nothing here does.
     */
    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    /**
     * The lowercase e after get keeps the JavaBeans property name as eShopSellPrice; renaming it
     * getEShopSellPrice would make the property EShopSellPrice, because a name starting with two
     * capitals is left as is.
     */
    public BigDecimal geteShopSellPrice() {
        return eShopSellPrice;
    }

    public void seteShopSellPrice(BigDecimal eShopSellPrice) {
        this.eShopSellPrice = eShopSellPrice;
    }
}

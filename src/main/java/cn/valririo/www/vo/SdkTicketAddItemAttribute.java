/*
 * Holds one attribute row of a ticket line being added, the element type of SdkTicketAddItem's
 * attribute list: a product-attribute uid, a group, name and value, and quantities.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketAddItemAttribute implements Serializable {
    private long productAttributeUid;
    /**
     * quantity is a BigDecimal that may be null, while selectedQty is a separate int that defaults
     * to 0; neither setter updates the other.
     */
    private BigDecimal quantity;
    private int selectedQty;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;
    /**
     * Independent of productAttributeUid.
     */
    private long uid;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}

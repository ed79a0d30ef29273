/*
 * Serializable description of one product attribute: its name, value and original value, its
 * group, a selected count, a quantity, package and own uids, an optional fixed price, and worked
 * discount figures. Most fields pass through plain accessors. enjoyDiscount starts true and has no
 * setter, and deepCopy hands the object to CopyUtils.serialCopy and returns its result.
 */
package cn.valririo.www.vo;

import cn.valririo.www.util.CopyUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductAttribute implements Serializable {
    /**
     * Boxed, so null is a valid state; getFixedPrice returns it as is, and unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer fixedPrice;
    private String attributeValue;
    private String attributeName;
    private String originalAttributeValue;
    /**
     * An int count, 0 by default, kept apart from the BigDecimal quantity field; the two are set
     * independently.
     */
    private int selectedQty;
    /**
     * Stays 0, the long default, until setPackageUid is called.
     */
    private long packageUid;
    private long uid;
    private String attributeGroup;
    private BigDecimal quantity;
    /** Per-unit attribute price and its amount (price × selected qty × item qty) worked out for a kitchen slip. */
    private BigDecimal discountPrice;
    private BigDecimal discountMoney;
    /** Whether this attribute's price takes the order's discounts. */
    private boolean enjoyDiscount = true;

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public int getSelectedQty() {
        return selectedQty;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    /**
     * Every field of this class is a primitive, String, BigDecimal or Integer, and each of these
     * types implements Serializable.
     */
    public SdkProductAttribute deepCopy() {
        return CopyUtils.serialCopy(this);
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public Integer getFixedPrice() {
        return fixedPrice;
    }

    /**
     * Named without an is or get prefix, so JavaBeans-style tools do not treat it as a property
     * accessor; call enjoyDiscount() directly to read the flag.
     */
    public boolean enjoyDiscount() {
        return enjoyDiscount;
    }
}

package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductAttribute implements Serializable {
    private BigDecimal attributeValue;
    private boolean attributeName;
    private boolean originalAttributeValue;
    private int selectedQty;
    private long packageUid;
    private long uid;
    private String attributeGroup;
    private BigDecimal quantity;

    public BigDecimal getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(BigDecimal attributeValue) {
        this.attributeValue = attributeValue;
    }

    public boolean getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(boolean attributeName) {
        this.attributeName = attributeName;
    }

    public boolean getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(boolean originalAttributeValue) {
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
}

/*
 * A key/value pair of text, both unchecked and nullable; the class defines no equals, so two pairs
 * with the same contents stay unequal.
 */
package cn.leapad.valririo.sync.entity;

public class SyncUserCustomerAttribute {
    private String attributeKey;
    private String attributeValue;

    public String getAttributeKey() {
        return attributeKey;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}

/*
 * Exposes five attribute values through getters only, so callers cannot change an instance and its
 * fields can be filled only through reflection. productAttributeUid is a primitive long that reads
 * 0 when unset, while productOrderItemId is a Long that reads null.
 */
package cn.leapad.valririo.sync.entity;

/** An attribute (taste, size ...) chosen on a self-service order item. */
public class SyncSelfServiceOrderItemAttribute {
    private Long productOrderItemId;
    private long productAttributeUid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;

    public Long getProductOrderItemId() {
        return productOrderItemId;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}

/*
 * Carries one product attribute as an id, name, group and price, copied from an
 * SdkProductAttribute. The no-argument constructor leaves every field at its default, 0 or null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductAttribute4Hang implements Serializable {
    private long id;
    private String name;
    private String group;
    private String price;

    public SdkProductAttribute4Hang() {
    }

    public SdkProductAttribute4Hang(SdkProductAttribute sdkProductAttribute) {
        // The price is filled from the source's attribute value and kept as a String, so a value
        // of "12.50" reads back through getPrice unchanged.
        this.id = sdkProductAttribute.getUid();
        this.name = sdkProductAttribute.getAttributeName();
        this.group = sdkProductAttribute.getAttributeGroup();
        this.price = sdkProductAttribute.getAttributeValue();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getPrice() {
        return price;
    }
}

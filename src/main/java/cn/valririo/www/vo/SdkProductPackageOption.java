/*
 * Wraps a PackageOptionProduct with its uid, and offers a display remark and a shallow copy.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductPackageOption implements Serializable {
    private PackageOptionProduct optionProduct;
    private long optionProductUid;

    public PackageOptionProduct getOptionProduct() {
        return optionProduct;
    }

    public long getOptionProductUid() {
        return optionProductUid;
    }

    public String getRemarkStr() {
        // Returns "" when the option product or its name is null and returns the name otherwise,
        // so the result is not null.
        return optionProduct == null || optionProduct.getName() == null ? "" : optionProduct.getName();
    }

    public SdkProductPackageOption copy() {
        SdkProductPackageOption copy = new SdkProductPackageOption();
        // This is a shallow copy: the original and the copy share the same PackageOptionProduct
        // instance.
        copy.optionProduct = optionProduct;
        copy.optionProductUid = optionProductUid;
        return copy;
    }
}

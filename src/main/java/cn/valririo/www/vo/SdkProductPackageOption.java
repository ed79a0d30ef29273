package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductPackageOption implements Serializable {
    private String optionProduct;
    private long optionProductUid;

    public String getOptionProduct() {
        return optionProduct;
    }

    public long getOptionProductUid() {
        return optionProductUid;
    }

    public String getRemarkStr() {
        return optionProduct == null ? "" : optionProduct;
    }

    public SdkProductPackageOption copy() {
        SdkProductPackageOption copy = new SdkProductPackageOption();
        copy.optionProduct = optionProduct;
        copy.optionProductUid = optionProductUid;
        return copy;
    }
}

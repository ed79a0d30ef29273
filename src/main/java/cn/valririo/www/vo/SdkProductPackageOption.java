package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductPackageOption implements Serializable {
    private String optionProduct;

    public String getOptionProduct() {
        return optionProduct;
    }

    public String getRemarkStr() {
        return optionProduct == null ? "" : optionProduct;
    }

    public SdkProductPackageOption copy() {
        SdkProductPackageOption copy = new SdkProductPackageOption();
        copy.optionProduct = optionProduct;
        return copy;
    }
}

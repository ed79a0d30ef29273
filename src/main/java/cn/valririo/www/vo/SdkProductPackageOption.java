package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductPackageOption implements Serializable {
    private String optionProduct;

    public String getOptionProduct() {
        return optionProduct;
    }
}

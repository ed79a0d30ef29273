package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductAttribute4Hang implements Serializable {
    private long id;
    private String name;
    private String group;
    private String price;
    private SdkProductAttribute sdkProductAttribute;

    public SdkProductAttribute4Hang() {
    }

    public SdkProductAttribute4Hang(SdkProductAttribute sdkProductAttribute) {
        this.sdkProductAttribute = sdkProductAttribute;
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

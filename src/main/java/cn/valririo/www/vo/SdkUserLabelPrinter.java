package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUserLabelPrinter implements Serializable {
    private String name;
    private String address;
    private boolean uid;
    private boolean printOrderTypeRule;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean getUid() {
        return uid;
    }

    public boolean getPrintOrderTypeRule() {
        return printOrderTypeRule;
    }
}

/*
 * Describes a label printer by name, address, uid and an order-type print rule kept as a string.
 * Only the address has a setter; the other fields are read-only here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUserLabelPrinter implements Serializable {
    private String name;
    private String address;
    private long uid;
    private String printOrderTypeRule;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getUid() {
        return uid;
    }

    public String getPrintOrderTypeRule() {
        return printOrderTypeRule;
    }
}

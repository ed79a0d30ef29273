package cn.valririo.www.vo;

import java.io.Serializable;

public class MessageRemindItemsResult implements Serializable {
    private String customerName;
    private String customerTel;
    private String name;
    private long productUid;
    private String datetime;

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getName() {
        return name;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getDatetime() {
        return datetime;
    }
}

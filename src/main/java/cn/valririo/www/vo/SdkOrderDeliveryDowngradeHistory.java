package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkOrderDeliveryDowngradeHistory implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }
}

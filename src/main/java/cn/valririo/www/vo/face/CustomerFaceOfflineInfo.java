package cn.valririo.www.vo.face;

import java.io.Serializable;

public class CustomerFaceOfflineInfo implements Serializable {
    private long customerUid;
    private String feature;

    public long getCustomerUid() {
        return customerUid;
    }

    public String getFeature() {
        return feature;
    }
}

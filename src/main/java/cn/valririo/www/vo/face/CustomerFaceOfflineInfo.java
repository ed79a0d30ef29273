package cn.valririo.www.vo.face;

import java.io.Serializable;

/** A member's face feature (Base64) as the face service keeps it; its customerUid is the face's id in the library. */
public class CustomerFaceOfflineInfo implements Serializable {
    private String customerUid;
    private String feature;
    private String updateTime;

    public String getCustomerUid() {
        return customerUid;
    }

    public String getFeature() {
        return feature;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /** Only a face with a member and a feature can go into the library. */
    public boolean useableData() {
        return customerUid != null && !customerUid.isEmpty() && feature != null && !feature.isEmpty();
    }
}

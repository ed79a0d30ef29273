package cn.valririo.www.vo.face;

import java.io.Serializable;

/** A shop guide's face feature (Base64), by the guide's user id and guider uid. */
public class GuiderFaceInfo implements Serializable {
    private Integer userId;
    private Long guiderUid;
    private String feature;
    private String updateTime;

    public Integer getUserId() {
        return userId;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public String getFeature() {
        return feature;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /** Only a face with a feature can go into the library. */
    public boolean useableData() {
        return feature != null && !feature.isEmpty();
    }
}

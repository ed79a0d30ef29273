// Stand-in for the AI recognition SDK's cloud device record (the vendor SDK is not served by any registry).
package com.pospalai.bean;

import java.io.Serializable;
import java.util.List;

public class AiDeviceInfo implements Serializable {
    private String deviceId;
    private String deviceName;
    private List<PictureCount> pictureCounts;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<PictureCount> getPictureCounts() {
        return pictureCounts;
    }
}

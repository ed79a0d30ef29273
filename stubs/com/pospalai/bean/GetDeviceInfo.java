// Stand-in for the AI recognition SDK's device info reply (the vendor SDK is not served by any registry).
package com.pospalai.bean;

import java.io.Serializable;

public class GetDeviceInfo implements Serializable {
    private String deviceName;
    private String baseDeviceId;
    private String baseDeviceUserId;

    public String getDeviceName() {
        return deviceName;
    }

    public String getBaseDeviceId() {
        return baseDeviceId;
    }

    public String getBaseDeviceUserId() {
        return baseDeviceUserId;
    }
}

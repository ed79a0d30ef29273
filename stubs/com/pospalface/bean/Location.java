// Stand-in for the offline face SDK's face box (the vendor SDK is not served by any registry).
package com.pospalface.bean;

public class Location {
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    /** 0 when the face is good enough to use. */
    public int qualityCode;

    public String getQualityErrorMsg(int code) {
        return code == 0 ? "" : "face quality " + code;
    }
}

// Stand-in for the offline face SDK's feature with its face id (the vendor SDK is not served by any registry).
package com.pospalface.bean;

public class FeatureWithFaceID {
    public String faceID;
    public byte[] feature;
}

// Stand-in for the offline face SDK's extracted feature with its face box (the vendor SDK is not served by any registry).
package com.pospalface.bean;

public class FeatureWithLocation {
    public Location location = new Location();
    public byte[] feature;
}

// Stand-in for the offline face SDK's recognised face (the vendor SDK is not served by any registry).
package com.pospalface.bean;

public class Face {
    public String faceID;
    public float score;
}

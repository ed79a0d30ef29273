// Stand-in for the offline face SDK's model description (the vendor SDK is not served by any registry).
package com.pospalface.bean.model;

public class FaceBaseModel {
    public String modelPath;
    public String downloadUrl;
    public String downloadLocalPath;
}

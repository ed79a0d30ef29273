// Stand-in for the offline face SDK's detection/recognition model settings (the vendor SDK is not served by any registry).
package com.pospalface.bean.model;

import java.io.File;

public class FaceModel extends FaceBaseModel {
    public int qualityControl;
    public boolean useGpu;

    public FaceModel(String modelPath, int qualityControl, boolean useGpu) {
        this.modelPath = modelPath;
        this.qualityControl = qualityControl;
        this.useGpu = useGpu;
        this.downloadUrl = "";
        this.downloadLocalPath = modelPath + File.separator + "face_model.zip";
    }
}

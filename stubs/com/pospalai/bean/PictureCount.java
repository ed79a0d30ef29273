// Stand-in for the AI recognition SDK's per-model study picture count (the vendor SDK is not served by any registry).
package com.pospalai.bean;

import java.io.Serializable;

public class PictureCount implements Serializable {
    private int modelType;
    private int pictureCount;

    public int getModelType() {
        return modelType;
    }

    public int getPictureCount() {
        return pictureCount;
    }
}

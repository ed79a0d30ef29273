// Stand-in for the offline face SDK's feature extraction request; the SDK adds one entry per face (vendor SDK, no registry).
package com.pospalface.bean.request;

import android.graphics.Bitmap;

import com.pospalface.bean.FeatureWithLocation;

import java.util.List;

public class FaceGetFeature {
    public Bitmap bitmap;
    public List<FeatureWithLocation> features;
    public int maxFaceCount;
    public float probThreshold;
    public int minFaceSize;
    public int qualityControl;

    public FaceGetFeature(Bitmap bitmap, List<FeatureWithLocation> features, int maxFaceCount, float probThreshold, int minFaceSize, int qualityControl) {
        this.bitmap = bitmap;
        this.features = features;
        this.maxFaceCount = maxFaceCount;
        this.probThreshold = probThreshold;
        this.minFaceSize = minFaceSize;
        this.qualityControl = qualityControl;
    }
}

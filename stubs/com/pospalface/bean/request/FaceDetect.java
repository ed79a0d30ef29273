// Stand-in for the offline face SDK's detection request; the SDK adds the found boxes to locations (vendor SDK, no registry).
package com.pospalface.bean.request;

import android.graphics.Bitmap;

import com.pospalface.bean.Location;

import java.util.List;

public class FaceDetect {
    public Bitmap bitmap;
    public List<Location> locations;
    public int maxFaceCount;
    public float probThreshold;
    public int minFaceSize;
    public int qualityControl;

    public FaceDetect(Bitmap bitmap, List<Location> locations, int maxFaceCount, float probThreshold, int minFaceSize, int qualityControl) {
        this.bitmap = bitmap;
        this.locations = locations;
        this.maxFaceCount = maxFaceCount;
        this.probThreshold = probThreshold;
        this.minFaceSize = minFaceSize;
        this.qualityControl = qualityControl;
    }
}

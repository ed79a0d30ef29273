// Stand-in for the offline face SDK's recognition request; the SDK adds the matched faces to faces (vendor SDK, no registry).
package com.pospalface.bean.request;

import android.graphics.Bitmap;

import com.pospalface.bean.Face;
import com.pospalface.bean.Location;

import java.util.List;

public class FaceRecognize {
    public Bitmap bitmap;
    public List<Location> locations;
    public List<Face> faces;
    public boolean detected;
    public int topN;
    public int maxFaceCount;
    public float probThreshold;
    public int minFaceSize;
    public int qualityControl;

    public FaceRecognize(Bitmap bitmap, List<Location> locations, List<Face> faces, boolean detected, int topN, int maxFaceCount, float probThreshold, int minFaceSize, int qualityControl) {
        this.bitmap = bitmap;
        this.locations = locations;
        this.faces = faces;
        this.detected = detected;
        this.topN = topN;
        this.maxFaceCount = maxFaceCount;
        this.probThreshold = probThreshold;
        this.minFaceSize = minFaceSize;
        this.qualityControl = qualityControl;
    }
}

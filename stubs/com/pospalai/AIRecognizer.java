// Stand-in for the AI recognition SDK's recognizer (the vendor SDK is not served by any registry).
package com.pospalai;

import android.graphics.Bitmap;

import com.pospalai.bean.request.FreshAiRequest;
import com.pospalai.bean.response.FreshAiResponse;

public class AIRecognizer {
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;

    private static final int SIDE = 16;

    private final Extractor extractor = new Extractor();
    private boolean enabled;

    public Extractor getExtractor() {
        return extractor;
    }

    public int getFeatureLength() {
        return extractor.getByteFeatureLength();
    }

    public int extractFeature(Bitmap bitmap, byte[] feature) {
        return extractor.extractFeature(bitmap, feature);
    }

    /** No model runs on this stand-in: every frame answers with no candidate. */
    public FreshAiResponse recognizeFresh(FreshAiRequest request) {
        return new FreshAiResponse();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The feature is the grey levels of the image scaled to 16x16. */
    public static class Extractor {
        public int getByteFeatureLength() {
            return SIDE * SIDE;
        }

        public int extractFeature(Bitmap bitmap, byte[] feature) {
            if (bitmap == null || feature == null || feature.length < getByteFeatureLength()) {
                return ERROR;
            }
            Bitmap small = Bitmap.createScaledBitmap(bitmap, SIDE, SIDE, true);
            for (int y = 0; y < SIDE; y++) {
                for (int x = 0; x < SIDE; x++) {
                    int c = small.getPixel(x, y);
                    int grey = (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 100;
                    feature[y * SIDE + x] = (byte) grey;
                }
            }
            return SUCCESS;
        }
    }
}

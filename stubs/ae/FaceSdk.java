// Stand-in for the offline face SDK (the vendor SDK is not served by any registry). It keeps the pushed
// face features in memory; having no face model, it finds no face in any image.
package ae;

import android.content.Context;

import com.pospalface.bean.FeatureWithFaceID;
import com.pospalface.bean.model.FaceBaseModel;
import com.pospalface.bean.request.FaceDetect;
import com.pospalface.bean.request.FaceGetFeature;
import com.pospalface.bean.request.FaceRecognize;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaceSdk {
    public static final int SUCCESS = 0;
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_BAD_FEATURE = -2;

    private static final Map<String, byte[]> FEATURES = new LinkedHashMap<>();
    private static boolean initialized;
    private static boolean cloudMode;

    public static synchronized void setCloudMode(boolean cloud) {
        cloudMode = cloud;
    }

    public static synchronized void init(Context context, FaceBaseModel model, FaceInitListener listener) {
        initialized = true;
        listener.success();
    }

    public static boolean isInitializing() {
        return false;
    }

    public static void detect(Context context, FaceDetect request, FaceRecognizeListener listener) {
        answer(listener);
    }

    public static void recognize(Context context, FaceRecognize request, FaceRecognizeListener listener) {
        answer(listener);
    }

    public static void extractFeature(Context context, FaceGetFeature request, FaceRecognizeListener listener) {
        answer(listener);
    }

    /** Found nothing (no face model); refused before init. */
    private static void answer(FaceRecognizeListener listener) {
        if (!initialized) {
            listener.error(errorMessage(ERROR_NOT_INITIALIZED));
            return;
        }
        listener.success();
    }

    public static synchronized int pushFeatures(List<FeatureWithFaceID> faces) {
        if (!initialized) {
            return ERROR_NOT_INITIALIZED;
        }
        for (FeatureWithFaceID face : faces) {
            if (face.faceID == null || face.feature == null || face.feature.length == 0) {
                return ERROR_BAD_FEATURE;
            }
        }
        for (FeatureWithFaceID face : faces) {
            FEATURES.put(face.faceID, face.feature);
        }
        return SUCCESS;
    }

    public static synchronized int deleteFeature(String faceID) {
        FEATURES.remove(faceID);
        return SUCCESS;
    }

    public static synchronized int clearFeatures() {
        FEATURES.clear();
        return SUCCESS;
    }

    public static String errorMessage(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case ERROR_NOT_INITIALIZED:
                return "face sdk not initialized";
            case ERROR_BAD_FEATURE:
                return "empty face id or feature";
            default:
                return "error " + code;
        }
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static String getModelVersion() {
        return cloudMode ? "cloud" : "none";
    }

    public static synchronized void release() {
        initialized = false;
        FEATURES.clear();
    }
}

// Stand-in for the offline face SDK's camera-frame detection callback (the vendor SDK is not served by any registry).
package ae;

import com.pospalface.bean.request.FaceRecognize;

public interface FaceDetectListener {
    /** ok=true carries a tip for the user (no face, too small ...), ok=false an error. */
    void onResult(boolean ok, String msg);

    void onTip(String tip);

    void onRecognized(FaceRecognize recognize);
}

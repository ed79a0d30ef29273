// Stand-in for the offline face SDK's detect/recognize/extract callback (the vendor SDK is not served by any registry).
package ae;

public interface FaceRecognizeListener {
    void success();

    void error(String error);
}

package cn.valririo.www.http.faceDetect;

/** Told how a fetch of face features goes: its progress (%), then success or the error. */
public interface QueryFaceApiListener {
    void onProgress(int progress);

    void success();

    void error(String msg);
}

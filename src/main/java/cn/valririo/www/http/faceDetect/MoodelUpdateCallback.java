package cn.valririo.www.http.faceDetect;

/** Told how a face model download goes: its progress, its end, or why it failed. */
public interface MoodelUpdateCallback {
    void updateProgress(int progress);

    void success();

    void failure(String message);
}

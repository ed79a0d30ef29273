package cn.valririo.www.http.faceDetect;

/** Frames of the P8 camera preview: a bitmap already recycled must not reach the face SDK's native code. */
public final class P8BitmapValidation {
    private P8BitmapValidation() {
    }

    public static boolean shouldSkipNative(boolean recycled) {
        return recycled;
    }
}

package facev4;

import face.FaceHelper;

/** The app's side of the version 4 face recognition SDK. */
public class V4FaceHelper {

    public static final V4FaceHelper instance = new V4FaceHelper();

    /** Same GPU requirement as the earlier SDK. */
    public boolean isGpuAvailable() {
        return FaceHelper.instance.isGpuAvailable();
    }
}

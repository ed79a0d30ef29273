package face;

import android.app.ActivityManager;
import android.content.Context;

import cn.valririo.www.app.ManagerApp;

/** The app's side of the face recognition SDK. */
public class FaceHelper {

    public static final FaceHelper instance = new FaceHelper();

    /** The SDK's GPU mode needs OpenGL ES 3.1 or later. */
    public boolean isGpuAvailable() {
        ActivityManager am = (ActivityManager) ManagerApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30001;
    }
}

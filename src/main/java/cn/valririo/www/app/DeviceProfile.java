package cn.valririo.www.app;

import android.os.Build;

import cn.valririo.www.util.DeviceConfig;

/** What the app tells about the device it runs on. */
public class DeviceProfile {

    /** Maker, model and Android version, as the operation log records them. */
    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** Narrow (handheld) screens come with a 58 mm printer, the others with 80 mm paper. */
    public String getDefaultPaperWidth() {
        return DeviceConfig.isCompactLayout() ? "58mm" : "80mm";
    }
}

/*
 * Returns the device id by passing through ClickGuard.getDeviceUid unchanged.
 */
package cn.valririo.www.util;

public class DeviceUtil {

    public static String getDeviceId() {
        return ClickGuard.getDeviceUid();
    }
}

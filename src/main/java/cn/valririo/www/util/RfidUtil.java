package cn.valririo.www.util;

import cn.valririo.www.app.AppConfig;

public class RfidUtil {

    /** An RFID module is enabled on this till. */
    public static boolean isAvailable() {
        return AppConfig.rfidEnabled;
    }
}

package paxutil;

import android.content.Context;

import com.pax.poslink.CommSetting;

/** Completes a CommSetting before it is saved: the terminal's default port, no MAC for TCP, no proxy. */
public class PosLinkConfigurator {
    static final String DEFAULT_PORT = "10009";

    public static void configure(Context context, CommSetting setting, String macAddr) {
        if (setting.getDestPort() == null || setting.getDestPort().isEmpty()) {
            setting.setDestPort(DEFAULT_PORT);
        }
        if (!"TCP".equals(setting.getType()) && !"UNKNOWN".equals(macAddr)) {
            setting.setMacAddr(macAddr);
        }
        setting.setEnableProxy(false);
    }
}

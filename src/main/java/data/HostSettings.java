package data;

import java.util.List;

import cn.valririo.www.hostclient.objects.HostSetting;

/** The restaurant host's configuration as stored here: null until the host has handed one over. */
public class HostSettings {

    public static HostSetting getHostConfig() {
        List<HostSetting> settings = HostSettingTable.queryAll();
        return settings.isEmpty() ? null : settings.get(0);
    }

    /** Whether the host receives self-service orders. */
    public static boolean isEnabled() {
        HostSetting config = getHostConfig();
        return config != null && config.getSelfOrderReceiveSwitch() == 1;
    }
}

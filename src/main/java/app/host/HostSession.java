package app.host;

import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.FeatureSwitch;
import common.HostClientLifecycle;

/**
 * The restaurant host connection of the signed-in session: the till's stored role chooses it (0 the host till, on
 * the cluster manager; else an extension registering with the host). Started with the session in the table-order
 * edition, stopped on exit.
 */
public final class HostSession {
    private static HostClientLifecycle current;

    private HostSession() {
    }

    public static synchronized void start() {
        if (!FeatureSwitch.isTableOrderEnabled() || AppState.valririoAccount == null) {
            return;
        }
        stop();
        AppConfig.terminalRole = AppSettings2.getTerminalRole();
        current = AppConfig.terminalRole == 0 ? HostClusterManager.getInstance() : HostClientManager.getInstance();
        current.start();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    public static synchronized HostClientLifecycle getCurrent() {
        return current;
    }
}

package app.host;

import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.FeatureSwitch;
import common.HostClientLifecycle;

/**
 * The restaurant host connection of the signed-in session: every till registers with the host as an extension
 * (HostClientManager), through which the ordering screens send their actions; the host till (stored role 0) also
 * serves the cluster line (HostClusterManager), which carries out what the host passes on. Started with the session
 * in the table-order edition, stopped on exit.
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
        if (AppConfig.terminalRole == 0) {
            HostClusterManager.getInstance().start();
        }
        current = HostClientManager.getInstance();
        current.start();
    }

    public static synchronized void stop() {
        if (current != null) {
            HostClusterManager.getInstance().stop();
            current.stop();
            current = null;
        }
    }

    public static synchronized HostClientLifecycle getCurrent() {
        return current;
    }
}

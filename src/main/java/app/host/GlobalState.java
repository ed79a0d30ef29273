package app.host;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import cn.valririo.www.hostclient.communication.common.NotifyHandler;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.entity.ForHostDto;
import cn.valririo.www.hostclient.communication.entity.InitSceneResponse;
import server.HostServerInfo;

/**
 * The one host client of the cluster mode (HostClusterManager): the connection of this device to the
 * restaurant host, which also hands the host's scene and FORHOST requests ("initScene" and "forhost"
 * frames) to a NotifyHandler and sends DTOs back ("forhost" frames with the DTO as body).
 */
public class GlobalState extends HostClient {
    private static final GlobalState INSTANCE = new GlobalState();

    private volatile boolean enabled;
    private volatile NotifyHandler notifyHandler;

    public static GlobalState getInstance() {
        return INSTANCE;
    }

    public void init(String account, int appVersion, String appVersionName, byte platform, String deviceId,
                     String deviceName, String hostToken, Map<String, String> rasKeyDict) {
        login(account, appVersion, appVersionName, platform, deviceId, deviceName, hostToken, rasKeyDict);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClusterMode(boolean clusterMode) {
        loginFrame.addProperty("clusterMode", clusterMode);
    }

    public void setNotifyHandler(NotifyHandler notifyHandler) {
        this.notifyHandler = notifyHandler;
    }

    public void setServerInfos(List<HostServerInfo> serverInfos) {
        setServers(serverInfos);
    }

    /**
     * The cluster manager's events: a reached route is a found host, login is the connection being
     * ready, a failed login or a dropped line is a disconnection (the manager then logs in again).
     */
    public void setConnectionListener(final HostConnectionListener listener) {
        setLifecycleListener(new HostConnectionListener() {
            @Override
            public void onConnected(HostServerInfo serverInfo) {
                listener.onHostFound(serverInfo);
            }

            @Override
            public void onConnectFailed(HostServerInfo serverInfo) {
                listener.onIdle();
            }

            @Override
            public void onLogined() {
                listener.onConnected();
            }

            @Override
            public void onLoginFail(int errorCode, String errorMessage) {
                listener.onDisconnected(errorCode, errorMessage);
            }

            @Override
            public void onDisconnected() {
                listener.onHostLost(null);
                listener.onDisconnected(300, "host disconnected");
            }
        });
    }

    public void login(String accessToken) {
        loginWithToken(accessToken);
    }

    @Override
    public synchronized void start() {
        if (enabled) {
            super.start();
        }
    }

    public boolean send(Object dto) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "forhost");
        frame.add("body", gson.toJsonTree(dto));
        return isConnected() && write(frame);
    }

    @Override
    protected void onFrame(JsonObject frame) {
        String type = frame.has("type") ? frame.get("type").getAsString() : "";
        NotifyHandler handler = notifyHandler;
        if (handler == null || !("forhost".equals(type) || "initScene".equals(type))) {
            super.onFrame(frame);
            return;
        }
        int code = frame.has("code") ? frame.get("code").getAsInt() : 0;
        int actionType = frame.has("actionType") ? frame.get("actionType").getAsInt() : 0;
        if ("forhost".equals(type)) {
            handler.Handle(NotifyType.NOTIFY_FORHOST, actionType, gson.fromJson(frame.get("body"), ForHostDto.class), null, code);
        } else {
            handler.Handle(NotifyType.NOTIFY_INIT_SCENE, actionType, gson.fromJson(frame.get("body"), InitSceneResponse.class), null, code);
        }
    }
}

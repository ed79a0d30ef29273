/*
 * Registers this device as an extension of a host through a server API, builds a HostClient from
 * the returned route list and starts it, and retries registration with backoff when it fails.
 * start() runs doRegister; a successful reply goes through handleRegisterSuccess, which replaces
 * the client and saves the reply as JSON in settings. Failures go to tryUseCachedRegister or
 * handleRegisterFailure, which queue delayed retries on the main looper. The fields retryIndex,
 * generation, stopped and registerState tie these paths together, and generation voids retries
 * queued before a newer registration or a stop. Client events become bus posts, and actions and
 * forward requests reach the client on a thread pool.
 */
package app.host;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.common.RouteResult;
import cn.valririo.www.hostclient.communication.common.ServerRoute;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.ExtensionRegisterResponse;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HostClientEvent;
import cn.valririo.www.otto.HostClientLoginEvent;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;

import com.android.volley.DefaultRetryPolicy;

import app.settings.AppSettings2;
import app.settings.ErrorMessages;

import server.HostServerInfo;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.pendingorder.PrintPreOrderFlags;
import app.pendingorder.TableOrderLockManager;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import res.StringRes2;

import logging.AppLog;

import api.ApiConfig;
import thread.ThreadPool;
import api.TokenManager;

import callback.ApiCallback;
import api.ApiRequestHelper;

import logger.AppLogger;
import common.HostClientLifecycle;

/**
 * 主机端管理：
 * - 注册分机调用 RegisterExtension
 * - 拿到 ipList 后 HostClient.login(...) + start()
 * - 注册失败时按 retryDelays 退避重试，错误码 102 不重试
 */
public class HostClientManager implements HostClientLifecycle {

    private boolean suspended = false;

    private int userId = 0;
    /**
     * Delayed registration retries run on the main thread through this handler; stop() clears
     * every pending message with removeCallbacksAndMessages(null).
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null means no registration has been applied yet, and most public methods branch on it.
     * Pool-thread methods copy it into a local first, because stop() can set it to null at any
     * time.
     */
    private HostClient hostClient;

    /**
     * Index into retryDelays for the next retry. It resets to 0 on success, on a manual register,
     * on a cached start, on stop, and once the table is used up.
     */
    private int retryIndex = 0;
    /**
     * Each queued retry captures this value. Manual register, success, cached start and stop each
     * increment it, so older queued retries find a mismatch and do nothing.
     */
    private int generation = 0;
    /**
     * Starts true, so no retry can be scheduled before start() runs.
     */
    private boolean stopped = true;
    // 分机端连接模式选择的服务器线路信息
    private List<ServerRoute> serverRoutes;
    private String hostDeviceId;

    /**
     * unlockOnAppStart is called on it after each client login.
     */
    private TableOrderLockManager postLoginTask = new TableOrderLockManager();
    /**
     * Loaded lazily from settings, or set by a successful registration. It is dropped again when
     * it has no host route.
     */
    private ExtensionRegisterResponse cachedResponse;
    private DatagramSocket udpSocket;

    /**
     * 0 means idle and 1 means a register request is in flight. compareAndSet(0, 1) in doRegister
     * lets only one request run at a time.
     */
    private AtomicInteger registerState = new AtomicInteger(0);

    /**
     * Ten backoff delays in milliseconds: 2 s, 5 s, 10 s, then seven of 30 s. The eleventh
     * consecutive failure reaches the limit branch in scheduleRegisterRetry.
     */
    private static final int[] retryDelays = {2000, 5000, 10000, 30000, 30000, 30000, 30000, 30000, 30000, 30000};
    /**
     * Created lazily by getInstance().
     */
    private static HostClientManager instance;

    private HostClientManager() {
    }

    /**
     * Writes the whole retry and connection state on one line, so each step of the registration
     * flow can be traced in logs.
     */
    private void logState(String message) {
        AppLogger.getLogger().info("中餐分机注册状态：" + message +
                "，retryIndex=" + retryIndex +
                "，generation=" + generation +
                "，stopped=" + stopped +
                "，isConnecting=" + registerState.get() +
                "，client存在=" + (hostClient != null) +
                "，已连接=" + isConnected());
    }

    /**
     * Joins each server as ip:port plus its IsHost, IsOnline and Usable flags, separated by a
     * full-width semicolon. A null list logs serverCount=0 and an empty server string.
     */
    private void logRoutes(ExtensionRegisterResponse res, List<HostServerInfo> infos) {
        StringBuilder routeBuilder = new StringBuilder();
        if (infos != null) {
            for (HostServerInfo info : infos) {
                if (routeBuilder.length() > 0) {
                    routeBuilder.append("；");
                }
                routeBuilder.append(info.ip)
                        .append(":")
                        .append(info.port)
                        .append(", IsHost=").append(info.isHost)
                        .append(", IsOnline=").append(info.isOnline)
                        .append(", Usable=").append(info.usable);
            }
        }
        AppLogger.getLogger().info("中餐分机设置连接线路，hostDeviceId=" + res.getHostDeviceId()
                + "，isHostServer=" + res.isHostServer()
                + "，hostIpList=" + res.getHostIpList()
                + "，serverCount=" + (infos == null ? 0 : infos.size())
                + "，serverInfos=" + routeBuilder);
    }

    private ExtensionRegisterResponse parseCachedResponse(String json) {
        try {
            ExtensionRegisterResponse response = JsonUtil.getGson().fromJson(json, ExtensionRegisterResponse.class);
            // A null parse result and an empty hostIpList are both rejected, so callers treat them
            // the same as having no cache.
            if (response == null || TextUtils.isEmpty(response.getHostIpList())) {
                return null;
            }
            return response;
        } catch (Exception e) {
            AppLogger.getLogger().error("中餐分机注册缓存解析失败：" + e.getMessage());
            return null;
        }
    }

    private void reconnectIfDisconnected(String reason) {
        // Acts only when a client exists but is not connected. With no client there is nothing to
        // reconnect, and registration must create one.
        if (hostClient != null && !isConnected()) {
            AppLogger.getLogger().info("中餐分机注册时发现已有分机连接未连上，主动重连，原因=" + reason);
            reconnectAsync();
        }
    }

    private boolean refreshToken() {
        // Runs synchronously on the calling thread. It returns true only for a non-null response
        // that reports success.
        ApiRespondData response = TokenManager.refresh();
        if (response == null) {
            AppLogger.getLogger().info("分机刷新token失败");
            return false;
        }
        if (response.isSuccess()) {
            AppLogger.getLogger().info("分机刷新token成功");
            return true;
        }
        AppLogger.getLogger().info("分机刷新token失败，" + response.getAllErrorMessage());
        return false;
    }

    private void scheduleRegisterRetry(String reason, boolean allowRegisteredRetry) {
        logState("准备安排注册重试，允许已注册状态重试=" + allowRegisteredRetry + "，原因=" + reason);
        // With allowRegisteredRetry false, an existing client cancels the retry. With true,
        // retries go on even after a client exists, so route info keeps being refreshed.
        if (stopped || (!allowRegisteredRetry && hostClient != null)) {
            logState("注册重试被跳过，允许已注册状态重试=" + allowRegisteredRetry + "，原因=" + reason);
            return;
        }
        // Example: after ten scheduled retries retryIndex is 10, which equals the table length, so
        // the limit is hit. The failure message is shown unless a cached client is connected and
        // registered-state retries are allowed.
        if (retryIndex >= retryDelays.length) {
            if (allowRegisteredRetry && isConnected()) {
                AppLogger.getLogger().info("中餐分机注册重试已达上限，当前缓存连接可用，原因=" + reason);
            } else {
                AppLogger.getLogger().info("中餐分机注册重试已达上限，连接失败，原因=" + reason);
                showRegisterFailure("注册分机失败，请检查网络或主机连接");
            }
            // Resetting means the next failure starts again at the 2 s delay instead of stopping
            // for good.
            retryIndex = 0;
            return;
        }
        // Captured now, so retryRegisterIfCurrent can tell whether anything bumped generation
        // during the delay.
        final int gen = generation;
        int delay = retryDelays[retryIndex];
        // Post-increment: the first call uses index 0 (2000 ms) and leaves retryIndex at 1, and
        // the next call uses 5000 ms.
        int currentIndex = retryIndex++;
        AppLogger.getLogger().info("中餐分机安排注册重试，重试序号=" + currentIndex
                + "，延迟毫秒=" + delay
                + "，允许已注册状态重试=" + allowRegisteredRetry
                + "，原因=" + reason);
        mainHandler.postDelayed(() -> retryRegisterIfCurrent(gen, allowRegisteredRetry, reason), delay);
    }


    /**
     * 创建 HostClient，设置登录信息、线路和回调
     */
    private void connectHostClient(ExtensionRegisterResponse res) {
        // Needs AppState.valririoAccount and its token to be non-null. It overwrites hostClient
        // without stopping the old one: handleRegisterSuccess stops the old client first, and
        // tryUseCachedRegister runs only when hostClient is null.
        String account = AppState.valririoAccount.getAccount();
        int clientIdentityType = ClickGuard.getClientType();
        String clientVersion = ClickGuard.getVersionName();
        String fingerprint = ClickGuard.getDeviceUid();
        String accessToken = AppState.valririoAccount.getValririoTocken().getAccessToken();
        hostClient = HostClient.create();
        int clientType = AppConfig.isRetailMode ? 2 : 3;
        // The catering check wins over the retail check: catering always sends 6, otherwise retail
        // sends 2 and anything else sends 3.
        clientType = FeatureSwitch.isCateringIndustry() ? 6 : clientType;
        hostClient.login(account, clientIdentityType, clientVersion, (byte) clientType, fingerprint,
                AppSettings2.getDeviceName2(), accessToken, res.getRasKeyDict());
        hostClient.setHostDeviceId(res.getHostDeviceId());
        // applySelectedRoutes uses the serverRoutes saved by stop(), so the route the user picked
        // survives a stop/start cycle. An empty list leaves the client with no servers set.
        List<HostServerInfo> servers = res.hostIpToServerInfos();
        logRoutes(res, servers);
        if (CollectionUtil.isNotEmpty(servers)) {
            applySelectedRoutes(servers);
            hostClient.setServers(servers);
        }

        hostClient.setLifecycleListener(new HostConnectionListener() {
            @Override
            public void onLogined() {
                // An exception in the unlock is caught, so the login event below is still posted.
                try {
                    postLoginTask.unlockOnAppStart();
                } catch (Exception localException) {
                    localException.printStackTrace();
                    AppLogger.getLogger().error("分机onLogined()Exception: " + localException.getMessage());
                }

                BusProvider.getInstance().post(new HostClientLoginEvent());
            }

            @Override
            public void onConnectFailed(HostServerInfo serverInfo) {
                final HostClientEvent connectFailedEvent = new HostClientEvent();
                // The bus event carries type -1 for a failed connection attempt and 1 for a
                // successful one (below), together with the server tried.
                connectFailedEvent.setType(-1);
                connectFailedEvent.setServerInfo(serverInfo);
                BusProvider.getInstance().post(connectFailedEvent);
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnected(HostServerInfo serverInfo) {
                final HostClientEvent connectSuccessEvent = new HostClientEvent();
                connectSuccessEvent.setType(1);
                connectSuccessEvent.setServerInfo(serverInfo);
                BusProvider.getInstance().post(connectSuccessEvent);
            }

            @Override
            public void onLoginFail(int errorCode, String errorMessage) {
                try {
                    // Code 102 reports the failure and returns at once, with no token refresh or
                    // relogin.
                    if (errorCode == 102) {
                        AppLogger.getLogger().error("分机登录失败，设备点位数不足，放弃重连: code=" + errorCode + ", msg=" + errorMessage);
                        showConnectFailure(errorCode, errorMessage);
                        return;
                    }
                    // A relogin is tried only when the token refresh succeeds and the transport is
                    // still connected. It then runs on a new thread, outside this callback.
                    if (refreshToken() && isConnected()) {
                        AppLogger.getLogger().info("分机重新登录");
                        new Thread(() -> relogin()).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.getLogger().error("分机onLoginFail()Exception: " + e.getMessage());
                }
            }

            private void relogin() {
                // Reads the freshly refreshed access token from AppState at the moment it runs.
                hostClient.loginWithToken(AppState.valririoAccount.getValririoTocken().getAccessToken());
            }
        });
    }

    /**
     * 执行注册分机接口
     */
    private void doRegister(boolean byUser) {
        logState("进入注册分机流程，manual=" + byUser);
        // A second caller, manual or not, returns here while a request is in flight. Every later
        // path must set registerState back to 0 to allow the next attempt.
        if (!registerState.compareAndSet(0, 1)) {
            if (byUser) {
                logState("手动注册时已有请求进行中，本次不重复发起");
            } else {
                logState("注册分机已有请求进行中，本次跳过");
            }
            return;
        }
        // A manual register restarts backoff at 2 s and bumps generation, which voids any retry
        // already queued.
        if (byUser) {
            retryIndex = 0;
            generation++;
            logState("手动注册重置重试状态");
        }

        // Offline with a client: reconnect it and keep refreshing. Offline without one: start from
        // the cached reply if possible, otherwise queue a retry that stops once a client exists.
        if (!ErrorMessages.isNetworkAvailable()) {
            registerState.set(0);
            logState("注册分机检测到网络不可用");
            if (hostClient != null) {
                reconnectIfDisconnected("网络不可用，使用已有分机连接重连");
                scheduleRegisterRetry("网络不可用，等待刷新分机注册信息", true);
                return;
            }
            if (tryUseCachedRegister("网络不可用")) {
                scheduleRegisterRetry("网络不可用，等待刷新分机注册信息", true);
            } else {
                retryRegisterLater("网络不可用，且没有可用的分机注册缓存");
            }
            return;
        }

        // The request carries this device's local IPs, UID and version name on top of the default
        // API parameters.
        String ipList = ClickGuard.getLocalIpList();
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/HostExtension/RegisterExtension");
        Map<String, String> data = new HashMap<>(ApiConfig.DefaultParams);
        data.put("ipList", ipList);
        data.put("deviceUid", ClickGuard.getDeviceUid());
        data.put("clientVersion", ClickGuard.getVersionName());

        logState("发送注册分机请求");
        ApiRequestHelper.request(url, ManagerApp.getApp(), data, ExtensionRegisterResponse.class, null, new ApiCallback() {
            @Override
            public void error(ApiRespondData apiRespondData) {
                AppLog.print(apiRespondData.getAllErrorMessage());
                AppLogger.getLogger().debug("中餐注册分机错误>>>", apiRespondData.getAllErrorMessage());
                // The in-flight flag is cleared before falling back, so the retries queued below
                // are not blocked by it.
                registerState.set(0);
                logState("注册分机请求异常回调");
                if (tryUseCachedRegister(apiRespondData.getAllErrorMessage())) {
                    scheduleRegisterRetry(apiRespondData.getAllErrorMessage(), true);
                } else {
                    handleRegisterFailure(apiRespondData, true);
                }
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    AppLogger.getLogger().debug("中餐注册分机成功>>>", apiRespondData.getRaw());
                    handleRegisterSuccess(apiRespondData);
                    // Cleared only after the new client is built and started, so no second
                    // registration can start while the client is being replaced.
                    registerState.set(0);
                } else {
                    AppLog.print(apiRespondData.getAllErrorMessage());
                    AppLogger.getLogger().debug("中餐注册分机失败>>>", apiRespondData.getAllErrorMessage());
                    registerState.set(0);
                    handleRegisterFailure(apiRespondData, false);
                }
            }
        }, new DefaultRetryPolicy(8 * 1000, 0, 0.0f));
    }

    private void stopUdpReceiver() {
        AppLog.print("HostClient stopUdpReceiver>>>");
        if (udpSocket != null) {
            udpSocket.close();
        }
    }

    /**
     * Returns false when a client already exists, so the cache never replaces a live connection.
     * On success the caller gets true and can keep queuing registration refreshes.
     */
    private boolean tryUseCachedRegister(String reason) {
        if (hostClient != null) {
            return false;
        }
        if (cachedResponse == null) {
            String cachedJson = AppSettings2.getLastHostRegisterResponse();
            if (!TextUtils.isEmpty(cachedJson)) {
                cachedResponse = parseCachedResponse(cachedJson);
            }
        }
        if (cachedResponse == null) {
            return false;
        }
        AppLogger.getLogger().info("中餐分机使用缓存注册信息，原因=" + reason);
        // A cached reply must contain at least one server flagged isHost; otherwise it is
        // discarded so the parse is not repeated.
        if (!hasHostServer(cachedResponse.hostIpToServerInfos())) {
            AppLogger.getLogger().info("中餐分机缓存注册信息不可用，缺少主机连接线路，继续等待接口注册，原因=" + reason);
            cachedResponse = null;
            return false;
        }
        hostDeviceId = cachedResponse.getHostDeviceId();
        connectHostClient(cachedResponse);
        if (hostClient != null) {
            hostClient.start();
            // Backoff resets and generation is bumped, so retries queued before the cached start
            // are voided. The caller's new retry starts at 2000 ms.
            retryIndex = 0;
            generation++;
            logState("使用缓存注册信息启动分机成功");
            return true;
        }
        return false;
    }

    /**
     * Sets usable on each server from the saved route picks. Example: local selected and online
     * not gives local servers usable=true and online servers usable=false. A kind with no saved
     * route stays false, and with several routes of one kind the last one decides.
     */
    private void applySelectedRoutes(List<HostServerInfo> servers) {
        if (serverRoutes == null || serverRoutes.isEmpty()) {
            return;
        }
        boolean onlineSelected = false;
        boolean localSelected = false;
        for (ServerRoute route : serverRoutes) {
            if (route.isOnline()) {
                onlineSelected = route.isSelected();
            } else {
                localSelected = route.isSelected();
            }
        }
        for (HostServerInfo server : servers) {
            if (server.isOnline) {
                server.usable = onlineSelected;
            } else {
                server.usable = localSelected;
            }
        }
    }

    /**
     * Posts a RefreshEvent of type 45 with the message as content and the error code in the intent
     * extra "id". An empty message is replaced by the connect_host_fail string.
     */
    private void showConnectFailure(int errorCode, String errorMessage) {
        AppLog.printTag("HostClient>>>", errorMessage);
        if (StringUtil.isEmpty(errorMessage)) {
            errorMessage = ManagerApp.getApp().getString(StringRes2.connect_host_fail);
        }
        RefreshEvent event = new RefreshEvent();
        event.setContent(errorMessage);
        event.setType(45);
        Intent intent = new Intent();
        intent.putExtra("id", errorCode);
        event.setData(intent);
        BusProvider.getInstance().post(event);
    }

    // 提供静态方法获取单例
    public static HostClientManager getInstance() {
        // Lazy creation with no locking.
        return instance != null ? instance : (instance = new HostClientManager());
    }

    /**
     * 处理注册失败分支
     */
    private void handleRegisterFailure(ApiRespondData apiRespondData, boolean isException) {
        Integer errorCode = apiRespondData.getErrorCode();
        String errorMessage = apiRespondData.getAllErrorMessage();
        if (StringUtil.isEmpty(errorMessage)) {
            errorMessage = ManagerApp.getApp().getString(StringRes2.connect_host_fail);
        }
        logState("处理注册分机失败，networkError=" + isException + "，错误码=" + errorCode + "，错误信息=" + errorMessage);

        // 业务返回码
        if (errorCode != null && errorCode == 102) {
            showConnectFailure(errorCode, errorMessage);
            return;
        }

        boolean isHostLoginErr = errorCode != null && errorCode == 1033;

        // Network errors, a missing code and code 1033 nudge an existing disconnected client
        // before retrying. Every path except 102 queues a retry that goes on even after a client
        // exists, as long as one is present.
        if (isException || errorCode == null || isHostLoginErr) {
            // 网络异常、无错误码或错误码 1033：主动重连并退避重试注册
            reconnectIfDisconnected("注册分机失败：" + errorMessage);
            scheduleRegisterRetry(errorMessage, hostClient != null);
            return;
        }

        // 其他业务失败：记录日志后同样安排重试
        AppLogger.getLogger().info("中餐分机注册业务失败，错误码=" + errorCode + "，错误信息=" + errorMessage);
        scheduleRegisterRetry(errorMessage, hostClient != null);
    }

    /**
     * 处理注册成功分支
     */
    private void handleRegisterSuccess(ApiRespondData apiRespondData) {
        // isHostServer is set before the reply is saved, so the persisted JSON and the cached copy
        // both carry it.
        final ExtensionRegisterResponse res = (ExtensionRegisterResponse) apiRespondData.getResult();
        res.setHostServer(true);
        this.hostDeviceId = res.getHostDeviceId();
        // The old client is stopped before connectHostClient replaces the field, so two clients
        // never run at once.
        if (hostClient != null) {
            hostClient.stop();
            hostClient = null;
        }
        connectHostClient(res);
        if (hostClient != null) {
            hostClient.start();
        }
        // Success resets backoff and bumps generation, so retries still queued from earlier
        // failures are ignored.
        retryIndex = 0;
        generation++;
        cachedResponse = res;
        // Saved so tryUseCachedRegister can connect after a restart while the API is unreachable.
        AppSettings2.setLastHostRegisterResponse(JsonUtil.getGson().toJson(res));
        logState("注册分机成功，已重置重试状态");
    }

    private boolean hasHostServer(List<HostServerInfo> servers) {
        // A null or empty list counts as having no host server.
        if (!CollectionUtil.isNotEmpty(servers)) {
            return false;
        }
        for (HostServerInfo server : servers) {
            if (server.isHost) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the current client and calls disconnect on it. With no client nothing happens.
     */
    private void reconnectClient() {
        AppLogger.getLogger().info("中餐分机>>> 解锁重连 mHostClient：" + hostClient);
        if (hostClient != null) {
            hostClient.disconnect();
        }
    }

    private void retryRegisterIfCurrent(int gen, boolean allowRegisteredRetry, String reason) {
        // A retry queued before a manual register, a success, a cached start or stop() carries an
        // older generation and is dropped here.
        if (gen != generation) {
            AppLogger.getLogger().info("中餐分机忽略过期注册重试，代际=" + gen);
            return;
        }
        // The same checks as when the retry was scheduled are repeated, because start/stop or a
        // new client may have changed things during the delay.
        if (stopped || (!allowRegisteredRetry && hostClient != null)) {
            logState("执行注册重试前被跳过，允许已注册状态重试=" + allowRegisteredRetry + "，原因=" + reason);
            return;
        }
        logState("开始执行注册重试，允许已注册状态重试=" + allowRegisteredRetry + "，原因=" + reason);
        doRegister(false);
    }

    /**
     * No client: a manual register that resets backoff. Client but disconnected: reconnect only.
     * Connected: nothing happens.
     */
    public void reregister() {
        if (hostClient == null) {
            AppLogger.getLogger().info("中餐重新注册分机");
            doRegister(true);
        } else if (!isConnected()) {
            reconnectAsync();
        }
    }

    public void reconnectAsync() {
        // Each call starts a new thread.
        new Thread(() -> reconnectClient()).start();
    }

    /**
     * 主要是负责发指令到其它设备
     */
    private void dispatchAction(ActionRequestCallbackData callbackData, NotifyCallback notifyCallback, Object action, long cashierId) {
        // hostClient can become null between the check in sendAction and this pool task. In that
        // case sendAction is called again and takes its no-client branch, reporting code 300.
        HostClient client = hostClient;
        if (client == null) {
            sendAction(callbackData, action, notifyCallback);
            return;
        }
        callbackData.setNotifyCallback(notifyCallback);
        // The print flag is used up before the action is sent, even when sending does not reach
        // the host.
        PrintPreOrderFlags.consumePrintFlagForAction(callbackData.getActionType(), action);
        client.sendAction(callbackData, action, cashierId);
    }

    public void sendActionNoCallback(ActionRequestCallbackData callbackData, Object action) {
        this.sendAction(callbackData, action, null);
    }

    /**
     * The cashier ID is read on the caller's thread, and is 0 when no cashier is logged in.
     */
    public void sendAction(ActionRequestCallbackData callbackData, Object action, NotifyCallback notifyCallback) {
        if (this.hostClient != null) {
            long cashierId = 0L;
            if (AppState.cashierData != null && AppState.cashierData.getLoginCashier() != null) {
                cashierId = AppState.cashierData.getLoginCashier().getUid();
            }
            final long operatorId = cashierId;
            ThreadPool.getInstance().execute(() -> dispatchAction(callbackData, notifyCallback, action, operatorId));
        } else {
            // No client: the caller (its callback, and the bus) still gets a NOTIFY_ACTION with code
            // 300 and the connect-fail message instead of nothing.
            NotifyInformation information = new NotifyInformation();
            information.setNotifyType(NotifyType.NOTIFY_ACTION);
            information.setCode(300);
            information.setMsg(ManagerApp.getApp().getString(StringRes2.connect_host_fail));
            information.setCallbackData(callbackData);
            if (notifyCallback != null) {
                notifyCallback.onNotify(information);
            }
            PendingOrderNotifyEvent event = new PendingOrderNotifyEvent();
            event.setNotifyInformation(information);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * 转发请求到主机
     */
    public void forwardRequest(ForwardRequest request) {
        // With no client the request is dropped, and the caller gets no result.
        if (this.hostClient != null) {
            ThreadPool.getInstance().execute(() -> doForward(request));
        }
    }

    public RouteResult switchRoute(ServerRoute selectedServerRoute) {
        // A route that is already selected succeeds at once and changes nothing.
        if (selectedServerRoute.isSelected()) {
            return new RouteResult(true);
        }
        if (hostClient == null) {
            return new RouteResult(false, "连接还未初始化，无法切换");
        }
        List<HostServerInfo> hostServerInfos = hostClient.getServerInfos();
        List<HostServerInfo> selectHostServerInfos = new ArrayList<>();
        List<String> selectIpList = new ArrayList<>();
        HostServerInfo selectedHostServerInfo = null;
        // Gathers every server whose online flag matches the target route. selectedHostServerInfo
        // ends as the last usable server in the list.
        for (HostServerInfo hostServerInfo : hostServerInfos) {
            if (hostServerInfo.isOnline == selectedServerRoute.isOnline()) {
                selectHostServerInfos.add(hostServerInfo);
                selectIpList.add(hostServerInfo.ip);
            }
            if (hostServerInfo.usable) {
                selectedHostServerInfo = hostServerInfo;
            }
        }
        if (selectHostServerInfos.isEmpty()) {
            return new RouteResult(false, "目标线路不存在或已失效");
        }
        // A switch to a local route is refused while the current usable server is non-cluster and
        // connected. A switch to the online route is never refused by this check.
        if (selectedHostServerInfo != null && !selectedHostServerInfo.cluster && hostClient.isConnected() && !selectedServerRoute.isOnline()) {
            return new RouteResult(false, "当前主机线路连接正常，禁止切换");
        }
        // The route is marked selected before the client tries the switch.
        selectedServerRoute.setSelected(true);
        boolean changed = hostClient.switchRoute(selectedServerRoute);
        if (!changed) {
            return new RouteResult(false, "没有可用线路，切换失败");
        }
        return new RouteResult(true);
    }

    /**
     * 作为分机端，响应同步主机端的连接模式
     */
    public void syncConnectMode(String syncMode) {
        if (hostClient == null) {
            return;
        }

        boolean modeChange = false;

        // 模式 1、2 选用线上线路，否则选用本地线路
        boolean newSelectedCluster = "1".equals(syncMode) || "2".equals(syncMode);

        List<HostServerInfo> hostServerInfos = hostClient.getServerInfos();
        // 遍历当前连接的服务器列表
        for (HostServerInfo serverInfo : hostServerInfos) {
            // 线上线路
            if (serverInfo.isOnline) {
                if (newSelectedCluster) {
                    modeChange = !serverInfo.usable;
                    serverInfo.usable = true;
                } else {
                    serverInfo.usable = false;
                }
            } else {
                // 本地线路
                if (newSelectedCluster) {
                    serverInfo.usable = false;
                } else {
                    modeChange = !serverInfo.usable;
                    serverInfo.usable = true;
                }
            }
        }

        // With one server of each kind, syncing "1" while only the local one is usable flips the
        // online one to usable, so modeChange is true and the client reconnects.
        if (modeChange) {
            AppLogger.getLogger().info("【主分机】Sync下发新的连接模式:" + syncMode + "，准备重连");
            hostClient.reconnect();
        }
    }

    /**
     * 构建选择的线路列表
     */
    public List<ServerRoute> buildServerRoutes() {
        List<ServerRoute> serverRoutes = new ArrayList<>();

        if (hostClient == null) {
            return serverRoutes;
        }

        List<HostServerInfo> hostServerInfos = hostClient.getServerInfos();
        // 都没有，不处理
        if (hostServerInfos.isEmpty()) {
            return serverRoutes;
        }

        // 最新在线上还是本地服务器集群
        List<HostServerInfo> hostLocalServerInfos = new ArrayList<>();
        HostServerInfo uploadServerInfos = null;

        // 检验最新的服务器列表的各信息
        for (HostServerInfo hostServerInfo : hostServerInfos) {
            // 线上设备
            if (hostServerInfo.isOnline) {
                uploadServerInfos = hostServerInfo;
            } else {
                // 本地服务器集群
                hostLocalServerInfos.add(hostServerInfo);
            }
        }

        boolean connected = hostClient.isConnected();

        if (!hostLocalServerInfos.isEmpty()) {
            StringBuilder addrBuilder = new StringBuilder();
            for (HostServerInfo hostServerInfo : hostLocalServerInfos) {
                if (addrBuilder.length() > 0) {
                    addrBuilder.append(",");
                }

                addrBuilder.append(hostServerInfo.ip);
            }

            HostServerInfo hostServerInfo = hostLocalServerInfos.get(0);
            ServerRoute serverRoute = new ServerRoute();
            serverRoute.setDeviceName("本地主机(" + hostServerInfo.getHostName() + ")");
            serverRoute.setDeviceId(hostServerInfo.deviceId);
            serverRoute.setAddress(addrBuilder.toString());
            serverRoute.setOnline(hostServerInfo.isOnline);
            serverRoute.setCluster(hostServerInfo.cluster);
            if (hostServerInfo.usable) {
                serverRoute.setConnected(connected);
            }
            serverRoute.setSelected(hostServerInfo.usable);

            serverRoutes.add(serverRoute);
        }

        if (uploadServerInfos != null) {
            ServerRoute serverRoute = new ServerRoute();
            serverRoute.setDeviceName("线上主机");
            serverRoute.setDeviceId(uploadServerInfos.deviceId);
            serverRoute.setAddress(uploadServerInfos.ip);
            serverRoute.setOnline(uploadServerInfos.isOnline);
            serverRoute.setCluster(uploadServerInfos.cluster);
            if (uploadServerInfos.usable) {
                serverRoute.setConnected(connected);
            }
            serverRoute.setSelected(uploadServerInfos.usable);

            serverRoutes.add(serverRoute);
        }

        return serverRoutes;
    }

    @Override
    public void start() {
        AppLogger.getLogger().debug("启动中餐分机");
        // Needs a logged-in account. This is a non-manual register, so backoff state left from
        // before is not reset here.
        userId = AppState.valririoAccount.getUserId();
        suspended = false;
        stopped = false;
        startRegister();
    }

    @Override
    public void stop() {
        AppLog.printTag("HostClient", "===stop");
        AppLogger.getLogger().debug("停止中餐分机");
        // Must run while hostClient is still set; otherwise it returns an empty list and the route
        // choice is lost for the next connectHostClient.
        serverRoutes = buildServerRoutes();

        // 断开连接
        if (this.hostClient != null) {
            this.hostClient.stop();
            this.hostClient = null;
        }
        suspended = true;
        stopped = true;
        // Bumping generation and clearing the handler both make sure no queued retry re-registers
        // after a stop.
        generation++;
        retryIndex = 0;
        mainHandler.removeCallbacksAndMessages(null);
        stopUdpReceiver();
    }

    public boolean isConnected() {
        // False when no client exists.
        return hostClient != null ? hostClient.isConnected() : false;
    }

    /**
     * 检查HostClient是否存在
     *
     * @return true: 存在，false: 不存在
     */
    public boolean isClientActive() {
        return hostClient != null;
    }


    private void doForward(ForwardRequest forwardRequest) {
        // Local copy, because this runs on a pool thread while stop() may clear the field.
        HostClient client = hostClient;
        if (client != null) {
            client.forward(forwardRequest);
        }
    }

    private void retryRegisterLater(String reason) {
        // Retries scheduled this way stop once any client exists.
        scheduleRegisterRetry(reason, false);
    }

    private void startRegister() {
        // A normal start registers without the manual reset of backoff and generation.
        doRegister(false);
    }

    private void showRegisterFailure(String errorMessage) {
        // Shows the message with error code -1 through the same RefreshEvent path as
        // showConnectFailure.
        showConnectFailure(-1, errorMessage);
    }
}

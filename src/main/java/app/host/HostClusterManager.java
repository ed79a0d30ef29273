/*
 * Keeps one process-wide connection from this device to the host service. start() or
 * registerHost() leads to fetchHost, which asks the API for the host list, picks an online entry,
 * and on a worker thread configures the shared GlobalState client through connectHost and starts
 * it. The client's listener updates the connected flag and hostInfo, and re-logs in after a
 * disconnect. Notifications arrive in Handle, which answers FORHOST requests through the same
 * client. stop() and the connect worker both lock the manager, and stop() bumps stopCount so a
 * worker from an earlier fetch gives up.
 */
package app.host;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.communication.common.NotifyHandler;
import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.common.ServerConstant;
import cn.valririo.www.hostclient.communication.entity.ForHostDto;
import cn.valririo.www.hostclient.communication.entity.GetHostResponseModel;
import cn.valririo.www.hostclient.communication.entity.GetHostResponseModels;
import cn.valririo.www.hostclient.communication.entity.HostRegisterResponseModel;
import cn.valririo.www.hostclient.communication.entity.InitSceneResponse;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;

import app.settings.AppSettings2;

import server.HostServerInfo;

import json.GsonProvider;

import logging.AppLog;

import cn.valririo.www.app.AppState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cache.HostResponseCache;

import app.pendingorder.ChainPrintHelper;
import app.settings.ManagerHangReceipt;
import service.HangJobSender;

import api.ApiConfig;
import api.TokenManager;

import callback.ApiCallback;
import api.ApiRequestHelper;

import logger.AppLogger;
import common.HostClientLifecycle;

/**
 * 中餐主机集群管理器
 * 负责与中餐主机服务端的连接管理，包括获取主机、注册主机、保持连接
 */
public class HostClusterManager extends NotifyHandler implements HostClientLifecycle {
    // ================== 状态常量定义 ==================

    // 执行状态常量
    private static final int SUCCESS    = 1;
    /**
     * SUCCESS and FAILURE serve only as the two values of the fetching flag: 1 while a GetHost
     * request is in flight, 0 otherwise.
     */
    private static final int FAILURE    = 0;

    // ================== 回调接口定义 ==================

    /**
     * 主机集群事件回调接口
     */
    public interface HostCallback {
        /**
         * Invoked from the client's onConnected before the connected flag is set, so isReady()
         * still returns false inside this call.
         */
        void onReady();                    // 主机连接就绪
        /**
         * registerHost calls this instead of fetching the host when the API answers with error
         * code 10001.
         */
        void onRegistered();               // 已有其他设备注册为主机
        /**
         * fetchHost and the disconnect handler call this only for a non-null callback, but
         * registerHost calls it directly, so registerHost needs a non-null callback.
         */
        void onError(String message);      // 发生错误
    }

    // ================== 成员变量 ==================

    private GlobalState      client;        // 客户端实例
    /**
     * Set by the listener's onConnected and cleared by onDisconnected; stop() does not touch it.
     */
    private boolean          connected = false;  // 连接状态
    private HostCallback     callback;      // 事件回调
    private HostServerInfo hostInfo;      // 主机信息
    /**
     * Decremented once per GetHost answer carrying error code 1033 and reset to 300 after a
     * successful fetch; at 0 the error goes to the callback instead of retrying.
     */
    private int              hostRetryCount = 300;  // 获取主机重试次数
    int                      timeoutSeconds = 1000;
    /**
     * Same scheme as hostRetryCount for RegisterHost answers, also reset to 300 when the answer is
     * 10001.
     */
    private int              registerRetryCount = 300;  // 注册主机重试次数
    /**
     * Lets only one GetHost request run at a time; a fetchHost call made while it is 1 returns at
     * once and its callback is not stored.
     */
    private AtomicInteger fetching = new AtomicInteger(0);  // 获取中标记
    /**
     * Incremented by stop(); a connect worker from a fetch begun before that stop does not connect.
     */
    private volatile int stopCount = 0;
    /**
     * Created on the first getInstance() call.
     */
    private static HostClusterManager instance;  // 单例实例

    // ================== 私有构造函数 ==================
    private HostClusterManager() {
    }

    // ================== 主机连接核心方法 ==================

    /**
     * 连接到指定主机
     *
     * @param resp API响应数据，包含主机连接信息
     * @param isClusterMode 是否为集群模式
     */
    private void connectHost(GetHostResponseModel resp, boolean isClusterMode) {
        // 获取连接所需的认证信息
        String account=AppState.sdkUser.getAccount();
        int appVersion = ClickGuard.getVersionCode();
        String appVersionName = ClickGuard.getVersionName();
        // Passed as is to client.init together with the other login values gathered here.
        byte platform = 3;
        String deviceId = ClickGuard.getDeviceUid();
        // An empty string when no sync token is stored.
        String hostToken = getHostToken();
        
        // 初始化客户端连接参数
        client=GlobalState.getInstance();
        // Each connectHost call reuses the GlobalState singleton and re-initialises it with the
        // current account, device and token values plus the key dictionary from the GetHost
        // answer.
        client.init(account, appVersion, appVersionName, platform, deviceId, AppSettings2.getDeviceName2(), hostToken, resp.getRasKeyDict());
        client.setEnabled(true);
        client.setClusterMode(isClusterMode);  // 设置集群模式
        client.setHostDeviceId(resp.getHostDeviceId());  // 设置目标主机设备ID
        client.setNotifyHandler(this);  // 绑定事件处理器
        
        // 设置主机服务器地址列表
        List<HostServerInfo> hostInfos = resp.hostIpToServerInfos();
        // The server list is replaced only when the answer converts to at least one entry;
        // otherwise the client keeps the list it already had.
        if (CollectionUtil.isNotEmpty(hostInfos)) {
            client.setServerInfos(hostInfos);
        }
        // 设置连接状态监听器，处理连接事件
        client.setConnectionListener(new HostConnectionListener() {
            @Override
            public void onConnected() {
                if (callback != null) {
                    callback.onReady();
                }
                connected=true;
            }

            @Override
            public void onDisconnected(int code,String message) {
                // The flag is cleared first. The token is then refreshed synchronously on the
                // listener's thread, and a relogin is tried only when the refresh succeeds and the
                // client still reports a connection.
                connected=false;
                try {
                    boolean refreshSuccess = refreshToken();
                    if (refreshSuccess){
                        // This asks the client itself, not the connected flag that was just
                        // cleared.
                        if(isConnected()){
                            AppLogger.getInstance().debug("主机重新登录");
                            ValririoTocken token = AppSettings2.getSyncToken();
                            if (token != null) {
                                client.login(token.getAccessToken());
                            } else {
                                if (callback != null) {  
                                    callback.onError("主机登录验证失败：Token为空");  
                                }
                            }
                        }else{
                            if (callback != null) {  
                                callback.onError("主机登录验证失败：连接断开");  
                            }
                        }
                    }else{
                        if (callback != null) {
                            callback.onError("主机登录验证失败");
                        }
                    }
                }catch (Exception e){
                    // Any exception from the refresh or login is logged and turned into an onError
                    // message.
                    String allError = "主机登录验证异常: " + e.getMessage();
                    AppLogger.getInstance().error(allError);
                    if(callback!=null){
                        callback.onError(allError);
                    }
                }
            }

            @Override
            public void onHostLost(HostServerInfo hostInfo) {
                // getHostInfo() returns null from here until the next onHostFound.
                HostClusterManager.this.hostInfo =null;
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onHostFound(HostServerInfo hostInfo) {
                HostClusterManager.this.hostInfo =hostInfo;
            }
        });

    }

    /**
     * 从API获取主机连接信息<br>
     * 并建立连接
     *
     * @param callback 事件回调
     */
    private void fetchHost(final HostCallback callback) {
        // Moves the flag from 0 to 1 atomically; when another fetch already holds it, this call
        // ends without a request.
        if (!fetching.compareAndSet(FAILURE,SUCCESS)) {
            return;
        }
        // Stored before the request, so start(), which passes null, clears any callback an earlier
        // fetch or registration left.
        this.callback=callback;
        // Snapshot compared in the worker thread: if stop() ran in between, the counts differ and
        // the worker does not connect.
        final int stopsAtFetch = stopCount;

        // 构建API请求
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/HostExtension/GetHost2");
        // A copy, so the shared defaults are not modified by this request.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        ApiRequestHelper.request(url, ManagerApp.m(), params,GetHostResponseModels.class,null, new ApiCallback() {
            @Override
            public void success(ApiRespondData resp) {
                if (resp.isSuccess()) {
                    AppLogger.getInstance().info("中餐获取主机成功>>>", resp.getRaw());
                    // 请求成功，提取主机信息
                    GetHostResponseModels model=(GetHostResponseModels)resp.getResult();
                    GetHostResponseModel localHost = null;
                    // The last online entry wins. An offline entry for another device aborts the
                    // whole fetch, even when an online entry also exists, and an offline entry for
                    // this device is skipped. Example: [online A, offline B of another device]
                    // ends in the "not current device" error.
                    for(GetHostResponseModel item : model.getHosts()){
                        if(item.isOnline()){
                            localHost = item;
                        }else if(!isLocalHost(item)){
                            AppLogger.getInstance().info("本地主机非当前设备，关闭连接");
                            fetching.set(FAILURE);
                            if(callback!=null){
                                callback.onError("服务启动失败：本地主机非当前设备");
                            }
                            return;
                        }
                    }
                    // No online entry was found, or the host list was empty.
                    if(localHost==null){
                        AppLogger.getInstance().info("无法从api中获取到云主机连接信息，关闭连接");
                        fetching.set(FAILURE);
                        if(callback!=null){
                            callback.onError("服务启动失败：无法从api中获取到云主机连接信息");
                        }
                        return;
                    }
                    GetHostResponseModel finalLocalHost = localHost;
                    // Connecting runs off the callback thread, under the manager's lock, so it
                    // cannot interleave with stop().
                    new Thread(()->{synchronized (HostClusterManager.this) {
                        if (stopsAtFetch != stopCount) {
                            return;
                        }
                        // Cluster mode is on when the answer holds more than one host entry; for
                        // example, 2 entries give true and 1 gives false.
                        connectHost(finalLocalHost,model.getHosts().size()>1);
                        GlobalState started = client;
                        if (started!=null){
                            started.start();
                        }else{
                            // The failure is posted to ManagerApp's handler instead of being
                            // reported on the worker thread.
                            ManagerApp.m().getHandler().post(()->{reportFailure(callback);});
                        }}}
                    ).start();
                    // The retry budget and the flag are reset as soon as the worker is launched,
                    // so a new fetch may begin while that worker is still connecting.
                    hostRetryCount = 300;
                    fetching.set(FAILURE);
                } else {
                    AppLogger.getInstance().info("中餐获取主机失败>>>", resp.getAllErrorMessage());
                    // Only error code 1033 is retried, immediately and without a delay. This
                    // allows up to 300 extra requests before the error is passed on.
                    if (resp.getErrorCode()!=null && resp.getErrorCode() == 1033){
                        // 获取主机失败，尝试重试
                        if (hostRetryCount > 0) {
                            hostRetryCount--;
                            // The flag must be cleared before the recursive call, or its
                            // compareAndSet would refuse the retry.
                            fetching.set(FAILURE);
                            fetchHost(callback);  // 递归重试
                        } else {
                            fetching.set(FAILURE);
                            if (callback != null) {
                                callback.onError("服务启动失败：" + resp.getAllErrorMessage());
                            }
                        }
                    }else {
                        fetching.set(FAILURE);
                        if (callback != null) {
                            callback.onError("服务启动失败：" + resp.getAllErrorMessage());
                        }
                    }
                }
            }

            @Override
            public void error(ApiRespondData resp) {
                // Without a network error the answer goes through success(), where its error code
                // decides about retrying; a real network error is reported once and never retried.
                if (resp.getVolleyError() == null) { success(resp); return; } // a server refusal arrives here: handled with the answers
                AppLogger.getInstance().info("中餐获取主机错误>>>", resp.getAllErrorMessage());
                fetching.set(FAILURE);
                if (callback != null) {
                    callback.onError("服务启动失败：" + resp.getAllErrorMessage());
                }
            }
        });
    }

    /**
     * Runs on the handler with the callback captured by the fetch, so it does not depend on later
     * changes to the callback field.
     */
    private static void reportFailure(HostCallback cb) {
        if (cb != null) {
            cb.onError("服务启动失败：无法从api中获取到云主机连接信息");
        }
    }
     /**
     * 获取主机Token
     */
    private String getHostToken() {
        ValririoTocken syncToken = AppSettings2.getSyncToken();
        if (syncToken != null) {
            return syncToken.getAccessToken();
        }
        AppLogger.getInstance().error("获取主机hostToken失败");
        // connectHost passes this empty string on to client.init when no sync token exists.
        return "";
    }

    /**
     * 获取单例实例
     */
    public static HostClusterManager getInstance() {
        if (instance==null){
            instance=new HostClusterManager();
        }
        return instance;
    }

/**
 * 处理FORHOST通知
 * 从响应缓存中获取对应的响应数据，封装成DTO后发送
 *
 * @param notifyType 通知类型
 * @param actionType 操作类型
 * @param dto        ForHost请求DTO
 * @param sequence   额外参数（未使用）
 */
private void handleForHostNotify(NotifyType notifyType, int actionType, ForHostDto dto, Object sequence) {
    // Answers a FORHOST request from the response cache; on a cache miss nothing is sent. A client's hang job or
    // item change (HangJobSender) and its kitchen and combined prints (ChainPrintHelper) are carried out here, and
    // answered with their result.
    HostResponseCache cache = HostResponseCache.getInstance();

    // 从缓存中获取对应的响应数据
    Object cachedResponse;
    // Hang jobs, item changes and the two print actions are executed here and their result becomes
    // the reply. Every other action type is answered from HostResponseCache.
    if (dto.getActionType() == HangJobSender.ACTION_HANG_JOB || dto.getActionType() == HangJobSender.ACTION_HANG_ITEM_CHANGE) {
        cachedResponse = ManagerHangReceipt.applyHangJob(dto.getActionType(), dto.getRequest());
    } else if (dto.getActionType() == ChainPrintHelper.ACTION_KITCHEN_PRINT) {
        cachedResponse = ChainPrintHelper.printKitchenOnHost(dto.getRequest());
    } else if (dto.getActionType() == ChainPrintHelper.ACTION_COMBINED_PRINT) {
        cachedResponse = ChainPrintHelper.printCombinedOnHost(dto.getRequest());
    } else {
        cachedResponse = cache.get(dto);
    }
    // A null result, from a cache miss or from an action that returned nothing, means no reply is
    // sent.
    if (cachedResponse != null) {
        // 封装响应DTO
        ForHostDto responseDto = new ForHostDto();
        // The reply copies the request's uid, notify type and action type, and only the response
        // body is new.
        responseDto.setUid(dto.getUid());
        responseDto.setMode(2);
        responseDto.setNotifyType(dto.getNotifyType());
        responseDto.setActionType(dto.getActionType());
        
        // 将响应数据序列化为JSON字符串
        String jsonResponse = GsonProvider.get().toJson(cachedResponse);
        responseDto.setResponse(jsonResponse);

        // 发送响应
        client.send(responseDto);
    }
}
    /**
     * 刷新Token
     * @return true 刷新成功，false 刷新失败
     */
private boolean refreshToken(){
    // A blocking call, used from the disconnect handler. A null response and an unsuccessful one
    // both yield false.
    ApiRespondData<ValririoTocken> resp = TokenManager.refresh();
    if (resp != null) {
        if (resp.isSuccess()) {
            AppLogger.getInstance().debug("主机刷新token成功");
            return true;
        } else {
            AppLogger.getInstance().debug("主机刷新token失败");
            return false;
        }
    } else {
        AppLogger.getInstance().debug("主机刷新token失败");
        return false;
    }
}

    // ================== 通知处理 ==================

    /**
     * 处理服务端推送的通知
     * <p>
     * 根据通知类型分发处理
     * </p>
     *
     * @param notifyType 通知类型
     * @param actionType 操作类型
     * @param body       附加参数
     * @param sequence   附加参数
     * @param code       附加参数
     */
    @Override
    public void Handle(NotifyType notifyType, int actionType, Object body, Object sequence, int code) {
        // Notifications whose actionType is -999 are dropped before any dispatch.
        if (actionType == -999){
            return;
        }

        // Only the two cases below are handled and other types are ignored. body must match the
        // cast for its case, or a ClassCastException is thrown.
        switch (notifyType) {
            case NOTIFY_INIT_SCENE:
                // 处理场景初始化通知
                this.handleInitScene(notifyType, actionType, (InitSceneResponse) body, sequence);
                break;
            case NOTIFY_FORHOST:
                // 处理ForHost请求通知
                this.handleForHostNotify(notifyType, actionType, (ForHostDto) body, sequence);
                break;
        }
    }

    // ================== HostClientLifecycle接口实现 ==================

    /**
     * 启动主机连接<br>
     * 从API获取主机信息，建立连接
     */
    @Override
    public void start() {
        AppLogger.getInstance().info("启动中餐主机");
        // No callback is given, so fetch and connection errors started here are only logged, never
        // reported.
        fetchHost(null);
    }


    /**
     * 停止主机连接<br>
     * 关闭连接
     */
    @Override
    public void stop() {
        AppLog.logWithTag("HostCluster", "===stop");
        AppLogger.getInstance().info("停止中餐主机");
        // 关闭连接
        synchronized (this) {
            // Incremented under the same lock as the connect worker, so a worker waiting on the
            // lock sees the new count and returns without connecting.
            stopCount++;
            if (client != null) {
                client.stop();
                // After this, isConnected() and sendDto() return false until a later fetch
                // connects again; the connected flag keeps its last value.
                client = null;
            }
        }
    }

    /**
     * 注册主机到云端
     * <br>错误码1033时会重试
     *
     * @param replaceExisting 是否替换已存在的主机
     * @param callback        事件回调
     */
    public void registerHost(boolean replaceExisting, final HostCallback callback) {
        // 获取本设备的IP列表
        String ipList = ClickGuard.getLocalIpList();

        // 构建注册请求
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/HostExtension/RegisterHost");
        // Starts from a copy of the default parameters and adds this device's IP list, uid, listen
        // port and version.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("ipList", ipList);
        params.put("deviceUid", ClickGuard.getDeviceUid());
        params.put("port", ServerConstant.DEFAULT_LISTEN_PORT);
        params.put("clientVersion", ClickGuard.getVersionName());
        // Passed through to the API as the replace choice for an existing host registration.
        params.put("isReplace", replaceExisting);

        ApiRequestHelper.request(url, ManagerApp.m(), params,HostRegisterResponseModel.class,null, new ApiCallback() {
            @Override
            public void success(ApiRespondData resp) {
                if (resp.isSuccess()) {
                    AppLogger.getInstance().info("中餐注册主机成功>>>", resp.getRaw());  
                    HostRegisterResponseModel registerResp=(HostRegisterResponseModel)resp.getResult();  
                    registerRetryCount = 300;  
                    // A successful registration continues with fetchHost under the same callback,
                    // which the fetching guard skips if a fetch is already running.
                    fetchHost(callback);  
                } else if(resp.getErrorCode() != null && resp.getErrorCode() == 10001){
                    AppLogger.getInstance().info("中餐注册主机确认>>>", "检测到已有其他设备注册为主机");
                    registerRetryCount = 300;
                    callback.onRegistered();
                }else{
                    AppLogger.getInstance().info("中餐注册主机失败>>>", resp.getAllErrorMessage());
                    // As in fetchHost, only error code 1033 is retried, up to 300 times without
                    // delay, before the message reaches callback.onError.
                    if (resp.getErrorCode()!=null && resp.getErrorCode() == 1033) {
                        if (registerRetryCount > 0) {
                            registerRetryCount--;
                            registerHost(replaceExisting, callback);
                        } else {
                            AppLogger.getInstance().info("注册主机："+resp.getAllErrorMessage());
                            callback.onError(resp.getAllErrorMessage());
                        }
                    }else{
                        AppLogger.getInstance().info("注册主机："+resp.getAllErrorMessage());
                        callback.onError(resp.getAllErrorMessage());
                    }
                }
            }

            @Override
            public void error(ApiRespondData resp) {
                // Answers without a network error are sent through success() so the 10001 and 1033
                // handling applies; network errors go straight to onError.
                if (resp.getVolleyError() == null) { success(resp); return; } // a server refusal arrives here: handled with the answers
                AppLogger.getInstance().info("中餐注册主机错误>>>", resp.getAllErrorMessage());
                callback.onError(resp.getAllErrorMessage());
            }
        });
    }

    /**
     * 检查是否已连接到主机
     *
     * @return true表示已连接
     */
    public boolean isConnected() {
        // This reflects the client's own state, whereas isReady() returns the flag set by the
        // listener.
        return (client != null) ? client.isConnected() : false;
    }

    /**
     * 发送数据到主机
     *
     * @param data 待发送的DTO
     * @return true表示发送成功
     */
    public boolean sendDto(ForHostDto data) {
        // Returns false without sending when stop() has cleared the client or no fetch has
        // connected yet.
        return (client != null) ? client.send(data) : false;
    }

    /**
     * 处理初始化场景通知
     * <br>当前为空实现
     *
     * @param notifyType 通知类型
     * @param actionType 操作类型
     * @param response   场景初始化响应
     * @param sequence   附加参数
     */
    private void handleInitScene(NotifyType notifyType, int actionType, InitSceneResponse response, Object sequence) {
    }

    /**
     * 判断是否为本地主机
     *
     * @param hostResp 主机响应数据
     * @return true表示是本地主机
     */
    private boolean isLocalHost(GetHostResponseModel hostResp) {
        if (hostResp == null) {
            return false;
        }
        // An entry belongs to this device when its host device id equals this device's uid; a null
        // entry never matches.
        return ClickGuard.getDeviceUid().equals(hostResp.getHostDeviceId());
    }

    public HostServerInfo getHostInfo() {
        // Written by the listener's onHostFound and onHostLost, so it is null until a host is
        // found.
        return hostInfo;
    }

    /**
     * 获取连接状态
     *
     * @return true表示已连接
     */
    public boolean isReady() {
        // Set by the listener's connect and disconnect events, not by stop().
        return connected;
    }

}

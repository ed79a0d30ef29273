package app.host;

import server.HostServerInfo;

/**
 * 主机连接事件监听器
 */
interface HostConnectionListener {

    /**
     * 连接已建立
     */
    default void onConnected() {}

    /**
     * 连接已断开
     *
     * @param code 错误码
     * @param message 断开消息
     */
    default void onDisconnected(int code,String message) {}

    /**
     * 空闲
     */
    default void onIdle() {}

    /**
     * 发现主机
     *
     * @param serverInfo 主机信息
     */
    default void onHostFound(HostServerInfo serverInfo) {}

    /**
     * 主机信息丢失
     */
    default void onHostLost(HostServerInfo hostInfo) {}

    // The extension client's events (HostClient): the route it reached or failed, and the login.
    default void onConnected(HostServerInfo serverInfo) {}

    default void onConnectFailed(HostServerInfo serverInfo) {}

    default void onDisconnected() {}

    default void onLogined() {}

    default void onLoginFail(int errorCode, String errorMessage) {}
}

package app.host;

import server.HostServerInfo;

/**
 * 主机连接事件监听器
 */
interface HostConnectionListener {

    /**
     * 连接已建立
     */
    void onConnected();

    /**
     * 连接已断开
     *
     * @param code 错误码
     * @param message 断开消息
     */
    void onDisconnected(int code,String message);

    /**
     * 空闲
     */
    void onIdle();

    /**
     * 发现主机
     *
     * @param serverInfo 主机信息
     */
    void onHostFound(HostServerInfo serverInfo);

    /**
     * 主机信息丢失
     */
    void onHostLost(HostServerInfo hostInfo);
}

package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

public interface ScaleTransferListener {
    /**
     * 已连接
     */
    void onConnected();

    /**
     * 数据接收完成
     *
     * @param result 接收到的数据
     */
    void onDataReceived(String result);

    /**
     * 协议异常
     *
     * @param exception 错误信息
     */
    void onException(String exception);

    /**
     * 网络异常
     *
     * @param exception 错误信息
     */
    void onIOException(String exception);

    /**
     * 数据包判定开始解析
     */
    void onStart(String msg);
}

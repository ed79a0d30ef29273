package cn.valririo.www.hostclient.communication.common;

public class ServerConstant {
    /**
     * Port the host listens on for its clients.
     */
    public static final int DEFAULT_LISTEN_PORT = 17070;
}

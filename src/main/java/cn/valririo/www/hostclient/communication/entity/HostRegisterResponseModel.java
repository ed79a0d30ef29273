package cn.valririo.www.hostclient.communication.entity;

/**
 * The server's answer to RegisterHost.
 */
public class HostRegisterResponseModel {
    private String hostDeviceId;

    public String getHostDeviceId() {
        return hostDeviceId;
    }
}

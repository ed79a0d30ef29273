/*
 * Holds the registration reply's host id, name, address list and online address, and turns them
 * into connection candidates through HostIpList. Of all its fields, only hostServer has a setter.
 */
package cn.valririo.www.hostclient.communication.entity;

import java.util.List;
import java.util.Map;

import server.HostServerInfo;

/**
 * The server's answer to RegisterExtension: where the host of this store can be reached.
 */
public class ExtensionRegisterResponse {
    private String hostDeviceId;
    private String hostName;
    private String hostIpList;
    private String onlineIp;
    private boolean hostServer;
    private Map<String, String> rasKeyDict;

    public String getHostDeviceId() {
        return hostDeviceId;
    }

    public String getHostIpList() {
        return hostIpList;
    }

    public boolean isHostServer() {
        return hostServer;
    }

    public void setHostServer(boolean hostServer) {
        this.hostServer = hostServer;
    }

    public Map<String, String> getRasKeyDict() {
        return rasKeyDict;
    }

    /**
     * Builds a fresh list on every call: local host entries come first, then the online route,
     * which is marked usable only if no local entry parsed.
     */
    public List<HostServerInfo> hostIpToServerInfos() {
        return HostIpList.toServerInfos(hostIpList, onlineIp, hostDeviceId, hostName);
    }
}

/*
 * A read-only view of one host entry. Besides its id, online flag and key map, it exposes its
 * addresses only as HostServerInfo candidates, which HostIpList builds from the address list,
 * online address, id and name.
 */
package cn.valririo.www.hostclient.communication.entity;

import java.util.List;
import java.util.Map;

import server.HostServerInfo;

/**
 * One host of the store as GetHost2 lists it; online marks the cloud host.
 */
public class GetHostResponseModel {
    private String hostDeviceId;
    private String hostName;
    private String hostIpList;
    private String onlineIp;
    private boolean online;
    private Map<String, String> rasKeyDict;

    public String getHostDeviceId() {
        return hostDeviceId;
    }

    public boolean isOnline() {
        return online;
    }

    public Map<String, String> getRasKeyDict() {
        return rasKeyDict;
    }

    public List<HostServerInfo> hostIpToServerInfos() {
        return HostIpList.toServerInfos(hostIpList, onlineIp, hostDeviceId, hostName);
    }
}

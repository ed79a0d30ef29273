/*
 * Turns a host's address text into HostServerInfo candidates. Each comma-separated local entry is
 * parsed and tagged as a host entry with the device id and name. After that, the online address,
 * if it parses, is appended as an online cluster entry. Blank entries and entries whose port is
 * not a number are dropped.
 */
package cn.valririo.www.hostclient.communication.entity;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hostclient.communication.common.ServerConstant;
import server.HostServerInfo;

/**
 * Reads the host addresses the server answers with: hostIpList holds the local host's addresses
 * ("ip" or "ip:port", comma separated), onlineIp the online route ("ip:port"), which is used only
 * when no local address is given.
 */
class HostIpList {

    static List<HostServerInfo> toServerInfos(String hostIpList, String onlineIp, String hostDeviceId, String hostName) {
        List<HostServerInfo> infos = new ArrayList<>();
        // A null list yields no local entries; an empty result is possible when both inputs are
        // null or unparsable.
        if (hostIpList != null) {
            for (String entry : hostIpList.split(",")) {
                HostServerInfo info = parse(entry);
                if (info != null) {
                    info.isHost = true;
                    info.deviceId = hostDeviceId;
                    info.hostName = hostName;
                    infos.add(info);
                }
            }
        }
        HostServerInfo online = onlineIp == null ? null : parse(onlineIp);
        if (online != null) {
            online.isOnline = true;
            online.cluster = true;
            online.deviceId = hostDeviceId;
            // Usable only when no local entry survived; for example, with hostIpList " , " both
            // parts are blank, so the online entry is alone and marked usable.
            online.usable = infos.isEmpty();
            infos.add(online);
        }
        return infos;
    }

    private static HostServerInfo parse(String entry) {
        String text = entry.trim();
        if (text.isEmpty()) {
            return null;
        }
        // Splits at the last colon, so "name:8080" gives name and port 8080; text with no colon
        // gets the default listen port 17070.
        int colon = text.lastIndexOf(':');
        if (colon < 0) {
            return new HostServerInfo(text, ServerConstant.DEFAULT_LISTEN_PORT);
        }
        try {
            // A non-numeric port such as "name:abc" throws, and the catch turns that into null, so
            // the caller skips the entry.
            return new HostServerInfo(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

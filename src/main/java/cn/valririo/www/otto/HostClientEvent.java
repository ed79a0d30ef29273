package cn.valririo.www.otto;

import server.HostServerInfo;

/** The host connection changed: type 1 connected, -1 failed; serverInfo names the host. */
public class HostClientEvent {

    private HostServerInfo serverInfo;
    private int type;

    public HostServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(HostServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

package server;

/**
 * One address a client can reach the host at: a local host on the shop's network or the online
 * route. usable marks the routes the client may connect to.
 */
public class HostServerInfo {
    public String ip;
    public int port;
    public String deviceId;
    public String hostName;
    public boolean isHost;
    public boolean isOnline;
    public boolean cluster;
    public boolean usable = true;

    public HostServerInfo() {
    }

    public HostServerInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getHostName() {
        return hostName != null ? hostName : ip;
    }
}

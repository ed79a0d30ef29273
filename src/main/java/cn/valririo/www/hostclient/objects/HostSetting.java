package cn.valririo.www.hostclient.objects;

/** A setting the restaurant host keeps for all its clients, such as whether self-service orders are received. */
public class HostSetting {
    private long id;
    private int selfOrderReceiveSwitch;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSelfOrderReceiveSwitch() {
        return selfOrderReceiveSwitch;
    }

    public void setSelfOrderReceiveSwitch(int selfOrderReceiveSwitch) {
        this.selfOrderReceiveSwitch = selfOrderReceiveSwitch;
    }
}

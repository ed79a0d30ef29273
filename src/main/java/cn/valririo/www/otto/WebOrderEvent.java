package cn.valririo.www.otto;

/** A web order dialog the cashier has looked at, stored as JSON with the time it was shown. */
public class WebOrderEvent {

    private long creatTime;

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }
}

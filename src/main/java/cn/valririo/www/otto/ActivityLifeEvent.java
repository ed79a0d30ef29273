package cn.valririo.www.otto;

/** A screen should change its life state; type 2: restart. */
public class ActivityLifeEvent {

    private final int type;

    public ActivityLifeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

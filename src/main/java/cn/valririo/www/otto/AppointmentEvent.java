package cn.valririo.www.otto;

/** An appointment changed; type 0: created. */
public class AppointmentEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

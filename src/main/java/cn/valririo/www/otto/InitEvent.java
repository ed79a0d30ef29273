package cn.valririo.www.otto;

/** A device finished initialising; type says which. */
public class InitEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

package cn.valririo.www.otto;

/** An AI recognition step happened; type says which (4 features saved, 7 study data synced, 9 size changed). */
public class AiEvent {

    private final int type;

    public AiEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

package cn.valririo.www.otto;

/** The sale changed; type says how (checkout, return sale, clear ...). */
public class SaleEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

package cn.valririo.www.otto;

/** A product operation finished: type 1 check, 2 flow in, 4 discard; result 1 success. */
public class ProductOperationEvent {

    private int type;
    private int result;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}

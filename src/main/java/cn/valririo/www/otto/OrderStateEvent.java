package cn.valririo.www.otto;

/** A web order row changed: its state, its refund status or it was hung; postion is the row. */
public class OrderStateEvent {

    public static final int TYPE_STATE = 0;
    public static final int TYPE_HANG = 1;
    public static final int TYPE_REFUND = 2;

    private final int type;
    private int state;
    private int refundStatus;
    private int postion;

    public OrderStateEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}

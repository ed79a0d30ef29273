package cn.valririo.www.hostclient.objects;

/**
 * State of a pending order on the host; Finish is an order that was checked out and closed.
 */
public enum PendingOrderState {
    Paid(1),
    Finish(2);

    private final int state;

    PendingOrderState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.checkout;

/** Where the online payment being waited for stands: 0 waiting, 3 finished (paid), 6 closed. */
final class OnlinePayState {
    static final int WAITING = 0;
    static final int FINISHED = 3;

    static int status = WAITING;

    private OnlinePayState() {
    }

    static void update(int newStatus) {
        status = newStatus;
    }

    static void finish() {
        update(FINISHED);
    }
}

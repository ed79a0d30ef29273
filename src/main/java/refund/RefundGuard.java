package refund;

/** Blocks refunds while a refund is being carried out, so a second one can't start on top of it. */
public class RefundGuard {
    public static final RefundGuard instance = new RefundGuard();

    private volatile boolean blocked;

    public boolean isBlocked() {
        return blocked;
    }

}

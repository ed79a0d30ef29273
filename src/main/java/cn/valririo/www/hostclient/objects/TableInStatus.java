package cn.valririo.www.hostclient.objects;

/**
 * State of an open table: booked, ordered, (partly) paid on the host or locally, waiting to be
 * cleared.
 */
public enum TableInStatus {
    BookedUp(1),
    Ordered(2),
    PartialPaid(3),
    Paid(4),
    LocalPaid(5),
    ToBeCleared(6);

    private final int status;

    TableInStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

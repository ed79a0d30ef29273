package action;

/** What a print job prints; value is the number stored in print task snapshots. */
public enum PrintAction {
    None(0),
    Ticket(1),
    BillTicket(2),
    KitchenTicket(3),
    PreOrderTicket(4),
    RefundForWebOrderTicket(5);

    public final int value;

    PrintAction(int value) {
        this.value = value;
    }

    /** The action stored as value, or null for an unknown value. */
    public static PrintAction valueFrom(int value) {
        for (PrintAction a : values()) {
            if (a.value == value) {
                return a;
            }
        }
        return null;
    }
}

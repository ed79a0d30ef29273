package app.pendingorder;

/** The pending orders TableOrderActions keeps at hand (created on first use; it has no members yet). */
class PendingOrderCache {
}

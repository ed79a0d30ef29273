package app.pendingorder;

/** TableOrderActions' helper for table orders (created on first use; it has no members yet). */
class TableOrderHelper {
}

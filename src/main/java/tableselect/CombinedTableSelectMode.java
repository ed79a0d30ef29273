package tableselect;

/** How the join-tables screen picks tables: SINGLE_FIRST_ORDER joins free tables to the one being ordered first. */
public enum CombinedTableSelectMode {
    SINGLE_FIRST_ORDER
}

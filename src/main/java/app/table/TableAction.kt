package app.table

/**
 * Constant order sets ordinal(), so keep existing entries in place.
 */
enum class TableAction {
    Normal,
    TurnDishes,
    SplitTable,
    CombineTable,
    ExchangeTable,
    CancelPreSettlement,
    /** The table screen's clearing of a table's orders. */
    Clear,
}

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
}

/*
 * Selection modes; validateCombine treats only EDIT specially, matching the edited group's mark.
 */
package app.pendingorder

enum class TableSelectionMode {
    CREATE,
    EDIT,
    SINGLE_FIRST_ORDER,
}

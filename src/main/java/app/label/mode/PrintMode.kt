/*
 * Names three print modes: create, edit, and single first order.
 */
package app.label.mode

enum class PrintMode {
    CREATE,
    EDIT,
    SINGLE_FIRST_ORDER,
}

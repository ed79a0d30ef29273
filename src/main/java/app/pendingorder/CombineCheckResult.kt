/*
 * Outcome of a combine check: disabled with a reason resource, fixed table selected, or allowed.
 */
package app.pendingorder

import androidx.annotation.StringRes

sealed class CombineCheckResult {
    data class Disabled(@StringRes val reasonRes: Int) : CombineCheckResult()
    object FixedTableSelected : CombineCheckResult()
    object Allowed : CombineCheckResult()
}

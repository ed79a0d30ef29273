/*
 * Chooses the deposit to show, preferring the table's positive deposit over the order's.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.TableStatus
import java.math.BigDecimal

object DepositResolver {
    fun resolveDeposit(
        tableStatus: TableStatus,
        pendingOrderDeposit: BigDecimal?
    ): BigDecimal? {
        val deposit = tableStatus.deposit
        // Example: table 0 and order 50 gives 50; table 0 and order null gives 0; table null and
        // order -5 gives -5.
        return when {
            deposit != null && deposit.signum() > 0 -> deposit
            pendingOrderDeposit != null && pendingOrderDeposit.signum() > 0 -> pendingOrderDeposit
            else -> deposit ?: pendingOrderDeposit
        }
    }
}

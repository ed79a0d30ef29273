/*
 * Decides whether restaurant tables may be combined and whether one table may be picked. A table
 * is judged through its group statuses when that list is non-empty, otherwise through its own
 * status, so one blocked member blocks the group. validateCombine returns the first failing
 * reason, so earlier checks win.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.util.TableStatusUtil
import cn.valririo.www.vo.SdkRestaurantTable
import java.math.BigDecimal
import res.R

/** 合台逻辑验证器：可合台状态判断、桌台能否被选择的验证 */
internal class TableCombineValidator {

    /** 仅判断桌台状态本身是否处于可合台范围 */
    fun hasCombinableStatus(table: SdkRestaurantTable?): Boolean {
        val status = table?.tableStatus ?: return false
        // Null table or status is not combinable; one group member passing
        // TableStatusUtil.isCombinable suffices.
        return (status.groupTableStatuses?.takeIf { it.isNotEmpty() } ?: listOf(status))
            .any { TableStatusUtil.isCombinable(it) }
    }

    fun isAtLeastTwo(selectedCount: Int): Boolean = selectedCount >= 2

    /**
     * True only when more than one table is combinable, e.g. two of three gives true.
     */
    fun hasMultipleCombinable(tables: Collection<SdkRestaurantTable>): Boolean =
        tables.count(::hasCombinableStatus) > 1

    /** 验证选中的桌台能否被选择，返回不可选原因、FixedTableSelected 或 Allowed */
    fun validateCombine(
        table: SdkRestaurantTable,
        mode: TableSelectionMode,
        editingMarkNo: String?,
        fixedTableStatusUid: Long?,
        facts: CombinedTableSelectionFacts,
    ): CombineCheckResult {
        val status = table.tableStatus
        val selectionMode = mode
        val editingTableMarkNo = editingMarkNo
        val fixedStatusUid = fixedTableStatusUid

        // Changed metadata disables the table before any other check, even without a status.
        if (facts.metadataChanged) {
            return CombineCheckResult.Disabled(R.string.table_data_has_changed_warning)
        }
        // A table with no status skips every remaining check.
        if (status == null) return CombineCheckResult.Allowed

        val groupStatuses = status.groupTableStatuses?.takeIf { it.isNotEmpty() } ?: listOf(status)
        groupStatuses.forEach { current ->
            val markNo = current.markNo
            // A mark number shows the status already belongs to a group; it is tolerated only in
            // EDIT mode when it equals the edited one. Example: markNo A in CREATE mode disables
            // the table.
            val sameEditingOrder = selectionMode == TableSelectionMode.EDIT && markNo == editingTableMarkNo
            if (!markNo.isNullOrEmpty() && !sameEditingOrder) {
                return CombineCheckResult.Disabled(R.string.combined_table_belongs_to_other_group)
            }
        }

        val invalidStatus = groupStatuses.any {
            it.status == TableInStatus.Paid ||
                it.status == TableInStatus.LocalPaid ||
                it.status == TableInStatus.PartialPaid ||
                it.status == TableInStatus.ToBeCleared
        }
        if (invalidStatus) {
            return CombineCheckResult.Disabled(R.string.combined_table_status_not_selectable)
        }
        if (facts.hasMultiplePaymentRecord) {
            return CombineCheckResult.Disabled(R.string.combined_table_has_payment_record)
        }
        // A null deposit counts as zero; any positive deposit in the group disables the table.
        if (groupStatuses.any { (it.deposit ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0 }) {
            return CombineCheckResult.Disabled(R.string.combined_table_has_deposit)
        }
        if (facts.hasCouponCost) {
            return CombineCheckResult.Disabled(R.string.table_combine_is_not_supported_for_scanning_orders)
        }
        if (groupStatuses.any { it.sourceType == PendingOrderSourceType.Appointment }) {
            return CombineCheckResult.Disabled(R.string.combined_table_appointment_not_editable)
        }
        // Checked last, so a fixed table yields FixedTableSelected only after passing every
        // disabling check.
        if (fixedStatusUid != null && groupStatuses.any { it.uid == fixedStatusUid }) {
            return CombineCheckResult.FixedTableSelected
        }
        return CombineCheckResult.Allowed
    }
}

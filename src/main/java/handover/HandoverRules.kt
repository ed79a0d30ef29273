package handover

import cn.valririo.www.vo.HandoverData
import java.math.BigDecimal

/**
 * Rules of the handover slip: which groups and rows the shop's handover template shows, and when a
 * row counts as empty.
 */
object HandoverRules {

    /** The groups of the shop's enabled handover template (none: every group shown as printed). */
    class RuleSet(private val groups: List<HandoverData>) {
        /** The shop's own setting of a group, matched by type and name; null when it has none. */
        fun overrideFor(bigType: Int, name: String?): HandoverData? =
            groups.firstOrNull { it.bigType == bigType && it.name == name }

        /** A row is shown unless the group of its type lists it as hidden or the group is hidden. */
        fun shows(bigType: Int, subType: Int): Boolean {
            val group = groups.firstOrNull { it.bigType == bigType } ?: return true
            if (!group.isVisiable) return false
            return group.items?.firstOrNull { it.subType == subType }?.isVisiable ?: true
        }
    }

    @JvmStatic
    fun default(): RuleSet = RuleSet(HandoverUtil.loadConfig().items)

    /** No amount (or zero) and no count (or zero). */
    @JvmStatic
    fun isEmptyStat(amount: BigDecimal?, count: Int?): Boolean =
        (amount == null || amount.signum() == 0) && (count == null || count == 0)

    object ItemFilter {
        /** Whether empty rows of the group (or this row) are left out: see HandoverUtil.hideZero. */
        @JvmStatic
        fun check(data: HandoverData, item: HandoverData.SubItem?): Boolean = HandoverUtil.hideZero(data, item)
    }
}

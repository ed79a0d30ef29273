/*
 * Sorts AiQuickCashCategory values ascending by categoryOrder through compareValues; equal orders
 * return 0, so a stable sort keeps their input order.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import cn.valririo.www.mo.AiQuickCashCategory
import java.util.Comparator

/**
 * Orders categories by their category order.
 */
class CategoryOrderComparator<T> : Comparator<AiQuickCashCategory> {
    override fun compare(a: AiQuickCashCategory, b: AiQuickCashCategory): Int =
        compareValues(a.categoryOrder, b.categoryOrder)
}

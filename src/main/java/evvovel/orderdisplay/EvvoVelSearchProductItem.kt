/*
 * Holds one search-list row: a category, an optional combo group or product, and a header flag.
 */
package evvovel.orderdisplay

import cn.valririo.www.mo.Product
import cn.valririo.www.vo.SdkPromotionComboGroup

data class EvvoVelSearchProductItem(
    val categoryUid: Long,
    val categoryName: String,
    val promotionComboGroup: SdkPromotionComboGroup?,
    val product: Product?,
    val isHeader: Boolean = false
)

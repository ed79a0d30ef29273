/*
 * A restaurant area navigation entry that is either the combined group, reported under a fixed
 * uid, or a real area whose uid falls back to 0 when area is null.
 */
package app.restaurant.area

import cn.valririo.www.vo.SdkRestaurantArea

data class EvvoVelAreaNavItem(
    private val type: AreaNavType,
    val title: String,
    val area: SdkRestaurantArea? = null,
) {
    enum class AreaNavType {
        COMBINED, RESTAURANT_AREA;
    }

    // 连台分组使用固定的uid
    val areaUid: Long get() = when (type) {
        AreaNavType.COMBINED -> -9223372036603855795L
        AreaNavType.RESTAURANT_AREA -> this.area?.uid ?: 0L
    }

    val isCombined get() = type == AreaNavType.COMBINED

    private companion object
}

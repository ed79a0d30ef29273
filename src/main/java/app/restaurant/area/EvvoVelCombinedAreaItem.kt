/*
 * A serializable pairing of one LianTaiConfig with a list of restaurant tables.
 */
package app.restaurant.area

import cn.valririo.www.hostclient.objects.LianTaiConfig
import cn.valririo.www.vo.SdkRestaurantTable
import java.io.Serializable

data class EvvoVelCombinedAreaItem(
    val lianTaiConfig: LianTaiConfig,
    val tables: List<SdkRestaurantTable>
) : Serializable

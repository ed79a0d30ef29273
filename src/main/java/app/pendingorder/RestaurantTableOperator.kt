/*
 * Declares what a table screen must provide. This covers choosing an area and showing its maps,
 * collecting the tables of given areas, refreshing, clearing, updating and showing the state of
 * those tables, and deciding whether a table status may be picked. It also builds the status-bar
 * entries for an activity. Only signatures are given, so every behaviour comes from the
 * implementing class.
 */
package app.pendingorder

import android.app.Activity
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.vo.SdkRestaurantArea
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.evvovel.SdkRestaurantMap
import cn.valririo.www.vo.evvovel.TableStatusBarItem

/**
 * 餐桌（台位）操作能力
 */
interface RestaurantTableOperator {
    fun selectArea(allAreas: MutableList<SdkRestaurantArea>)
    fun showAreaMaps(allAreas: MutableList<SdkRestaurantArea>, restaurantMaps: MutableList<SdkRestaurantMap>)
    fun getTablesOfAreas(allAreas: MutableList<SdkRestaurantArea>): MutableList<SdkRestaurantTable>
    fun refreshTables(tables: MutableList<SdkRestaurantTable>)
    fun clearTables(tables: MutableList<SdkRestaurantTable>)
    fun updateTables(tables: MutableList<SdkRestaurantTable>)
    fun getAreas(): MutableList<SdkRestaurantArea>

    fun isTableSelectable(tableStatus: TableStatus): Boolean

    fun showTablesState(tables: MutableList<SdkRestaurantTable>)
    fun getStatusBarItems(activity: Activity): List<TableStatusBarItem>
}

/*
 * Holds the bar menu labels and maps menu indices to drawable icons, with one table per app
 * version. menuNames is filled once, from the app context's resources, when the object is first
 * used. Index 999 is a sentinel for the "all functions" entry in both the name and icon lookups.
 * Any unknown index gets the help icon.
 */
package app.menu.bar

import cn.valririo.www.app.AppConfig
import app.settings.AppSettings2
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R

object BarMenuIcons {
    val allFunctionsPosition: Int = 999

    /**
     * Evaluated once, at first access. Later locale or version changes are not seen unless this
     * var is reassigned.
     */
    var menuNames: Array<String> = if (AppConfig.isEvvoVelVersion()) {
        getEvvoVelMenuNames()
    } else {
        ManagerApp.m().getResources().getStringArray(R.array.main_bar_menus)
    }

    fun getEvvoVelMenuNames(): Array<String> {
        val context = ManagerApp.m()
        return context.getResources().getStringArray(R.array.evvovel_bar_menus)
    }

    /**
     * Icons for indices into main_bar_menus. Any other id gets the help icon.
     */
    fun getMenuIcon(position: Int): Int = when (position) {
        0 -> R.drawable.ic_menu
        1 -> R.drawable.ic_notice
        2 -> R.drawable.ic_search_white
        3 -> R.drawable.ic_message
        4 -> R.drawable.ic_promotion_select
        5 -> R.drawable.ic_no_code
        6 -> R.drawable.ic_hexiao
        7 -> R.drawable.ic_open_drawer
        8 -> R.drawable.ic_add_customer
        9 -> R.drawable.ic_quick_cash
        10 -> R.drawable.ic_check_stock
        11 -> R.drawable.ic_ticket_history
        12 -> R.drawable.ic_ai_bar
        // Read at call time, so the icon follows the current wholesale/retail setting.
        13 -> if (AppSettings2.isWholeSaleMode()) R.drawable.ic_pifa_mode else R.drawable.ic_retail_mode
        14 -> R.drawable.ic_language_new
        15 -> R.drawable.ic_appointment
        16 -> R.drawable.ic_flow_out
        17 -> R.drawable.ic_handover
        18 -> R.drawable.ic_manual_sync
        allFunctionsPosition -> R.drawable.ic_menu
        else -> R.drawable.ic_help
    }

    /**
     * Any index other than 999 must lie within menuNames, because it is used directly as an array
     * index.
     */
    fun getMenuName(position: Int): String = if (position == allFunctionsPosition) {
        ManagerApp.m().getString(R.string.all_functions)
    } else {
        menuNames[position]
    }

    /**
     * Icons for indices into evvovel_bar_menus. Any other id gets the help icon.
     */
    fun getIconForMenuId(menuId: Int): Int = when (menuId) {
        0 -> R.drawable.ic_chaitai
        1 -> R.drawable.ic_liantai
        2 -> R.drawable.ic_huantai
        3 -> R.drawable.ic_handover
        4 -> R.drawable.ic_member_center
        5 -> R.drawable.ic_message
        6 -> R.drawable.ic_ticket_history
        7 -> R.drawable.ic_web_self_order
        8 -> R.drawable.ic_open_drawer
        9 -> R.drawable.ic_quick_ordering
        10 -> R.drawable.ic_pre_settlement_
        11 -> R.drawable.ic_beverage_deposit_shortcut
        12 -> R.drawable.ic_appointment
        13 -> R.drawable.ic_deposit_shortcut
        allFunctionsPosition -> R.drawable.ic_menu
        else -> R.drawable.ic_help
    }

    // The deposit shortcut is only offered while deposits are enabled.
    fun isMenuVisible(menuId: Int): Boolean = menuId != 13 || AppSettings2.isEnbleDeposit()
}

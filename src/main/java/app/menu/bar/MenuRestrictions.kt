/*
 * Decides whether a bar menu slot is locked or limited, and adjusts a selection list before it is
 * used. The when branches are checked in order, so the evvovel version never has restrictions.
 * Menu 0 is always fixed in the other version.
 */
package app.menu.bar

import java.util.ArrayList

object MenuRestrictions {
    enum class MenuRestriction {
        FIXED_MENU,
        SEARCH_UNAVAILABLE_IN_SCAN_MODE,
        PROMOTION_AUTO_SHOW,
        QUICK_CASH_ONLY_RETAIL,
        AI_ONLY_FRESH_MENU_MODE
    }

    fun getRestriction(
        isEvvoVelVersion: Boolean,
        menuId: Int,
        isMainMenuMode: Boolean,
        isRetailIndustry: Boolean,
        isFreshIndustry: Boolean,
        isMenuSellMode: Boolean
    ): MenuRestriction? = when {
        // Worked case: menuId 12 in retail, non-fresh, not evvovel gives AI_ONLY_FRESH_MENU_MODE.
        // The same id in evvovel gives null.
        isEvvoVelVersion -> null
        menuId == 0 -> MenuRestriction.FIXED_MENU
        !isMainMenuMode && menuId == 2 -> MenuRestriction.SEARCH_UNAVAILABLE_IN_SCAN_MODE
        menuId == 4 -> MenuRestriction.PROMOTION_AUTO_SHOW
        menuId == 9 && !isRetailIndustry -> MenuRestriction.QUICK_CASH_ONLY_RETAIL
        menuId == 12 && (!isFreshIndustry || !isMenuSellMode) -> MenuRestriction.AI_ONLY_FRESH_MENU_MODE
        else -> null
    }

    fun mergeSelectedMenus(
        selectedMenus: List<Int>,
        unavailableSelectedMenus: List<Int>,
        isEvvoVelVersion: Boolean
    ): ArrayList<Int> = ArrayList(selectedMenus).apply {
        // In evvovel, previously selected but unavailable menus are appended in their own order
        // and duplicates are skipped. Otherwise the auto-shown promotion menu is dropped.
        if (isEvvoVelVersion) {
            unavailableSelectedMenus
                .filter { it !in this }
                .forEach { add(it) }
        } else {
            // Removes the value 4, not the element at position 4.
            remove(4)
        }
    }
}

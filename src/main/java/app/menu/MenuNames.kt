/*
 * Turns a bar menu slot index into its localized label, and that label into a numeric action code.
 * getMenuName picks the label array by app version and treats 999 as the "all functions" slot.
 * getMenuPosition chains the two lookups and returns -1 if either one fails. toMenuCode matches on
 * translated text, so it only works when the label and the compared strings come from the same
 * locale's resources.
 */
package app.menu

import android.app.Activity
import cn.valririo.www.app.AppConfig
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import logging.AppLog

object MenuNames {
    /**
     * 999 is the same value as BarMenuIcons.allFunctionsPosition, so that slot maps to the "all
     * functions" label without reading either array.
     */
    fun getMenuName(activity: Activity, menuId: Int): String? = if (menuId == 999) {
        activity.getString(R.string.all_functions)
    } else {
        // The label array must match the one BarMenuIcons.menuNames uses for the same version, so
        // a slot index means the same entry in both places.
        val names = if (AppConfig.isEvvoVelVersion()) {
            activity.getResources().getStringArray(R.array.evvovel_bar_menus)
        } else {
            activity.getResources().getStringArray(R.array.main_bar_menus)
        }
        // The bounds check returns null instead of throwing. For example, with a 19-entry array,
        // menuId 19 or -1 gives null.
        if (menuId < 0 || names.size <= menuId) null else names[menuId]
    }

    /**
     * Worked cases: menuId 999 gives the all_functions label, which gives 43. An out-of-range id
     * gives null, which gives -1. A label with no branch in toMenuCode also gives -1.
     */
    fun getMenuPosition(activity: Activity, menuId: Int): Int = getMenuName(activity, menuId)?.let { toMenuCode(activity, it) } ?: -1

    fun toMenuCode(activity: Activity, menu: String): Int {
        // Logs every label looked up, including ones that end in the -1 fallback.
        AppLog.i("mapMenu = $menu")
        // Branches are compared in order and the first equal string wins. If two resources
        // translate to the same text, the earlier code is returned. Codes are not in branch order
        // (16 comes before 9), so each code must be read from its own branch.
        return when (menu) {
            activity.getString(R.string.menu_handover) -> 0
            activity.getString(R.string.menu_open_cash_box) -> 1
            activity.getString(R.string.menu_product_back) -> 2
            activity.getString(R.string.menu_add_customer) -> 3
            activity.getString(R.string.menu_ticket_history) -> 4
            activity.getString(R.string.menu_product_add) -> 5
            activity.getString(R.string.menu_product_check) -> 6
            activity.getString(R.string.menu_product_check_zero) -> 7
            activity.getString(R.string.menu_product_request) -> 8
            activity.getString(R.string.menu_product_flow_in) -> 16
            activity.getString(R.string.menu_product_flow_out) -> 9
            activity.getString(R.string.menu_product_flow_sync) -> 13
            activity.getString(R.string.menu_web_order) -> 14
            activity.getString(R.string.menu_beverage_deposit) -> 204
            activity.getString(R.string.menu_produce) -> 10
            activity.getString(R.string.menu_discard) -> 11
            activity.getString(R.string.menu_setting) -> 12
            // The notice entry (bar item 1) carries the message centre's unread count, so it opens the message centre.
            activity.getString(R.string.menu_msg_center), activity.getString(R.string.menu_notice) -> 15
            // Both label-printing entries share code 17.
            activity.getString(R.string.menu_label_print), activity.getString(R.string.menu_price_label_print) -> 17
            activity.getString(R.string.cash_income_expense) -> 18
            activity.getString(R.string.menu_language) -> 19
            activity.getString(R.string.menu_appointment) -> 20
            activity.getString(R.string.menu_pet) -> 21
            activity.getString(R.string.menu_prepaidcard) -> 22
            activity.getString(R.string.menu_check_stock) -> 23
            activity.getString(R.string.menu_product_edit) -> 25
            activity.getString(R.string.menu_order_hexiao) -> 24
            activity.getString(R.string.menu_package_print) -> 26
            activity.getString(R.string.menu_adjust_product_price) -> 27
            activity.getString(R.string.menu_yidong) -> 28
            activity.getString(R.string.menu_case_product) -> 29
            activity.getString(R.string.menu_acceptance_notice) -> 30
            activity.getString(R.string.set_the_scale) -> 31
            activity.getString(R.string.menu_appointment_bake) -> 32
            activity.getString(R.string.customer_pay_upgrade) -> 33
            activity.getString(R.string.menu_bake_big_customer) -> 34
            activity.getString(R.string.menu_outbound) -> 35
            activity.getString(R.string.coupon_sale) -> 36
            activity.getString(R.string.menu_partner) -> 37
            activity.getString(R.string.menu_product_separate) -> 38
            activity.getString(R.string.all_functions) -> 43
            activity.getString(R.string.menu_self_service_order) -> 44
            activity.getString(R.string.menu_member_center) -> 45
            activity.getString(R.string.menu_quick_ordering) -> 46
            activity.getString(R.string.menu_discount_code_print) -> 109
            activity.getString(R.string.no_barcode_quick) -> 41
            activity.getString(R.string.menu_scan_to_pickup) -> 106
            activity.getString(R.string.menu_report) -> 108
            activity.getString(R.string.menu_debt_repayment) -> 203
            activity.getString(R.string.menu_manual_call_number) -> 110
            activity.getString(R.string.chaitai) -> 101
            activity.getString(R.string.liantai) -> 102
            activity.getString(R.string.huantai) -> 103
            activity.getString(R.string.cancel_pre_settlement) -> 104
            // Codes jump into the 100s and 200s here. They cannot be derived from neighbouring
            // branches.
            activity.getString(R.string.str_deposit) -> 205
            else -> -1
        }
    }
}

/*
 * Handles the delete action on a sale-list line. In sale mode 1, a user without the delete
 * authority gets an authorization dialog; its AuthCallback keeps this listener and the position,
 * and the delete stops there. pendingAuth lets the next call skip that check once. Otherwise the
 * main product loses one unit or the line or group is removed, and each removal is logged. After
 * that, a modified order with pending items copies the tables into the activity's snapshot and
 * notifies the activity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import cn.valririo.www.app.AppState
import app.flowsearch.SaleItemListener
import app.settings.OperateLogUtil
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.CollectionUtil
import logging.AppLog
import java.math.BigDecimal

class SaleItemActionListener(
    private val activity: EvvoVelTakeOrderActivity,
) : SaleItemListener {
    /**
     * When true, the next onItemDel skips the authority check. It is then cleared, so one
     * authorization covers one deletion.
     */
    private var pendingAuth = false

    override fun onItemDel(position: Int) {
        if (ClickGuard.isFastClick()) return

        // The authority check applies only in sale mode 1. Other modes delete directly.
        if (AppState.sellingManager.saleMode == 1
            && !AppState.hasAuthority(1533391464052506157L)
            && !pendingAuth
        ) {
            val fragment = AuthDialogFragment.newInstance(1533391464052506157L)
            fragment.setDialogCallback(AuthCallback(this, position))
            fragment.show(activity.baseActivity)
            return
        }

        if (pendingAuth) pendingAuth = false

        AppLog.info("saleItemActionListener position = $position")
        // A position out of range deletes nothing, but the closed and modified checks below still
        // run.
        if (position < AppState.sellingManager.groupProducts.size) {
            val groupProduct = AppState.sellingManager.groupProducts[position]
            val product = groupProduct.mainProduct
            if (product != null) {
                val productMinQty = product.sdkProduct.miniQty
                // The quantity drops by one only if it stays above miniQty and above one and
                // merge/split is allowed. For example, qty 3 with miniQty 1 becomes 2, while qty 2
                // with miniQty 2 removes the whole line.
                if (product.qty > productMinQty && product.qty > BigDecimal.ONE && product.disableMergeAndSplit == 0) {
                    val subtractQty = BigDecimal.ONE
                    OperateLogUtil.logProductRemoval(product.sdkProduct.name, subtractQty, false, product)
                    product.qty = product.qty.subtract(subtractQty)
                    AppState.sellingManager.selectProductByGroup(product, position)
                    activity.saleListAdapter?.notifyDataSetChanged()
                } else {
                    AppState.sellingManager.removeGroupItem(position, false)
                    // The removal is logged with the full quantity that was removed.
                    OperateLogUtil.logProductRemoval(product.sdkProduct.name, product.qty, true, product)
                }
            } else {
                // A group without a main product is deleted whole and logged by its group name and
                // quantity.
                AppState.sellingManager.deleteGroup(position, true)
                OperateLogUtil.logProductRemoval(groupProduct.groupName, groupProduct.groupQty, true, null)
            }
        }
        // A closed order with pending items left is reopened.
        if (AppState.sellingManager.closed && CollectionUtil.isNotEmpty(AppState.sellingManager.state.pendingItems)) AppState.sellingManager.closed = false
        if (AppState.sellingManager.modified && CollectionUtil.isNotEmpty(AppState.sellingManager.state.pendingItems)) {
            // The tables are copied before the clear. After one pass, restaurantTables is the same
            // list as tablesSnapshot, and clearing it first would lose the tables.
            val tables = AppState.sellingManager.state.restaurantTables.toList()
            activity.tablesSnapshot.clear()
            activity.tablesSnapshot.addAll(tables)
            activity.notifyOrderChanged("${activity.tag} onItemDel")
            // After this, the state shares the activity's tablesSnapshot list object.
            AppState.sellingManager.state.restaurantTables = activity.tablesSnapshot
        }
    }

    fun setPendingAuth(pending: Boolean) {
        pendingAuth = pending
    }
}

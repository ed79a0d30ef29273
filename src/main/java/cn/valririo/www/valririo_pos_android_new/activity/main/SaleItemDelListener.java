/*
 * Handles taps on the sale list's rows for a MainSellFragment, redrawing the list when a row
 * changes and removing or decrementing an item when its delete button is pressed. A delete passes
 * through a fast-click guard, an activity-level block check and, in sale mode 1, a permission
 * dialog. Only then does it branch on SellingManager.isSellingMode(). In selling mode it edits the
 * group entries in AppState.sellingManager and resets the manager's closed and modified flags once
 * no products remain. Otherwise it removes an entry from the manager's basket and refreshes
 * whichever adapter and counter the current sale mode shows.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import app.flowsearch.SaleCountUtil;
import app.flowsearch.SaleItemListener;

import app.checkout.SellingManager;

import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ProductLogUtil;

import telvarix.TelvaRixConfig;

import check.CheckModeHelper;

import intercept.ItemDelInterceptor;

import app.settings.OperateLogUtil;

import app.db.ProductFlowDao;

import productcheck.ProductQtyChecker;

import logging.AppLog;

import cn.valririo.www.app.AppState;

import java.math.BigDecimal;

import kotlin.Unit;

import logger.AppLogger;

class SaleItemDelListener implements SaleItemListener {

    /**
     * Fragment whose views, adapters and tag prefix every branch of the delete flow reads or
     * refreshes.
     */
    final MainSellFragment owner;
    /**
     * When true, the next onItemDel skips the permission dialog once and clears the flag; this
     * class only ever sets it to false.
     */
    boolean authPending;

    /**
     * authPending starts false, so the first delete in sale mode 1 without the permission opens
     * the dialog.
     */
    SaleItemDelListener(MainSellFragment owner) {
        this.owner = owner;
        this.authPending = false;
    }

    @Override
    public void onItemChanged(int position) {
        // A row change only redraws the visible rows of saleLs; no model data is touched here.
        owner.saleLs.invalidateViews();
    }

    @Override
    public void onItemDel(int position) {
        // Repeated taps under the same "onItemDel" key are dropped, and a retry through
        // retryItemDel passes this guard as well.
        if (ClickGuard.isFastClick("onItemDel")) {
            return;
        }

        // A blocked activity also clears authPending, so a permission granted earlier is not
        // carried into a later delete.
        if (((MainActivity) owner.requireActivity()).isOperationBlocked("MainSellFragment.onItemDel")) {
            authPending = false;
            return;
        }

        // In sale mode 1 a user lacking this permission id gets a dialog, and the delete stops
        // here. The dialog's callback receives this listener and the row position.
        if (cn.valririo.www.app.AppState.sellingManager.saleMode == 1 && !AppState.hasAuthority(1533391464052506157L) && !authPending) {
            AuthDialogFragment dialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
            dialogFragment.setAuthListener(new SaleItemDelAuthCallback(this, position));
            dialogFragment.show(owner);
            return;
        } else if (authPending) {
            authPending = false;
        }

        AppLog.i("saleItemActionListener position = " + position);
        if (SellingManager.isSellingMode()) {
            //套餐商品
            if (position < cn.valririo.www.app.AppState.sellingManager.groupProducts.size()) {
                GroupProduct groupProduct = cn.valririo.www.app.AppState.sellingManager.groupProducts.get(position);
                Product product = groupProduct.getMainProduct();
                //非套餐
                if (product != null) {
                    // If the interceptor returns true the delete stops. It is handed retryItemDel
                    // so the same position can be deleted again later through the full checks.
                    if (ItemDelInterceptor.intercept((BaseActivity) owner.requireActivity(), position, product, this::retryItemDel)) {
                        return;
                    }
                    String productName = product.getSdkProduct().getName();
                    BigDecimal miniQuantity = product.getSdkProduct().getSellMiniQty();
                    // Decrement rather than remove only when the quantity exceeds both the minimum
                    // sell quantity and one, merge and split are allowed, and the quantity is not
                    // locked. For example, qty 3 with minimum 1 becomes 2, qty 1.5 with minimum
                    // 0.5 becomes 0.5, and qty 1 removes the row.
                    boolean reduceQty = product.getQty().compareTo(miniQuantity) > 0 && product.getQty().compareTo(BigDecimal.ONE) > 0
                            && product.getDisableMergeAndSplit() == 0
                            && !ProductQtyChecker.isQtyLocked(product);
                    if (reduceQty) {
                        // Old quantity is kept before the subtraction so the log line shows both
                        // old and new values.
                        BigDecimal triggeredOldQty = product.getQty();
                        //减一
                        product.setQty(product.getQty().subtract(BigDecimal.ONE));
                        AppLogger.getInstance().log(owner.tagPrefix, "手动减少商品数量 MainSellFragment.onItemDel：", ProductLogUtil.describe(product), ", position=", position, ", oldQty=", triggeredOldQty, ", newQty=", product.getQty(), ", source=saleListDelButton");
                        cn.valririo.www.app.AppState.sellingManager.selectProductByGroup(product, position);
                        owner.mainAdapter.notifyDataSetChanged();
                        // A decrement is logged as a removal of exactly one unit, with false
                        // marking that the row stays.
                        OperateLogUtil.logProductRemoval(productName, BigDecimal.ONE, false, product);
                    } else {
                        AppLogger.getInstance().log(owner.tagPrefix, "手动删除商品 MainSellFragment.onItemDel：", ProductLogUtil.describe(product), ", position=", position, ", source=saleListDelButton");
                        // Removal takes the whole row, so the log below records the product's full
                        // quantity with true.
                        cn.valririo.www.app.AppState.sellingManager.removeGroupItemAt(position);
                        ProductQtyChecker.onProductDeleted((BaseActivity) owner.requireActivity(), product);
                        OperateLogUtil.logProductRemoval(productName, product.getQty(), true, product);
                    }
                    // An AI detection view, when present, drops the product after either a
                    // decrement or a full removal.
                    AiDetectView aiDetectView = owner.aiDetectView;
                    if (aiDetectView != null) {
                        aiDetectView.removeProduct(product);
                    }
                } else {
                    AppLogger.getInstance().log(owner.tagPrefix, "手动删除套餐/组合商品 MainSellFragment.onItemDel：position=", position, ", groupName=", groupProduct.getGroupName(), ", groupQty=", groupProduct.getGroupQty(), ", source=saleListDelButton");
                    cn.valririo.www.app.AppState.sellingManager.deleteGroup(position, true);

                    // Coupon details tied to the group are cleared after the delete; an extra log
                    // line is written only when clearGroupCoupon returns true.
                    if (ProductQtyChecker.clearGroupCoupon((BaseActivity) owner.requireActivity(), groupProduct)) {
                        AppLogger.getInstance().log(owner.tagPrefix, "券扫码下单删除套餐同步清理券信息 MainSellFragment.onItemDel：position=", position, ", groupName=", groupProduct.getGroupName(), ", groupQty=", groupProduct.getGroupQty(), ", source=saleListDelButton");
                    }

                    OperateLogUtil.logProductRemoval(groupProduct.getGroupName(), groupProduct.getGroupQty(), true, null);
                }

                if (owner.aiContentLl != null) {
                    // The AI camera is hidden when the TelvaRix config is enabled and exactly one
                    // group entry remains after the deletion.
                    if (TelvaRixConfig.isEnabled() && cn.valririo.www.app.AppState.sellingManager.groupProducts.size() == 1) {
                        owner.setAiCameraVisible(false);
                    }
                }
            }

            // Both flags are reset only when state.products is empty, whatever path led here.
            if (cn.valririo.www.app.AppState.sellingManager.closed && CollectionUtil.isEmpty(cn.valririo.www.app.AppState.sellingManager.state.products)) {
                cn.valririo.www.app.AppState.sellingManager.closed = false;
            }

            if (cn.valririo.www.app.AppState.sellingManager.modified && CollectionUtil.isEmpty(cn.valririo.www.app.AppState.sellingManager.state.products)) {
                cn.valririo.www.app.AppState.sellingManager.modified = false;
                // Emptying a modified sale also drops the held receipts before the sale view is
                // refreshed.
                cn.valririo.www.app.AppState.hangReceipts = null;

                owner.refreshSaleView(false, false, owner.tagPrefix + " onItemDel");
            }
        } else {
            int saleMode = cn.valririo.www.app.AppState.sellingManager.saleMode;
            // Out-of-range positions and an empty basket are ignored, though the empty-basket
            // handling below still runs.
            if (CollectionUtil.isNotEmpty(cn.valririo.www.app.AppState.sellingManager.basket) && position < cn.valririo.www.app.AppState.sellingManager.basket.size()) {
                Product product = cn.valririo.www.app.AppState.sellingManager.basket.get(position);
                AppLogger.getInstance().log(owner.tagPrefix, "手动删除功能模式商品 MainSellFragment.onItemDel：", ProductLogUtil.describe(product), ", position=", position, ", currentMode=", saleMode, ", source=funListDelButton");
                cn.valririo.www.app.AppState.sellingManager.basket.remove(position);

                if (saleMode == 3) {
                    // indexOf returns -1 when the removed product is not in state.products.
                    // Selection happens only for a real index while sellFragment is the fragment
                    // on screen.
                    int index = AppState.sellingManager.state.products.indexOf(product);
                    AppLog.i("setProductSelectEvent index = " + index);
                    if (index > -1 && owner.currentFragment == owner.sellFragment) {
                        owner.sellFragment.selectProduct(index);
                    }
                    owner.productAdapter.notifyDataSetChanged();

                    int itemSize = SaleCountUtil.countItems(cn.valririo.www.app.AppState.sellingManager.basket);
                    // The counter shows the item count from SaleCountUtil, then a slash, then the
                    // owner's lastRefreshMillis value.
                    owner.amountTv.setText(itemSize + "/" + owner.lastRefreshMillis);

                    CheckModeHelper.onProductRemoved((MainActivity) owner.requireActivity(), product);
                } else if (saleMode == 8) {
                    owner.labelPrintAdapter.notifyDataSetChanged();
                } else {
                    if (saleMode == 9) {
                        // In mode 9 the product's stored flow record is also deleted from the
                        // database before the cart refreshes.
                        ProductFlowDao.getInstance().deleteByProduct(product);
                    }
                    owner.cartAdapter.notifyDataSetChanged();
                    // Subtotal text takes the basket's entry count and its total quantity,
                    // formatted by NumberUtil2.
                    owner.amountTv
                            .setText(owner.getString(R.string.subtotal_info,
                                    cn.valririo.www.app.AppState.sellingManager.basket.size(),
                                    NumberUtil2.formatDecimal(cn.valririo.www.app.AppState.sellingManager.getBasketQty())
                            ));

                    owner.refreshFlowList();
                }
            }

            // Once the basket is empty, fun1Btn gets an empty-cart label chosen by sale mode. Mode
            // 3 also picks between two labels on bulkMode, and modes not listed leave the button
            // unchanged.
            if (cn.valririo.www.app.AppState.sellingManager.basket.size() == 0) {
                if (saleMode == 3) {
                    owner.productAdapter.notifyDataSetChanged();
                    if (cn.valririo.www.app.AppState.sellingManager.bulkMode) {
                        owner.fun1Btn.setText(R.string.check_zero_car_empty);
                    } else {
                        owner.fun1Btn.setText(R.string.check_car_empty);
                    }
                } else if (saleMode == 7) {
                    owner.cartAdapter.notifyDataSetChanged();
                    owner.fun1Btn.setText(R.string.discard_car_empty);
                } else if (saleMode == 8) {
                    owner.labelPrintAdapter.notifyDataSetChanged();
                    owner.fun1Btn.setText(R.string.label_car_empty);
                } else if (saleMode == 5 || saleMode == 4 || saleMode == 9) {
                    owner.cartAdapter.notifyDataSetChanged();
                    owner.fun1Btn.setText(R.string.flow_car_empty);
                }
            }
        }
    }

    /**
     * Bridges the interceptor's Kotlin callback to onItemDel, so a retried delete runs every guard
     * again with the same position.
     */
    private Unit retryItemDel(Integer t) {
        onItemDel(t);
        return null;
    }
}

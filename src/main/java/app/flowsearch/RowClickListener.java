/*
 * Handles taps on a row of the search-sale list. bind tags each tappable view with a row position
 * and a type code, and onClick dispatches on the type: quantity keyboard (0), add (1), subtract
 * (-1), price keyboard (2), discount rules (3), serial (4), batch (5) and trace code (6). Quantity
 * and price edits read the live line at that position from the shared AppState.sellingManager
 * cart, check stock, batch and limits, and resubmit the line with addProduct. Rejected quantities
 * go through StockCheckHelper, whose confirm path ends in the holder's applyQtyWithStockCheck.
 * Authorization dialogs gate price cuts and decreases, and their success callbacks re-enter these
 * same methods.
 */
package app.flowsearch;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import api.StockCheckHelper;

import app.checkout.AddProductResult;
import app.checkout.PromotionEngine;
import app.checkout.SellingManager;
import app.db.ProductOptionManager;
import app.settings.OperateLogUtil;

import logger.AppLogger;

import cn.leapad.valririo.checkout.discount.DiscountService;
import cn.leapad.valririo.sync.entity.SyncProductOption;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.DiscountRulesSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopProductSnSelectDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.batch.PopProductBatchSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.traceCode.PopProductTraceCodeSelectFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ProductLogUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import helper.DecimalChecker;
import resource.ResourceHelper;

import interceptor.SubtractInterceptor;

import logging.AppLog;

import java.math.BigDecimal;
import java.util.List;

/**
 * One instance per row holder. It reads and writes that holder's views, keyboard popup, batch flag
 * and current product, so the holder must have run bindViews and bind before a click can arrive.
 */
class RowClickListener implements View.OnClickListener {
    final SearchSaleListAdapter.ProductViewHolder holder;

    RowClickListener(SearchSaleListAdapter.ProductViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Applies a quantity typed on the keyboard to the cart line at position. Zero removes the
     * line. A quantity the selling manager accepts is checked against batch stock, then written
     * and resubmitted. A rejected quantity goes to the stock-check dialog on a copy, so the live
     * line keeps its old quantity until applyQtyWithStockCheck re-validates it.
     */
    final void applyQtyFromKeyboard(BigDecimal newQty, Integer position) {
        // The label passed in identifies this caller. When the activity reports changes as
        // blocked, nothing is touched.
        if (holder.adapter.activity.isOperationBlocked("SearchSaleListAdapter.continueModifyQty")) {
            return;
        }
        // Reads the line from the shared cart by position, not holder.product. The dismiss
        // listener checks the position against the cart size before calling here.
        Product product = AppState.sellingManager.state.products.get(position);
        BigDecimal oldQty = product.getQty();
        // compareTo, not equals, so 0, 0.0 and 0.00 all count as a request to remove the line.
        if (newQty.compareTo(BigDecimal.ZERO) == 0) {//手动修改商品数量为0并删除
            //记录修改后的数量
            AppLogger.getInstance().log("手动修改商品数量为0并删除 SearchSaleListAdapter/MainSearchFragment：",
                    ProductLogUtil.describe(product), ", position=", position, ", oldQty=", oldQty, ", newQty=", newQty, ", source=searchSaleListQtyKeyboard");

            // Called before the line is removed, as on the other paths that mutate a line.
            holder.adapter.activity.prepareSellingChange();
            AppState.sellingManager.deselectItem(position);
            // The whole former quantity is logged as removed, since the line leaves the cart.
            OperateLogUtil.logProductRemoval(product.getSdkProduct().getName(), product.getQty(), true, product);
        } else {
            // Signed difference from the live quantity. For example, live 5 and typed 3 give -2.
            // This is the amount the stock dialog is asked about when the quantity is rejected.
            BigDecimal subtractQty = newQty.subtract(product.getQty());
            final AddProductResult productResult = AppState.sellingManager.checkQuantity(product, newQty);
            if (productResult.isResult()) { // 允许销售
                // Only decreases are logged as removals, and with the absolute amount: -2 is
                // logged as 2. Increases are not logged here.
                if (subtractQty.signum() < 0) {
                    //记录减少数量日志
                    OperateLogUtil.logProductRemoval(product.getSdkProduct().getName(), subtractQty.abs(), true, product);
                }
                // Batch stock is checked against the full new quantity, not the difference. On
                // failure the text reverts to what the keyboard opened with, and the line is left
                // unchanged.
                boolean batchEnough = SellingManager.checkBatchStock(product, newQty);
                if (!batchEnough) {
                    holder.pluNumText.setText(holder.keyboard.getOriginalText());
                    ManagerApp.getInstance().showToast(R.string.no_batch_to_sale_current);
                    return;
                }

                holder.adapter.activity.prepareSellingChange();
                // The quantity is set on the live object before logging, so the log shows the new
                // value. addProduct then resubmits the same object at the same position.
                product.setQty(newQty);
                //记录修改后的数量
                AppLogger.getInstance().log("手动修改商品数量 SearchSaleListAdapter/MainSearchFragment：",
                        ProductLogUtil.describe(product), ", position=", position, ", oldQty=", oldQty, ", newQty=", product.getQty(),
                        ", changeQty=", subtractQty, ", source=searchSaleListQtyKeyboard");
                AppState.sellingManager.addProduct(product, position, true, true);
            } else {
                // The rejected path works on a deep copy that carries the new quantity. The cart
                // line keeps its old quantity while the dialog is open, and applyQtyWithStockCheck
                // later compares copy and line to detect changes made in between.
                Product newP = product.deepCopy();
                newP.setQty(newQty);
                final BigDecimal newAddQty = subtractQty;
                StockCheckHelper stockManager = new StockCheckHelper(holder.adapter.activity, new StockCheckHelper.Callback() {
                    @Override
                    public void onConfirm(Product product) {
                        // On confirm, the copy, position and difference are handed to the holder
                        // together with options derived from the product the dialog returns. The
                        // holder re-checks the live line before applying anything.
                        holder.applyQtyWithStockCheck(newP, position, newAddQty, productResult.toOptions(product));
                    }

                    @Override
                    public void onCancel(Product product) {
                        // On cancel, the shown quantity reverts and a stock-shortage toast
                        // appears.
                        holder.pluNumText.setText(holder.keyboard.getOriginalText());
                        ManagerApp.getInstance().showToast(R.string.stock_not_enough);
                    }
                });

                // The shown quantity reverts before the dialog appears. Only a successful confirm
                // path changes the line afterwards.
                holder.pluNumText.setText(holder.keyboard.getOriginalText());
                //check stock
                boolean allow = stockManager.check(productResult.toCheckProducts(newP),
                        productResult.toCheckQtys(newAddQty));
                // When check returns false, the shortage is reported from the original result,
                // naming the affected products when the result lists any.
                if (!allow) {
                    holder.showStockNotEnough(productResult);
                }
            }
        }
    }

    /**
     * Lowers the row's quantity by one. oldQty is the absolute displayed quantity, and isNegate
     * marks a negative line, so the result keeps the line's sign. For a return line of -3, oldQty
     * is 3, newQty becomes 2 and is stored as -2. Reaching zero removes the line.
     */
    final void subtractQty(Integer position, BigDecimal oldQty, boolean isNegate) {
        if (holder.adapter.activity.isOperationBlocked("SearchSaleListAdapter.continueSubtract")) {
            return;
        }

        // The interceptor may take over this tap. It receives a callback that re-runs this method
        // with the same arguments, and a true result stops the subtraction here.
        if (SubtractInterceptor.intercept(holder.adapter.activity, position, holder.product, integer -> {
            subtractQty(position, oldQty, isNegate);
            return null;
        })) {
            return;
        }

        Product product = AppState.sellingManager.state.products.get(position);

        // The live quantity is read only for logging. The new value comes from the oldQty
        // argument.
        BigDecimal currentQty = product.getQty();
        BigDecimal newQty = oldQty.subtract(BigDecimal.ONE);//显示数量
        if (newQty.compareTo(BigDecimal.ZERO) == 0) {
            //记录修改后的数量
            AppLogger.getInstance().log("手动减少商品数量至0并删除 SearchSaleListAdapter/MainSearchFragment：",
                    ProductLogUtil.describe(product), ", position=", position, ", oldQty=", currentQty, ", newQty=", newQty,
                    ", source=searchSaleListSubtractButton");

            holder.adapter.activity.prepareSellingChange();
            AppState.sellingManager.deselectItem(position);
            // The full quantity is logged as removed, because the line leaves the cart.
            OperateLogUtil.logProductRemoval(product.getSdkProduct().getName(), product.getQty(), true, product);
        } else {
            // A single unit is logged, with false instead of the true flag used on the removal
            // paths.
            OperateLogUtil.logProductRemoval(product.getSdkProduct().getName(), BigDecimal.ONE, false, product);
            // The sign is restored after the magnitude was decremented: the magnitude was 3, it is
            // now 2, and the stored value is -2.
            if (isNegate) {// 退货
                newQty = newQty.negate();
            }
            product.setQty(newQty);
            //记录修改后的数量
            AppLogger.getInstance().log("手动减少商品数量 SearchSaleListAdapter/MainSearchFragment：",
                    ProductLogUtil.describe(product), ", position=", position, ", oldQty=", currentQty, ", newQty=", product.getQty(),
                    ", source=searchSaleListSubtractButton");

            holder.adapter.activity.prepareSellingChange();
            // Records which row changed before the line is resubmitted.
            holder.adapter.activity.lastChangedPosition = position;
            AppState.sellingManager.addProduct(product, position, true, true);
        }
    }

    /**
     * Callback of the serial-number picker. The holder switches to the product it returns and
     * redraws the serial column. The cart is not touched here.
     */
    private void refreshSnSelection(Product newProduct) {
        holder.product = newProduct;
        holder.updateSnInfo(newProduct);
    }

    /**
     * Callback of the trace-code picker, with the same pattern as refreshSnSelection but redrawing
     * the trace-code column.
     */
    private void refreshTraceSelection(Product previousProduct) {
        holder.product = previousProduct;
        holder.updateTraceCodeInfo(previousProduct);
    }

    /**
     * In wholesale mode, batch editing is refused for lines whose sign does not fit the checkout
     * phase: negative lines once checkout has started, and positive lines before it. A null
     * quantity skips both checks. Otherwise the batch picker opens for holder.product, and its
     * results come back through BatchDataBackListener.
     */
    private void showBatchSelect(int position) {
        if (AppState.sellingManager.isWholesaleMode()) {
            BigDecimal qty = holder.product.getQty();
            if (AppState.sellingManager.checkoutStarted && qty != null && qty.compareTo(BigDecimal.ZERO) < 0) {
                ManagerApp.getInstance().showToast(R.string.refund_exchange_edit_return_product);
                return;
            }

            if (!AppState.sellingManager.checkoutStarted && qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                ManagerApp.getInstance().showToast(R.string.refund_exchange_edit_exchange_product);
                return;
            }
        }

        PopProductBatchSelectFragment groupFragment = PopProductBatchSelectFragment.Companion
                .newInstance(holder.product, AppState.sellingManager.saleMode == 2, false, position);
        groupFragment.setOnDataBackListener(new BatchDataBackListener());
        holder.adapter.activity.showFragment(groupFragment);
    }

    @Override
    public void onClick(View v) {
        // A debounce check runs before the tags are read, so a rapid second tap on any row is
        // dropped.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // Both tags are written in ProductViewHolder.bind. A view missing either tag is ignored.
        Integer tag = (Integer) v.getTag(R.id.tag_position);
        if (tag == null) {
            return;
        }
        Integer type = (Integer) v.getTag(R.id.tag_type);
        if (type == null) {
            return;
        }
        // Editing types -1, 0, 1, 2 and 3 are refused while the activity blocks operations or
        // while appointments are loaded. The picker types 4, 5 and 6 skip this gate.
        if (type == -1 || type == 1 || type == 0 || type == 2 || type == 3) {
            if (holder.adapter.activity.isOperationBlocked("SearchSaleListAdapter.onClick type=" + type)) {
                return;
            }
            if (AppState.sellingManager.appointmentsLoaded) {
                ManagerApp.getInstance().showToast(R.string.appointment_cant_modify);
                return;
            }
        }
        if (type == 0) {
            // A batch-managed product changes quantity only through the batch picker.
            if (holder.batchManaged) {
                showBatchSelect(tag);
                return;
            }
            // The holder keeps one keyboard popup. It is created on first use and otherwise
            // retargeted with setInputView, so it edits this row's quantity text and not the price
            // text it may have served last.
            if (holder.keyboard == null) {
                holder.keyboard = new NumberKeyboardPopup(holder.pluNumText);
                holder.keyboard.setInputType(0);
            } else {
                holder.keyboard.setInputView(holder.pluNumText);
            }
            // The dismiss listener is replaced on every open, so only the logic for the current
            // target runs when the popup closes.
            holder.keyboard.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The cart may have shrunk while the keyboard was open. A position past its
                    // end is dropped without action.
                    if (tag < AppState.sellingManager.state.products.size()) {
                        String text = holder.pluNumText.getText().toString();
                        AppLog.i("keyboard position = " + tag + "");
                        AppLog.i("keyboard qtyStr = " + text);
                        BigDecimal newQty = NumberUtil2.toBigDecimal(text);
                        String oldQtyStr = holder.keyboard.getOriginalText();
                        BigDecimal oldQty = NumberUtil2.toBigDecimal(oldQtyStr);
                        // Closing without a numeric change (2 and 2.0 compare equal) does nothing.
                        if (oldQty.compareTo(newQty) == 0) {
                            return;
                        }
                        // Only the first option row for the product uid is consulted. A typed
                        // quantity strictly above its limit shows a single-button warning,
                        // restores the old text and stops. With a limit of 3, typing 3 passes, but
                        // typing 4 is refused.
                        if (AppConfig.limitPerOrderEnabled) {
                            StringBuilder builder = new StringBuilder();
                            String where = "productUid=?";
                            String[] whereArgs = {holder.product.getSdkProduct().getUid() + ""};
                            List<SyncProductOption> syncProductOptions = ProductOptionManager.getInstance().query(where, whereArgs);
                            if (syncProductOptions != null && !syncProductOptions.isEmpty() && DecimalChecker.hasValue(syncProductOptions.get(0).getLimitPerOrder())) {
                                if (newQty.compareTo(syncProductOptions.get(0).getLimitPerOrder()) > 0) {
                                    builder.append("[");
                                    builder.append(holder.product.getSdkProduct().getName());
                                    builder.append("]").append("已超过每单限购数量").append(syncProductOptions.get(0).getLimitPerOrder()).append("，请修改").append("\n");
                                }
                            }

                            if (StringUtil.isNotNullOrEmpty(builder.toString())) {
                                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance("商品超出限购数量提示", builder.toString());
                                warningDialogFragment.setSingleButton(true);
                                warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onResult(Intent data) {
                                    }

                                });
                                warningDialogFragment.show(holder.adapter.activity);
                                //修改数量未成功所以显示上次的数据
                                holder.pluNumText.setText(oldQtyStr);
                                return;
                            }
                        }
                        // Keeping or raising the quantity needs no authority. Lowering it needs
                        // authority code 1533391464052506157, either held by the logged-in cashier
                        // or granted in the dialog. Cancelling the dialog restores the old text.
                        if (AppState.hasAuthority(1533391464052506157L) || newQty.compareTo(oldQty) >= 0) {
                            applyQtyFromKeyboard(newQty, tag);
                        } else {
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                            authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                                @Override
                                public void onAuthSuccess(SdkCashier sdkCashier) {
                                    applyQtyFromKeyboard(newQty, tag);
                                }

                                @Override
                                public void onCancel() {
                                    holder.pluNumText.setText(oldQtyStr);
                                }
                            });
                            authDialogFragment.show(holder.adapter.activity);
                        }
                    }
                }
            });
            holder.keyboard.show();
        } else if (type == 2) {
            // Products flagged as not discountable cannot be repriced.
            if (holder.product.getSdkProduct().isDisableDiscountProduct()) {
                ManagerApp.getInstance().showToast(R.string.fix_price_product_cant_discount_price);
                return;
            }

            // Without discount permission, a successful authorization stores the authorizer's
            // limits on the adapter and re-runs this click on info3Text. The permission then stays
            // set for the adapter's lifetime.
            if (!holder.adapter.hasDiscountPermission) {
                AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1356752328991462543L);
                authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                    @Override
                    public void onAuthSuccess(SdkCashier sdkCashier) {
                        holder.adapter.hasDiscountPermission = true;
                        holder.adapter.lowestDiscount = sdkCashier.getLowestDiscount();
                        holder.adapter.lowestPrice = sdkCashier.getLowestPrice();
                        RowClickListener.this.onClick(holder.info3Text);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                authDialogFragment.show(holder.adapter.activity);
                return;
            }

            // A zero sell price is refused first, because the discount division below would throw
            // ArithmeticException on a zero divisor.
            final BigDecimal sellPrice = holder.product.getSdkProduct().getSellPrice().add(BigDecimal.ZERO);
            if (sellPrice.compareTo(BigDecimal.ZERO) == 0) {
                ManagerApp.getInstance().showToast(R.string.price_zero_can_not_discount);
                return;
            }

            // The same popup as the quantity edit is retargeted at the price text.
            if (holder.keyboard == null) {
                holder.keyboard = new NumberKeyboardPopup(holder.info3Text);
                holder.keyboard.setInputType(0);
            } else {
                holder.keyboard.setInputView(holder.info3Text);
            }
            holder.keyboard.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (tag < AppState.sellingManager.state.products.size()) {
                        Product product = AppState.sellingManager.state.products.get(tag);

                        final BigDecimal newPrice = NumberUtil2.toBigDecimal(holder.info3Text.getText().toString());
                        // The discount is newPrice × FULL_DISCOUNT / sellPrice, rounded half-up to
                        // 5 places. Typing 15 for a sell price of 20 gives 0.75 × FULL_DISCOUNT.
                        BigDecimal discount = newPrice.multiply(NumberUtil2.FULL_DISCOUNT).divide(sellPrice, 5, BigDecimal.ROUND_HALF_UP);
                        // With price limits on, a price above the sell price gives a discount
                        // above FULL_DISCOUNT. It is refused and the text reverts.
                        if (AppConfig.priceLimitEnabled && discount.compareTo(NumberUtil2.FULL_DISCOUNT) > 0) {
                            ManagerApp.getInstance().showToast(R.string.modify_price_limit);
                            holder.info3Text.setText(holder.keyboard.getOriginalText());
                        } else {
                            // The typed price is compared with the line's current discounted
                            // price, so retyping the shown price changes nothing.
                            if (newPrice.compareTo(product.getDiscountedSellPrice()) == 0) { //如果价格没有发生改变则不做其他动作
                                return;
                            }
                            // The amount taken off the list price, for example 20 − 15 = 5, which
                            // is compared with lowestPrice.
                            BigDecimal discountValue = sellPrice.subtract(newPrice);

                            // The discount limit is checked first and the price-reduction limit
                            // only if it passes. A null limit disables its check. lowestDiscount
                            // is widened to BigDecimal so it can be compared in the same units as
                            // discount.
                            boolean discountAuthNeed = holder.adapter.lowestDiscount != null
                                    && new BigDecimal(holder.adapter.lowestDiscount).compareTo(discount) > 0;
                            boolean priceAuthNeed = holder.adapter.lowestPrice != null
                                    && discountValue.compareTo(holder.adapter.lowestPrice) > 0;

                            if (discountAuthNeed) {
                                ManagerApp.getInstance().showMessage(ResourceHelper.getString(R.string.lowest_discount_warning,
                                        String.valueOf(holder.adapter.lowestDiscount), NumberUtil2.format(discount)));
                                // The authorization carries the computed discount. On success, the
                                // adapter's lowestDiscount is replaced and the click re-runs,
                                // reopening the keyboard on the price text.
                                final AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(222222);
                                authDialogFragment.setAuthValue(discount);
                                authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                                    @Override
                                    public void onAuthSuccess(SdkCashier sdkCashier) {
                                        holder.adapter.lowestDiscount = sdkCashier.getLowestDiscount();
                                        onClick(holder.info3Text);
                                    }

                                    @Override
                                    public void onCancel() {
                                        holder.info3Text.setText(holder.keyboard.getOriginalText());
                                    }
                                });
                                authDialogFragment.show(holder.adapter.activity);
                            } else if (priceAuthNeed) {
                                ManagerApp.getInstance().showMessage(ResourceHelper.getString(R.string.lowest_price_warning,
                                        String.valueOf(holder.adapter.lowestPrice), NumberUtil2.format(discountValue)));
                                // Same pattern for the reduction amount: on success, lowestPrice
                                // is replaced and the click re-runs.
                                AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(222223);
                                authDialogFragment.setAuthValue(discountValue);
                                authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                                    @Override
                                    public void onAuthSuccess(SdkCashier sdkCashier) {
                                        holder.adapter.lowestPrice = sdkCashier.getLowestPrice();
                                        onClick(holder.info3Text);
                                    }

                                    @Override
                                    public void onCancel() {
                                        holder.info3Text.setText(holder.keyboard.getOriginalText());
                                    }
                                });

                                authDialogFragment.show(holder.adapter.activity);
                            } else {
                                // Within limits, the computed discount is stored as the line's
                                // manual discount and the line is resubmitted at the same
                                // position.
                                product.setManualDiscount(discount);
                                AppState.sellingManager.addProduct(product, tag, true, true);
                            }
                        }
                    }
                }
            });

            holder.keyboard.show();
        } else if (type == 3) {
            // The rule picker opens only when discount rules are enabled and the promotion context
            // yields expected rule items. Otherwise the tap has no effect.
            if (SellingManager.isDiscountRuleEnabled() && CollectionUtil.isNotEmpty(DiscountService.getInstance().getEnableDiscountRules(PromotionEngine.getInstance().discountContext).getExpectedRuleItems())) {
                DiscountRulesSelectFragment fragment = new DiscountRulesSelectFragment();
                fragment.show(holder.adapter.activity);
            }
        } else if (type == 4) {
            // Serial-number picker for the bound product. The product it returns replaces
            // holder.product through refreshSnSelection.
            PopProductSnSelectDialogFragment groupFragment = PopProductSnSelectDialogFragment.Companion.newInstance(holder.product);
            groupFragment.setOnSnSelected(newProduct -> refreshSnSelection(newProduct));
            holder.adapter.activity.showFragment(groupFragment);
        } else if (type == 5) {
            // Batch picker, with the same wholesale sign checks as the quantity paths.
            showBatchSelect(tag);
        } else if (type == 6) {
            // Trace-code picker for the bound product, with results going through
            // refreshTraceSelection.
            PopProductTraceCodeSelectFragment groupFragment = PopProductTraceCodeSelectFragment.Companion.newInstance(holder.product);
            groupFragment.setOnTraceCodeSelected(previousProduct -> refreshTraceSelection(previousProduct));
            holder.adapter.activity.showFragment(groupFragment);
        } else {
            // 增加、减少数量
            if (tag < AppState.sellingManager.state.products.size()) {
                // Sign and magnitude are split here. isNegate marks a return line, and oldQty
                // becomes the magnitude that both buttons work from.
                BigDecimal oldQty = AppState.sellingManager.state.products.get(tag).getQty();
                final boolean isNegate = oldQty.compareTo(BigDecimal.ZERO) < 0;
                oldQty = oldQty.abs();
                if (type == -1) { // 减少数量
                    if (holder.batchManaged) { // 如果商品启用了批次，弹出popupWindow来选择批次
                        showBatchSelect(tag);
                        return;
                    }
                    // Subtract does nothing when the magnitude is below one, for example 0.5. In
                    // saleMode 1, a cashier without authority code 1533391464052506157 must
                    // authorize first, and the callback subtracts from the magnitude captured at
                    // the time of the tap.
                    if (oldQty.compareTo(BigDecimal.ONE) >= 0) {
                        if (AppState.sellingManager.saleMode == 1 && !AppState.hasAuthority(1533391464052506157L)) {
                            final BigDecimal finalOldQty = oldQty;
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                            authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                                @Override
                                public void onAuthSuccess(SdkCashier sdkCashier) {
                                    subtractQty(tag, finalOldQty, isNegate);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            authDialogFragment.show(holder.adapter.activity);
                        } else {
                            subtractQty(tag, oldQty, isNegate);
                        }
                    }
                } else if (type == 1) { // 增加数量
                    // Quantities at or above MAX_QTY stop the add.
                    if (oldQty.compareTo(NumberUtil2.MAX_QTY) >= 0) {
                        return;
                    }

                    if (holder.keyboard == null) {
                        holder.keyboard = new NumberKeyboardPopup(holder.pluNumText);
                        holder.keyboard.setInputType(0);
                    } else {
                        holder.keyboard.setInputView(holder.pluNumText);
                    }

                    Product product = AppState.sellingManager.state.products.get(tag);
                    // Lines carrying a serial number keep their quantity. bind also shows a grey
                    // add icon for lines whose serial is not null.
                    if (!TextUtils.isEmpty(product.getProductSn())) {
                        return;
                    }

                    // 如果商品启用了批次，弹出popupWindow来选择批次
                    if (holder.batchManaged) {
                        showBatchSelect(tag);
                        return;
                    }
                    // Here the current quantity, not the next one, is compared with the limit, and
                    // reaching it blocks the add. With a limit of 3, a line at 2 can go to 3, but
                    // a line at 3 cannot go to 4.
                    if (AppConfig.limitPerOrderEnabled) {
                        StringBuilder builder = new StringBuilder();
                        String where = "productUid=?";
                        String[] whereArgs = {product.getSdkProduct().getUid() + ""};
                        List<SyncProductOption> syncProductOptions = ProductOptionManager.getInstance().query(where, whereArgs);
                        if (syncProductOptions != null && !syncProductOptions.isEmpty() && DecimalChecker.hasValue(syncProductOptions.get(0).getLimitPerOrder())) {
                            if (oldQty.compareTo(syncProductOptions.get(0).getLimitPerOrder()) >= 0) {
                                builder.append("[");
                                builder.append(product.getSdkProduct().getName());
                                builder.append("]").append("已超过每单限购数量").append(syncProductOptions.get(0).getLimitPerOrder()).append("，请修改").append("\n");
                            }
                        }

                        if (StringUtil.isNotNullOrEmpty(builder.toString())) {
                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance("商品超出限购数量提示", builder.toString());
                            warningDialogFragment.setSingleButton(true);
                            warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onResult(Intent data) {
                                }

                            });
                            warningDialogFragment.show(holder.adapter.activity);
                            return;
                        }
                    }
                    // The next quantity carries the line's sign: a return line of -2 becomes -3.
                    BigDecimal newQty = oldQty.add(BigDecimal.ONE);
                    if (isNegate) { //按售退才进行增加数量才有负数的情况
                        newQty = newQty.negate();
                    }
                    final AddProductResult productResult = AppState.sellingManager.checkQuantity(product, newQty);
                    if (productResult.isResult()) {
                        // Computed the same way as newQty. This full new quantity is used for the
                        // batch check and stored on the line.
                        BigDecimal newAddQty = oldQty.add(BigDecimal.ONE);
                        if (isNegate) { //按售退才进行增加数量才有负数的情况
                            newAddQty = newAddQty.negate();
                        }
                        boolean batchEnough = SellingManager.checkBatchStock(product, newAddQty);
                        if (!batchEnough) {
                            ManagerApp.getInstance().showToast(R.string.no_batch_to_sale_current);
                            return;
                        }

                        // The blocked-operation check comes after the validations and just before
                        // the line is mutated.
                        if (holder.adapter.activity.isOperationBlocked("SearchSaleListAdapter.TYPE_ADD")) {
                            return;
                        }

                        BigDecimal currentQty = product.getQty();
                        holder.adapter.activity.prepareSellingChange();
                        product.setQty(newAddQty);
                        //记录修改后的数量
                        AppLogger.getInstance().log("手动增加商品数量 SearchSaleListAdapter/MainSearchFragment：",
                                ProductLogUtil.describe(product), ", position=", tag, ", oldQty=", currentQty, ", newQty=", product.getQty(),
                                ", source=searchSaleListAddButton");

                        holder.adapter.activity.lastChangedPosition = tag;
                        AppState.sellingManager.addProduct(product, tag, true, true);
                    } else {
                        // On rejection, the difference from the live quantity (1, or -1 for a
                        // return line) goes to the stock check. A copy carries the new quantity,
                        // as in applyQtyFromKeyboard.
                        final BigDecimal newAddQty = newQty.subtract(product.getQty());
                        final Product newP = product.deepCopy();
                        newP.setQty(newQty);
                        StockCheckHelper stockManager = new StockCheckHelper(holder.adapter.activity, new StockCheckHelper.Callback() {
                            @Override
                            public void onConfirm(Product product) {
                                holder.applyQtyWithStockCheck(newP, tag, newAddQty, productResult.toOptions(product));
                            }
                        });


                        //check stock
                        boolean allow = stockManager.check(productResult.toCheckProducts(newP),
                                productResult.toCheckQtys(newAddQty));
                        // When check returns false, the shortage is reported from the original
                        // result.
                        if (!allow) {
                            holder.showStockNotEnough(productResult);
                        }

                    }
                }
            }
        }
    }
}

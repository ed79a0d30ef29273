/*
 * Lets the user edit one line of a held order: its quantity, its price after discount, its served
 * state, a rush ("hurry") request, or discarding it. onCreateView reads the receipt and the line
 * from the fragment arguments. All edits go to a deep copy of the line, and writeBack swaps that
 * copy into the receipt's product list. confirmEdit, the hurry click and the discard remark each
 * end with that write-back, and they also close the fragment through onBackPressed. Quantity,
 * price and discard actions are gated by cashier authority flags that an authorization dialog can
 * grant. After a confirmed edit or a hurry, the service state of the receipt's tables in
 * AppState.restaurantAreas is updated.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import app.settings.ManagerHangReceipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.db.CategoryDao;

import logging.AppLog;

import resource.ResourceHelper;

/**
 * 挂单 - 操作单操作
 * 列表中某一项操作 数量、金额修改、商品放弃
 */
public class PopHangProductHandleFragment extends BaseFragment {
    @BindView(R.id.title_rl)
    ValririoDialogTitleBar title_rl;
    @BindView(R.id.qty_tv)
    TextView qtyTv;
    @BindView(R.id.price_after_discount_tv)
    TextView priceAfterDiscountTv;

    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_ll)
    LinearLayout stateLl;
    @BindView(R.id.state_tv)
    TextView stateTv;

    @BindView(R.id.hurry_iv)
    ImageView hurryIv;
    @BindView(R.id.hurry_tv)
    TextView hurryTv;
    @BindView(R.id.hurry_ll)
    LinearLayout hurryLl;
    @BindView(R.id.state_dv)
    View stateDv;
    @BindView(R.id.hurry_dv)
    View hurryDv;

    @BindView(R.id.qty_ll)
    LinearLayout qtyLl;
    @BindView(R.id.amount_ll)
    LinearLayout amountLl;

    @BindView(R.id.discard_btn)
    Button discardBtn;
    @BindView(R.id.cancel_btn)
    Button cancelBtn;
    @BindView(R.id.ok_btn)
    Button okBtn;
    /**
     * Receipt taken from the arguments; writeBack replaces entries in its product list in place.
     */
    private HangReceipt receipt;
    /**
     * Deep copy of the selected line that every edit, discount and flag change is applied to
     * before writeBack.
     */
    private Product product;
    // the receipt's own line, replaced by the edited copy on confirm
    private Product selectedProduct;
    /**
     * True when the line's product uid equals the fixed constant checked in onCreateView; it
     * blocks price editing and switches the quantity keypad to input type 1.
     */
    private boolean isSpecialProduct = false;

    /**
     * 商品放弃备注
     */
    private String remark;
    /**
     * One keypad is shared by the quantity and price fields; it is created with whichever view is
     * needed first and retargeted by setInputView on every show.
     */
    private NumberKeyboardPopup keypad;
    private BigDecimal qty;
    private BigDecimal price;
    /**
     * Price after discount rounded to AppConfig.priceScale; confirmEdit compares the entered price
     * with it to tell whether the price changed.
     */
    private BigDecimal basePrice;
    private BigDecimal originalQty;
    /**
     * Starts as the logged-in cashier's lowest discount (possibly lowered in onCreateView), and is
     * replaced by an authorizing cashier's value after a successful lowest-discount authorization.
     */
    private Integer lowestDiscount;
    /**
     * Both flags start from the current login's authority and become true after a successful
     * authorization dialog; in operation modes 3 and 4 they are cleared before each use, so every
     * action asks again. deleteAuthorized gates both quantity changes and discarding.
     */
    private boolean amountAuthorized = AppState.hasAuthority(1356752322002306705L);
    private boolean deleteAuthorized = AppState.hasAuthority(1383290484018525230L);

    public PopHangProductHandleFragment() {
        fragmentType = 1;
    }

    /**
     * Points the shared keypad at the price field, anchored to the amount row, with input type 0.
     */
    private void showPriceKeypad() {
        if (keypad == null) {
            keypad = new NumberKeyboardPopup(priceAfterDiscountTv);
        }

        keypad.setInputView(priceAfterDiscountTv);
        keypad.setInputType(0);
        keypad.setAnchorView(amountLl);
        keypad.show();
    }

    /**
     * Same as the price keypad but bound to the quantity field; special products get input type 1.
     */
    private void showQtyKeypad() {
        if (keypad == null) {
            keypad = new NumberKeyboardPopup(qtyTv);
        }

        keypad.setInputView(qtyTv);
        if (isSpecialProduct) {
            keypad.setInputType(1);
        } else {
            keypad.setInputType(0);
        }
        keypad.setAnchorView(qtyLl);
        keypad.show();
    }

    /**
     * Validates the typed quantity and price, derives a manual discount, enforces the price limit
     * and lowest discount, and closes the fragment. It then writes the copy back and refreshes
     * table service states, unless nothing changed.
     */
    private void confirmEdit() {
        String qtyStr = qtyTv.getText().toString().trim();
        AppLog.i("QQQQQ qty = " + qtyStr);
        if (StringUtil.isEmpty(qtyStr)) {
            showToast(R.string.input_null);
            return;
        }

        // A zero value is refused however it is written, for example "0", "0.0" or "00".
        if (NumberUtil2.toBigDecimal(qtyStr).compareTo(BigDecimal.ZERO) == 0) {
            showToast(R.string.can_not_input_0);
            return;
        }

        qty = NumberUtil2.toBigDecimal(qtyStr);

        String priceStr = priceAfterDiscountTv.getText().toString().trim();
        if (StringUtil.isEmpty(priceStr)) {
            showToast(R.string.input_null);
            return;
        }
        // Same rule as for quantity: any spelling of zero for the price is refused.
        if (NumberUtil2.toBigDecimal(priceStr).compareTo(BigDecimal.ZERO) == 0) {
            showToast(R.string.can_not_input_0);
            return;
        }

        price = NumberUtil2.toBigDecimal(priceStr);

        String amountStr = priceAfterDiscountTv.getText().toString().trim();
        AppLog.i("QQQQQ amount = " + amountStr);

        if (StringUtil.isEmpty(amountStr)) {
            showToast(R.string.input_null);
            return;
        }

        // 本次修改修正后的数量
        BigDecimal hangQty = new BigDecimal(qtyTv.getText().toString().trim());
        // hangAmount is a per-unit price; it is multiplied by hangQty further down to get the line
        // amount.
        BigDecimal hangAmount = NumberUtil2.toBigDecimal(priceAfterDiscountTv.getText().toString().trim());

        // 产品原价
        BigDecimal base = product.getSdkProduct().getSellPrice();
        // 计算折扣
        BigDecimal discount = product.getManualDiscount();
        AppLog.i("0000 sellPrice = " + base);
        AppLog.i("0000 amount = " + product.getAmount());
        // The discount is recomputed only for a non-zero sell price, a line not in a combo
        // (groupUid 0) and a price that differs from basePrice; otherwise the line's existing
        // manual discount is kept. Example: sell price 20, entered 15 gives 15 × 100 / 20 =
        // 75.000000000 (scale 9).
        if (base.compareTo(BigDecimal.ZERO) != 0 && product.getGroupUid() == 0 && hangAmount.compareTo(basePrice) != 0) {
            discount = hangAmount.multiply(NumberUtil2.HUNDRED)
                    .divide(base, 9, BigDecimal.ROUND_HALF_UP);

            AppLog.i("0000 manualDiscount = " + discount);
            AppLog.i("0000 selectProduct.getPromotionDiscount() = " + product.getPromotionDiscount());
        }

        // 如果限制改价
        if (AppConfig.priceLimit && discount.compareTo(NumberUtil2.HUNDRED) > 0) {
            // Example: entering 25 against a sell price of 20 gives a discount of 125, which is
            // refused when AppConfig.priceLimit is set.
            showToast(R.string.modify_price_limit);
            return;
        }

        // Example: lowest 80 and discount 75 shows the warning and an authorization dialog. On
        // success, lowestDiscount becomes the authorizing cashier's value and confirmEdit reruns
        // from the start with the values still on screen, so a cashier whose limit is also above
        // 75 gets the dialog again.
        if (lowestDiscount != null && (new BigDecimal(lowestDiscount)).compareTo(discount) > 0) {
            showToast(getString(R.string.lowest_discount_warning, "" + lowestDiscount, NumberUtil2.formatDecimal(discount)));
            // 低于最低折扣
            AuthDialogFragment authFragment = AuthDialogFragment.newInstance(222222L);
            authFragment.setAuthValue(discount);
            authFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                @Override
                public void onAuthSuccess(SdkCashier authCashier) {
                    lowestDiscount = authCashier.getLowestDiscount();
                    confirmEdit();
                }

                @Override
                public void onCancel() {
                }
            });
            authFragment.show(this);
            return;
        }

        AppLog.i("mamualDiscount = " + discount);

        // compareTo ignores scale, so 100.000000000 counts as 100 and clears the manual discount
        // types; any other value marks the line ITEM_MANUAL_DISCOUNT.
        if (discount.compareTo(NumberUtil2.HUNDRED) != 0) {
            product.setManualDiscount(discount);

            List<DiscountType> types = new ArrayList<DiscountType>(1);
            types.add(DiscountType.ITEM_MANUAL_DISCOUNT);
            product.setDiscountTypes(types);
        } else {
            product.setManualDiscount(NumberUtil2.HUNDRED);
            product.setDiscountTypes(new ArrayList<DiscountType>(0));
        }

        AppLog.i("000 PopProductHandleFragment.flag = " + product.getFlag());
        // 新的状态
        int flag = stateIv.isEnabled() ? 1 : 0;
        AppLog.i("111 PopProductHandleFragment.flag = " + flag);
        // The fragment is closed before the update, and the rest of the method works only on
        // fields already held.
        getActivity().onBackPressed();

        // When quantity, price and flag are all unchanged, the discount set above stays on the
        // copy and is never written back.
        if (hangQty.compareTo(product.getQty()) == 0 && hangAmount.compareTo(basePrice) == 0 && Integer.valueOf(flag).equals(product.getFlag())) {
            return;
        }
        // 数量、金额、状态 任意一个变化，就会去更新列表中的对象
        if (!product.getSdkProduct().isTimeProduct()) {
            // Time products keep their stored quantity because the field shows the value from
            // getHangItemTimeQty, not the stored qty.
            product.setQty(hangQty);
        }
        product.setFlag(flag);
        // Line amount is unit price times quantity, for example 15 × 2 = 30.
        product.setAmount(hangAmount.multiply(hangQty));
        writeBack();

        // Looks for any line with flag 2 in every receipt linked to this receipt's tables via
        // AppState.tableSameIds and sameIdHangReceipts. Each loop level breaks once one is found.
        // Inside, receipt and product are local variables that shadow the fields.
        List<SdkRestaurantTable> hangTableList = receipt.getSdkRestaurantTables();
        AppLog.i("sdkRestaurantTables = " + hangTableList);
        boolean hasHurriedItem = false;
        if (CollectionUtil.isNotEmpty(hangTableList)) {
            for (SdkRestaurantTable table : hangTableList) {
                List<Long> hangIds = AppState.tableSameIds.get(table.getUid());
                if (CollectionUtil.isNotEmpty(hangIds)) {
                    for (Long id : hangIds) {
                        List<HangReceipt> temps = AppState.sameIdHangReceipts.get(id);
                        if (CollectionUtil.isNotEmpty(temps)) {
                            for (HangReceipt receipt : temps) {
                                List<Product> products = receipt.getProducts();
                                if (CollectionUtil.isNotEmpty(products)) {
                                    for (Product product : products) {
                                        Integer itemFlag = product.getFlag();
                                        if (itemFlag != null && itemFlag.intValue() == 2) {
                                            hasHurriedItem = true;
                                            break;
                                        }
                                    }
                                }

                                if (hasHurriedItem == true) {
                                    break;
                                }
                            }
                        }

                        if (hasHurriedItem == true) {
                            break;
                        }
                    }
                }

                if (hasHurriedItem == true) {
                    break;
                }
            }
        }

        // Every table in AppState.restaurantAreas equal to one of the receipt's tables gets
        // service state 3 if a flag-2 line was found, otherwise 2.
        if (CollectionUtil.isNotEmpty(AppState.restaurantAreas) && CollectionUtil.isNotEmpty(hangTableList)) {
            for (SdkRestaurantTable refreshHangTable : hangTableList) {
                for (SdkRestaurantArea area : AppState.restaurantAreas) {
                    for (SdkRestaurantTable realTable : area.getSdkRestaurantTables()) {
                        if (refreshHangTable.equals(realTable)) {
                            realTable.setServiceState(hasHurriedItem == true ? 3 : 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for a discard reason, prefilled with the last one entered. When the reason is given,
     * the copy's quantity is set to zero and written back, so the line stays in the receipt with
     * quantity zero rather than being removed.
     */
    private void showDiscardRemark() {
        PopupRemark popupRemark = PopupRemark.newInstance(remark);
        popupRemark.setRemarkListener(new PopupRemark.RemarkListener() {
            @Override
            public void onRemark(String content) {
                remark = content;

                product.setQty(BigDecimal.ZERO);
                writeBack();

                getActivity().onBackPressed();
            }
        });
        popupRemark.setMode(3);
        // Only hangPosMode 1 uses the hang-specific discard hint; all other modes get the generic
        // reason hint.
        if (AppConfig.hangPosMode == 1) {
            popupRemark.setHint(ResourceHelper.getString(R.string.input_hang_product_discard_resason));
        } else {
            popupRemark.setHint(ResourceHelper.getString(R.string.input_reason));
        }
        ((BaseActivity) getActivity()).showFragment(popupRemark);
    }

    /**
     * Without delete authority it shows an authorization dialog and calls itself again on success.
     * With authority it shows a warning, and only that dialog's onResult callback continues to the
     * discard remark.
     */
    private void confirmDelete() {
        if (!deleteAuthorized) {
            AppLog.i("removeListItem");
            AuthDialogFragment authFragment = AuthDialogFragment.newInstance(1383290484018525230L);
            authFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                @Override
                public void onAuthSuccess(SdkCashier authCashier) {
                    deleteAuthorized = true;
                    confirmDelete();
                }

                @Override
                public void onCancel() {
                    authFragment.dismissAllowingStateLoss();
                }
            });
            authFragment.show(this);
        } else {

            BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.warning, R.string.hang_item_delete_hint);
            dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onNegative() {

                }

                @Override
                public void onResult(Intent intent) {
                    showDiscardRemark();
                }
            });
            dialogFragment.show(this);
        }
    }


    /**
     * Click handling for the close and cancel buttons, the quantity and amount rows, discard, the
     * state and hurry rows, and confirm.
     */
    @OnClick({R.id.qty_ll, R.id.amount_ll, R.id.discard_btn, R.id.state_ll, R.id.hurry_ll, R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn: {
                getActivity().onBackPressed();
                break;
            }

            case R.id.qty_ll: {
                // Lines inside a combo (groupUid > 0) cannot change quantity.
                if (product.getGroupUid() > 0) {
                    showToast(R.string.combo_product_forbid_change_qty);
                    return;
                }

                if (AppConfig.operationMode == 3 || AppConfig.operationMode == 4) {
                    deleteAuthorized = false;
                }
                if (!deleteAuthorized) {
                    AuthDialogFragment authFragment = AuthDialogFragment.newInstance(1383290484018525230L);
                    authFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                        @Override
                        public void onAuthSuccess(SdkCashier authCashier) {
                            deleteAuthorized = true;
                            showQtyKeypad();
                            // The keypad is opened first, then the authorization dialog is
                            // dismissed.
                            authFragment.dismissAllowingStateLoss();

                        }

                        @Override
                        public void onCancel() {
                            authFragment.dismissAllowingStateLoss();
                        }
                    });
                    authFragment.show(this);
                } else {
                    showQtyKeypad();
                }

                break;
            }

            case R.id.amount_ll: {
                // The price of the special product cannot be edited.
                if (isSpecialProduct)
                    return;
                if (AppConfig.operationMode == 3 || AppConfig.operationMode == 4) {
                    amountAuthorized = false;
                }
                if (!amountAuthorized) {
                    AuthDialogFragment authFragment = AuthDialogFragment.newInstance(1356752322002306705L);
                    authFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                        @Override
                        public void onAuthSuccess(SdkCashier authCashier) {
                            amountAuthorized = true;
                            showPriceKeypad();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authFragment.show(this);
                } else {
                    showPriceKeypad();
                }

                break;
            }

            case R.id.discard_btn: {
                if (AppConfig.operationMode == 3 || AppConfig.operationMode == 4) {
                    deleteAuthorized = false;
                }
                confirmDelete();
                break;
            }

            case R.id.state_ll: {
                // Toggles only the icon and label; the choice is stored as the line flag when
                // confirmEdit runs. onCreateView disables this row when the line already has flag
                // 1.
                if (stateIv.isEnabled()) {
                    stateTv.setText(R.string.kitchenNotServing);
                    stateIv.setEnabled(false);
                } else {
                    stateIv.setEnabled(true);
                    stateTv.setText(R.string.kitchenServed);
                }
                break;
            }

            case R.id.hurry_ll: {

                List<SdkRestaurantTable> hangTableList = receipt.getSdkRestaurantTables();
                AppLog.i("sdkRestaurantTables = " + hangTableList);

                if (CollectionUtil.isNotEmpty(AppState.restaurantAreas) && CollectionUtil.isNotEmpty(hangTableList)) {
                    for (SdkRestaurantTable refreshHangTable : hangTableList) {
                        for (SdkRestaurantArea area : AppState.restaurantAreas) {
                            for (SdkRestaurantTable realTable : area.getSdkRestaurantTables()) {
                                if (refreshHangTable.equals(realTable)) {
                                    realTable.setServiceState(3);
                                }
                            }
                        }
                    }
                }
                AppLog.i("sdkRestaurantTables = " + hangTableList);

                product.setFlag(2);
                writeBack();
                // The printed receipt is a clone given its own list holding only this line, so the
                // print covers just this item and the real receipt's product list is not changed.
                HangReceipt printCopy = receipt.deepCloneWithoutProducts();
                List<Product> products = new ArrayList<>();
                products.add(product);
                printCopy.setProducts(products);
                printCopy.setStatus(3);
                ManagerHangReceipt.printHangReceipt(printCopy, null, false, false, true, true, true);

                getActivity().onBackPressed();
                break;
            }

            case R.id.ok_btn: {
                confirmEdit();
                break;
            }
        }
    }

    /** The edited copy takes the place of the receipt's line. */
    private void writeBack() {
        List<Product> products = receipt.getProducts();
        int index = products.indexOf(selectedProduct);
        if (index > -1) {
            products.set(index, product);
            selectedProduct = product;
        }
    }

    interface HangDiscardCallback {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_hang_item_operation, container, false);
        ButterKnife.bind(this, rootView);

        // Both the "selectReceipt" and "selectProduct" arguments must be present and serializable.
        receipt = (HangReceipt) getArguments().getSerializable("selectReceipt");

        product = (Product) getArguments().getSerializable("selectProduct");
        // Edits go to this copy; confirming writes it back into the receipt (writeBack).
        selectedProduct = product;
        product = product.deepCopy();

        isSpecialProduct = (product.getSdkProduct().getUid() == 999912388869479999L);
        // Example: with priceScale 2, 12.345 rounds half-even to 12.34.
        basePrice = product.getPriceAfterDiscount().setScale(AppConfig.priceScale, BigDecimal.ROUND_HALF_EVEN);
        originalQty = product.getQty();
        SdkProduct sdkProduct = product.getSdkProduct();
        title_rl.setTitleName(sdkProduct.getName());

        if (product.getSdkProduct().isTimeProduct()) {
            // Time products show a quantity computed from the receipt's datetime instead of the
            // stored qty.
            qtyTv.setText(NumberUtil2.formatNumber(product.getHangItemTimeQty(receipt.getDatetime())));
        } else {
            qtyTv.setText(NumberUtil2.formatNumber(product.getQty()));
        }

        priceAfterDiscountTv.setText(NumberUtil2.formatNumber(product.getPriceAfterDiscount()));

        Integer flag = product.getFlag();
        // A line with flag 1 opens as served, and both the state and hurry rows are disabled.
        if (flag != null && flag == 1) {
            stateTv.setText(R.string.kitchenServed);
            stateIv.setEnabled(true);
            stateLl.setEnabled(false);
            stateTv.setEnabled(false);
            hurryLl.setEnabled(false);
        } else {
            stateTv.setText(R.string.kitchenNotServing);
            stateIv.setEnabled(false);
            stateLl.setEnabled(true);
            stateTv.setEnabled(true);
            hurryLl.setEnabled(true);
        }

        String attribute2 = sdkProduct.getAttribute2();
        String attribute3 = sdkProduct.getAttribute3();
        String attribute4 = sdkProduct.getAttribute4();
        // The hurry row shows only when all of these hold: operationMode is not 1; product check
        // is required or attribute2, attribute3 or attribute4 is "y"; the product has at least one
        // CategoryDao row when a check is required; hangPosMode is 1; the receipt flag is not 5;
        // and the product is not the special one.
        if (AppConfig.operationMode != 1 && (AppConfig.requireProductCheck || (attribute2 != null && attribute2.equalsIgnoreCase("y")) || (attribute3 != null && attribute3.equalsIgnoreCase("y")) || (attribute4 != null && attribute4.equalsIgnoreCase("y")))
                && (!AppConfig.requireProductCheck || CategoryDao.getInstance().count("productUid=?", new String[]{"" + sdkProduct.getUid()}) != 0)
                && AppConfig.hangPosMode == 1
                && (receipt.getFlag() == null || receipt.getFlag() != 5)
                && sdkProduct.getUid() != 999912388869479999L) {
            hurryDv.setVisibility(View.VISIBLE);
            hurryLl.setVisibility(View.VISIBLE);
        } else {
            hurryDv.setVisibility(View.GONE);
            hurryLl.setVisibility(View.GONE);
        }

        // The state row is hidden outside hangPosMode 1, for receipts with flag 5, and for the
        // special product.
        if (AppConfig.hangPosMode != 1 || (receipt.getFlag() != null && receipt.getFlag() == 5) || (sdkProduct.getUid() == 999912388869479999L)) {
            stateLl.setVisibility(View.GONE);
            stateDv.setVisibility(View.GONE);
        }

        qtyTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        BigDecimal manualDiscount = product.getManualDiscount();

        // If the cashier's lowest discount is above the line's current manual discount, it is
        // lowered to that discount minus 0.5, truncated by intValue. Example: discount 75 and
        // limit 80 give 74.5, then 74, so the existing discount of 75 passes the check in
        // confirmEdit.
        lowestDiscount = AppState.cashierData.getLoginCashier().getLowestDiscount();
        if (lowestDiscount != null
                && (new BigDecimal(lowestDiscount)).compareTo(manualDiscount) > 0) {
            lowestDiscount = manualDiscount.subtract(new BigDecimal("0.5")).intValue();
        }

        // Time products cannot change quantity. Their state and hurry rows become INVISIBLE, which
        // keeps their layout space.
        if (sdkProduct.isTimeProduct()) {
            qtyLl.setEnabled(false);
            stateLl.setVisibility(View.INVISIBLE);
            if (hurryLl.getVisibility() == View.VISIBLE) {
                hurryLl.setVisibility(View.INVISIBLE);
            }
        }

        // In hangPosMode 0, 2, 3 and 5 the discard button is labelled delete; the action itself is
        // the same.
        if (AppConfig.hangPosMode == 5
                || AppConfig.hangPosMode == 3
                || AppConfig.hangPosMode == 0
                || AppConfig.hangPosMode == 2) {
            discardBtn.setText(R.string.delete);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

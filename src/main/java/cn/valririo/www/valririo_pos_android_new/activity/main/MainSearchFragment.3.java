package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;

import butterknife.BindView;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import checkout.CartDetail;
import app.checkout.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.new_design.BarMenuAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import app.db.ProductDao2;
import app.db.TableProductCheck;
import display.CustomerDisplay;
import flowsearch.ProductCountUtil;
import app.flowsearch.SearchSaleListAdapter;
import app.flowsearch.TraceLogger;
import logger.AppLogger;
import logging.AppLog;
import rfid.NullRfidReader;
import app.settings.AppSettings2;
import app.settings.OperateLogUtil;
import stock.StockUpdater;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for the search and sale screen: shows cart totals, customer info and flow-in columns,
 * and drives the RFID reader and the warning dialogs.
 */
public class MainSearchFragment extends BaseFragment {
    private int selectedMode;
    BarMenuAdapter barMenuAdapter;
    private PromotionAdapter productAdapter2;
    @BindView(R.id.barcode_tv)
    TextView barcodeTv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @BindView(R.id.flow_in_ctg_tv)
    TextView flow_in_ctg_tv;
    @BindView(R.id.flow_in_expired_tv)
    TextView flow_in_expired_tv;
    @BindView(R.id.flow_in_gift_qty_tv)
    TextView flow_in_gift_qty_tv;
    @BindView(R.id.flow_in_goods_number_tv)
    TextView flow_in_goods_number_tv;
    @BindView(R.id.flow_in_last_price_tv)
    TextView flow_in_last_price_tv;
    @BindView(R.id.flow_in_mfd_tv)
    TextView flow_in_mfd_tv;
    @BindView(R.id.flow_in_shelf_life_tv)
    TextView flow_in_shelf_life_tv;
    @BindView(R.id.flow_in_subtotal_tv)
    TextView flow_in_subtotal_tv;
    @BindView(R.id.flow_in_supplier_tv)
    TextView flow_in_supplier_tv;
    @BindView(R.id.flow_in_unit_tv)
    TextView flow_in_unit_tv;
    @BindView(R.id.info_10_tv)
    TextView info10Tv;
    @BindView(R.id.info_11_tv)
    TextView info11Tv;
    @BindView(R.id.info_1_tv)
    TextView info1Tv;
    @BindView(R.id.info_2_tv)
    TextView info2Tv;
    @BindView(R.id.info_3_tv)
    TextView info3Tv;
    @BindView(R.id.info_4_tv)
    TextView info4Tv;
    @BindView(R.id.info_5_tv)
    TextView info5Tv;
    @BindView(R.id.info_6_tv)
    TextView info6Tv;
    @BindView(R.id.info_7_tv)
    TextView info7Tv;
    @BindView(R.id.info_8_tv)
    TextView info8Tv;
    @BindView(R.id.mode_no_code_ib)
    ImageButton modeNoCodeIb;
    @BindView(R.id.mode_no_barcode_ib)
    ImageButton mode_no_barcode_ib;
    @BindView(R.id.mode_no_barcode_line)
    View mode_no_barcode_line;
    private SearchSaleListAdapter cartAdapter;
    private int selectedPosition = -1;
    private boolean flowInMode = false;

    /**
     * Sums quantity and amount of the basket and shows them.
     */
    private void updateFlowInTotals() {
        // Every item's amount is chosen by selling mode. Mode 9 uses buy price × qty when
        // flowInMode is set, otherwise sell price × base-unit qty. Mode 5 with flowInMode uses
        // per-unit buy prices when available. Mode 4 always uses buy price × qty. An empty basket
        // shows zero for both totals.
        if (AppState.sellingManager.basket.size() > 0) {
            BigDecimal totalQty = BigDecimal.ZERO;
            Iterator<Product> iterator = AppState.sellingManager.basket.iterator();
            // Both totals start from the same ZERO instance. BigDecimal is immutable and add
            // returns a new value, so they never affect each other.
            BigDecimal totalAmount = totalQty;
            while (iterator.hasNext()) {
                Product product = iterator.next();
                totalQty = totalQty.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                int mode = AppState.sellingManager.mode;
                BigDecimal amount;
                if (mode == 9) {
                    amount = flowInMode ? sdkProduct.getBuyPrice().multiply(product.getQty())
                            : sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                } else if (mode == 5) {
                    if (flowInMode) {
                        LongSparseArray<BigDecimal> prices = AppState.unitBuyPrices;
                        if (prices != null) {
                            // The per-unit buy price is keyed by product uid. For example,
                            // exchange quantity 12 × unit price 0.5 × qty 2 gives an amount of
                            // 12.0.
                            BigDecimal unitPrice = prices.get(product.getSdkProduct().getUid());
                            amount = product.getExchangeQuantity().multiply(unitPrice).multiply(product.getQty());
                        } else {
                            amount = sdkProduct.getBuyPrice().multiply(product.getQty());
                        }
                    } else {
                        amount = sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                    }
                } else {
                    amount = mode == 4 ? sdkProduct.getBuyPrice().multiply(product.getQty())
                            : sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                }
                totalAmount = totalAmount.add(amount);
            }
            updateAmountViews(totalQty, totalAmount);
        } else {
            BigDecimal zero = BigDecimal.ZERO;
            updateAmountViews(zero, zero);
        }
    }

    private void showSellingData() {
        long showStartTime = SystemClock.uptimeMillis();
        TraceLogger.log(tag, "scanTrace showSellingData start resultSize=", AppState.sellingManager.cartDetail.products.size(),
                ", waitSize=", SellingManager.pendingMessages.size(),
                ", etText=", keywordEt.getText().toString());

        CartDetail data = AppState.sellingManager.cartDetail;
        BigDecimal originalAmount = BigDecimal.ZERO;
        for (Product p : data.products) {
            originalAmount = originalAmount.add(p.getOriginalAmount());
        }

        BigDecimal netAmount = AppState.sellingManager.getNetAmount();
        amountTv.setText(NumberUtil2.format(netAmount));
        qtyTv.setText(NumberUtil2.format(data.totalQty));
        subtotalTv.setText(NumberUtil2.format(originalAmount));

        // Discount shown is original amount minus discountTotal, less any appointment prepayment
        // once appointments are loaded. For example, 100 − 90 − 5 shows 5.
        BigDecimal discountAmount = originalAmount.subtract(data.discountTotal);
        if (AppState.sellingManager.appointmentsLoaded && data.appointment != null
                && data.appointment.getPrepayAount() != null) {
            discountAmount = discountAmount.subtract(data.appointment.getPrepayAount());
        }

        discountTv.setText(NumberUtil2.format(discountAmount));

        long adapterStartTime = SystemClock.uptimeMillis();
        // A new adapter is built over the current product list on every refresh.
        cartAdapter = new SearchSaleListAdapter((MainActivity) requireActivity(), AppState.sellingManager.cartDetail.products);
        setSaleAdapter(cartAdapter);
        // The result is used in the posted runnable: the saved selection is restored only when no
        // pending scroll was applied, so a pending scroll position is kept.
        boolean scrolled = scrollSaleListIfPending();
        TraceLogger.log(tag, "scanTrace showSellingData adapter costMs=", SystemClock.uptimeMillis() - adapterStartTime,
                ", resultSize=", data.products.size(),
                ", totalCostMs=", SystemClock.uptimeMillis() - showStartTime);
        refreshInfoViews();

        // The hang area is shown by default and hidden again only for an empty cart in mode 2.
        clearHangLl.setVisibility(View.VISIBLE);

        if (data.products.size() > 0) {
            checkoutLl.setEnabled(true);
            clearBtn.setVisibility(View.VISIBLE);

            if (AppConfig.notifyCartEnabled) {
                AppSettings2.notifyCartNotEmpty();
            }

            // The hang button appears with a non-empty cart only in mode 1 with hangOrderType 0.
            // It reads as "update" when the cart was modified in quick search mode.
            if (AppState.sellingManager.mode == 1 && AppConfig.hangOrderType == 0) {
                hangDv.setVisibility(View.VISIBLE);
                hangBtn.setVisibility(View.VISIBLE);
                hangBtn.setText(R.string.hang);
                if (AppState.sellingManager.modified && isQuickSearchMode()) {
                    hangBtn.setText(R.string.hang_update);
                }
            } else {
                hangDv.setVisibility(View.GONE);
                hangBtn.setVisibility(View.GONE);
            }
        } else {
            checkoutLl.setEnabled(false);
            clearBtn.setVisibility(View.GONE);
            hangDv.setVisibility(View.GONE);

            int mode = AppState.sellingManager.mode;
            // With an empty cart, mode 1 offers to fetch a hung order instead.
            if (mode == 1) {
                hangBtn.setVisibility(View.VISIBLE);
                hangBtn.setText(R.string.get_hang);
            } else if (mode == 2) {
                clearHangLl.setVisibility(View.GONE);
            } else {
                hangBtn.setVisibility(View.GONE);
            }
        }

        // Focus and selection are posted to the list's queue, so they run after this method
        // returns and the new adapter is in place. They run only while the fragment is visible.
        if (isVisible()) {
            AppLog.i("MSF keywordEtRequestFocus");
            final long focusStartTime = SystemClock.uptimeMillis();
            saleLs.post(new Runnable() {
                @Override
                public void run() {
                    TraceLogger.log(tag, "scanTrace showSellingData focusRunnable delayMs=",
                            SystemClock.uptimeMillis() - focusStartTime,
                            ", waitSize=", SellingManager.pendingMessages.size(),
                            ", etBefore=", keywordEt.getText().toString());
                    if (!scrolled) {
                        restoreSaleListSelection();
                    }
                    focusKeywordInput();
                    TraceLogger.log(tag, "scanTrace showSellingData focusRunnable afterFocus etText=", keywordEt.getText().toString(),
                            ", totalCostMs=", SystemClock.uptimeMillis() - showStartTime);
                }
            });
        }

        Product currentProduct2 = AppState.sellingManager.currentProduct2;
        if (currentProduct2 != null) {
            // The customer display gets the sell price of currentProduct2 whenever one is set.
            CustomerDisplay.show("s1", NumberUtil2.format(currentProduct2.getSdkProduct().getSellPrice()));
        }

        refreshSearchMode();
        TraceLogger.log(tag, "scanTrace showSellingData end costMs=", SystemClock.uptimeMillis() - showStartTime,
                ", waitSize=", SellingManager.pendingMessages.size());
    }

    /**
     * A null equivalent shopping-card amount is replaced by zero on the customer object itself. A
     * null customer clears all four fields. The used-points text is always cleared.
     */
    private void showCustomerInfo3(SdkCustomer customer) {
        if (customer != null) {
            AppLog.i("customer.EquivalentShoppingCardMone = " + customer.getEquivalentShoppingCardMoney());
            if (customer.getEquivalentShoppingCardMoney() == null) {
                customer.setEquivalentShoppingCardMoney(BigDecimal.ZERO);
            }
            customerNameTv.setText(customer.getName());
            customerBalanceTv.setText(NumberUtil2.format(customer.getMoney()));
            customerPointTv.setText(NumberUtil2.format(customer.getPoint()));

            customerUsePointTv.setText("");
        } else {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");
        }
    }

    private void setModeNoCodeVisible(int mode) {
        // The no-code and no-barcode buttons and their divider are shown only in modes 1, 2 and 6.
        boolean show = mode == 1 || mode == 2 || mode == 6;
        modeNoCodeIb.setVisibility(show ? View.VISIBLE : View.GONE);

        mode_no_barcode_line.setVisibility(show ? View.VISIBLE : View.GONE);
        mode_no_barcode_ib.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshInfoViews() {
        // Nothing is bound until showSellingData has created the cart adapter.
        if (cartAdapter != null) {
            // The arguments are positional, and info5Tv is passed before info4Tv. Swapping them
            // changes which view each slot fills.
            cartAdapter.bindInfoViews(
                    null, barcodeTv,
                    info1Tv, info2Tv, info3Tv, info5Tv, info4Tv,
                    info6Tv, info7Tv, info8Tv, info9Tv, info10Tv, info11Tv, trace_code_tv
            );
            setting_tv.setVisibility(View.VISIBLE);
        }
    }

    private void initMenuAdapter() {
        PromotionAdapter adapter = productAdapter2 = new PromotionAdapter();
        // Bar menu items come first, followed by the promotion adapter's items.
        menu_rv.setAdapter(new ConcatAdapter(barMenuAdapter, adapter));
        refreshSearchMode();
    }

    private int findSellingIndex() {
        // lastActionTime is compared with selling uids, and 0 means no action. The method returns
        // -1 when any link in the chain is null or nothing matches. Null entries are skipped, and
        // the first match wins.
        if (lastActionTime == 0 || AppState.sellingManager == null
                || AppState.sellingManager.cartDetail == null
                || AppState.sellingManager.cartDetail.products == null) {
            return -1;
        }

        List<Product> productList = AppState.sellingManager.cartDetail.products;
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (product != null && product.getSellingUid() == lastActionTime) {
                return i;
            }
        }

        return -1;
    }

    public static MainSearchFragment newInstance(int mode) {
        MainSearchFragment fragment = new MainSearchFragment();
        Bundle args = new Bundle();
        // The mode travels in the arguments bundle, so it survives the framework re-creating the
        // fragment.
        args.putInt(modeArgKey, mode);
        fragment.setArguments(args);
        return fragment;
    }

    private Product getProductAt(int position) {
        // Returns null for a negative or out-of-range position, or when any link in the chain is
        // null.
        if (position >= 0
                && AppState.sellingManager != null
                && AppState.sellingManager.cartDetail != null
                && AppState.sellingManager.cartDetail.products != null
                && position < AppState.sellingManager.cartDetail.products.size()) {
            return AppState.sellingManager.cartDetail.products.get(position);
        }

        return null;
    }

    private void clearSellingState() {
        // The side login panel is reset only while it is showing.
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            customerSideVp.setScrollable(false);
            sideLoginFragment.resetInput();
            sideLoginFragment.hideKeyboard();
        }

        AppState.sellingManager.resetSellingData();
        // These are cleared after resetSellingData, so they end up null whatever the reset left in
        // them.
        AppState.sellingManager.cartDetail.customerCoupons = null;
        AppState.sellingManager.cartDetail.customerPassProducts = null;
        AppState.sellingManager.cartDetail.customerPromotions = null;
    }

    private void releaseRfidReader() {
        if (AppState.rfidReader != null) {
            AppState.rfidReader.clearTags();
            AppState.rfidReader.stopReading();
            AppState.rfidReader.close();
            // The field is left holding a NullRfidReader rather than null. startRfidReading treats
            // that as uninitialized and creates a reader again.
            AppState.rfidReader = new NullRfidReader();
        }
    }

    private void startRfidReading() {
        if (AppState.rfidReader == null || AppState.rfidReader instanceof NullRfidReader) {
            initRfidReader();
        }
        if (AppState.rfidReader != null && !(AppState.rfidReader instanceof NullRfidReader)) {
            // A disconnected reader is re-initialized and reading is not started. The user has to
            // trigger reading again.
            if (!AppState.rfidReader.isConnected()) {
                initRfidReader();
                updateRfidIcon();
                showToast(R.string.rfid_reader_connecting_retry);
                return;
            }

            AppState.rfidReader.startReading();
            // The icon is refreshed twice, so a state change that shows up a little after start is
            // still reflected.
            ivRfidRead.postDelayed(() -> updateRfidIcon(), 120L);
            ivRfidRead.postDelayed(() -> updateRfidIcon(), 500L);
            return;
        }

        updateRfidIcon();
        showToast(R.string.module_is_not_initialized);
    }

    private void requestUpdateStock() {
        // Keyword input is disabled before the stock request is sent.
        keywordEt.setEnabled(false);
        StockUpdater.request(tag, stockQueryType);
        registerRequestTag(tag + "update-stock");
        AppLog.i("onHttpRespond 00 data = " + tag + "update-stock");
    }

    private void stopRfidReading(boolean cancelFound) {
        if (AppState.rfidReader != null) {
            AppState.rfidReader.stopReading();
            // Collected tags are dropped only when cancelFound is set. The icon is updated even
            // when there is no reader.
            if (cancelFound) {
                AppState.rfidReader.clearTags();
            }
        }
        updateRfidIcon();
    }

    private void applyFlowInVisibility() {
        // Each flow-in column follows its own config flag and is GONE when the flag is off.
        if (AppConfig.showFlowInGiftQty) {
            flow_in_gift_qty_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_gift_qty_tv.setVisibility(View.GONE);
        }

        if (AppConfig.showFlowInGoodsNumber) {
            flow_in_goods_number_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_goods_number_tv.setVisibility(View.GONE);
        }

        if (AppConfig.showFlowInSupplier) {
            flow_in_supplier_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_supplier_tv.setVisibility(View.GONE);
        }

        if (AppConfig.showFlowInCategory) {
            flow_in_ctg_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_ctg_tv.setVisibility(View.GONE);
        }

        if (AppConfig.showFlowInSubtotal) {
            flow_in_subtotal_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_subtotal_tv.setVisibility(View.GONE);
        }


        if (AppConfig.showFlowInUnit) {
            flow_in_unit_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_unit_tv.setVisibility(View.GONE);
        }


        if (AppConfig.showFlowInMfd) {
            flow_in_mfd_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_mfd_tv.setVisibility(View.GONE);
        }

        if (AppConfig.showFlowInExpired) {
            flow_in_expired_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_expired_tv.setVisibility(View.GONE);
        }

        if (AppConfig.showFlowInShelfLife) {
            flow_in_shelf_life_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_shelf_life_tv.setVisibility(View.GONE);
        }

        if (AppConfig.showFlowInLastPrice) {
            flow_in_last_price_tv.setVisibility(View.VISIBLE);
        } else {
            flow_in_last_price_tv.setVisibility(View.GONE);
        }
    }

    private void showRfidEpcWarning(long epc) {
        // While the pay screen is on top, no warning is shown and any open warning dialog is
        // closed.
        if (isPayFragmentShown()) {
            AppLogger.getInstance().log(tag, "skip rfid warn dialog, PayFragment on top");
            dismissRfidWarnDialog(tag + " showErrorRfidEpcWarningDialog");
            return;
        }
        SdkProduct sdkProduct = ProductDao2.getInstance().findByUid(epc);
        // The simple message with the raw EPC is used when no product has that uid. Mode 2 without
        // a refund receipt uses the return wording.
        String message = getString(R.string.epc_binding_not_recognized_simple, String.valueOf(epc));
        if (sdkProduct != null) {
            if (AppState.sellingManager.mode == 2 && !AppState.sellingManager.hasRefundReceipt) {
                message = getString(R.string.epc_binding_not_recognized_return, sdkProduct.getName(), sdkProduct.getBarcode());
            } else {
                message = getString(R.string.epc_binding_not_recognized, sdkProduct.getName(), sdkProduct.getBarcode());
            }
        }
        warningDialog = SimpleWarningDialogFragment.newInstance(message);
        warningDialog.setNegativeVisible(false);
        warningDialog.setPositiveVisible(true);
        warningDialog.showIn(this);
        warningDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(@Nullable Intent data) {
                // The pay screen may have opened while the dialog was up. In that case confirm
                // only closes it and does not reset customer info.
                if (isPayFragmentShown()) {
                    AppLogger.getInstance().log(tag, "rfid warn dialog positive ignored, PayFragment on top");
                    dismissRfidWarnDialog(tag + " rfid warn dialog positive");
                    return;
                }
                warningDialog = null;
                OperateLogUtil.reset();
                resetCustomerInfo(tag + " rfid warn dialog");
            }

            @Override
            public void onCancel() {
                // warningDialog is nulled on every exit, so dismissRfidWarnDialog never acts on a
                // closed dialog.
                warningDialog = null;
            }

            @Override
            public void onDismiss() {
                warningDialog = null;
            }
        });
    }

    private void dismissRfidWarnDialog(String reason) {
        if (warningDialog == null) {
            return;
        }
        try {
            // dismissAllowingStateLoss avoids the exception thrown after state is saved. Any other
            // failure is swallowed, and the field is cleared regardless.
            warningDialog.dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
        warningDialog = null;
        AppLogger.getInstance().log(tag, "dismiss rfid warn dialog: " + reason);
    }

    private void go2CustomerLogin() {
        AppLog.i("go2CustomerLogin 111");
        // The full-info fragment is created once and then reused.
        if (sideFullInfoFragment == null) {
            sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
            sideFullInfoFragment.setBottomHeight(getDimensionPx(R.dimen.main_search_bottom_ll_height));
        }
        customerSideVp.setCurrentItem(1, true);

        sideFullInfoFragment.setLoggedIn(sideLoginFragment.isLoggedIn());

        // After 500 ms the login state is checked again before showing the login input and
        // enabling swiping. customerSideVp may be null by then.
        customerSideVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sideLoginFragment.isLoggedIn()) {
                    sideFullInfoFragment.showLoginInput();
                }

                if (customerSideVp != null) {
                    customerSideVp.setScrollable(true);
                }
            }
        }, 500);
    }

    /**
     * 跳转到二维码搜索页面
     */
    private void openQrCodeSearch() {
        // The QR search is refused while face detection holds the camera.
        if (AppConfig.faceDetectLockCamera) {
            showToast(R.string.face_detect_lock_camera);
            return;
        }
        SearchQrCodeFragment searchQrCodeFragment = SearchQrCodeFragment.newInstance(0);
        ((BaseActivity) getActivity()).addFragment(searchQrCodeFragment);
    }

    public void updateSummaryTexts() {
        int productCategoryCount = ProductCountUtil.countProducts(AppState.sellingManager.basket);
        // For example, 3 product kinds with lastScanTime 7 shows "3/7". In bulk mode this text
        // stays and nothing else is updated.
        String text = productCategoryCount + "/" + lastScanTime;
        amountTv.setText(text);

        if (AppState.sellingManager.bulkMode) {
            return;
        }

        if (CollectionUtil.isEmpty(AppState.sellingManager.basket)) {
            amountTv.setText("0");
            qtyTv.setText("0");
            subtotalTv.setText("0");
            discountTv.setText("0");
            return;
        }

        BigDecimal totalQty = TableProductCheck.getInstance().getTotalQty();
        qtyTv.setText(NumberUtil2.format(totalQty));

        BigDecimal subtotalAmount = BigDecimal.ZERO;
        // subtotalTv shows the sum of getQty over the basket.
        for (Product product : AppState.sellingManager.basket) {
            subtotalAmount = subtotalAmount.add(product.getQty());
        }
        subtotalTv.setText(NumberUtil2.format(subtotalAmount));

        // For example, a table total of 10 and a basket sum of 8 shows 2.
        BigDecimal subtractDiscountAmount = totalQty.subtract(subtotalAmount);
        discountTv.setText(NumberUtil2.format(subtractDiscountAmount));
    }

}

package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import app.flowsearch.ProductSearchAdapter;
import adapter.SearchCartAdapter;
import app.flowsearch.SearchLabelAdapter;
import app.flowsearch.SearchSaleListAdapter;
import app.flowsearch.SearchSaleProductAdapter;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.valririo_pos_android_new.activity.history.discard.DiscardHistoryActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import db.ProductCacheManager;
import app.db.ProductDao2;
import logging.AppLog;
import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;
import resource.ResourceHelper;
import app.settings.AppSettings2;
import app.belrero.ApiClient;
import app.belrero.SyncStateUtil;
import logger.AppLogger;

import java.math.BigDecimal;

import me.grantland.widget.AutofitTextView;

/**
 * Search and cart panel of the main screen. The same views are relabelled for each mode, and the
 * current mode lives in AppState.sellingManager.saleMode.
 */
public class MainSearchFragment extends BaseFragment {
    /**
     * The values below are stored in AppState.sellingManager.saleMode. Mode 13 is compared as a
     * literal in switchMode and has no constant here.
     */
    private static final int MODE_SALE = 1;        // 销售模式
    private static final int MODE_BACK = 2;        // 退货模式
    private static final int MODE_CHECK = 3;       // 盘点模式
    private static final int MODE_FLOW_OUT = 4;    // 出库模式
    private static final int MODE_REQUEST = 5;     // 要货模式
    private static final int MODE_HANG_ADD = 6;    // 挂单添加模式
    private static final int MODE_DISCARD = 7;     // 报损模式
    private static final int MODE_PRINT = 8;       // 标签打印模式
    private static final int MODE_FLOW_IN = 9;     // 入库模式

    private PromotionAdapter productAdapter2;
    /**
     * 入库模式的 adapter
     */
    private ProductSearchAdapter dataLoader;
    /**
     * 要货、出库、报损模式的 adapter
     */
    private SearchSaleProductAdapter productAdapter;

    /**
     * label print 的 adapter
     */
    private SearchLabelAdapter saleAdapter;

    private SideCustomerLoginFragment sideLoginFragment;

    /**
     * 销售、退货、挂单添加模式的 adapter
     */
    private SearchSaleListAdapter cartAdapter;

    private AppointmentPaymentHelper cartPresenter;

    private int lastIndex;
    private int pendingCount;
    @BindView(R.id.general_header_ll)
    LinearLayout general_header_ll;
    @BindView(R.id.flow_in_header_ll)
    LinearLayout flow_in_header_ll;
    @BindView(R.id.label_print_ll)
    RelativeLayout labelPrintLl;
    @BindView(R.id.mode_tv)
    TextView modeTv;

    @BindView(R.id.amount_tv)
    AutofitTextView amountTv;


    @BindView(R.id.cart_rl)
    LinearLayout cartRl;


    @BindView(R.id.customer_dv)
    View customerDv;

    @BindView(R.id.hang_dv)
    View hangDv;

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
    @BindView(R.id.info_qty_tv)
    TextView infoQtyTv;
    @BindView(R.id.barcode_tv)
    TextView barcodeTv;
    @BindView(R.id.checkout_action_tv)
    TextView checkoutActionTv;

    @BindView(R.id.discard_history_tv)
    TextView discard_history_tv;

    @BindView(R.id.mode_ll)
    LinearLayout modeLl;

    @BindView(R.id.clear_hang_ll)
    LinearLayout clearHangLl;

    @BindView(R.id.exchange_btn)
    Button exchangeBtn;

    @BindView(R.id.hang_btn)
    Button hangBtn;

    /**
     * 修正库存
     */
    @BindView(R.id.correct_stock_btn)
    Button correctStockBtn;


    @BindView(R.id.bottom_discount_ll)
    LinearLayout bottomDiscountLl;
    @BindView(R.id.bottom_discount_dv)
    View bottomDiscountDv;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @BindView(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl;


    @BindView(R.id.main_search_bottom_ll)
    LinearLayout mainSearchBottomLl;

    /**
     * 切换当前模式，列表中还有商品时提示先完成
     */
    public void switchMode(int mode) {
        // Both values are logged before the checks, so refused switches are logged too.
        AppLog.i("switchMode currentMode = " + AppState.sellingManager.saleMode);
        AppLog.i("switchMode mode = " + mode);
        // The whole switch runs only when the mode actually changes, so asking for the current
        // mode again does nothing and refreshes nothing.
        if (AppState.sellingManager.saleMode != mode) {
            ((MainActivity) getActivity()).beforeSwitchMode();

            // 列表中还有商品，不能切换模式
            if (AppState.sellingManager.state.items.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                // The switch is refused while either the sale items or the basket still hold
                // entries, and saleMode keeps its old value. beforeSwitchMode has already run by
                // this point even when the switch is refused.
                showToast(R.string.finish_progress_first);
                return;
            }

            // Leaving mode 13 for any other mode calls exitSpecialMode first.
            if (AppState.sellingManager.saleMode == 13 && mode != 13) {
                (((MainActivity) getActivity())).exitSpecialMode();
            }
            if (cartPresenter != null) {
                cartPresenter.reset(true);
            }
            // The teardown checks from here down to updateSideCustomerState read saleMode while it
            // still holds the old mode. They must stay ahead of every branch below, because those
            // branches overwrite saleMode.
            if (AppState.sellingManager.saleMode == MODE_SALE && titleRl.getVisibility() == View.VISIBLE) {
                titleRl.setVisibility(View.GONE);
                modeLl.setVisibility(View.VISIBLE);
            }
            // Leaving flow-out or request drops the uid cache. Request recreates it only when it
            // is null, and flow-out replaces it on every entry.
            if (AppState.sellingManager.saleMode == MODE_FLOW_OUT || AppState.sellingManager.saleMode == MODE_REQUEST) {
                AppState.uidCache = null;
            }

            // Leaving flow-in puts back the general header and drops the wholesale prices and the
            // pending map built for that mode.
            if (AppState.sellingManager.saleMode == MODE_FLOW_IN) {
                flow_in_header_ll.setVisibility(View.GONE);
                general_header_ll.setVisibility(View.VISIBLE);
                AppState.wholesalePrices = null;
                AppState.pendingMap = null;
            }

            // Leaving non-bulk check mode shows the bottom discount bar again.
            if (AppState.sellingManager.saleMode == MODE_CHECK && !AppState.sellingManager.bulkMode) {
                bottomDiscountDv.setVisibility(View.VISIBLE);
                bottomDiscountLl.setVisibility(View.VISIBLE);
            }

            updateSideCustomerState();

            if (mode == MODE_CHECK) {
                AppLog.i("MODE_CHECK");
                // lastScanTime holds the product count from countAll(false). It is shown as the
                // denominator of the progress text, so 120 products gives "0/120".
                lastScanTime = ProductDao2.getInstance().countAll(false);
                if (AppState.sellingManager.bulkMode) {
                    modeTv.setText(R.string.menu_product_check_zero);
                    cartRl.setVisibility(View.GONE);
                } else {
                    modeTv.setText(R.string.menu_product_check);
                    scan_mode_rl.setVisibility(View.VISIBLE);
                    if (AppConfig.stockCorrectMode == 0) {
                        correctStockBtn.setVisibility(View.VISIBLE);
                    }
                    setting_tv.setVisibility(View.VISIBLE);
                    if (AppConfig.scanAddMode == 1) {
                        scan_mode_iv.setImageResource(R.drawable.ic_add_one_f24);
                        scan_mode_tv.setText(R.string.scan_mode_auto_add);
                    } else {
                        scan_mode_iv.setImageResource(R.drawable.ic_keyboard_s_f24);
                        scan_mode_tv.setText(R.string.scan_mode_manual);
                    }
                    cartRl.setVisibility(View.VISIBLE);
                    tvKuan.setText(R.string.no_check_qty);
                    tvJian.setText(R.string.checked_qty);
                    tvZone.setText(R.string.diff_qty);
                }
                info1Tv.setText("");
                info2Tv.setText(R.string.stock_original);
                info4Tv.setVisibility(View.GONE);
                info5Tv.setVisibility(View.GONE);
                infoQtyTv.setText(R.string.stock_change);
                checkoutActionTv.setText(R.string.step_next);
                // Check mode always starts at zero scanned, so the text is "0/" followed by the
                // product count.
                amountTv.setText("0" + "/" + lastScanTime);
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                symbolTv.setVisibility(View.GONE);
                clearHangLl.setVisibility(View.GONE);

                // The mode is set before the product cache refresh and the sync-age check below
                // run.
                AppState.sellingManager.saleMode = MODE_CHECK;

                ProductCacheManager.getInstance().refresh();

                // 5 * 60 * 1000 = 300000 ms. If the last sync is more than five minutes old, sale
                // state, sync state and the stock cache are reset before the adapter is set.
                if (System.currentTimeMillis() - SyncStateUtil.lastSyncTime > 5 * 60 * 1000) {
                    resetSaleState();

                    SyncStateUtil.clearSyncState();

                    stockCache.clear();
                    currentMode = 0;
                    updateStock();

                    // Both sync branches build a new SearchCartAdapter on every entry, unlike the
                    // other modes, which reuse their adapter. Only the recent-sync branch
                    // preselects category -999, and only outside bulk mode.
                    cartHelper = new SearchCartAdapter(getActivity(), AppState.sellingManager.basket);
                    setSaleAdapter(cartHelper);
                } else {
                    cartHelper = new SearchCartAdapter(getActivity(), AppState.sellingManager.basket);
                    setSaleAdapter(cartHelper);

                    if (!AppState.sellingManager.bulkMode) {
                        ((MainActivity) getActivity()).selectCheckCategory(-999L);
                    }
                }
            }

            if (mode == MODE_REQUEST) {
                modeTv.setText(R.string.menu_product_request);
                info1Tv.setText("");
                info2Tv.setText(R.string.unit);
                info4Tv.setVisibility(View.GONE);
                info5Tv.setVisibility(View.GONE);
                infoQtyTv.setText(R.string.qty);
                checkoutActionTv.setText(R.string.step_next);
                // Starts the subtotal line at a count of 0 and an amount of "0".
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                symbolTv.setVisibility(View.GONE);
                clearHangLl.setVisibility(View.GONE);

                AppState.sellingManager.saleMode = MODE_REQUEST;
                // Request, flow-out and flow-in draw a new ticketUid from NumberUtil2 on every
                // entry into the mode.
                AppState.sellingManager.ticketUid = NumberUtil2.nextSequence();
                if (AppState.uidCache == null) {
                    AppState.uidCache = new LongSparseArray<>(256);
                }
                cartRl.setVisibility(View.VISIBLE);
                tvKuan.setText(R.string.cnt_kuan);
                tvJian.setText(R.string.cnt_jian);
                updateZoneText();
                if (productAdapter == null) {
                    productAdapter = new SearchSaleProductAdapter(getActivity(), AppState.sellingManager.basket);
                }
                setSaleAdapter(productAdapter);
            }

            if (mode == MODE_FLOW_OUT) {
                modeTv.setText(R.string.menu_product_flow_out);
                info1Tv.setText(R.string.flow_out_price);
                info2Tv.setText(R.string.stock);
                info3Tv.setText(R.string.unit);
                info4Tv.setVisibility(View.GONE);
                info5Tv.setVisibility(View.GONE);
                if (FeatureSwitch.isFlowOutEnabled()) {
                    info6Tv.setVisibility(View.VISIBLE);
                }
                infoQtyTv.setText(R.string.qty);
                checkoutActionTv.setText(R.string.step_next);
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                symbolTv.setVisibility(View.GONE);

                AppState.sellingManager.saleMode = MODE_FLOW_OUT;
                AppState.sellingManager.ticketUid = NumberUtil2.nextSequence();
                AppConfig.refreshConfig();
                // In flow-out the uid cache exists only while ApiClient reports online. Offline it
                // stays null.
                if (ApiClient.isOnline()) {
                    AppState.uidCache = new LongSparseArray<>(256);
                } else {
                    AppState.uidCache = null;
                }

                cartRl.setVisibility(View.VISIBLE);
                tvKuan.setText(R.string.cnt_kuan);
                tvJian.setText(R.string.cnt_jian);
                tvZone.setText(R.string.pin_print_all_amount);
                checkoutLl.setVisibility(View.GONE);
                clearHangLl.setVisibility(View.GONE);
                nextStepTv.setVisibility(View.VISIBLE);
                labelPrintLl.setVisibility(View.VISIBLE);
                scan_mode_rl.setVisibility(View.VISIBLE);
                recalcTotals();
                if (productAdapter == null) {
                    productAdapter = new SearchSaleProductAdapter(getActivity(), AppState.sellingManager.basket);
                }
                setSaleAdapter(productAdapter);
            }

            if (mode == MODE_FLOW_IN) {
                modeTv.setText(R.string.menu_product_flow_in);
                info1Tv.setText("");
                info2Tv.setText(R.string.unit);
                info4Tv.setVisibility(View.GONE);
                info5Tv.setVisibility(View.GONE);
                infoQtyTv.setText(R.string.qty);
                checkoutActionTv.setText(R.string.step_next);
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                symbolTv.setVisibility(View.GONE);

                AppState.sellingManager.saleMode = MODE_FLOW_IN;
                AppState.sellingManager.ticketUid = NumberUtil2.nextSequence();

                cartRl.setVisibility(View.VISIBLE);
                tvKuan.setText(R.string.cnt_kuan);
                tvJian.setText(R.string.cnt_jian);
                updateZoneText();
                checkoutLl.setVisibility(View.GONE);
                nextStepTv.setVisibility(View.VISIBLE);
                labelPrintLl.setVisibility(View.VISIBLE);
                scan_mode_rl.setVisibility(View.VISIBLE);
                clearHangLl.setVisibility(View.GONE);
                setting_tv.setVisibility(View.VISIBLE);
                flow_in_header_ll.setVisibility(View.VISIBLE);
                general_header_ll.setVisibility(View.GONE);
                recalcTotals();
                // The guard above only lets a switch through with an empty basket, so after this
                // move the basket holds exactly the pending products. The pending list is cleared
                // so they are not added twice.
                if (AppState.pendingProducts.size() > 0) {
                    AppState.sellingManager.basket.addAll(AppState.pendingProducts);
                    AppState.pendingProducts.clear();
                }
                applyFlowInVisibility();
                // Adapters are created once with the basket and reused on later entries into the
                // same mode. Request, flow-out and discard share productAdapter.
                if (dataLoader == null) {
                    dataLoader = new ProductSearchAdapter(getActivity(), AppState.sellingManager.basket);
                }
                setSaleAdapter(dataLoader);
            }

            if (mode == MODE_PRINT) {
                modeTv.setText(R.string.menu_label_print);
                info1Tv.setText("");
                info1Tv.setText("");
                info2Tv.setText("");
                info4Tv.setVisibility(View.GONE);
                info5Tv.setVisibility(View.GONE);
                infoQtyTv.setText(R.string.qty);
                checkoutActionTv.setText(R.string.step_next);
                amountTv.setText("");
                barcodeTv.setVisibility(View.GONE);

                checkoutLl.setVisibility(View.GONE);
                clearHangLl.setVisibility(View.GONE);
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                symbolTv.setVisibility(View.GONE);
                timeFilterLl.setVisibility(View.VISIBLE);

                cartRl.setVisibility(View.GONE);
                mainSearchBottomLl.setVisibility(View.GONE);

                AppState.sellingManager.saleMode = MODE_PRINT;


                // Label print applies the same five-minute sync-age reset as check mode, but it
                // always reuses its adapter.
                if (System.currentTimeMillis() - SyncStateUtil.lastSyncTime > 5 * 60 * 1000) {
                    resetSaleState();

                    SyncStateUtil.clearSyncState();

                    stockCache.clear();
                    currentMode = 0;
                    updateStock();
                }
                if (saleAdapter == null) {
                    saleAdapter = new SearchLabelAdapter(getActivity(), AppState.sellingManager.basket);
                }
                setSaleAdapter(saleAdapter);
            }


            // The discard history entry is hidden for every mode first, then shown again only for
            // discard. Its click listener is reattached on each entry.
            discard_history_tv.setVisibility(View.GONE);
            if (mode == MODE_DISCARD) {
                modeTv.setText(R.string.menu_discard);
                info1Tv.setText("");
                info2Tv.setText(R.string.discard_reason);
                info4Tv.setVisibility(View.GONE);
                info5Tv.setVisibility(View.GONE);
                discard_history_tv.setVisibility(View.VISIBLE);
                discard_history_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(getActivity(), DiscardHistoryActivity.class));
                    }
                });

                info7Tv.setVisibility(AppConfig.showDiscardInfo ? View.VISIBLE : View.GONE);
                infoQtyTv.setText(R.string.qty);
                checkoutActionTv.setText("");
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                timeFilterLl.setVisibility(View.GONE);

                cartRl.setVisibility(View.GONE);

                symbolTv.setVisibility(View.GONE);
                clearHangLl.setVisibility(View.GONE);

                AppState.sellingManager.saleMode = MODE_DISCARD;

                if (productAdapter == null) {
                    productAdapter = new SearchSaleProductAdapter(getActivity(), AppState.sellingManager.basket);
                }
                setSaleAdapter(productAdapter);

            }
            // The sale layout is rebuilt only when titleRl is GONE. That state comes from the
            // teardown above, which hides titleRl on leaving sale mode.
            if (mode == MODE_SALE) {
                if (titleRl.getVisibility() == View.GONE) {
                    modeLl.setVisibility(View.GONE);
                    titleRl.setVisibility(View.VISIBLE);
                    barcodeTv.setVisibility(View.VISIBLE);
                    checkoutLl.setVisibility(View.VISIBLE);
                    clearHangLl.setVisibility(View.VISIBLE);
                    hangDv.setVisibility(View.GONE);
                    hangBtn.setVisibility(View.VISIBLE);
                    checkoutLl.setEnabled(false);
                    if (!AppConfig.selfServiceEnabled) {
                        customerCouponLl.setVisibility(View.VISIBLE);
                    }
                    timeFilterLl.setVisibility(View.GONE);
                    cartRl.setVisibility(View.VISIBLE);
                    mainSearchBottomLl.setVisibility(View.VISIBLE);
                    tvKuan.setText(R.string.main_cnt);
                    tvJian.setText(R.string.amount);
                    tvZone.setText(R.string.benefit_str);
                    nextStepTv.setVisibility(View.GONE);
                    labelPrintLl.setVisibility(View.GONE);
                    scan_mode_rl.setVisibility(View.GONE);
                    correctStockBtn.setVisibility(View.GONE);
                    info1Tv.setText(R.string.price);
                    info2Tv.setText(R.string.discount);
                    info3Tv.setText(R.string.current_price);
                    info4Tv.setText(R.string.subtotal);
                    info4Tv.setVisibility(View.VISIBLE);
                    infoQtyTv.setText(R.string.qty);
                    info5Tv.setText(R.string.stock);
                    exchangeBtn.setVisibility(View.GONE);
                }

                if (AppConfig.wholesaleEnabled && AppSettings2.isWholeSaleMode()) {
                    checkoutActionTv.setText(R.string.wholesale);
                } else {
                    checkoutActionTv.setText(R.string.pay);
                }

                // The sale branch never assigns saleMode, so "currentMode" in this log still shows
                // the mode being left.
                AppLogger.getInstance().log("页面恢复(MainSearchFragment)：mode=", mode,
                        ", currentMode=", AppState.sellingManager.saleMode,
                        ", isWholeSaleMode=", AppSettings2.isWholeSaleMode(),
                        ", showWholesalePrice=", AppState.isShowWholesalePrice(),
                        ", checkoutAction=", AppConfig.wholesaleEnabled && AppSettings2.isWholeSaleMode() ? "wholesale" : "pay");

                // Sale mode starts with the first row focused. Back mode sets both focus values to
                // -1 instead.
                AppState.sellingManager.state.focusIndex = 0;
                AppState.sellingManager.state.focusRow = 0;
            }
            if (mode == MODE_BACK) {
                AppLog.i("退货");
                clearHangLl.setVisibility(View.GONE);
                modeTv.setText(R.string.title_product_refund);
                // The refund button text follows the wholesale price display.
                checkoutActionTv.setText(AppState.isShowWholesalePrice() ? R.string.wholesale_product_refund : R.string.menu_product_back);
                AppState.sellingManager.saleMode = MODE_BACK;
                AppState.sellingManager.checkoutStarted = false;
                if (FeatureSwitch.isExchangeEnabled()) {
                    exchangeBtn.setVisibility(View.VISIBLE);
                } else {
                    exchangeBtn.setVisibility(View.INVISIBLE);
                }

                exchangeBtn.setBackgroundResource(R.drawable.red_clickable);
                exchangeBtn.setText(ResourceHelper.getString(R.string.add_refund_product));
                // Back mode starts with no focused row and a discount total of zero.
                AppState.sellingManager.state.focusIndex = -1;
                AppState.sellingManager.state.focusRow = -1;
                AppState.sellingManager.state.discountTotal = BigDecimal.ZERO;
                // Back mode gets a fresh helper on each entry. The next mode switch calls
                // reset(true) on it before the teardown.
                cartPresenter = new AppointmentPaymentHelper();
                cartPresenter.start();
            }
            if (mode == MODE_HANG_ADD) {
                clearHangLl.setVisibility(View.GONE);
                modeTv.setText(R.string.menu_hang_add);
                checkoutActionTv.setText(R.string.hang_add);
                AppState.sellingManager.saleMode = MODE_HANG_ADD;
            }
            // Sale, back and hang-add list the sale items through cartAdapter. Every other mode
            // lists the basket.
            if (mode == MODE_SALE || mode == MODE_BACK || mode == MODE_HANG_ADD) {
                if (cartAdapter == null) {
                    cartAdapter = new SearchSaleListAdapter((MainActivity) requireActivity(), AppState.sellingManager.state.items);
                }
                setSaleAdapter(cartAdapter);
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.VISIBLE);
                    customerDv.setVisibility(View.VISIBLE);
                }
                cartRl.setVisibility(View.VISIBLE);

                symbolTv.setVisibility(View.VISIBLE);
                amountTv.setText("0.00");

                if (AppConfig.selfServiceEnabled) {
                    // With selfServiceEnabled, sideLoginFragment must already be set here and in
                    // the else branch below.
                    sideLoginFragment.loadCustomer();
                }
                info3Tv.setVisibility(View.VISIBLE);
                refreshInfoViews();
            } else {
                // Leaving the customer-capable modes drops any pending customer and passes a type
                // 9 CustomerEvent to onCustomerEvent.
                if (AppState.sellingManager.state.pendingCustomer != null) {
                    AppState.sellingManager.state.pendingCustomer = null;
                    CustomerEvent event = new CustomerEvent();
                    event.setType(9);
                    onCustomerEvent(event);
                }
                if (AppConfig.selfServiceEnabled) {
                    goSideBack();
                    sideLoginFragment.clearCustomer();
                }
                // Flow-out uses info3Tv as its unit column, so it stays visible there. The other
                // non-sale modes keep its space but hide it.
                if (mode == MODE_FLOW_OUT) {
                    info3Tv.setVisibility(View.VISIBLE);
                } else {
                    info3Tv.setVisibility(View.INVISIBLE);
                }
            }

            // These refreshes run last, after saleMode holds the new mode, so they lay out views
            // for that mode.
            restoreCartLayout();

            setModeNoCodeVisible(mode);

            // This assignment runs for every mode. It is the only one for sale mode and for modes
            // that no branch handles, such as 13. The per-branch assignments take effect earlier,
            // before the calls inside those branches.
            AppState.sellingManager.saleMode = mode;

            refreshModeViews();

            focusKeywordInput();
        }
    }

}

package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;

import app.settings.AppSettings2;

import delegate.SaleDelegate;

import java.math.BigDecimal;
import java.util.List;

import app.belrero.ApiClient;
import app.belrero.SyncStateUtil;

import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;
import app.flowsearch.GroupProductAdapter;
import app.flowsearch.PackageLabelAdapter;
import app.flowsearch.SaleItemListener;
import app.flowsearch.ScaleStatusHolder;

import app.db.PrintHelper;
import app.db.ProductDao2;
import app.db.StockRefresher;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;
import app.state.SellingState;

import resource.ResourceHelper;
import app.event.EventBus;
import logging.AppLog;
import logger.AppLogger;

/**
 * Sale screen container. switchMode2 moves it between sale modes, swapping the header, bottom
 * bars, function buttons and list adapter for each mode.
 */
public class MainSellFragment extends BaseFragment {
    private SaleDelegate currentMode;
    private SideCustomerLoginFragment
            sideCustomerLoginFragment; // 客显登陆入口
    SellFragment sellFragment;
    private WeightSearchFragment weightSearchFragment;
    public List<CheckedPassProduct> checkedPassProducts;
    private boolean isCustomerLoading;
    private boolean isProductLoading;
    /**
     * In mode 3 this holds the result of countProducts, not a time.
     */
    long lastRefreshMillis;
    private int activeIndex;
    private SaleItemListener productListener;
    GroupProductAdapter mainAdapter;
    ScaleStatusHolder productAdapter;
    AppointmentPaymentHelper cartAdapter;
    LabelPrintProductAdapter labelPrintAdapter; // 打印标签页面
    private PackageLabelAdapter checkoutAdapter;
    AiCollectView aiCollectView;
    PrintHelper
            priceHelper;
    private boolean customerLoggedIn;
    /**
     * Reset to 0 whenever a stock reload starts in modes 3 and 8.
     */
    private int labelPrintNum;
    @BindView(R.id.cart_rl)
    RelativeLayout cartRl; //放在车上的布局
    @BindView(R.id.checkout_action_ll)
    LinearLayout checkoutActionLl; //checkout那一块的布局
    @BindView(R.id.detail_bottom_ll)
    LinearLayout detialBottomLl;
    @BindView(R.id.time_filter_bottom_ll)
    LinearLayout timeFilterBottomLl; //时间过滤
    @BindView(R.id.label_print_bottom_ll)
    LinearLayout labelPrintBottomLl; //打印标签
    @BindView(R.id.package_print_bottom_ll)
    LinearLayout package_print_bottom_ll;
    @BindView(R.id.adjust_product_price_bottom_ll)
    LinearLayout adjust_product_price_bottom_ll;
    @BindView(R.id.num_fun)
    Button fun1Btn;
    @BindView(R.id.fun2_btn)
    Button fun2Btn;
    @BindView(R.id.header_ll)
    LinearLayout headerLl;
    @BindView(R.id.header_dv)
    View headerDv;
    @BindView(R.id.bottom_fun_dv)
    View
            bottomFunDv;
    @BindView(R.id.customer_dv)
    View customerDv;
    @BindView(R.id.header_right_space)
    View header_right_space;
    @BindView(R.id.customer_coupon_ll)
    LinearLayout
            customerCouponLl;
    @BindView(R.id.fun_dv)
    View fun_dv;
    @BindView(R.id.fun_ll)
    LinearLayout fun_ll;
    @BindView(R.id.reset_dv)
    View funDv;
    @BindView(R.id.info_1_tv)
    TextView info1Tv;
    @BindView(R.id.info_2_tv)
    TextView info2Tv;
    @BindView(R.id.main_title_rl)
    RelativeLayout mainTitleRl;
    @BindView(R.id.checkout_action_tv)
    TextView checkoutActionTv;
    @BindView(R.id.amount_tv)
    TextView amountTv;

    /**
     * Switches to a new sale mode. Nothing happens when the mode is unchanged, and the switch is
     * refused while items remain.
     */
    public void switchMode2(int mode) { // 切换商品的模式
        AppLog.i("switchMode currentMode = " + SellingState.manager.saleMode);
        AppLog.i("switchMode mode = " + mode);
        // This runs even when the mode is unchanged, so any mode other than 3 drops isGuqing
        // before the equality check.
        if (mode != 3) {
            SellingState.manager.isGuqing = false;
        }

        // Same mode: nothing below runs, and the panels are not reset.
        if (SellingState.manager.saleMode != mode) {
            ((MainActivity) getActivity()).resetPanels(); // 重置views
            // A switch is refused while the ticket or basket holds anything. saleMode stays
            // unchanged, although the panels were already reset above.
            if ((SellingState.manager.state.items.size() > 0
                    || SellingState.manager.basket.size() > 0)) // 还有未完成的商品时，给予提示，不允许切换模式
                showToast(R.string.finish_progress_first);
            else {
                if (SellingState.manager.saleMode == 13
                        && mode != 13) {
                    ((MainActivity) getActivity()).resetLabelPanel();
                }

                // Entering mode 1 under this config only records the mode and closes the activity.
                // No views are updated and the event bus is never registered.
                if (AppConfig.shouldExitOnSellMode() && mode == 1) {
                    SellingState.manager.saleMode = 1;
                    getActivity().finish();
                    return;
                }

                if ((AppConfig.isRetailHiddenByConfig() || AppConfig.isRetailHiddenBySetting())
                        && mode == 1) {
                    SellingState.manager.saleMode = 1;
                    getActivity().finish();
                    return;
                }
                // Registered only for the duration of the switch and unregistered at the end. The
                // early returns above happen before this line, so they leave nothing registered.
                EventBus.register(MainSellFragment.this);
                boolean updateProduct;
                // 库存加载中时，跳过末尾的列表刷新
                boolean stockLoading = false;

                // saleMode is still the old value here and differs from mode, so this rebuilds the
                // title only when leaving mode 1.
                if (SellingState.manager.saleMode == 1) {
                    mainTitleRl.removeAllViews();
                    if (AppConfig.useAlternateTitle()) {
                        showAlternateTitle();
                    } else {
                        showSimpleTitle();
                    }
                }

                // Leaving mode 12 restores the 56dp header spacer, because entering mode 12
                // narrows it to 10dp.
                if (SellingState.manager.saleMode == 12) {
                    ((LinearLayout.LayoutParams) header_right_space
                            .getLayoutParams()).width = ResourceHelper.dpToPx(56);
                }

                // Modes with a header row always reload the product list.
                if (mode == 3
                        || mode == 7
                        || mode == 5
                        || mode == 4
                        || mode == 9
                        || mode == 8
                        || mode == 12) {
                    headerLl.setVisibility(View.VISIBLE);
                    headerDv.setVisibility(View.VISIBLE);
                    if (mode == 4) {
                        detialBottomLl.setVisibility(View.VISIBLE);
                        checkoutActionLl.setVisibility(View.GONE);
                        labelPrintBottomLl.setVisibility(View.VISIBLE);
                    } else if (mode == 9) {
                        detialBottomLl.setVisibility(View.VISIBLE);
                        checkoutActionLl.setVisibility(View.GONE);
                        labelPrintBottomLl.setVisibility(View.VISIBLE);
                    } else if (mode == 8) {
                        timeFilterBottomLl.setVisibility(View.VISIBLE);
                        checkoutActionLl.setVisibility(View.GONE);
                    } else if (mode == 12) {
                        adjust_product_price_bottom_ll.setVisibility(View.VISIBLE);
                        checkoutActionLl.setVisibility(View.GONE);
                    }
                    updateProduct = true;
                } else if (mode == 10) {
                    headerLl.setVisibility(View.GONE);
                    headerDv.setVisibility(View.GONE);
                    checkoutActionLl.setVisibility(View.GONE);
                    package_print_bottom_ll.setVisibility(View.VISIBLE);
                    updateProduct = true;
                } else {
                    // saleMode still holds the mode being left, because the per-mode blocks below
                    // have not run yet. The list is reloaded only when leaving a mode that swaps
                    // in its own adapter (3, 7, 5, 4, 9, 10 or 12).
                    int previousMode = SellingState.manager.saleMode;
                    updateProduct = previousMode == 3
                            || previousMode == 7
                            || previousMode == 5
                            || previousMode == 4
                            || previousMode == 9
                            || previousMode == 10
                            || previousMode == 12;
                    // The uid index belongs to modes 4 and 5 and is dropped when leaving them.
                    if (previousMode == 4 || previousMode == 5) {
                        SellingState.uidIndex = null;
                    }
                    // A pending order is only kept while mode 9 is active.
                    if (SellingState.manager.saleMode == 9) {
                        SellingState.pendingOrder = null;
                        SellingState.pendingOrderSource = null;
                    }

                    headerLl.setVisibility(View.GONE);
                    headerDv.setVisibility(View.GONE);
                    detialBottomLl.setVisibility(View.GONE);
                    timeFilterBottomLl.setVisibility(View.GONE);
                    labelPrintBottomLl.setVisibility(View.GONE);
                    package_print_bottom_ll.setVisibility(View.GONE);
                    adjust_product_price_bottom_ll.setVisibility(View.GONE);
                    checkoutActionLl.setVisibility(View.VISIBLE);
                }
                if (AppConfig.forceReloadOnRefund() && mode == 2) {
                    updateProduct = true;
                }

                // Checked against both the old and the new mode. An empty product list or empty
                // combo group list forces a reload so refund and label printing have data to show.
                if ((SellingState.manager.saleMode == 2 || mode == 2
                        || SellingState.manager.saleMode == 8)
                        && (CollectionUtil.isEmpty(SellingState.manager.allProducts) ||
                        CollectionUtil.isEmpty(SellingState.manager.comboGroups))) {
                    updateProduct = true;
                }


                // Modes 10, 12 and 13 have no function row.
                if (mode == 10 || mode == 12
                        || mode == 13) {
                    fun_dv.setVisibility(View.GONE);
                    fun_ll.setVisibility(View.GONE);
                } else {
                    fun_dv.setVisibility(View.VISIBLE);
                    fun_ll.setVisibility(View.VISIBLE);
                }

                if (mode == 3) {
                    AppLog.i("mode == SellingMrg.MODE_CHECK");
                    AppLog.i("RamStatic.sellingMrg.isGuqing = " + SellingState.manager.isGuqing);
                    // lastRefreshMillis here holds the value returned by countProducts, not a
                    // time. The counter shows it as "0/N", e.g. "0/250" when it returns 250.
                    lastRefreshMillis = ProductDao2.getInstance().countProducts(false,
                            false, false, false);
                    info1Tv.setText(R.string.stock_original);
                    info2Tv.setText(R.string.stock_change);
                    if (SellingState.manager.isGuqing) {
                        fun1Btn.setText(R.string.check_zero_car_empty);
                        info1Tv.setVisibility(View.INVISIBLE);
                        info2Tv.setText(getString(R.string.check_zero_num_preset));
                    } else {
                        fun1Btn.setText(R.string.check_car_empty);
                    }
                    checkoutActionTv.setText(R.string.step_next);
                    amountTv.setText("0/" + lastRefreshMillis);
                    SellingState.manager.saleMode = 3;

                    // Runs on every entry into mode 3, whatever the time since the last sync.
                    StockRefresher.instance().refresh();

                    // 5 * 60 * 1000 = 300000 ms. The sync time is stamped before the reload, so
                    // switching back within 5 minutes builds the adapter directly instead of
                    // reloading.
                    if (System.currentTimeMillis() - SyncStateUtil.lastSyncMillis
                            > 5 * 60 * 1000) { // 距离上次更新库存大于5分钟
                        showLoading(R.string.get_stock, true); //正在加载库存
                        SyncStateUtil.markSynced();

                        priceHelper.refresh();
                        labelPrintNum = 0;
                        onStockUpdated();
                        // Prevents the list refresh at the end from running while the stock reload
                        // is in progress.
                        stockLoading = true;
                    } else {
                        // A new adapter is built on every entry into mode 3; the cart adapters are
                        // reused instead.
                        productAdapter = new ScaleStatusHolder(getActivity(), SellingState.manager.basket);
                        productAdapter.bindListener(productListener);
                        setSaleAdapter(productAdapter);
                        updateTitleView();
                    }
                }

                if (mode == 5) {
                    info1Tv.setText("");
                    info2Tv.setText(R.string.qty);
                    fun1Btn.setText(R.string.flow_car_empty);
                    checkoutActionTv.setText(R.string.step_next);
                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                    SellingState.manager.saleMode = 5;
                    SellingState.manager.ticketUid = NumberUtil2.nextId();

                    // Mode 5 keeps an existing index. Mode 4 below always replaces it, or clears
                    // it when ApiClient is not available.
                    if (SellingState.uidIndex == null) {
                        SellingState.uidIndex = new LongSparseArray<>(256);
                    }

                    // One cart adapter, bound to the basket, is created once and shared by modes
                    // 5, 4, 9 and 7.
                    if (cartAdapter == null) { //购物车的adapter
                        cartAdapter = new AppointmentPaymentHelper(getActivity(),
                                SellingState.manager.basket);
                        cartAdapter.bindListener(productListener);
                    }
                    setSaleAdapter(cartAdapter);
                }

                if (mode == 4) {
                    info1Tv.setText("");
                    info2Tv.setText(R.string.qty);
                    fun1Btn.setText(R.string.flow_car_empty);
                    checkoutActionTv.setText(R.string.step_next);
                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                    resetSaleViews();
                    SellingState.manager.saleMode = 4;
                    SellingState.manager.ticketUid = NumberUtil2.nextId();
                    AppConfig.refreshConfig();
                    if (ApiClient.isAvailable()) {
                        SellingState.uidIndex = new LongSparseArray<>(256);
                    } else {
                        SellingState.uidIndex = null;
                    }

                    if (cartAdapter == null) {
                        cartAdapter = new AppointmentPaymentHelper(getActivity(),
                                SellingState.manager.basket);
                        cartAdapter.bindListener(productListener);
                    }
                    setSaleAdapter(cartAdapter);

                    showDetailSummary(BigDecimal.ZERO, BigDecimal.ZERO);
                }

                if (mode == 9) {
                    info1Tv.setText("");
                    info2Tv.setText(R.string.qty);
                    fun1Btn.setText(R.string.flow_car_empty);
                    checkoutActionTv.setText(R.string.step_next);
                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                    SellingState.manager.saleMode = 9;
                    SellingState.manager.ticketUid = NumberUtil2.nextId();

                    resetSaleViews();

                    // The basket was checked empty above, so after this merge it holds only the
                    // pending items. The merge has to happen before the adapter is attached.
                    if (SellingState.pendingBasket.size() > 0) {
                        SellingState.manager.basket.addAll(SellingState.pendingBasket);
                        SellingState.pendingBasket.clear();
                    }
                    if (cartAdapter == null) {
                        cartAdapter = new AppointmentPaymentHelper(getActivity(),
                                SellingState.manager.basket);
                        cartAdapter.bindListener(productListener);
                    }
                    setSaleAdapter(cartAdapter);
                    updateScanPayVisibility();
                }

                //打印标签
                if (mode == 8) {
                    info1Tv.setText("");
                    info2Tv.setText(R.string.qty);
                    fun1Btn.setText(R.string.label_car_empty);
                    SellingState.manager.saleMode = 8;
                    // Same 5 minute rule as mode 3, except that label data is loaded instead of
                    // showing the stock loading message.
                    if (System.currentTimeMillis() - SyncStateUtil.lastSyncMillis
                            > 5 * 60 * 1000) { // 距离上次更新库存大于5分钟
                        loadLabelPrintData();
                        SyncStateUtil.markSynced();

                        priceHelper.refresh();
                        labelPrintNum = 0;
                        onStockUpdated();
                        stockLoading = true;
                    }

                    // Created once and reused. Unlike the cart adapter, no product listener is
                    // bound to it.
                    if (labelPrintAdapter == null)
                        labelPrintAdapter = new LabelPrintProductAdapter(getActivity(),
                                SellingState.manager.basket);
                    setSaleAdapter(labelPrintAdapter);
                }

                if (mode == 7) {
                    info1Tv.setText("");
                    info2Tv.setText(R.string.qty);
                    fun1Btn.setText(R.string.discard_car_empty);
                    checkoutActionTv.setText(R.string.step_next);
                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                    SellingState.manager.saleMode = 7;

                    if (cartAdapter == null) { // 购物车的adapter
                        cartAdapter = new AppointmentPaymentHelper(getActivity(),
                                SellingState.manager.basket);
                        cartAdapter.bindListener(productListener);
                    }
                    setSaleAdapter(cartAdapter);
                }

                if (mode == 10) {
                    SellingState.manager.saleMode = 10;

                    if (checkoutAdapter == null)
                        checkoutAdapter = new PackageLabelAdapter(getActivity());
                    setSaleAdapter(checkoutAdapter);
                }

                // saleMode for mode 12 is set by the general assignment further down.
                if (mode == 12) {
                    info1Tv.setText(R.string.original_price);
                    info2Tv.setText(R.string.current_price);
                    ((LinearLayout.LayoutParams) header_right_space
                            .getLayoutParams()).width = ResourceHelper.dpToPx(10);
                    ((MainActivity) getActivity()).refreshCart();
                }

                if (mode == 1) {
                    mainTitleRl.removeAllViews();
                    if (AppConfig.useAlternateTitle()) {
                        showStandardTitle();
                    } else {
                        showTitleBar();
                    }
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.get_hang);
                    // "pay" is shown for checkoutAction 0, or for 1 when pendingFlag is set; any
                    // other value shows "checkout". The log line below repeats this test in
                    // negated form, so both must change together.
                    if (AppConfig.checkoutAction == 0
                            || (AppConfig.pendingFlag && AppConfig.checkoutAction == 1)) {
                        checkoutActionTv.setText(R.string.pay);
                    } else {
                        checkoutActionTv.setText(R.string.checkout);
                    }
                    AppLogger.getInstance()
                            .record("\u9875\u9762\u6062\u590d(MainSellFragment)\uff1amode=", mode, ", currentMode=",
                                    SellingState.manager.saleMode,
                                    ", isWholeSaleMode=", AppSettings2.isWholeSaleMode(), ", showWholesalePrice=",
                                    SellingState.showWholesalePrice(), ", checkoutAction=",
                                    AppConfig.checkoutAction != 0
                                            && (!AppConfig.pendingFlag || AppConfig.checkoutAction != 1)
                                            ? "checkout" : "pay");
                }

                if (mode == 2) {
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.car_empty);
                    if (SellingState.showWholesalePrice()) {
                        checkoutActionTv.setText(R.string.wholesale_product_refund);
                    } else {
                        checkoutActionTv.setText(R.string.menu_product_back);
                    }
                    SellingState.manager.saleMode = 2;
                }

                if (mode == 6) {
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.car_empty);
                    checkoutActionTv.setText(R.string.hang_add);
                    SellingState.manager.saleMode = 6;
                }

                if (mode == 13) {
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.car_empty);
                    checkoutActionTv.setText(getString(R.string.step_next));
                    SellingState.manager.saleMode = 13;
                }

                // Ordinary sale, refund, hang-add and mode 13 share mainAdapter and show the cart
                // and customer area.
                if (mode == 1
                        || mode == 2
                        || mode == 6
                        || mode == 13
                ) {
                    if (mainAdapter == null) {
                        mainAdapter = new GroupProductAdapter(getActivity());
                        mainAdapter.setListener(productListener);
                    }
                    setSaleAdapter(mainAdapter);

                    // Only touched while the coupon area is hidden, so an area that is already
                    // visible is left as it is.
                    if (customerCouponLl.getVisibility() == View.GONE) {
                        if (AppConfig.checkoutAction != 3
                                && !customerLoggedIn && customerCouponLl.getVisibility() == View.GONE) { //没有登陆
                            customerCouponLl.setVisibility(View.VISIBLE);
                            customerDv.setVisibility(View.VISIBLE);
                            bottomFunDv.setVisibility(View.VISIBLE);
                        }

                        cartRl.setVisibility(View.VISIBLE);
                    }
                    amountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension(requireActivity(), R.dimen.checkoutText));
                    amountTv.setText(CurrencyConfig.symbol + "0.00");

                    if (customerLoggedIn) {
                        sideCustomerLoginFragment.showLogin();
                    }
                } else {
                    // Modes without the customer area drop the attached customer. The type-9 event
                    // is passed straight to the handler, not posted on the bus.
                    if (SellingState.manager.state.customerInfo != null) {
                        SellingState.manager.state.customerInfo = null;
                        CustomerEvent customerEvent = new CustomerEvent();
                        customerEvent.setType(9);
                        onCustomerEvent(customerEvent);
                    }

                    if (!customerLoggedIn) {
                        if (customerCouponLl.getVisibility() == View.VISIBLE) {
                            customerCouponLl.setVisibility(View.GONE);
                            customerDv.setVisibility(View.GONE);
                            bottomFunDv.setVisibility(View.GONE);
                        }
                    }

                    cartRl.setVisibility(View.GONE);
                    amountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ResourceHelper.getDimension(requireActivity(), R.dimen.checkoutTextMini));

                    // A logged-in customer session does not survive a switch to a mode without the
                    // customer area.
                    if (customerLoggedIn) {
                        clearCustomerSession();
                        sideCustomerLoginFragment.resetLogin();
                    }
                }
                if (mode == 1) {
                    AppLog.i("XXXX AAAA RamStatic.sellingMrg.isGuqing = " + SellingState.manager.isGuqing);
                    // With checkoutAction 3 the camera button keeps its current visibility; only
                    // its text is set.
                    if (AppConfig.checkoutAction != 3) {
                        if (AppConfig.checkoutAction == 0 && FeatureSwitch.hasCamera()) {
                            if (AppSettings2.isShowGetHangeByCamera()) { // 显示相机获取指定挂单
                                fun2Btn.setVisibility(View.VISIBLE);
                                funDv.setVisibility(View.VISIBLE);
                            } else {
                                fun2Btn.setVisibility(View.GONE);
                                funDv.setVisibility(View.GONE);
                            }

                        } else {
                            if (fun2Btn.getVisibility() == View.VISIBLE) {
                                fun2Btn.setVisibility(View.GONE);
                                funDv.setVisibility(View.GONE);
                            }
                        }
                    }
                    fun2Btn.setText(R.string.get_hang_by_camera);
                } else if (mode == 3) {
                    // In mode 3, the second button appears only when isGuqing is set.
                    if (SellingState.manager.isGuqing) {
                        if (fun2Btn.getVisibility() == View.GONE) {
                            fun2Btn.setVisibility(View.VISIBLE);
                            funDv.setVisibility(View.VISIBLE);
                        }
                        fun2Btn.setText(R.string.hang_all_recovery);
                    } else {
                        if (fun2Btn.getVisibility() == View.VISIBLE) {
                            fun2Btn.setVisibility(View.GONE);
                            funDv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (fun2Btn.getVisibility() == View.VISIBLE) {
                        fun2Btn.setVisibility(View.GONE);
                        funDv.setVisibility(View.GONE);
                    }
                }

                // Modes 1 and 12 never set saleMode in their own blocks, so this assignment is
                // what commits them. It must stay ahead of notifyMode, onModeChanged and the list
                // refresh, which read the new mode.
                SellingState.manager.saleMode = mode;
                currentMode.notifyMode(0,
                        mode); // 传入当前的mode
                updateWeightBarVisibility();

                updateBottomViews();

                if (sellFragment != null) {
                    sellFragment.onModeChanged(mode);
                }

                // A pending recalculation is consumed once and turned into a list reload.
                if (SellingState.manager.recalcPending) {
                    SellingState.manager.recalcPending = false;
                    updateProduct = true;
                }

                // When a stock reload was started above, the list is not refreshed here. If the
                // weight search page is showing, the flags are only stored for it to use later.
                if (!stockLoading) {
                    if (currentFragment == sellFragment) {
                        sellFragment.updateFragment(updateProduct, null);
                    }

                    if (currentFragment == weightSearchFragment) {
                        isCustomerLoading = true;
                        isProductLoading = updateProduct;
                    }
                }

                refreshAiView();

                // Pairs with the register call at the start of the switch.
                EventBus.unregister(MainSellFragment.this);
            }
        }
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.MarkNoSameDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.new_design.BarMenuAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.main.quick_product.QuickCashSearchFragmentNew;
import cn.valririo.www.valririo_pos_android_new.activity.main.quick_product.QuickProductView;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.view.AppFragmentPageAdapter;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;

import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;
import app.settings.OperateLogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import navigation.ActivityNavigator;

import me.grantland.widget.AutofitTextView;

import app.flowsearch.SearchSaleListAdapter;
import app.flowsearch.TraceLogger;
import app.flowsearch.SearchLabelAdapter;

import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;
import app.db.CreateCouponTable;

public class MainSearchFragment extends BaseFragment {
    private AppointmentPaymentHelper appointmentPaymentHelper;
    private SimpleWarningDialogFragment warningDialog;
    BarMenuAdapter barMenuAdapter;
    @BindView(R.id.amount_tv)
    AutofitTextView amountTv;
    @BindView(R.id.sale_ls)
    ListView saleLs;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.quick_cash_fl)
    FrameLayout quick_cash_fl;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @BindView(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl; //客戶和優惠
    @BindView(R.id.coupon_iv)
    ImageView couponIv; //優惠碼Icon

    private List<SdkProduct> products;
    private SearchSaleListAdapter cartAdapter;
    private quickproduct.QuickProductPanel quickProductPanel;
    private QuickProductView quickProductView;
    private SideCustomerLoginFragment sideLoginFragment;
    private SideCustomerFullInfoFragment sideFullInfoFragment;
    private List<Fragment> sideFragments;
    private PopupWindow popupWindow;
    private SearchLabelAdapter saleAdapter;

    public boolean scanEnabled = false;
    private AtomicInteger packPending = new AtomicInteger(0);
    private AtomicInteger completedCount = new AtomicInteger(0);
    private StringBuilder textBuilder = new StringBuilder(32);
    private String keyword = "";

    private event.ActivityEventBus.ErrorListener errorListener = new event.ActivityEventBus.ErrorListener() {
        @Override
        public void error(String info) {

        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Visibility handling runs only if the fragment was both visible to the user and not
        // hidden when paused.
        boolean visible = getUserVisibleHint();
        if (visible && !isHidden()) {
            handleInvisible();
        }
    }

    @com.squareup.otto.Subscribe
    public void onPrintEvent(PrintEvent event) {
        // Only type 0 print events in sale mode 8 are tracked. An equal event already in the list
        // is replaced rather than added again, so each event appears once.
        if (cn.valririo.www.app.AppState.sellingManager.saleMode == 8 && event.getType() == 0) {
            int indexOf = cn.valririo.www.app.AppState.printEvents.indexOf(event);
            if (indexOf > -1) {
                cn.valririo.www.app.AppState.printEvents.set(indexOf, event);
            } else {
                cn.valririo.www.app.AppState.printEvents.add(event);
            }
            // The adapter must be notified on the main thread, because this event may arrive on
            // another thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (saleAdapter != null) {
                        saleAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @com.squareup.otto.Subscribe
    public void onProductOperation(ProductOperationEvent event) {
        int type = event.getType();
        int result = event.getResult();
        // Check, flow-in and discard operations that finish with result 1 all reset the customer
        // and go back to mode 1.
        if (type == 1 && result == 1) {
            resetCustomerInfo(tag + " onProductOperation ProductOperationEvent.TYPE_CHECK");
            switchMode(1);
        }
        if (type == 2 && result == 1) {
            resetCustomerInfo(tag + " onProductOperation ProductOperationEvent.TYPE_FLOW_IN");
            switchMode(1);
        }
        if (type == 4 && result == 1) {
            resetCustomerInfo(tag + " onProductOperation ProductOperationEvent.TYPE_DISCARD");
            switchMode(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so these run after the list view's pending messages, once the list is ready.
        saleLs.post(new Runnable() {
            @Override
            public void run() {
                updateCartBadge();
                restoreSaleListSelection();
                focusKeywordInput();
            }
        });

        refreshSearchMode();
    }

    @com.squareup.otto.Subscribe
    public void onSaleEvent(SaleEvent event) {
        int type = event.getType();
        if (type == 0) {
            resetCustomerInfo(tag + " SaleEvent.TYPE_CHECKOUT");
        } else if (type == 2) {
            // Coupon codes were applied, so the pending input code and result are cleared.
            if (cn.valririo.www.util.CollectionUtil.isNotEmpty(cn.valririo.www.app.AppState.sellingManager.sellingData.couponCodes)) {
                couponIv.setSelected(true);
                SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                sellingData.couponInputCode = null;
                sellingData.couponInputResult = null;
            } else {
                couponIv.setSelected(false);
            }
            SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
            // Both flags are set before recalculating, so the next calculate result takes the
            // exchange refresh-and-reset path.
            sellingMgr.exchangeRefresh = true;
            sellingMgr.exchangeReset = true;
            sellingMgr.prepareCalculate();
            cn.valririo.www.app.AppState.sellingManager.calculate();
        } else if (type == 3) {
            couponIv.setSelected(false);
            SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
            sellingMgr.exchangeRefresh = true;
            sellingMgr.exchangeReset = true;
            sellingMgr.prepareCalculate();
            cn.valririo.www.app.AppState.sellingManager.calculate();
        } else if (type == 4) {
            SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
            int saleMode = sellingMgr.saleMode;
            if (saleMode == 3) {
                updateSummaryTexts();
            } else if (saleMode == 7) {
                amountTv.setText(getString(R.string.subtotal_info,
                        Integer.valueOf(sellingMgr.modeProducts.size()), "" + cn.valririo.www.app.AppState.sellingManager.getTotalQty()));
            } else if (saleMode == 5 || saleMode == 4 || saleMode == 9) {
                amountTv.setText(getString(R.string.subtotal_info,
                        Integer.valueOf(sellingMgr.modeProducts.size()), "" + cn.valririo.www.app.AppState.sellingManager.getTotalQty()));
                recalcTotals();
            }
        } else if (type == 5) {
            resetCustomerInfo(tag + " SaleEvent.TYPE_RETURN_SALE");
            switchMode(1);
            // In start mode 5 the screen also closes after a return sale.
            if (cn.valririo.www.app.AppConfig.startMode == 5) {
                getActivity().onBackPressed();
            }
        } else if (type == 1) {
            resetCustomerInfo(tag + " SaleEvent.TYPE_CLEAR");
        } else if (type == 6 && cn.valririo.www.app.AppState.couponSend.customerCoupon != null) {
            // The coupon is stored with send state 0 and printed before the shared send data is
            // cleared. Clearing must come last because every field here is read from it.
            SdkCreateCoupon coupon = new SdkCreateCoupon();
            coupon.setCode(cn.valririo.www.app.AppState.couponSend.customerCoupon.getCode());
            coupon.setTicketUid(cn.valririo.www.app.AppState.couponSend.ticketUid);
            coupon.setCustomerUid(cn.valririo.www.app.AppState.couponSend.customerUid);
            coupon.setPromotionCouponUid(cn.valririo.www.app.AppState.couponSend.customerCoupon.getPromotionCoupon().getUid());
            coupon.setSendState(0);
            CreateCouponTable.getInstance().insert(coupon);
            core.Hardware.printer.print(new cn.valririo.www.hardware.printer.oject.CouponPrintJob(cn.valririo.www.app.AppState.couponSend.customerCoupon));
            cn.valririo.www.app.AppState.resetCoupon();
        }
    }

    void initQuickProduct() {
        quickproduct.QuickProductCallback callback = new quickproduct.QuickProductCallback() {
            @Override
            public void onMoreProducts(List<? extends SdkProduct> list) {
                // Rapid repeat taps are dropped so that only one quick-product screen opens.
                if (ClickGuard.isFastClick("quickProductInterface")) {
                    return;
                }
                if (AppSettings2.useNewQuickProduct()) {
                    BaseFragment fragment = QuickCashSearchFragmentNew.Companion.newInstance();
                    ((MainActivity) MainSearchFragment.this.getActivity()).showFragment(fragment);
                    fragment.setResultListener((resultCode, intent) -> onSearchResult(resultCode, intent));
                } else {
                    ActivityNavigator.showQuickProducts(MainSearchFragment.this, list);
                }
            }

            @Override
            public void onProductClick(SdkProduct product) {
                Product saleProduct = new Product(product, product.getSellMiniQty());
                ((MainActivity) MainSearchFragment.this.getActivity()).addSaleProduct(saleProduct, false);
            }

            private void onSearchResult(int resultCode, Intent intent) {
                quickProductPanel.refresh();
            }

            @Override
            public int getBackgroundColor() {
                return ui.ResourceUtil.getColor(R.color.transparent);
            }

            @Override
            public void close() {
                restoreCartLayout();
            }

            @Override
            public int getDisplayType() {
                return 2;
            }
        };
        if (AppSettings2.useNewQuickProduct()) {
            (quickProductPanel = new quickproduct.QuickProductPanel(getActivity())).setQuickProductInterface(callback);
            // Old panels are removed first so the frame holds only one. Passing -1 for both sizes
            // means MATCH_PARENT.
            quick_cash_fl.removeAllViews();
            quick_cash_fl.addView(quickProductPanel, -1, -1);
            quickProductPanel.load();
        } else {
            (quickProductView = new QuickProductView(getActivity())).setQuickProductInterface(callback);
            quick_cash_fl.removeAllViews();
            quick_cash_fl.addView(quickProductView, -1, -1);
            quickProductView.load();
        }
    }

    public void showSameTableNoDialog(final String markNo, final String mark) {
        int hangMode = cn.valririo.www.app.AppConfig.hangMode;
        // The dialog appears only in hang modes 0 and 1. In other modes this method does nothing.
        if (hangMode == 0 || hangMode == 1) {
            BaseDialogFragment markNoSameDialogFragment = MarkNoSameDialogFragment.newInstance(getString(R.string.markno_repeat, markNo));
            markNoSameDialogFragment.setResultCallback(new BaseDialogFragment.ResultCallback() {
                @Override
                public void onCancel() {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    onBackPressed4();
                    MainActivity.markNo = mark;
                    ((MainActivity) getActivity()).openHangReceipts();
                }

                @Override
                public void onConfirm(Intent result) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                    sellingData.markNo = mark;

                    // Each product gets the pending guider, and then the guider is cleared so it
                    // is not applied again.
                    if (sellingData.sdkGuider != null) {
                        for (Product product : sellingData.resultProducts) {
                            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
                            if (sdkGuiders == null) {
                                sdkGuiders = new ArrayList<>();
                            }
                            sdkGuiders.add(cn.valririo.www.app.AppState.sellingManager.sellingData.sdkGuider);
                        }

                        cn.valririo.www.app.AppState.sellingManager.sellingData.sdkGuider = null;
                    }

                    // Hang mode 0 stores the receipt locally and resets the customer. Mode 1 hangs
                    // through the host.
                    if (cn.valririo.www.app.AppConfig.hangMode == 0) {
                        SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
                        ManagerHangReceipt.hangReceiptLocally(sellingMgr.hangReceipt, sellingMgr.sellingData, true);
                        OperateLogUtil.logAddCartToReceipt(cn.valririo.www.app.AppState.sellingManager.hangReceipt);
                        resetCustomerInfo(tag + " showSameTableNo");
                    } else {
                        ManagerHangReceipt.hangHostOrderAuto();
                    }
                }

                @Override
                public void onDismissed() {

                }
            });

            markNoSameDialogFragment.show(this);
        }
    }

    @com.squareup.otto.Subscribe
    public void refrushResult(CaculateEvent event) {
        long uptimeMillis = SystemClock.uptimeMillis();
        List<Product> resultPlus = event.getResultPlus();
        TraceLogger.log(tag, "scanTrace refrushResult start resultSize=", resultPlus == null ? -1 : resultPlus.size(),
                ", waitSize=", SellingManager.barcodeWaitingList.size(), ", isCalculating=", SellingManager.isCalculating,
                ", isLoading=", isLoading);
        SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
        // The whole result is ignored in sale mode 3.
        if (sellingMgr.saleMode != 3) {
            boolean exchangeMode = sellingMgr.isExchangeMode();
            if (resultPlus != null) {
                // In exchange mode the returned items are kept with negated quantities and amounts
                if (exchangeMode) {
                    SellingManager manager = cn.valririo.www.app.AppState.sellingManager;
                    if (!manager.exchangeRefresh) {
                        for (Product product : resultPlus) {
                            product.setQty(product.getQty().negate());
                            product.setAmount(product.getAmount().negate());
                        }
                    } else {
                        SellingData sellingData = manager.sellingData;
                        sellingData.exchangeTotalAmount = sellingData.totalAmount;
                    }
                }
                if (!(((MainActivity) getActivity()).currentFragment instanceof PayFragment)) {
                    // Product checks are skipped while the pay screen is showing.
                    event.ActivityEventBus.verifyProducts(resultPlus, cn.valririo.www.app.AppState.sellingManager.sellingData.amount, errorListener);
                }
                // The products and resultProducts lists are both rebuilt from this result, so they
                // start with the same entries.
                cn.valririo.www.app.AppState.sellingManager.sellingData.products.clear();
                cn.valririo.www.app.AppState.sellingManager.sellingData.products.addAll(resultPlus);
                cn.valririo.www.app.AppState.sellingManager.sellingData.resultProducts.clear();
                cn.valririo.www.app.AppState.sellingManager.sellingData.resultProducts.addAll(resultPlus);
                // On a refresh, the saved return items go after the new result. Otherwise the
                // exchange items go in front, so earlier lines keep the top of the list.
                if (exchangeMode) {
                    SellingManager manager = cn.valririo.www.app.AppState.sellingManager;
                    if (manager.exchangeRefresh) {
                        manager.sellingData.products.addAll(cn.valririo.www.app.AppState.sellingManager.sellingData.returnProducts);
                        SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                        sellingData.resultProducts.addAll(sellingData.returnProducts);
                    } else {
                        manager.sellingData.products.addAll(0, cn.valririo.www.app.AppState.sellingManager.sellingData.exchangeProducts);
                        SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                        sellingData.resultProducts.addAll(0, sellingData.exchangeProducts);
                    }
                    // Renumber group indexes after the merge so that each index matches the item's
                    // position in products.
                    for (int i = 0; i < cn.valririo.www.app.AppState.sellingManager.sellingData.products.size(); i++) {
                        cn.valririo.www.app.AppState.sellingManager.sellingData.products.get(i).setGroupIndex(i);
                    }
                    SellingManager current = cn.valririo.www.app.AppState.sellingManager;
                    // The reset pass clears both flags first, so the next result takes the else
                    // branch. It records the current amount and discount as the return totals
                    // before recalculating.
                    if (current.exchangeReset) {
                        current.exchangeReset = false;
                        current.exchangeRefresh = false;
                        SellingData sellingData = current.sellingData;
                        sellingData.returnAmount = sellingData.amount.add(BigDecimal.ZERO);
                        SellingData currentData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                        currentData.returnDiscountAmount = currentData.discountAmount.add(BigDecimal.ZERO);
                        cn.valririo.www.app.AppState.sellingManager.prepareCalculate();
                        // When there are products, the method ends here and skips the loading
                        // dismissal and onCalculateDone. Those happen on a later pass.
                        if (cn.valririo.www.app.AppState.sellingManager.sellingData.products.size() > 0) {
                            cn.valririo.www.app.AppState.sellingManager.calculate();
                            return;
                        }
                        cn.valririo.www.app.AppState.sellingManager.sellingData.products.addAll(resultPlus);
                        cn.valririo.www.app.AppState.sellingManager.sellingData.returnProducts.clear();
                        cn.valririo.www.app.AppState.sellingManager.sellingData.exchangeAmount = BigDecimal.ZERO;
                    } else {
                        // Rebuild the return items as negated deep copies, so changing them does
                        // not touch the products in the result.
                        current.sellingData.returnProducts.clear();
                        for (Product product : resultPlus) {
                            Product returnProduct = product.deepCopy();
                            returnProduct.setQty(product.getQty().negate());
                            returnProduct.setAmount(product.getAmount().negate());
                            cn.valririo.www.app.AppState.sellingManager.sellingData.returnProducts.add(returnProduct);
                        }
                        SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                        sellingData.exchangeAmount = sellingData.amount.add(BigDecimal.ZERO);
                        SellingData discountData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                        // Add the saved return discount to the current discount.
                        discountData.discountAmount = discountData.discountAmount.add(discountData.returnDiscountAmount);
                        SellingData amountData = cn.valririo.www.app.AppState.sellingManager.sellingData;
                        // The new amount is returnAmount minus the current amount. For example, an
                        // amount of 30 with a returnAmount of 50 gives 20.
                        amountData.amount = amountData.amount.negate().add(cn.valririo.www.app.AppState.sellingManager.sellingData.returnAmount);
                    }
                }
                SellingManager manager = cn.valririo.www.app.AppState.sellingManager;
                // Once the cart is empty, the cart-data flag is cleared.
                if (manager.hasCartData && cn.valririo.www.util.CollectionUtil.isEmpty(manager.sellingData.products)) {
                    cn.valririo.www.app.AppState.sellingManager.hasCartData = false;
                }
                if (cn.valririo.www.app.AppState.sellingManager.isHangReceipt) {
                    updateHangState();
                    // A hung receipt whose last item is gone leaves hang mode, and the customer
                    // info is reset.
                    if (cn.valririo.www.util.CollectionUtil.isEmpty(cn.valririo.www.app.AppState.sellingManager.sellingData.products)) {
                        SellingManager current = cn.valririo.www.app.AppState.sellingManager;
                        current.isHangReceipt = false;
                        current.currentHangReceipt = null;
                        resetCustomerInfo(tag + " refrushResult isHangReceipt");
                    }
                }
                long showStartMillis = SystemClock.uptimeMillis();
                showSellingData();
                ((MainActivity) getActivity()).onSellingDataShown();
                TraceLogger.log(tag, "scanTrace refrushResult showSellingData costMs=",
                        SystemClock.uptimeMillis() - showStartMillis, ", elapsedMs=",
                        SystemClock.uptimeMillis() - uptimeMillis, ", waitSize=", SellingManager.barcodeWaitingList.size());
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);
                if (isForeground()) {
                    log.Logger.debug("MainSellFragment refrushResult barcodeWaitingList = ", SellingManager.barcodeWaitingList.size());
                    TraceLogger.log(tag, "scanTrace refrushResult beforeHandleNext elapsedMs=",
                            SystemClock.uptimeMillis() - uptimeMillis, ", waitSize=", SellingManager.barcodeWaitingList.size(),
                            ", waitPeek=", SellingManager.barcodeWaitingList.peek());
                    // When another queued barcode is being handled, the method returns here and
                    // its remaining steps are skipped.
                    if (((MainActivity) getActivity()).handleNextBarcode()) {
                        return;
                    }
                }
            }
            loading.LoadingUtil.dismiss(this);
            SellingManager.onCalculateDone();
            // The sale refresh callback runs only outside exchange mode.
            if (!exchangeMode) {
                ((MainActivity) getActivity()).onSaleRefreshed();
            }
            if (((MainActivity) getActivity()).pendingRefresh) {
                ((MainActivity) getActivity()).pendingRefresh = false;
                ((MainActivity) getActivity()).doPendingRefresh();
            }
        }
    }

    public void updateSideCustomerLayout() {
        Point point = ClickGuard.getScreenSize(getActivity());
        cn.valririo.www.app.AppConfig.showSideCustomer = cn.valririo.www.app.AppConfig.needSideCustomer(point);

        if (cn.valririo.www.app.AppConfig.showSideCustomer) {
            scanEnabled = false;

            // A visibility of 0 is View.VISIBLE. When the panel is already showing, the pager is
            // not rebuilt.
            if (customerSideVp.getVisibility() == 0) {
                return;
            }

            customerCouponLl.setVisibility(8);
            ViewGroup.LayoutParams layoutParams = checkoutLl.getLayoutParams();
            layoutParams.width = getDimensionPx(R.dimen.search_mode_checkout_width_mini);
            checkoutLl.setLayoutParams(layoutParams);

            // The side fragments are created once and reused each time the panel is shown again.
            if (this.sideLoginFragment == null) {
                this.sideLoginFragment = SideCustomerLoginFragment.newInstance();
            }

            if (sideFullInfoFragment == null) {
                sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
                sideFullInfoFragment.setBottomHeight(getDimensionPx(R.dimen.main_search_bottom_ll_height));
            }

            // Page 0 must be the login fragment, because dispatchKeyChar forwards keys only while
            // page 0 is current.
            sideFragments = new ArrayList<>(2);
            sideFragments.add(sideLoginFragment);
            sideFragments.add(sideFullInfoFragment);

            customerSideVp.setAdapter(new AppFragmentPageAdapter(getChildFragmentManager(), sideFragments));
            customerSideVp.setScrollable(false);
            customerSideVp.setVisibility(0);

        } else {
            if (this.sideLoginFragment != null) {
                sideLoginFragment.clearCustomer();
            }

            // Scanning is enabled only on wide screens. For example, 1920x1080 gives 1.78, which
            // enables it, and 1024x768 gives 1.33, which does not.
            float widthHeightPercent = point.x * 1.0f / point.y;
            scanEnabled = widthHeightPercent > 1.59f;

            // A visibility of 8 is View.GONE. If the panel is already hidden, sideFragments may
            // already be null, so the method returns before it is touched.
            if (customerSideVp.getVisibility() == 8) {
                return;
            }

            customerSideVp.setAdapter(null);
            sideFragments.clear();
            sideFragments = null;
            customerSideVp.setVisibility(8);
            customerCouponLl.setVisibility(0);
            ViewGroup.LayoutParams layoutParams = checkoutLl.getLayoutParams();
            layoutParams.width = getDimensionPx(R.dimen.search_mode_checkout_width);
            checkoutLl.setLayoutParams(layoutParams);
        }
    }

    @com.squareup.otto.Subscribe
    public void setProductSelectEvent(ProductSelectedEvent event) {
        int saleMode = cn.valririo.www.app.AppState.sellingManager.saleMode;
        int type = event.getType();
        int position = event.getPosition();
        Product product = event.getProduct();
        if (product == null) {
            cn.valririo.www.app.AppState.sellingManager.sellingData.selectedProduct = null;
            SellingManager.onProductUnselected();
            return;
        }
        // Selections are ignored while productSelectable is false, but an empty selection (null
        // product) is still always honoured above.
        if (!productSelectable) {
            return;
        }
        if (SellingManager.isDirectAddMode()) {
            ((MainActivity) getActivity()).addSaleProduct(product, false);
        } else {
            int index;
            // A position of -1 means the caller gave no index. The item is then looked up by
            // matching product, discard reason and batch, and index stays -1 when nothing matches.
            if (position == -1) {
                index = 0;
                while (true) {
                    if (index >= cn.valririo.www.app.AppState.sellingManager.modeProducts.size()) {
                        index = -1;
                        break;
                    }
                    Product listProduct = cn.valririo.www.app.AppState.sellingManager.modeProducts.get(index);
                    if (listProduct.isSameProduct(product) && listProduct.isDiscardReasonEquals(product)
                            && listProduct.isBatchEquals(product)) {
                        break;
                    }
                    index++;
                }
            } else {
                index = position;
            }
            if (type == 0) {
                if (index > -1) {
                    // An item already in the list is used in place of the event's product, so the
                    // dialogs edit the stored instance.
                    product = cn.valririo.www.app.AppState.sellingManager.modeProducts.get(index);
                }
                if (saleMode == 3) {
                    if (index == -1) {
                        // A new item in mode 3 starts at its stock quantity when that authority is
                        // held, and at zero otherwise.
                        if (cn.valririo.www.app.AppState.hasAuthority(1369619075620456481L)) {
                            product.setQty(product.getSdkProduct().getStock());
                        } else {
                            product.setQty(BigDecimal.ZERO);
                        }
                    }
                    ((MainActivity) getActivity()).showCheckQtyDialog(product, index);
                } else if (saleMode == 7) {
                    ((MainActivity) getActivity()).showFlowInQtyDialog(product, index);
                } else if (saleMode != 5 && saleMode != 4 && saleMode != 9) {
                    if (saleMode == 8) {
                        // In mode 8 the quantity is cleared before the label dialog opens. The
                        // dialog gets the event position, not the looked-up index.
                        product.setQty(null);
                        ((MainActivity) getActivity()).showLabelPrintDialog(product, position);
                    }
                } else {
                    ((MainActivity) getActivity()).addSaleProduct(product, true);
                }
                focusKeywordInput();
                return;
            }
            if (type == -1) {
                if (index > -1) {
                    cn.valririo.www.app.AppState.sellingManager.modeProducts.remove(index);
                }
            } else if (type == 1) {
                if (index == -1) {
                    // In mode 3, new items go at the top of the list. In other modes they go at
                    // the end.
                    if (saleMode == 3) {
                        cn.valririo.www.app.AppState.sellingManager.modeProducts.add(0, product);
                    } else {
                        cn.valririo.www.app.AppState.sellingManager.modeProducts.add(product);
                    }
                } else if (AppSettings2.isCheckRepeatScan() && saleMode == 3) {
                    SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
                    // When repeat-scan checking is on in mode 3 and merging is off, a repeated
                    // scan adds a second row at the top instead of replacing the existing one.
                    if (!sellingMgr.mergeCheckProduct) {
                        sellingMgr.modeProducts.add(0, product);
                    } else {
                        cn.valririo.www.app.AppState.sellingManager.modeProducts.set(index, product);
                    }
                } else {
                    cn.valririo.www.app.AppState.sellingManager.modeProducts.set(index, product);
                }
            } else if (type == 3) {
                Product groupProduct = event.getProduct();
                SdkProduct sdkProduct = groupProduct.getSdkProduct();
                SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
                // Outside a combo group, the product either waits for attribute selection or is
                // added directly. Inside a group, it is added as a combo item.
                if (sellingMgr.comboGroup == null) {
                    if (sellingMgr.needSelectAttribute(sdkProduct)) {
                        ((MainActivity) getActivity()).showProductAttributeDialog(groupProduct, -1);
                    } else {
                        cn.valririo.www.app.AppState.sellingManager.addProduct(groupProduct);
                    }
                } else {
                    sellingMgr.addComboProduct(sdkProduct);
                }
            } else if (type == 6) {
                ((MainActivity) getActivity()).addSaleProduct(product, false);
            }
            refreshCartUi(saleMode);
        }
    }

    public void updateBarMenu() {
        // Menu item 13 appears only when the extra bar menu is enabled and the sale mode is 1.
        if (cn.valririo.www.app.AppConfig.showBarMenuExtra && cn.valririo.www.app.AppState.sellingManager.saleMode == 1) {
            barMenuAdapter.showItem(13);
        } else {
            barMenuAdapter.hideItem(13);
        }
    }

    public int dispatchKeyChar(char keyChar) {
        // Keys go to the side login page only while it is showing. Otherwise 0 is returned.
        if (customerSideVp.getVisibility() == 0 && customerSideVp.getCurrentItem() == 0) {
            return sideLoginFragment.handleKeyChar(keyChar);
        }
        return 0;
    }

    public int getSelectedSalePosition() {
        AdapterView saleLs = this.saleLs;
        // Returns -1 when the list is missing or empty.
        if (saleLs != null && saleLs.getCount() > 0) {
            return this.saleLs.getSelectedItemPosition();
        }

        return -1;
    }

}

package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.squareup.otto.Subscribe;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.flowsearch.ScaleStatusHolder;
import app.flowsearch.SaleItemListener;
import app.belrero.SyncStateUtil;
import app.settings.AppSettings2;
import delegate.SaleDelegate;
import refund.DefaultSaleDelegate;
import delegate.FlowSaleDelegate;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.adjust_price.MainAdjustProductPriceCursorAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.setting.CheckModelSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.FlowOutSettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkProduct;

import app.db.AdjustProductPriceTable;
import app.db.CreateCouponTable;
import app.db.PrintHelper;
import app.db.ProductFlowDao;

import logging.AppLog;
import logger.AppLogger;
import result.ResultHelper;
import barcode.BarcodeWaitingHelper;
import stock.StockFragmentFactory;

import app.product.TemplateJsonUtil;

import java.math.BigDecimal;
import java.util.List;

import event.ActivityEventBus;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

public class MainSellFragment extends BaseFragment {
    public static String modeKey = "mode";
    private SaleItemListener saleItemListener;
    private MainAdjustProductPriceCursorAdapter adjustPriceAdapter;
    private boolean customerCleared;
    private SaleDelegate saleDelegate;

    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.checkout_action_tv)
    TextView checkoutActionTv;

    @BindView(R.id.fun2_btn)
    Button fun2Btn;

    @BindView(R.id.num_fun)
    Button fun1Btn;

    @BindView(R.id.reset_dv)
    View funDv;

    @BindView(R.id.sale_ls)
    public ListView saleLs;

    @BindView(R.id.coupon_iv)
    ImageView couponIv;

    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;

    private SearchFragment searchFragment;
    SellFragment sellFragment;

    @BindView(R.id.main_title_rl)
    RelativeLayout mainTitleRl;

    AiMultiCollectView aiMultiCollectView;
    AiDetectView aiDetectView;
    @BindView(R.id.weight_module_layout)
    WeightModuleLayout weightModuleLayout;
    ScaleStatusHolder productAdapter;
    LabelPrintProductAdapter labelPrintAdapter;

    long lastRefreshMillis;
    public List<CheckedPassProduct> checkedPassProducts;
    private boolean customerLoggedIn;
    private List<Fragment> fragments;
    private int carIndex;
    private int activeIndex;
    private int labelPrintNum;
    PrintHelper priceHelper;
    private ActivityEventBus.SortOrder sortOrder;


    @Subscribe
    public void onSaleEvent(SaleEvent event) {
        int eventType = event.getType();

        if (eventType == 0) {
            resetSaleView(tag + " onSaleEvent SaleEvent.TYPE_CHECKOUT");
            switchMode2(1);
        } else if (eventType == 2) {
            AppLog.info("TYPE_COUPON_USE");
            // With coupons in use, the icon is marked selected and the pending coupon info and
            // code are dropped before recalculating.
            if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.usedCoupons)) {
                couponIv.setSelected(true);
                SellingData data = AppState.sellingManager.state;
                data.couponInfo = null;
                data.couponCode = null;
            } else {
                couponIv.setSelected(false);
            }
            AppState.sellingManager.refreshSale();
        } else if (eventType == 3) {
            AppLog.info("TYPE_COUPON_CANCEL");
            couponIv.setSelected(false);
            AppState.sellingManager.refreshSale();
        } else if (eventType == 5) {
            // A return sale is ignored while the main search fragment is on top, and in mode 13.
            if (((BaseActivity) getActivity()).topFragment instanceof MainSearchFragment) {
                return;
            }

            if (AppState.sellingManager.saleMode == 13) {
                return;
            }

            refreshSaleView(false, true, tag + " SaleEvent.TYPE_RETURN_SALE");

            // The mode is forced back to 1 before finishing, so the next entry starts in normal
            // sale mode.
            if (FeatureSwitch.isFinishOnReturnSale()) {
                SellingManager manager = AppState.sellingManager;
                if (manager.saleMode != 1) {
                    manager.saleMode = 1;
                }
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                return;
            }
            if (AppState.sellingManager.saleMode != 1) {
                switchMode2(1);
            }

            goSideBack();

            // The hang table list is opened only when the sale came from a hang table and hang
            // info exists.
            if (AppState.sellingManager.state.hangTable != null && CollectionUtil.isNotEmpty(AppState.hangReceipts)) {
                Intent intent = new Intent(getActivity(), HangTableGetActivity.class);
                getActivity().startActivityForResult(intent, 12352);
            }

        } else if (eventType == 1) {
            resetSaleView(tag + " SaleEvent.TYPE_CLEAR");
        } else if (eventType == 6) {
            // All coupon fields are read from couponHolder before resetCoupon() is called. The
            // record is stored with send state 0 before the print job is queued.
            if (AppState.couponSend.customerCoupon != null) {
                SdkCreateCoupon coupon = new SdkCreateCoupon();
                coupon.setCode(AppState.couponSend.customerCoupon.getCode());
                coupon.setTicketUid(AppState.couponSend.ticketUid);
                coupon.setCustomerUid(AppState.couponSend.customerUid);
                coupon.setPromotionCouponUid(AppState.couponSend.customerCoupon.getPromotionCoupon().getUid());
                coupon.setSendState(0);
                CreateCouponTable.getInstance().saveCoupon(coupon);

                AppConfig2.printer.addJob(new CouponPrintJob(AppState.couponSend.customerCoupon));
                AppState.resetCoupon();
            }
        } else if (eventType == 8) {
            couponIv.setSelected(false);
        }
    }


    @Subscribe
    public synchronized void refrushResult(CaculateEvent event) {
        // Results are ignored in mode 3.
        if (AppState.sellingManager.saleMode == 3) {
            return;
        }

        List<Product> resultPlus = event.getResultPlus();

        // A null result list only refreshes the client display and runs the empty-result handling,
        // then falls through to updateView().
        if (resultPlus != null) {
            // The clear time is recorded only when the previous result was empty.
            if (aiDetectView != null && CollectionUtil.isEmpty(AppState.sellingManager.state.lastResultPlus)) {
                aiDetectView.lastClearTime = System.currentTimeMillis();
            }
            BaseFragment topFragment = ((MainActivity) getActivity()).topFragment;
            // Sorting is skipped while the pay screen is on top, so item order does not shift
            // during payment.
            if (!(topFragment instanceof PayFragment)) {
                ActivityEventBus.sortByReference(resultPlus, AppState.sellingManager.state.orderedProducts, sortOrder);
            }

            // Both lists receive the same elements. lastResultPlus is checked as the previous
            // result on the next call.
            AppState.sellingManager.state.resultPlus.clear();
            AppState.sellingManager.state.resultPlus.addAll(resultPlus);

            AppState.sellingManager.state.lastResultPlus.clear();
            AppState.sellingManager.state.lastResultPlus.addAll(resultPlus);

            // Clearing the flag before refreshSale() allows only one extra calculation pass per
            // flagged result. The return skips the list, display and pending-checkout updates
            // below for this result.
            if (AppState.sellingManager.couponApplied) {
                AppState.sellingManager.couponApplied = false;

                AppLogger.getInstance().log("套餐包含附加价标签，执行第二次促销计算");
                AppState.sellingManager.refreshSale();
                return;
            }

            refreshSellingData(false);

            ((MainActivity) getActivity()).updateSaleInfo();

            SellingManager.notifyClientDisplay();

            RefreshEvent event1 = new RefreshEvent();
            event1.setType(19);
            BusProvider.getInstance().post(event1);

            // Waiting barcodes and pending actions are handled only while this fragment is active.
            // If handlePendingActions() returns true, the view update and checkout continuation
            // below are skipped.
            if (isActive()) {
                AppLog.infoValue("MainSellFragment refrushResult barcodeWaitingList = ", SellingManager.pendingMessages.size());
                BarcodeWaitingHelper.processWaiting(this);
                if (((MainActivity) getActivity()).handlePendingActions()) {
                    return;
                }
            }
        } else {
            SellingManager.notifyClientDisplay();
            ResultHelper.onEmptyResult(this);
        }

        updateView();

        // Checkout resumes only once no calculation is running. Otherwise pendingCheckout stays
        // set and a later result retries it. The customer display is updated only when no checkout
        // is pending.
        if (((MainActivity) getActivity()).pendingCheckout) {
            if (!((MainActivity) getActivity()).isCalculating()) {
                ((MainActivity) getActivity()).pendingCheckout = false;

                ((MainActivity) getActivity()).continueCheckout();
            }
        } else {
            ((MainActivity) getActivity()).updateCustomerDisplay();
        }


        // The weigh dialog is shown only in mode 1 with a scale module shown, when the current
        // product differs from the last scanned one and currentProduct2 is a weighing product.
        if (AppState.sellingManager.saleMode == 1 && FeatureSwitch.hasScaleModule() && AppSettings2.isMainShowScaleModule()) {
            Product p = AppState.sellingManager.currentProduct;
            if (p != null && TemplateJsonUtil.lastScanProduct != null && !p.isSameProduct(TemplateJsonUtil.lastScanProduct)) {
                Product p3 = AppState.sellingManager.currentProduct2;
                if (p3 != null && p3.getSdkProduct().isWeighting()) {
                    ((MainActivity) getActivity()).showWeighDialog(AppState.sellingManager.currentProduct, false);
                }
            }
        }
    }


    /**
     * 重置会员
     */
    public void resetCustomerState() {
        customerCleared = true;

        SellingData data = AppState.sellingManager.state;
        data.selectedCustomer = null;
        // The current customer is kept as previousCustomer before the info is cleared.
        data.previousCustomer = data.customer;

        clearCustomerInfo();
    }

    @Subscribe
    public void setProductSelectEvent(ProductSelectedEvent event) {
        int saleModel = AppState.sellingManager.saleMode;
        int type = event.getType();
        int pos = event.getPosition();
        Product product = event.getProduct();
        // A null product clears the selection and pending messages. This runs before the showing
        // check, so it applies even when hidden.
        if (product == null) {
            AppState.sellingManager.state.selectedItem = null;
            SellingManager.clearPendingMessages();
            return;
        }
        AppLog.info("event type = " + event.getType() + ", position = " + pos + ", product" + product.getSdkProduct().getName());
        AppLog.info("getProductUnitName = " + product.getProductUnitName());
        AppLog.info("getProductUnitUid = " + product.getProductUnitUid());

        if (!showing) {
            return;
        }

        if (SellingManager.isCurrentModeAllowed()) {
            if (type == 4) {
                ((MainActivity) getActivity()).showProductDetail(product, pos);
            } else {
                ((MainActivity) getActivity()).showWeighDialog(product, false);
            }
            if (type == 4 || type == 3) {
                if (currentFragment == sellFragment) {
                    sellFragment.refreshList();
                }
            }
        } else {
            int index = pos;
            // With no position given, this takes the first basket line with the same product and
            // discard reason. Index stays -1 when none matches.
            if (index == -1) {
                for (int i = 0; i < AppState.sellingManager.basket.size(); i++) {
                    Product item = AppState.sellingManager.basket.get(i);
                    if (item.isSameProduct(product) && item.isDiscardReasonEquals(product)) {
                        index = i;
                        break;
                    }
                }
            }


            if (type == 0) {
                if (saleModel == 3) {
                    // A new check line (index -1) starts at zero without the authority, otherwise
                    // at the current stock.
                    if (index == -1) {
                        // 如果没有商品是0的权限，处理数量为0
                        if (!AppState.memo.getLoginCashier().hasAuth(1369619075620456481L)) {
                            product.setQty(BigDecimal.ZERO);
                        } else {
                            product.setQty(product.getSdkProduct().getStock());
                        }
                    }

                    ((MainActivity) getActivity()).showCheckQtyDialog(product, index);
                } else if (saleModel == 7) {
                    ((MainActivity) getActivity()).showRequestQtyDialog(product, index);
                } else if (saleModel == 10) {
                    handleAdjustPrice(product);
                } else if ((saleModel == 5 || saleModel == 4 || saleModel == 9)
                        && ((MainActivity) getActivity()).topFragment instanceof MainSellFragment) {
                    ((MainActivity) getActivity()).showFlowQtyDialog(product, index);
                }
                // Type 0 only opens a quantity or price dialog. The basket is left to the dialog.
                return;
            }

            if (type == -1 && ((MainActivity) getActivity()).topFragment instanceof MainSellFragment) {
                if (index > -1) {
                    Product removed = AppState.sellingManager.basket.remove(index);
                    // In mode 9 the stored flow record is deleted along with the basket line, so
                    // the two stay in step.
                    if (saleModel == 9) {
                        ProductFlowDao.getInstance().deleteByProduct(removed);
                    }

                }
            } else if (type == 1) {
                if (saleModel == 10) {
                    if (handleAdjustPrice(product)) {
                        return;
                    }
                } else {
                    boolean addAsNewItem = pos != index
                            && (saleModel == 9 && AppConfig.flowInSeparateWeighing || saleModel == 4 && AppConfig.flowOutSeparateWeighing)
                            && product.getSdkProduct().isCountingOrWeighting();

                    if (index != -1 && !addAsNewItem) {
                        if (AppSettings2.isStockRepeatToTop() && saleModel == 3) {
                            if (!AppState.sellingManager.bulkMode) {
                                AppState.sellingManager.basket.add(0, product);
                            } else {
                                AppState.sellingManager.basket.set(index, product);
                            }
                        } else {
                            AppState.sellingManager.basket.set(index, product);
                        }
                    } else {
                        // New lines go to the top in mode 3 and to the end otherwise.
                        if (saleModel == 3) {
                            AppState.sellingManager.basket.add(0, product);
                        } else {
                            AppState.sellingManager.basket.add(product);
                        }


                        // The flow uid and supplier are set before insertFlow so the stored record
                        // carries them.
                        if (saleModel == 9) {
                            product.setFlowItemUid(NumberUtil2.newUid());
                            if (AppState.flowInSupplier != null) {
                                product.getSdkProduct().setSdkSupplier(AppState.flowInSupplier);
                            }
                            ProductFlowDao.getInstance().insertFlow(product);
                        }
                    }
                }
            } else if (type == 3) {
                Product selected = event.getProduct();
                SdkProduct sdkProduct = selected.getSdkProduct();
                // With no payable amount, a product with attribute packages opens its detail and
                // others are validated. Otherwise it is added by remaining quantity.
                if (AppState.sellingManager.payableAmount == null) {
                    if (AppState.sellingManager.hasAttributePackages(sdkProduct)) {
                        ((MainActivity) getActivity()).showProductDetail(selected, -1);
                    } else {
                        AppState.sellingManager.validateProduct(selected);
                    }
                } else {
                    AppState.sellingManager.addProductByRemainingQty(sdkProduct);
                }
            } else if (type == 6) {
                ((MainActivity) getActivity()).showWeighDialog(product, false);
            }
            for (Product product1 : AppState.sellingManager.basket) {
                AppLog.info("funPrduct = " + product1.getSdkProduct().getName() + ", unit = " + product1.getProductUnitName());
            }
            fun1Btn.setText(R.string.clear);

            SellingManager manager = AppState.sellingManager;
            // The second function button stays visible only in mode 3 with bulk mode on.
            if (manager.saleMode != 3 || !manager.bulkMode) {
                if (fun2Btn.getVisibility() == View.VISIBLE) {
                    fun2Btn.setVisibility(View.GONE);
                    funDv.setVisibility(View.GONE);
                }
            }

            if (saleModel == 3) {
                onProductSelected(event);
            }

            notifySaleChanged(saleModel);

            // Focus is moved to the keyword field only while shown with a search fragment current.
            if (showing) {
                if (currentFragment != null && currentFragment instanceof SearchFragment) {
                    AppLog.info("keywordEtRequestFocus");
                    postSearchRefresh();
                }
            }

            ((MainActivity) getActivity()).handlePendingActions();
        }
    }


    public void showSearchFragment(boolean addBackStack) {
        // A QR code fragment is popped first so the search replaces the sell view, not the QR
        // screen.
        if (currentFragment.getClass() == QrCodeFragment.class) {
            getActivity().onBackPressed();
        }

        if (FeatureSwitch.isWeightSearchMode()) {
            showWeightSearch(addBackStack);
        } else {


            // Inline search runs inside the sell fragment and does not switch fragments.
            if (AppConfig.isInlineSearch()) {
                if (currentFragment == sellFragment) {
                    sellFragment.startSearch();
                    return;
                }
            }


            // One search fragment is created lazily and reused.
            if (searchFragment == null) {
                searchFragment = new SearchFragment();
            }
            if (addBackStack) {
                switchFragment(currentFragment, searchFragment);
            } else {
                replaceFragment(searchFragment);
            }
        }
    }


    public void checkStockRefresh() {
        // 300000 ms is five minutes. Within that window the stock screen opens without a new
        // query. Otherwise the query time, price helper and print count are reset and stock is
        // queried.
        if (System.currentTimeMillis() - SyncStateUtil.lastQueryTime > 300000L) {
            showLoadingDialog();
            SyncStateUtil.resetQueryTime();
            priceHelper.reset();
            labelPrintNum = 0;
            queryStoreStock();
        } else {
            SearchStoreStockFragment fragment = StockFragmentFactory.newSearchStoreStockFragment();
            ((BaseActivity) getActivity()).addFragment(fragment);
        }
    }

    public void showSellFragment() {
        // This ends false when the fragment is created here, so refresh() below runs only on an
        // instance that already existed.
        boolean fragmentNotCreated = true;
        if (sellFragment == null) {
            fragmentNotCreated = false;
            sellFragment = SellFragment.newInstance();
            // carIndex is copied only when it is not 1.
            if (carIndex != 1) {
                sellFragment.carIndex = carIndex;
            }
        }

        switchFragment(currentFragment, sellFragment);
        if (fragmentNotCreated) {
            sellFragment.refresh();
        }
    }



    public void handleModeChange() {
        SellingManager manager = AppState.sellingManager;
        switch (manager.saleMode) {
            case 3:
                // Check-mode settings are blocked while the basket holds items. Modes other than
                // 3, 4 and 9 do nothing.
                if (CollectionUtil.isNotEmpty(manager.basket)) {
                    showToast(R.string.finish_progress_first);
                    return;
                }
                replaceFragment(new CheckModelSettingFragment());
                break;
            case 4:
                ((BaseActivity) getActivity()).addFragment(new FlowOutSettingFragment());
                break;
            case 9:
                openFlowInSetting();
                break;
        }
    }


    public void clearSearchFragment() {
        saleDelegate.clear();
        if (sellFragment != null) {
            sellFragment.clearSearch();
        }
    }

    public void clearWeight() {
        AppLog.info("chllll weightClear!! ");
        if (weightModuleLayout != null && weightModuleLayout.getVisibility() == View.VISIBLE) {
            weightModuleLayout.clear();
        }
    }

    public void pureWeight() {
        AppLog.info("chllll weightPure!! ");
        if (weightModuleLayout != null && weightModuleLayout.getVisibility() == View.VISIBLE) {
            weightModuleLayout.tare();
        }
    }

    public void goSideBack() {
        AppLog.debug(tag, "goSideBack");
        // The first back step only returns the side pager to page 0 and locks scrolling. Selling
        // data is cleared only when already on page 0.
        if (customerSideVp.getCurrentItem() != 0) {
            customerSideVp.setCurrentItem(0, true);
            customerSideVp.setScrollable(false);
        } else {
            clearSellingData();
        }

    }

    public void initSaleDelegate() {
        saleDelegate = new DefaultSaleDelegate(getContext());
        saleDelegate.setMainSellFragment(this);
        // The delegate is cast to View, so any delegate passed here must be a View. It gets its
        // fragment before being attached.
        mainTitleRl.addView((View) saleDelegate);
        requestModeRefresh();
    }

    public void initFlowSaleDelegate() {
        saleDelegate = new FlowSaleDelegate(getContext());
        saleDelegate.setMainSellFragment(this);
        mainTitleRl.addView((View) saleDelegate);
        requestModeRefresh();
    }

    private void loadModeAdapter() {
        // Adapters are set on the UI thread. Only modes 3 and 8 get a new adapter, but the loading
        // dialog is dismissed in every mode.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int saleMode = AppState.sellingManager.saleMode;
                if (saleMode == 3) {
                    productAdapter = new ScaleStatusHolder(getActivity(), AppState.sellingManager.basket);
                    productAdapter.setListener(saleItemListener);
                    setSaleAdapter(productAdapter);
                } else if (saleMode == 8) {
                    labelPrintAdapter = new LabelPrintProductAdapter(getActivity(), AppState.sellingManager.basket);
                    setSaleAdapter(labelPrintAdapter);
                }
                dismissLoading();
                if (AppState.sellingManager.saleMode == 3) {
                    initCheckMode();
                }
            }
        });
    }

    private void postSearchRefresh() {
        // Posting defers focus until the list's queued UI work has run. The resumed and active
        // check covers the fragment having left in between.
        saleLs.post(new Runnable() {
            @Override
            public void run() {
                if (resumed && isActive()) {
                    refreshInputState();
                    BaseFragment current = currentFragment;
                    if (current != null) {
                        if (current instanceof SearchFragment) {
                            ((SearchFragment) current).focusKeyword();
                        } else if (current instanceof WeightFragment) {
                            ((WeightFragment) current).focusKeyword();
                        } else if (current instanceof WeightSearchFragment) {
                            ((WeightSearchFragment) current).focusKeyword();
                        }
                    }
                }
            }
        });
    }

    public static MainSellFragment newInstance() {
        return new MainSellFragment();
    }

    private boolean isSpecialBusinessType() {
        // && binds tighter than ||, so this is true for business type 7 or for type 1 with subtype
        // 0.
        return AppConfig.businessType == 7 || AppConfig.businessSubType == 0 && AppConfig.businessType == 1;
    }

    private void showStoreStockOnUiThread() {
        // Loading is dismissed and the stock fragment is added on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                SearchStoreStockFragment fragment = StockFragmentFactory.newSearchStoreStockFragment();
                ((BaseActivity) getActivity()).addFragment(fragment);
            }
        });
    }


    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    public void releaseDelegate() {
        saleDelegate.release();
    }

    public void resetSaleView(String reason) {
        refreshSaleView(true, true, reason);
    }

    public void refreshCursor() {
        adjustPriceAdapter.changeCursor(AdjustProductPriceTable.getInstance().queryAdjustedProducts());
    }

    public void setCheckoutText(int resId) {
        checkoutActionTv.setText(resId);
    }

    public void updateAmount() {
        // The currency symbol is prefixed to the formatted total.
        amountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(AppState.sellingManager.getTotalAmount()));
    }

    public void adjustAdapterItem(int pos) {
        saleItemListener.onItemChanged(pos);
    }

}

package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.belrero.HangOrderHelper;
import app.belrero.SyncStateUtil;
import app.flowsearch.GroupProductAdapter;
import app.flowsearch.SaleItemListener;
import app.flowsearch.ScaleStatusHolder;
import app.hang.HangReceiptHelper;
import app.menu.ScanPayHelper;
import app.settings.AppSettings2;
import app.settings.HangOrderApi;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import display.LcdDisplay;

import java.math.BigDecimal;
import java.util.List;

import logging.AppLog;

import resource.ResourceHelper;

import saletitle.AlternateTitleView;
import saletitle.CompactTitleView;
import delegate.FlowSaleDelegate;
import delegate.SaleDelegate;
import saletitle.StandardTitleView;

import sellview.SellViewUpdater;

public class MainSellFragment extends BaseFragment {

    public static String MODE_KEY = "mode";

    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.qty_tv)
    TextView qtyTv;
    @BindView(R.id.subtotal_tv)
    TextView subtotalTv;
    @BindView(R.id.discount_tv)
    TextView discountTv;
    @BindView(R.id.scan_pay_tv)
    TextView scanPayTv;
    @BindView(R.id.scan_pay_divider)
    View scanPayDivider;

    @BindView(R.id.main_title_rl)
    RelativeLayout mainTitleRl;
    @BindView(R.id.sale_list_ll)
    LinearLayout saleListLl;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;

    @BindView(R.id.fun2_btn)
    Button fun2Btn;
    @BindView(R.id.num_fun)
    Button fun1Btn;
    @BindView(R.id.reset_dv)
    View funDv;

    private boolean customerLoggedIn;
    private Runnable aiDetectRetryTask;

    GroupProductAdapter mainAdapter;

    ScaleStatusHolder productAdapter;

    LabelPrintProductAdapter labelPrintAdapter;
    @BindView(R.id.customer_select_tv)
    TextView customerSelectTv;

    private int labelPrintNum;

    private int activeIndex;
    @BindView(R.id.detial_type_quantity_tv)
    TextView detialTypeQuantityTv;
    @BindView(R.id.detial_quantity_tv)
    TextView detialQuantityTv;
    @BindView(R.id.detial_amount_tv)
    TextView detialAmountTv;
    SellFragment sellFragment;
    private SearchFragment searchFragment;
    private WeightSearchFragment weightSearchFragment;
    private SideCustomerFullInfoFragment sideCustomerFragment;
    private SideCustomerLoginFragment sideCustomerLoginFragment;
    private SaleItemListener productListener;
    private int carIndex;
    private SaleDelegate currentMode;
    AiCollectView aiCollectView;
    AiMultiCollectView aiMultiCollectView;

    public static MainSellFragment newInstance(int mode) {
        // The mode is stored in the arguments under MODE_KEY so it is kept when the fragment is
        // recreated.
        MainSellFragment fragment = new MainSellFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MODE_KEY, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateTitleView() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Only compact and alternate title views get the before/after hooks around the title
            // swap. Other modes just have the title replaced.
            if (currentMode instanceof CompactTitleView) {
                ((CompactTitleView) currentMode).onBeforeTitleChange();
            } else if (currentMode instanceof AlternateTitleView) {
                ((AlternateTitleView) currentMode).onBeforeTitleChange();
            }
            if (!AppState.sellingManager.defaultTitle) {
                mainActivity.showTitle(-999L);
            } else {
                mainActivity.showDefaultTitle();
            }
            // The after hook must run after the title change so the view measures the new title.
            if (currentMode instanceof CompactTitleView) {
                ((CompactTitleView) currentMode).onAfterTitleChange();
            } else if (currentMode instanceof AlternateTitleView) {
                ((AlternateTitleView) currentMode).onAfterTitleChange();
            }
        }
    }

    private void hideTitleView() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            if (currentMode instanceof CompactTitleView) {
                ((CompactTitleView) currentMode).onBeforeTitleChange();
                mainActivity.hideTitle();
                ((CompactTitleView) currentMode).onAfterTitleChange();
            } else if (currentMode instanceof AlternateTitleView) {
                ((AlternateTitleView) currentMode).onBeforeTitleChange();
                mainActivity.hideTitle();
                ((AlternateTitleView) currentMode).onAfterTitleChange();
            } else if (currentMode instanceof StandardTitleView) {
                // A standard title view is hidden without hooks. Any other mode type leaves the
                // title as it is.
                mainActivity.hideTitle();
            }
        }
    }

    private void onProductSelected(ProductSelectedEvent eve) {
        Product selected = eve.getProduct();
        // indexOf returns -1 when the product is not in saleProducts, so nothing is selected.
        // Selection is only forwarded while the sell fragment is on screen.
        int index = AppState.saleProducts.indexOf(selected);
        AppLog.i("setProductSelectEvent index = " + index);
        if (index > -1) {
            if (this.currentFragment == sellFragment) {
                sellFragment.selectProduct(index);
            }
        }
    }

    /**
     * 库存更新
     */
    private void onStockUpdated() {
        // The stock request and the tag registered below both use tag + "update-stock".
        SyncStateUtil.fetchStock(tag, labelPrintNum);
        addPendingTag(tag + "update-stock");
        AppLog.i("onHttpRespond 00 data = " + tag + "update-stock");
    }

    private void refreshSellingData(boolean weigher) {
        SellingManager sellingManager = AppState.sellingManager;
        SellingData mainSellingData = sellingManager.sellingData;
        BigDecimal totalAmount = sellingManager.getTotalAmount();
        amountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(totalAmount));
        qtyTv.setText(getString(R.string.all_count, NumberUtil2.formatNumber(mainSellingData.totalQuantity)));

        List<Product> products = mainSellingData.products;
        BigDecimal originAmount = BigDecimal.ZERO;
        for (Product product : products) {
            AppLog.i("main showSellingData product = " + product.getSdkProduct().getName() + ", " +
                    "getHangReceiptUid = " + product.getHangReceiptUid() + ", getHangItemUid = " + product.getHangItemUid());
            // An empty product list leaves the subtotal at zero.
            originAmount = originAmount.add(product.getOriginalAmount());
        }
        subtotalTv.setText(ResourceHelper.getString(R.string.amount) + NumberUtil2.formatAmount(originAmount));
        BigDecimal totalDisc = mainSellingData.payableAmount;
        SdkTicketPayment sdkTicketPayment = mainSellingData.ticketPayment;
        if (sdkTicketPayment != null) {
            totalDisc = totalDisc.add(sdkTicketPayment.getAmount());
        }
        // The discount shown is the original subtotal minus the payable amount plus any ticket
        // payment amount. For example, an original 100.00, payable 80.00 and ticket payment 5.00
        // show a discount of 15.00. Without a ticket payment it is simply 100.00 - 80.00.
        discountTv.setText(ResourceHelper.getString(R.string.discount) + NumberUtil2.formatAmount(originAmount.subtract(totalDisc)));

        SellViewUpdater.update(this);
        // A new adapter is built on every refresh, with the listener set before it is attached.
        mainAdapter = new GroupProductAdapter(getActivity());
        mainAdapter.setListener(productListener);
        setSaleAdapter(mainAdapter);
        refreshSaleList();
        if (mainSellingData.products.size() > 0) {
            fun1Btn.setText(getString(R.string.clear) + "(" + mainSellingData.products.size() + ")");
            fun2Btn.setText(R.string.hang);
            // In these modes fun2Btn visibility is left as it is; only its label may change. In
            // the other modes the button and its divider are forced visible.
            if (AppConfig.businessMode == 3
                    || AppConfig.businessMode == 6
                    || (AppConfig.businessMode == 0 && FeatureSwitch.isCameraHangEnabled() && AppSettings2.isShowGetHangeByCamera())) {
                if (FeatureSwitch.isHangUpdateEnabled()) {
                    if (AppState.sellingManager.modified) {
                        fun2Btn.setText(R.string.hang_update);
                    }
                }
            } else {
                // funDv is always shown and hidden together with fun2Btn so the divider never
                // stands alone.
                if (fun2Btn.getVisibility() == View.GONE) {
                    fun2Btn.setVisibility(View.VISIBLE);
                    funDv.setVisibility(View.VISIBLE);
                }
            }
            // This runs after the mode checks, so a modified sale on an opened hang receipt shows
            // "hang update" in every business mode.
            if (AppState.sellingManager.modified) {
                if (isHangReceiptOpened()) {
                    fun2Btn.setText(R.string.hang_update);
                }
            }
        } else {
            // With an empty sale, mode 0 offers "get hang". The camera button then needs both the
            // feature switch and the setting. Modes 1 and 3 offer only "get hang", and all other
            // modes offer "clear".
            if (AppConfig.businessMode == 0) {
                // 取挂单
                fun1Btn.setText(R.string.get_hang);
                fun2Btn.setText(R.string.get_hang_by_camera);
                if (!FeatureSwitch.isCameraHangEnabled()) {
                    if (fun2Btn.getVisibility() == View.VISIBLE) {
                        fun2Btn.setVisibility(View.GONE);
                        funDv.setVisibility(View.GONE);
                    }
                } else {
                    if (AppSettings2.isShowGetHangeByCamera()) {
                        fun2Btn.setVisibility(View.VISIBLE);
                        funDv.setVisibility(View.VISIBLE);
                    } else {
                        fun2Btn.setVisibility(View.GONE);
                        funDv.setVisibility(View.GONE);
                    }
                }
            } else if (AppConfig.businessMode == 1 || AppConfig.businessMode == 3) {
                // 取挂单
                fun1Btn.setText(R.string.get_hang);
                if (fun2Btn.getVisibility() == View.VISIBLE) {
                    fun2Btn.setVisibility(View.GONE);
                    funDv.setVisibility(View.GONE);
                }
            } else {
                fun1Btn.setText(R.string.clear);
                if (fun2Btn.getVisibility() == View.VISIBLE) {
                    fun2Btn.setVisibility(View.GONE);
                    funDv.setVisibility(View.GONE);
                }
            }
        }

        // currentMode must already be set by showStandardTitle or showAlternateTitle; refreshing
        // before that throws.
        currentMode.refresh();


        // The customer display shows the current product's sell price only for non-weigher
        // refreshes. With no current product it keeps what it showed before.
        if (!weigher) {
            Product product = AppState.sellingManager.currentProduct;
            if (product != null) {
                String lcdContent = NumberUtil2.formatNumber(product.getSdkProduct().getSellPrice());
                LcdDisplay.show("s1", lcdContent);
            }
        }
    }


    /**
     * 清空销售单
     */
    private void clearSellingData() {
        // The side customer is logged out and swiping is locked before the sale is reset.
        // showCustomerLogin unlocks swiping again.
        if (customerLoggedIn) {
            customerSideVp.setScrollable(false);
            sideCustomerLoginFragment.logout();
            sideCustomerLoginFragment.resetViews();
        }

        AppState.sellingManager.resetSellingData();
        SellingData sellingData = AppState.sellingManager.sellingData;
        // These three extra fields are cleared after the reset so the next sale starts with them
        // null.
        sellingData.extraData = null;
        sellingData.extraState = null;
        sellingData.extraTag = null;
    }

    private void showSelfServiceOrderHangDialog() {
        List<SdkRestaurantTable> tables = AppState.sellingManager.sellingData.tables;
        // This requires at least one table on the sale; an empty list throws here. Only the first
        // table is used for the name and the hang.
        final SdkRestaurantTable table = tables.get(0);
        String tableName = table.getRestaurantAreaName().concat(".").concat(table.getName());
        BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(getString(R.string.self_order_hang_confirm), getString(R.string.self_order_hang_table, tableName));
        dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(Intent data) {
                // The table state is read when the user confirms, not when the dialog was built.
                int showState = table.getShowState();
                int tempPeopleNum = AppState.sellingManager.sellingData.order.getPeopleNum();

                // showState 0 always creates a new hang receipt. 3 only shows a toast and saves
                // nothing. 1 or 2 adds to an unpaid receipt when one exists. Any other value does
                // nothing. Only the 1/2 path posts the type 33 refresh event.
                if (showState == 0) {
                    ManagerHangReceipt.createHangReceipt("", AppState.sellingManager.sellingData, tempPeopleNum, AppState.sellingManager.sellingData.tables);
                    HangOrderHelper.saveOrder(AppState.sellingManager.sellingData.order);
                    HangOrderApi.updateOrderState(AppState.sellingManager.sellingData.order.getOrderNo(), 2);
                    recordLog(tag + " showSelfServiceOrderHangDialog showState = " + showState);
                    showToast(R.string.hang_myself_success);
                } else if (showState == 3) {
                    showToast(R.string.combined_can_not_split);
                } else if (showState == 1 || showState == 2) {
                    List<HangReceipt> hangReceipts = HangReceiptHelper.getHangReceipts(table);
                    if (CollectionUtil.isNotEmpty(hangReceipts)) {
                        HangReceipt hangReceipt = null;
                        for (HangReceipt receipt : hangReceipts) {
                            // The first receipt in list order with payFlag 0 receives the items.
                            // Later unpaid receipts on the same table are not touched.
                            if (receipt.getPayFlag() == 0) {
                                hangReceipt = receipt;
                                break;
                            }
                        }

                        // When no receipt has payFlag 0, a fresh hang receipt is created for the
                        // table instead.
                        if (hangReceipt != null) {
                            ManagerHangReceipt.addToHangReceipt(hangReceipt, AppState.sellingManager.sellingData, true);
                        } else {
                            ManagerHangReceipt.createHangReceipt("", AppState.sellingManager.sellingData, tempPeopleNum, AppState.sellingManager.sellingData.tables);
                        }
                        HangOrderHelper.saveOrder(AppState.sellingManager.sellingData.order);
                        HangOrderApi.updateOrderState(AppState.sellingManager.sellingData.order.getOrderNo(), 2);
                    }

                    recordLog(tag + " showSelfServiceOrderHangDialog showState = " + showState);
                    showToast(R.string.hang_myself_success);
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(33);
                    BusProvider.getInstance().post(refreshEvent);
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });

        dialogFragment.show(this);
    }

    public void showStandardTitle() {
        currentMode = new StandardTitleView(getContext());
        ((StandardTitleView) currentMode).setMainSellFragment(this);
        // Each call adds a new title view to mainTitleRl and makes it the current mode.
        mainTitleRl.addView((View) currentMode);
        requestModeRefresh();
    }

    public void showAlternateTitle() {
        currentMode = new AlternateTitleView(getContext());
        ((AlternateTitleView) currentMode).setMainSellFragment(this);
        mainTitleRl.addView((View) currentMode);
        requestModeRefresh();
    }

    public void notifyTitleViewChanged() {
        if (currentMode instanceof FlowSaleDelegate) {
            ((FlowSaleDelegate) currentMode).refreshTitle();
        }
    }

    public void updateSellItem(long qty, BigDecimal amount) {
        // Updates are dropped unless the fragment is active, showing and on the sell page.
        if (isActive && isShowing()) {
            if (currentFragment == sellFragment && sellFragment != null) {
                sellFragment.updateProduct(qty, amount);
            }
        }
    }

    public void reloadCategoryProduct(boolean flush, SdkCategory category) {
        AppLog.i("reloadCategoryProduct currentFragment = " + currentFragment);
        // A reload while another page is current is dropped, not queued.
        if (isActive && isShowing()) {
            if (currentFragment == sellFragment) {
                sellFragment.reloadProducts(flush, category);
            }
        }
    }

    private void showCustomerLogin() {
        AppLog.i("go2CustomerLogin 111");
        if (sideCustomerFragment == null) {
            sideCustomerFragment = SideCustomerFullInfoFragment.newInstance();
        }
        customerSideVp.setCurrentItem(1, true);
        sideCustomerFragment.setLoggedIn(sideCustomerLoginFragment.isLoggedIn());
        // The hint and scroll unlock run 500 ms after switching to page 1. This needs
        // sideCustomerLoginFragment to be non-null.
        customerSideVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sideCustomerLoginFragment.isLoggedIn()) {
                    sideCustomerFragment.showLoginHint();
                }

                customerSideVp.setScrollable(true);
            }
        }, 500L);
    }

    private void refreshSellFragment() {
        if (currentFragment == sellFragment) {
            sellFragment.reloadProducts(true, null);
        }
    }

    private void showDetailSummary(BigDecimal totalAmount, BigDecimal totalDiscount) {
        String amountText = null;
        // In sale mode 9 the permission picks between the in and out amount labels.
        if (AppState.sellingManager.saleMode == 9) {
            if (AppState.hasAuthority(1376879633495704861L)) {
                amountText = getString(R.string.discard_text, NumberUtil2.formatAmount(totalDiscount), getString(R.string.flow_in_amount));
            } else {
                amountText = getString(R.string.discard_text, NumberUtil2.formatAmount(totalDiscount), getString(R.string.flow_out_amount));
            }

        } else if (AppState.sellingManager.saleMode == 4) {
            // the amount is masked without the permission
            String finalTotalDiscount = AppState.hasAuthority(1487215197754462327L) ? NumberUtil2.formatAmount(totalDiscount) : "**";
            amountText = getString(R.string.discard_text, finalTotalDiscount, getString(R.string.pin_print_all_amount));
        } else {
            amountText = getString(R.string.discard_text, NumberUtil2.formatAmount(totalDiscount), getString(R.string.flow_out_amount));
        }

        // The kind count is the number of categories in the selling manager.
        String qty = getString(R.string.discard_text, AppState.sellingManager.categories.size() + "", getString(R.string.cnt_kuan));
        // The item count is formatted from the totalAmount argument as a quantity.
        String itemQty = getString(R.string.discard_text, NumberUtil2.formatQuantity(totalAmount), getString(R.string.cnt_jian));

        detialTypeQuantityTv.setText(Html.fromHtml(qty));
        detialQuantityTv.setText(Html.fromHtml(itemQty));
        detialAmountTv.setText(Html.fromHtml(amountText));
    }


    private void updateScanPayVisibility() {
        // Scan pay appears only when all three conditions hold, and the divider follows it.
        boolean availableScanPay = AppConfig.scanPayMode == 1 && AppState.sellingManager.saleMode == 1 && ScanPayHelper.isAvailable();
        scanPayTv.setVisibility(availableScanPay ? View.VISIBLE : View.GONE);
        scanPayDivider.setVisibility(availableScanPay ? View.VISIBLE : View.GONE);
    }

    private void onStockFetched() {
        refreshSellFragment();
        dismissLoading();
        showToast(R.string.get_stock_ok);
        // The stock time is stamped in epoch milliseconds after the list reload has been
        // requested.
        SyncStateUtil.lastStockTime = System.currentTimeMillis();
    }

    private void showWeightSearch(boolean show) {
        if (weightSearchFragment == null) {
            // The weight search page is created once and reused for every later show.
            weightSearchFragment = WeightSearchFragment.newInstance(false, false);
        }

        if (show) {
            // Showing swaps from the current page, while hiding removes the fragment outright.
            switchFragment(currentFragment, weightSearchFragment);
        } else {
            removeFragment(weightSearchFragment);
        }
    }

    private void adjustColumnLayout() {
        if (customerLoggedIn) {
            // These column limits are static, so the values set here apply to every SellFragment
            // instance, not just this one.
            SellFragment.maxCategoryColumns = 6;
            SellFragment.maxProductColumns = 3;

            ViewGroup.LayoutParams lp = saleListLl.getLayoutParams();
            lp.width = getDimensionPx(R.dimen.main_left_width_face_detect);

            // The face detect layout uses a fixed 26 dip. The other branch reads a pixel size from
            // resources.
            customerSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        } else {
            Point point = ClickGuard.getScreenSize(getActivity());
            // The cast to float avoids integer division, which would make 1920/1080 equal 1.
            // Screens wider than 1.59:1 (1920x1080 = 1.78, 1280x800 = 1.60) get 8 category and 4
            // product columns. A 1024x768 screen (1.33) leaves the static column counts and width
            // as they were.
            if ((float) point.x / point.y > 1.59F) {
                SellFragment.maxCategoryColumns = 8;
                SellFragment.maxProductColumns = 4;

                ViewGroup.LayoutParams lp = saleListLl.getLayoutParams();
                lp.width = getDimensionPx(R.dimen.main_left_width);

                customerSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimension(requireActivity(), R.dimen.main_select_customer_text_size));
            }

            AppLog.logWithTag("dev", "maxCategoryColumns =" + SellFragment.maxCategoryColumns + " ; maxProductColumns =" + SellFragment.maxProductColumns);
        }
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import app.checkout.SellingData;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.adjust_price.MainAdjustProductPriceCursorAdapter;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import delegate.SaleDelegate;

import java.math.BigDecimal;
import java.util.List;

import event.ActivityEventBus;

import logging.AppLog;

import config.AppConfig2;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import adapter.CartAdapter;
import app.flowsearch.GroupProductAdapter;
import app.flowsearch.PackageLabelAdapter;
import adapter.ProductAdapter;
import adapter.SellListAdapter;

import app.db.PrintHelper;

import resource.ResourceHelper;

public class MainSellFragment extends BaseFragment {

    public static String MODE_KEY = "mode";

    private SellListAdapter sellListAdapter;

    private MainAdjustProductPriceCursorAdapter adjustPriceAdapter;

    private boolean hasLoadHistoryTicket;

    private int loadStep;

    private SaleDelegate currentMode;

    private BaseAdapter saleAdapter;
    private List<PassProduct> passProducts;
    public List<CheckedPassProduct> checkedPassProducts;

    AiCollectView aiCollectView;
    AiMultiCollectView aiMultiCollectView;
    AiDetectView aiDetectView;

    private SideCustomerLoginFragment sideCustomerLoginFragment;

    private SideCustomerFullInfoFragment sideCustomerFragment;

    private List<Fragment> fragments;

    @BindView(R.id.adjust_product_price_bottom_ll)
    LinearLayout adjust_product_price_bottom_ll;
    @BindView(R.id.ai_content_ll)
    LinearLayout aiContentLl;
    @BindView(R.id.aicloud_camera)
    ImageView aicloudCamera;
    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.bottom_fun_dv)
    View bottomFunDv;
    @BindView(R.id.cart_rl)
    RelativeLayout cartRl;
    @BindView(R.id.checkout_action_ll)
    LinearLayout checkoutActionLl;
    @BindView(R.id.checkout_action_tv)
    TextView checkoutActionTv;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @BindView(R.id.content_ll)
    FrameLayout contentLl;
    @BindView(R.id.coupon_iv)
    ImageView couponIv;
    @BindView(R.id.coupon_ll)
    LinearLayout couponLl;
    @BindView(R.id.coupon_tv)
    TextView couponTv;
    @BindView(R.id.create_adjust_price_list_tv)
    TextView create_adjust_price_list_tv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl;
    @BindView(R.id.customer_detail_ll)
    LinearLayout customerDetailLl;
    @BindView(R.id.customer_dv)
    View customerDv;
    @BindView(R.id.customer_login_ll)
    LinearLayout customerLoginLl;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_rl)
    RelativeLayout customerRl;
    @BindView(R.id.customer_select_tv)
    TextView customerSelectTv;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @BindView(R.id.detial_amount_tv)
    TextView detialAmountTv;
    @BindView(R.id.detail_bottom_ll)
    LinearLayout detialBottomLl;
    @BindView(R.id.detial_list_btn)
    TextView detialListBtn;
    @BindView(R.id.detial_quantity_tv)
    TextView detialQuantityTv;
    @BindView(R.id.detial_type_quantity_tv)
    TextView detialTypeQuantityTv;
    @BindView(R.id.discount_tv)
    TextView discountTv;
    @BindView(R.id.num_fun)
    Button fun1Btn;
    @BindView(R.id.fun2_btn)
    Button fun2Btn;
    @BindView(R.id.reset_dv)
    View funDv;
    @BindView(R.id.fun_dv)
    View fun_dv;
    @BindView(R.id.fun_ll)
    LinearLayout fun_ll;
    @BindView(R.id.header_dv)
    View headerDv;
    @BindView(R.id.header_ll)
    LinearLayout headerLl;
    @BindView(R.id.header_right_space)
    View header_right_space;
    @BindView(R.id.info_1_tv)
    TextView info1Tv;
    @BindView(R.id.info_2_tv)
    TextView info2Tv;
    @BindView(R.id.label_print_bottom_ll)
    LinearLayout labelPrintBottomLl;
    @BindView(R.id.label_print_gb_ll)
    LinearLayout labelPrintGbLl;
    @BindView(R.id.label_print_selected_tv)
    TextView labelPrintSelectedTv;
    @BindView(R.id.label_print_unselect_tv)
    TextView labelPrintUnselectTv;
    @BindView(R.id.last_ticket_info_rl)
    RelativeLayout last_ticket_info_rl;
    @BindView(R.id.main_title_rl)
    RelativeLayout mainTitleRl;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.package_print_bottom_ll)
    LinearLayout package_print_bottom_ll;
    @BindView(R.id.qty_tv)
    TextView qtyTv;

    SellFragment sellFragment;

    @BindView(R.id.sale_list_ll)
    LinearLayout saleListLl;
    @BindView(R.id.sale_ls)
    public ListView saleLs;
    @BindView(R.id.save_tv)
    TextView save_tv;
    @BindView(R.id.scan_pay_divider)
    View scanPayDivider;
    @BindView(R.id.scan_pay_tv)
    TextView scanPayTv;
    @BindView(R.id.subtotal_tv)
    TextView subtotalTv;

    private SearchFragment searchFragment;

    @BindView(R.id.time_filter_bottom_ll)
    LinearLayout timeFilterBottomLl;
    @BindView(R.id.time_filter_gb_ll)
    LinearLayout timeFilterGbLl;
    @BindView(R.id.time_filter_selected_tv)
    TextView timeFilterSelectedTv;
    @BindView(R.id.time_filter_unselect_tv)
    TextView timeFilterUnselectTv;

    private WeightSearchFragment weightSearchFragment;

    GroupProductAdapter mainAdapter;
    CartAdapter cartAdapter;

    @BindView(R.id.weight_module_layout)
    WeightModuleLayout weightModuleLayout;

    ProductAdapter productAdapter;
    LabelPrintProductAdapter labelPrintAdapter;

    private PackageLabelAdapter checkoutAdapter;

    private final int maxRows = 250;

    private int carIndex = 1;
    private boolean isCustomerLoading = false;
    private boolean isProductLoading = false;
    private boolean customerLoggedIn = false;

    long lastRefreshMillis = -1;

    private int labelPrintNum = 0;
    PrintHelper priceHelper = PrintHelper.getInstance();

    /**
     * Replaces the AI content area with a freshly inflated detect view.
     */
    private Runnable aiDetectRunnable = new Runnable() {
        // Rebuilds the AI area from scratch on each run. Stops early when the bound layout is
        // null, so nothing is inflated while the view is not bound.
        @Override
        public void run() {
            ViewGroup contentLayout = MainSellFragment.this.aiContentLl;
            if (contentLayout == null) {
                return;
            }
            // Clearing first keeps at most one detect view in the container, however often this
            // runnable runs.
            contentLayout.removeAllViews();
            // With a null parent, the root layout_ attributes from the XML are not applied, so
            // addView below gives the view default layout params.
            aiDetectView = (AiDetectView) LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_aidetect, null);
            aiDetectView.init((MainActivity) getActivity(), aiDetectView,
                    new AiDetectView.DetectListener() {
                        @Override
                        public void onResult(boolean success) {
                            MainSellFragment.this.onAiDetectResult(success);
                        }
                    });
            // only the sell page listens to detection results
            if (currentFragment == sellFragment) {
                aiDetectView.setListener(sellFragment.getAiDetectListener());
            }
            aiContentLl.addView(aiDetectView);
        }
    };

    private int pageIndex = 1;
    private int lastPageIndex = 0;

    /**
     * Messages reported through this listener are dropped with no visible effect.
     */
    private ActivityEventBus.ErrorListener errorListener = new ActivityEventBus.ErrorListener() {
        @Override
        public void error(String message) {}
    };

    /**
     * The side login fragment is refreshed only while a customer is logged in.
     */
    private void refreshCustomerLogin() {
        if (customerLoggedIn) {
            sideCustomerLoginFragment.refresh();
        }
    }

    /**
     * Clears all coupon state on the shared selling data: the customer's coupons, the used coupon
     * and its discount. It then resets the coupon badge to "0", hides it and deselects the icon.
     */
    private void clearCoupon() {
        AppState appState = AppState.instance;
        appState.sellingData.customerCoupons = null;
        SellingData tempSellingData = appState.sellingData;
        tempSellingData.usedCoupon = null;
        tempSellingData.couponDiscount = null;

        couponTv.setText("0");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
    }

    /**
     * The customer discount is refreshed before the early return, so it changes even when the cart
     * is not recalculated.
     */
    private void applyCustomer(SdkCustomer customer) {
        customerNameTv.setText(ResourceHelper.getString(R.string.name) + ": "
                + customer.getName());
        customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance,
                CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney())));
        customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point,
                NumberUtil2.format(customer.getPoint())));
        customerUsePointTv.setText("\u4f7f\u7528\u79ef\u5206: 0");
        AppState.instance.refreshCustomerDiscount();
        // In locked mode, with refreshOnCustomerLogin off, totals and the sell list keep their
        // current values after a customer logs in.
        if (AppState.instance.lockedMode && !AppConfig2.refreshOnCustomerLogin) {
            return;
        }
        AppState.instance.recalculate();
        ((MainActivity) getActivity()).refreshSell(false);
    }

    /**
     * A null customer blanks all four labels. Unlike applyCustomer, the name is shown without a
     * label prefix and the used-points text is left empty.
     */
    private void showCustomer(SdkCustomer customer) {
        if (customer != null) {
            AppLog.i("customer.EquivalentShoppingCardMone = " + customer.getEquivalentShoppingCardMoney());
            // This writes back into the passed customer, so later readers see ZERO instead of
            // null.
            if (customer.getEquivalentShoppingCardMoney() == null) {
                customer.setEquivalentShoppingCardMoney(BigDecimal.ZERO);
            }
            customerNameTv.setText(customer.getName());
            customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance,
                    CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney())));
            customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point,
                    NumberUtil2.format(customer.getPoint())));
            customerUsePointTv.setText("");
        } else {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");
        }
    }

    /**
     * Returns true when the product is rejected and a warning is shown. Returns false when it is
     * added or merged. The list only ever holds one entry.
     */
    private boolean addPackageProduct(Product product) {
        String barcode = product.getSdkProduct().getBarcode();
        // Barcode length depends on the format setting. With no format set it must be 5
        // characters, otherwise 7. A length mismatch rejects the product before the list is
        // touched.
        if (StringUtil.isEmpty(AppConfig2.packageBarcodeFormat)) {

            if (barcode.length() != 5) {
                showWarning(R.string.package_print_barcode_length_5_warning);
                return true;
            }

        } else if (barcode.length() != 7) {
            showWarning(R.string.package_print_barcode_length_7_warning);
            return true;
        }

        if (CollectionUtil.isEmpty(AppState.instance.packageProducts)) { //为空
            AppState.instance.packageProducts.add(product);
        } else { //已有一个，必须是同一SKU
            // Items are appended only to an empty list, so the first entry is the only one to
            // compare against.
            Product one = AppState.instance.packageProducts.get(0);
            // Quantities merge only for an equal product that is not scale-weighed. Two equal
            // weighed items are rejected rather than summed. Example: 2 plus 3 of the same
            // unweighed item gives one entry with qty 5.
            if (one.equals(product) && !product.isScaleWeighing()) {
                one.setQty(one.getQty().add(product.getQty()));
            } else {
                showWarning(R.string.only_one_product_package);
                return true;
            }
        }
        // The adapter may not exist yet. The product is still recorded and shows up when the
        // adapter is built.
        if (checkoutAdapter != null) {
            checkoutAdapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Totals quantity and amount over packageProducts. An empty list shows zero for both. The
     * quantity total always adds getQty, even when the amount uses the base-unit quantity.
     */
    final void refreshDetailSummary() {
        if (AppState.instance.packageProducts.size() > 0) {
            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (Product product : AppState.instance.packageProducts) {
                totalQty = totalQty.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                BigDecimal singleAmount;
                // In mode 9, buy price times quantity is used only with this permission. Without
                // it, sell price times base-unit quantity is used. Example: buy price 2.50 at qty
                // 4 gives 10.00.
                if (AppState.instance.mode == 9) {
                    if (AppState.hasPermission(1376879633495704861L)) {
                        singleAmount = sdkProduct.getBuyPrice().multiply(product.getQty());
                    } else {
                        singleAmount = sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                    }
                } else if (AppState.instance.mode == 4) {
                    // Mode 4 always prices by buy price and quantity. No permission check is made.
                    singleAmount = sdkProduct.getBuyPrice().multiply(product.getQty());
                } else {
                    // Every other mode uses sell price times base-unit quantity. Example: sell
                    // price 3.00 with base-unit qty 6 gives 18.00.
                    singleAmount = sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                }
                totalAmount = totalAmount.add(singleAmount);
            }

            showDetailSummary(totalQty, totalAmount);
        } else {
            showDetailSummary(BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }
}

/*
 * Drives the main sale screen. It manages a sale list whose adapter, column headers, bottom bar
 * and button labels change with AppState.sellingManager.saleMode, a child content area holding the
 * product grid or a search page, an optional side member pager, AI camera views and a weight
 * module. Nearly all data lives in the shared AppState.sellingManager (state, basket, saleMode);
 * methods change it and then redraw the views from it. switchMode2 moves between sale modes and
 * onClick handles the bottom buttons. Otto @Subscribe handlers react to calculation results,
 * member and input events, product selections and HTTP replies, the last only for tags recorded
 * with addPendingTag.
 */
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
import app.flowsearch.GroupProductAdapter;
import app.flowsearch.PackageLabelAdapter;
import app.db.PrintHelper;
import resource.ResourceHelper;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import app.checkout.SellingManager;
import app.belrero.HangOrderHelper;
import app.belrero.SyncStateUtil;
import app.flowsearch.SaleItemListener;
import app.flowsearch.ScaleStatusHolder;
import app.hang.HangReceiptHelper;
import app.menu.ScanPayHelper;
import app.settings.AppSettings2;
import app.settings.HangOrderApi;
import app.settings.ManagerHangReceipt;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.app.AppConfig;
import display.CustomerDisplay;
import saletitle.AlternateTitleView;
import saletitle.CompactTitleView;
import delegate.FlowSaleDelegate;
import saletitle.StandardTitleView;
import sellview.SellViewUpdater;
import android.widget.CursorAdapter;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCategoryOption;
import app.flowsearch.SaleCountUtil;
import app.product.TemplateJsonUtil;
import salemode.SingleSaleDelegate;
import salemode.MultiSaleDelegate;
import telvarix.TelvaRixConfig;
import app.db.ProductDao2;
import androidx.fragment.app.FragmentActivity;
import cn.valririo.www.valririo_pos_android_new.activity.hang.MarkNoSameDialogFragment;
import cn.valririo.www.util.DeviceConfig;
import cn.valririo.www.view.AppFragmentPageAdapter;
import cn.valririo.www.vo.SdkGuider;
import delegate.RetailSaleDelegate;
import delegate.TableSaleDelegate;
import app.settings.OperateLogUtil;
import serial.ServerUrlProvider;
import command.SelectionUtil;
import java.util.ArrayList;
import android.util.LongSparseArray;
import cn.valririo.www.otto.CustomerEvent;
import app.belrero.ApiClient;
import app.db.StockRefresher;
import app.state.SellingState;
import app.event.EventBus;
import logger.AppLogger;
import cn.valririo.www.otto.AppointmentEvent;
import cn.valririo.www.otto.AuthCodeToCustomerResultEvent;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowRequestModeSelectDialog;
import cn.valririo.www.valririo_pos_android_new.activity.setting.FlowInSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import navigation.ActivityNavigator;
import session.SessionStore;
import com.squareup.otto.Subscribe;
import butterknife.OnClick;
import cn.valririo.www.hardware.printer.oject.PackageLabelJob;
import cn.valririo.www.hardware.printer.oject.ProductLabelJob2;
import cn.valririo.www.hardware.printer.oject.ProductLabelJobTemplate;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LockScreenFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintAccordingTimeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkCashier;
import app.flowsearch.ShoppingCardSelector;
import hanglog.HangLogger;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cart.CartCleaner;
import android.view.KeyEvent;
import android.widget.AdapterView;
import androidx.viewpager.widget.ViewPager;
import butterknife.ButterKnife;
import bugreport.BugReporter;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PrivilegeCardKt;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import app.db.DatabaseHelper;
import app.db.PassProductRepository;
import app.db.PromotionComboGroupTable;
import db.PromotionComboProductTable;
import app.belrero.SalesDataService;
import clientdisplay.ClientDisplayHelper;
import android.text.TextUtils;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProductItem;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerBaby;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.UsePromotionRuleDiscountTime;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTime;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.util.CustomerTagUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.HangMarkUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.ValidateCustomerPassProduct;
import data.FileCache;
import app.db.CustomerPassItemRepository;
import android.app.Activity;
import refund.DefaultSaleDelegate;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.CheckModelSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.FlowOutSettingFragment;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob;
import app.db.AdjustProductPriceTable;
import app.db.CreateCouponTable;
import app.db.ProductFlowDao;
import result.ResultHelper;
import barcode.BarcodeWaitingHelper;

public class MainSellFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance(int) stores the mode; onCreateView reads it back into
     * carIndex and falls back to 1 when it is absent.
     */
    public static String MODE_KEY = "mode";


    /**
     * Cursor adapter for the price-adjust list, built by setupAdjustPriceAdapter. refreshCursor
     * swaps its cursor, so it depends on setupAdjustPriceAdapter having run first.
     */
    private MainAdjustProductPriceCursorAdapter adjustPriceAdapter;
    /**
     * Whether the 30-day history reply has arrived for the member being looked up. A member uid
     * lookup clears it and the history_ticket reply sets it. The member is applied only once this
     * reply and the attached-info data are both in, whichever comes last.
     */
    private boolean hasLoadHistoryTicket;

    /**
     * Page index last selected on the side member pager, written by the pager's page listener in
     * onCreateView.
     */
    private int loadStep;

    /**
     * Title delegate shown in mainTitleRl, created by showStandardTitle or showAlternateTitle.
     * Many methods call refresh, notifyMode or resume on it without a null check, so onCreateView
     * creates one before switchMode first runs.
     */
    private SaleDelegate currentMode;

    /**
     * Adapter currently on saleLs. setSaleAdapter replaces it and closes any cursor the old one
     * held; onDestroyView closes its cursor and clears the field.
     */
    private BaseAdapter saleAdapter;
    /**
     * Pass products converted from the latest attached-info reply. The validation reply walks this
     * list to build checkedPassProducts, so it must be filled before that reply is handled.
     */
    private List<PassProduct> passProducts;
    /**
     * Pass products with their usable flag for the member being looked up. The attached-info reply
     * creates the list, and it or the validation reply fills it. The same list object is stored in
     * the selling state, and clearCustomerState sets both to null.
     */
    public List<CheckedPassProduct> checkedPassProducts;

    /**
     * AI views in the content area. updateAiViews builds at most one kind per call and releases
     * any view whose switch is off; onDestroyView releases all three.
     */
    AiCollectView aiCollectView;
    AiMultiCollectView aiMultiCollectView;
    AiDetectView aiDetectView;
    /**
     * Page 0 of the side member pager, the member entry and login page. updateSideCustomerPanel
     * creates it the first time the panel is shown.
     */
    private SideCustomerLoginFragment
            sideCustomerLoginFragment;

    /**
     * Page 1 of the side member pager, the full member details. It is created on first need and
     * kept afterwards.
     */
    private SideCustomerFullInfoFragment sideCustomerFragment;

    /**
     * Page list behind the side member pager. It is built when the panel is shown and set to null
     * when the panel is hidden.
     */
    private List<Fragment> fragments;

    @BindView(R.id.adjust_product_price_bottom_ll)
    LinearLayout adjust_product_price_bottom_ll;
    @BindView(R.id.ai_content_ll)
    LinearLayout aiContentLl;
    @BindView(R.id.aicloud_camera)
    ImageView aicloudCamera;
    /**
     * Main total line: the currency amount in the selling modes, "counted/total" in mode 3, and
     * the kinds-and-quantity subtotal in the cart modes 4, 5, 7 and 9.
     */
    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.bottom_fun_dv)
    View
            bottomFunDv;
    @BindView(R.id.cart_rl)
    RelativeLayout cartRl;
 //放在车上的布局
    @BindView(R.id.checkout_action_ll)
    LinearLayout checkoutActionLl;
    /**
     * Label of the checkout button. switchMode and switchMode2 set it per mode to pay, checkout,
     * step_next, a refund label or hang_add.
     */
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
    /**
     * Badge showing the member's coupon count. It is hidden whenever the count is 0 or no member
     * is shown.
     */
    @BindView(R.id.coupon_tv)
    TextView couponTv;
    @BindView(R.id.create_adjust_price_list_tv)
    TextView create_adjust_price_list_tv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    /**
     * Member and coupon bar under the sale list. It is shown in modes 1, 2, 6 and 13 while the
     * side member panel is not in use, and hidden in the other modes.
     */
    @BindView(R.id.customer_coupon_ll)
    LinearLayout
            customerCouponLl;
    @BindView(R.id.customer_detail_ll)
    LinearLayout customerDetailLl;
    @BindView(R.id.customer_dv)
    View customerDv;
    /**
     * Entry shown while no member is on the sale. Showing a member hides it, and clearing the
     * member shows it again.
     */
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
    /**
     * Side member pager. Page 0 is the login page and page 1 the full details. Swiping stays off
     * until a member page needs it.
     */
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @BindView(R.id.detial_amount_tv)
    TextView detialAmountTv;
 //checkout那一块的布局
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
    /**
     * Bound to num_fun. Its text switches between clear (with an item count in the selling modes),
     * get_hang and the per-mode empty-cart labels. A click clears a non-empty cart, or opens the
     * number function when the cart is empty in mode 1.
     */
    @BindView(R.id.num_fun)
    Button fun1Btn;
    /**
     * Second function button: hang, hang_update, get_hang_by_camera or hang_all_recovery,
     * depending on the mode and cart. Its visibility is switched together with funDv.
     */
    @BindView(R.id.fun2_btn)
    Button fun2Btn;
    /**
     * Divider beside fun2Btn, bound to reset_dv. The code shows and hides it together with
     * fun2Btn.
     */
    @BindView(R.id.reset_dv)
    View funDv;
    /**
     * fun_dv and fun_ll (the function row) are hidden by switchMode2 in modes 10, 12 and 13, and
     * shown in every other mode.
     */
    @BindView(R.id.fun_dv)
    View fun_dv;
    @BindView(R.id.fun_ll)
    LinearLayout fun_ll;
    @BindView(R.id.header_dv)
    View headerDv;
    /**
     * Column header above the sale list. It is shown for the cart modes 3, 4, 5, 7, 8, 9 and 12
     * and hidden otherwise; info1Tv and info2Tv hold its per-mode labels.
     */
    @BindView(R.id.header_ll)
    LinearLayout headerLl;
    /**
     * Spacer in the header. switchMode2 sets its width to 10dp on entering mode 12 and back to
     * 56dp on leaving mode 12.
     */
    @BindView(R.id.header_right_space)
    View header_right_space;
    @BindView(R.id.info_1_tv)
    TextView info1Tv;
    @BindView(R.id.info_2_tv)
    TextView info2Tv;
 //时间过滤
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
 //打印标签
    @BindView(R.id.package_print_bottom_ll)
    LinearLayout package_print_bottom_ll;
    /**
     * Total quantity of the sale, written by refreshSellingData in the selling modes.
     */
    @BindView(R.id.qty_tv)
    TextView qtyTv;
 // 客显登陆入口
    SellFragment sellFragment;

    /**
     * Left column holding the sale list. Its width switches between main_left_width and
     * main_left_width_face_detect, depending on whether the side member panel is in use.
     */
    @BindView(R.id.sale_list_ll)
    LinearLayout saleListLl;

    /**
     * 开单的列表
     */
    @BindView(R.id.sale_ls)
    public ListView saleLs;
    /**
     * A click here runs the same path as the back key, handleBackOrExit.
     */
    @BindView(R.id.save_tv)
    TextView save_tv;
    @BindView(R.id.scan_pay_divider)
    View scanPayDivider;
    /**
     * Shown only under the conditions checked in updateScanPayVisibility; scanPayDivider follows
     * its visibility.
     */
    @BindView(R.id.scan_pay_tv)
    TextView scanPayTv;
    @BindView(R.id.subtotal_tv)
    TextView subtotalTv;

    /**
     * Search page put in the content area by showSearchFragment; it is created on first use and
     * then reused.
     */
    private SearchFragment searchFragment;

    /**
     * Time-filter bar for label printing. It is shown in mode 8, and its two labels are swapped
     * when the time picker returns with request 1130.
     */
    @BindView(R.id.time_filter_bottom_ll)
    LinearLayout timeFilterBottomLl;
    @BindView(R.id.time_filter_gb_ll)
    LinearLayout timeFilterGbLl;
    @BindView(R.id.time_filter_selected_tv)
    TextView timeFilterSelectedTv;
    @BindView(R.id.time_filter_unselect_tv)
    TextView timeFilterUnselectTv;

    /**
     * 通过电子秤来称量果蔬商品
     */
    private WeightSearchFragment weightSearchFragment;

    /**
     * Group adapter used in modes 1, 2, 6 and 13. switchMode2 builds it once, but
     * refreshSellingData replaces it with a new instance on every redraw.
     */
    GroupProductAdapter mainAdapter;
    /**
     * Cart adapter over the basket, shared by modes 4, 5, 7 and 9. It is created on first entry to
     * any of them and reused afterwards.
     */
    ScaleStatusHolder cartAdapter;
    // 称重模块界面
    @BindView(R.id.weight_module_layout)
    WeightModuleLayout weightModuleLayout;

    /**
     * Basket adapter for mode 3. It is rebuilt on entry to mode 3, and again after the stock pages
     * are loaded.
     */
    ScaleStatusHolder productAdapter;
    /**
     * Basket adapter for mode 8, made on first entry or after a stock reload. Unlike the other
     * basket adapters it gets no item listener.
     */
    ScaleStatusHolder labelPrintAdapter;
 // 打印标签页面
    private PackageLabelAdapter checkoutAdapter;

    private final int maxRows = 250;

    /**
     * Mode passed in the fragment arguments, 1 by default. handleBackOrExit uses it to decide how
     * an empty screen is left, and showSellFragment copies it to a new grid when it is not 1.
     */
    private int carIndex = 1;
    /**
     * Set by switchMode2 when the weight search page covers the grid, so the grid reload is held
     * back. onBackPressed then reloads the grid on return, using isProductLoading as the flush
     * flag.
     */
    private boolean isCustomerLoading = false;
    private boolean isProductLoading = false;
    /**
     * True while the side member panel is in use. updateSideCustomerPanel sets it from
     * AppConfig.isSideCustomerSupported, and forces it to false on a single screen unless
     * AppConfig.forceSideCustomer is set. Many views switch between the bottom member bar and the
     * side pager on it.
     */
    private boolean customerLoggedIn = false;
    /**
     * In mode 3 this holds the product count from ProductDao2.countProducts, not a time. It is
     * shown as the denominator of amountTv, so 12 counted of 340 reads 12/340.
     */
    long lastRefreshMillis;
    /**
     * Cursor for the stock pages: 0 asks for the first page, and after a full page of 1000 it
     * holds the id of that page's last stock, so the next request continues from there.
     */
    private int labelPrintNum;
    /**
     * Buffers the incoming stock pages: reset before a new fetch, saveStocks once per page, and
     * flushStocks after the last, shorter page.
     */
    PrintHelper priceHelper = PrintHelper.getInstance();

    /**
     * Replaces the AI content area with a freshly inflated detect view.
     */
    private Runnable aiDetectRunnable = new Runnable() {
        @Override
        public void run() {
            ViewGroup contentLayout = MainSellFragment.this.aiContentLl;
            // updateAiViews posts this with a 1.5 s delay, so it checks the bound layout before
            // touching it.
            if (contentLayout == null) {
                return;
            }
            // Afterwards only the detect view fills the area; a collect view left by another
            // switch is taken out of the layout here.
            contentLayout.removeAllViews();
            aiDetectView = (AiDetectView) LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_aidetect, null);
            // init receives a MainActivity cast, so the host activity must be a MainActivity.
            // Detection results go to onAiDetectResult, which only logs them.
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

    private ActivityEventBus.ErrorListener errorListener = new ActivityEventBus.ErrorListener() {
        @Override
        public void error(String message) {}
    };

    private void refreshCustomerLogin() {
        if (customerLoggedIn) {
            sideCustomerLoginFragment.refresh();
        }
    }

    private void clearCoupon() {
        SellingManager appState = AppState.sellingManager;
        appState.state.customerCoupons = null;
        SellingData tempSellingData = appState.state;
        tempSellingData.customerCoupon = null;
        tempSellingData.couponDiscount = null;

        couponTv.setText("0");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
    }

    /**
     * Shows a member found by lookup or restored with hung receipts, then applies that member's
     * discount. The member must not be null, since its name is read first. In locked mode, with
     * refresh-on-login off, the labels and discount are updated but neither the recalculation nor
     * the redraw runs.
     */
    private void applyCustomer(SdkCustomer customer) {
        customerNameTv.setText(ResourceHelper.getString(R.string.name) + ": "
                + customer.getName());
        customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance,
                CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney())));
        customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point,
                NumberUtil2.format(customer.getPoint())));
        customerUsePointTv.setText("\u4f7f\u7528\u79ef\u5206: 0");
        SellingManager.setCurrentCustomerDiscount(customer);
        // This return leaves the current totals untouched; only the member labels and the stored
        // discount change.
        if (AppState.sellingManager.lockedMode && !AppConfig2.refreshOnCustomerLogin) {
            return;
        }
        AppState.sellingManager.recalculate();
        ((MainActivity) getActivity()).refreshSell(false);
    }

    /**
     * A null member blanks the four member labels. Otherwise the name is shown without the "name:"
     * prefix that applyCustomer adds, and the use-point line is left empty.
     */
    private void showCustomer(SdkCustomer customer) {
        if (customer != null) {
            AppLog.i("customer.EquivalentShoppingCardMone = " + customer.getEquivalentShoppingCardMoney());
            // A missing equivalent shopping-card amount is set to zero, so later readers of that
            // field get a number rather than null.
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
     * Adds a product to the mode 10 package cart. It returns true when the product is refused (a
     * warning is then shown) and false when added. The barcode must have 5 characters when no
     * package barcode format is configured, and 7 otherwise. The basket holds one SKU at most:
     * with product A at qty 2 in it, adding A at qty 1 makes qty 3, while adding B, or a weighed
     * A, is refused.
     */
    private boolean addPackageProduct(Product product) {
        String barcode = product.getSdkProduct().getBarcode();
        if (StringUtil.isEmpty(AppConfig2.packageBarcodeFormat)) {

            if (barcode.length() != 5) {
                showWarning(R.string.package_print_barcode_length_5_warning);
                return true;
            }

        } else if (barcode.length() != 7) {
            showWarning(R.string.package_print_barcode_length_7_warning);
            return true;
        }

        if (CollectionUtil.isEmpty(AppState.sellingManager.basket)) { //为空
            AppState.sellingManager.basket.add(product);
        } else { //已有一个，必须是同一SKU
            Product one = AppState.sellingManager.basket.get(0);
            // Same product and not weighed: the quantities are merged into the existing line. A
            // weighed product cannot be merged and is refused instead.
            if (one.equals(product) && !product.isScaleWeighing()) {
                one.setQty(one.getQty().add(product.getQty()));
            } else {
                showWarning(R.string.only_one_product_package);
                return true;
            }
        }
        // The package adapter exists only after mode 10 has been entered once.
        if (checkoutAdapter != null) {
            checkoutAdapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Totals the stock-flow basket and hands the result to showDetailSummary. Mode 9 with the
     * checked authority, and mode 4, price each line at buy price times quantity; every other case
     * uses sell price times base-unit quantity. Example in mode 4: buy 3.00 x 2 plus buy 1.50 x 4
     * gives quantity 6 and amount 12.00. An empty basket shows zeros.
     */
    final void refreshDetailSummary() {
        if (AppState.sellingManager.basket.size() > 0) {
            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (Product product : AppState.sellingManager.basket) {
                totalQty = totalQty.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                BigDecimal singleAmount;
                if (AppState.sellingManager.saleMode == 9) {
                    if (AppState.hasAuthority(1376879633495704861L)) {
                        singleAmount = sdkProduct.getBuyPrice().multiply(product.getQty());
                    } else {
                        singleAmount = sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                    }
                } else if (AppState.sellingManager.saleMode == 4) {
                    singleAmount = sdkProduct.getBuyPrice().multiply(product.getQty());
                } else {
                    singleAmount = sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                }
                totalAmount = totalAmount.add(singleAmount);
            }

            showDetailSummary(totalQty, totalAmount);
        } else {
            showDetailSummary(BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }
    private Runnable aiDetectRetryTask;

    /**
     * Display mode last forwarded to the title delegate. onDeviceEvent passes on only changes, and
     * requestModeRefresh resets it to 1.
     */
    private int activeIndex;
    /**
     * Listener handed to each sale-list adapter, made in onCreateView as a SaleItemDelListener;
     * adjustAdapterItem forwards row changes to it.
     */
    private SaleItemListener productListener;

    /**
     * The mode stored here becomes carIndex when the view is first created.
     */
    public static MainSellFragment newInstance(int mode) {
        MainSellFragment fragment = new MainSellFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MODE_KEY, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Changes the activity title with before/after hooks around it for the Compact and Alternate
     * title views. When the selling manager is not on its default title, -999L is passed to
     * showTitle; otherwise the default title is shown.
     */
    private void updateTitleView() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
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
                mainActivity.hideTitle();
            }
        }
    }

    /**
     * Called for mode 3 selections. It looks the product up by equality in state.products and
     * selects that row in the grid, but only when the product is found and the grid is the page on
     * top.
     */
    private void onProductSelected(ProductSelectedEvent eve) {
        Product selected = eve.getProduct();
        int index = AppState.sellingManager.state.products.indexOf(selected);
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
        // Asks for one stock page starting after labelPrintNum, and records the tag so that
        // onHttpRespond accepts the reply. Each full page triggers this again from onHttpRespond.
        SyncStateUtil.fetchStock(tagPrefix, labelPrintNum);
        addPendingTag(tagPrefix + "update-stock");
        AppLog.i("onHttpRespond 00 data = " + tagPrefix + "update-stock");
    }

    /**
     * Redraws the selling-mode totals and buttons from the selling state. The discount shown is
     * the original subtotal minus state.payAmount plus any payment amount: an original 100.00 with
     * payAmount 80.00 and payment 5.00 shows 15.00. weigher true skips pushing the current price
     * to the customer display.
     */
    private void refreshSellingData(boolean weigher) {
        SellingManager sellingManager = AppState.sellingManager;
        SellingData mainSellingData = sellingManager.state;
        BigDecimal totalAmount = sellingManager.getNetAmount();
        amountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(totalAmount));
        qtyTv.setText(getString(R.string.all_count, NumberUtil2.formatNumber(mainSellingData.totalQty)));

        List<Product> products = mainSellingData.products;
        BigDecimal originAmount = BigDecimal.ZERO;
        // The original subtotal is summed line by line from each product's original amount, before
        // any discount.
        for (Product product : products) {
            AppLog.i("main showSellingData product = " + product.getSdkProduct().getName() + ", " +
                    "getHangReceiptUid = " + product.getHangReceiptUid() + ", getHangItemUid = " + product.getHangItemUid());
            originAmount = originAmount.add(product.getOriginalAmount());
        }
        subtotalTv.setText(ResourceHelper.getString(R.string.amount) + NumberUtil2.formatAmount(originAmount));
        BigDecimal totalDisc = mainSellingData.payAmount;
        SdkTicketPayment sdkTicketPayment = mainSellingData.payment;
        if (sdkTicketPayment != null) {
            totalDisc = totalDisc.add(sdkTicketPayment.getAmount());
        }
        discountTv.setText(ResourceHelper.getString(R.string.discount) + NumberUtil2.formatAmount(originAmount.subtract(totalDisc)));

        SellViewUpdater.update(this);
        // A new group adapter is made on each redraw and set on the list, so setSaleAdapter closes
        // nothing here.
        mainAdapter = new GroupProductAdapter(getActivity());
        mainAdapter.setListener(productListener);
        setSaleAdapter(mainAdapter);
        refreshSaleList();
        // With items, fun1Btn shows the clear label with the item count, for example clear(3) for
        // three lines, and fun2Btn shows the hang label.
        if (mainSellingData.products.size() > 0) {
            fun1Btn.setText(getString(R.string.clear) + "(" + mainSellingData.products.size() + ")");
            fun2Btn.setText(R.string.hang);
            // In business modes 3 and 6, or mode 0 with camera hang shown, fun2Btn shows
            // hang_update when the hang-update feature is on and the sale was modified. In all
            // other business modes fun2Btn is made visible.
            if (AppConfig.businessMode == 3
                    || AppConfig.businessMode == 6
                    || (AppConfig.businessMode == 0 && FeatureSwitch.isCameraHangEnabled() && AppSettings2.isShowGetHangeByCamera())) {
                if (FeatureSwitch.isHangUpdateEnabled()) {
                    if (AppState.sellingManager.modified) {
                        fun2Btn.setText(R.string.hang_update);
                    }
                }
            } else {
                if (fun2Btn.getVisibility() == View.GONE) {
                    fun2Btn.setVisibility(View.VISIBLE);
                    funDv.setVisibility(View.VISIBLE);
                }
            }
            // A modified sale that was restored from hung receipts shows hang_update, so a second
            // hang updates those receipts.
            if (AppState.sellingManager.modified) {
                if (isHangReceiptOpened()) {
                    fun2Btn.setText(R.string.hang_update);
                }
            }
        } else {
            // Empty cart: business mode 0 offers get_hang, plus the camera variant when the
            // feature and the setting allow it; modes 1 and 3 offer get_hang alone; other modes
            // offer clear.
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

        // The title delegate is refreshed after the list, so it sees the redrawn totals.
        currentMode.refresh();


        // Pushes the current product's sell price to customer-display line s1, unless the caller
        // passed weigher true.
        if (!weigher) {
            Product product = AppState.sellingManager.currentProduct;
            if (product != null) {
                String lcdContent = NumberUtil2.formatNumber(product.getSdkProduct().getSellPrice());
                CustomerDisplay.show("s1", lcdContent);
            }
        }
    }


    /**
     * 清空销售单
     */
    private void clearSellingData() {
        // While the side panel is in use the member is logged out and the pager locked first, then
        // the sale data is reset and the extra fields set to null. Both the pager's return to page
        // 0 and goSideBack end up here.
        if (customerLoggedIn) {
            customerSideVp.setScrollable(false);
            sideCustomerLoginFragment.logout();
            sideCustomerLoginFragment.resetViews();
        }

        AppState.sellingManager.resetSellingData();
        SellingData sellingData = AppState.sellingManager.state;
        sellingData.extraData = null;
        sellingData.extraState = null;
        sellingData.extraTag = null;
    }

    /**
     * Asks whether to hang a self-service order on its table. It reads the first table in
     * state.restaurantTables, so that list must not be empty, and shows it as area.name.
     */
    private void showSelfServiceOrderHangDialog() {
        List<SdkRestaurantTable> tables = AppState.sellingManager.state.restaurantTables;
        final SdkRestaurantTable table = tables.get(0);
        String tableName = table.getRestaurantAreaName().concat(".").concat(table.getName());
        BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(getString(R.string.self_order_hang_confirm), getString(R.string.self_order_hang_table, tableName));
        dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(Intent data) {
                // Table states: 0 hangs a new receipt with an empty mark, 3 is refused, and 1 or 2
                // add to the table's first unpaid receipt. Any other state does nothing.
                int showState = table.getShowState();
                int tempPeopleNum = AppState.sellingManager.state.selfServiceOrder.getPeopleNum();

                if (showState == 0) {
                    // Hangs the sale on the tables, saves the self-service order locally and
                    // reports status 2 to the server for its order number.
                    ManagerHangReceipt.hangTablesWithMark("", AppState.sellingManager.state, tempPeopleNum, AppState.sellingManager.state.restaurantTables);
                    HangOrderHelper.saveOrder(AppState.sellingManager.state.selfServiceOrder);
                    HangOrderApi.updateSelfServiceOrderStatus(AppState.sellingManager.state.selfServiceOrder.getOrderNo(), 2);
                    logAction(tagPrefix + " showSelfServiceOrderHangDialog showState = " + showState);
                    showToast(R.string.hang_myself_success);
                } else if (showState == 3) {
                    showToast(R.string.combined_can_not_split);
                } else if (showState == 1 || showState == 2) {
                    // The first receipt with payFlag 0 is the one the sale is added to.
                    List<HangReceipt> hangReceipts = HangReceiptHelper.getHangReceipts(table);
                    HangReceipt hangReceipt = null;
                    if (CollectionUtil.isNotEmpty(hangReceipts)) {
                        for (HangReceipt receipt : hangReceipts) {
                            if (receipt.getPayFlag() == 0) {
                                hangReceipt = receipt;
                                break;
                            }
                        }
                    }

                    // When the table has no receipt with payFlag 0, a fresh hang receipt is
                    // created for the table instead.
                    if (hangReceipt != null) {
                        ManagerHangReceipt.hangReceiptLocally(hangReceipt, AppState.sellingManager.state, true);
                    } else {
                        ManagerHangReceipt.hangTablesWithMark("", AppState.sellingManager.state, tempPeopleNum, AppState.sellingManager.state.restaurantTables);
                    }
                    HangOrderHelper.saveOrder(AppState.sellingManager.state.selfServiceOrder);
                    HangOrderApi.updateSelfServiceOrderStatus(AppState.sellingManager.state.selfServiceOrder.getOrderNo(), 2);

                    logAction(tagPrefix + " showSelfServiceOrderHangDialog showState = " + showState);
                    showToast(R.string.hang_myself_success);
                    // Only the states 1 and 2 post RefreshEvent type 33 after hanging.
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

    /**
     * Builds a new title view and appends it to mainTitleRl. Callers empty mainTitleRl first,
     * since addView does not replace the old view. requestModeRefresh then resets activeIndex and
     * draws the title.
     */
    public void showStandardTitle() {
        currentMode = new StandardTitleView(getContext());
        ((StandardTitleView) currentMode).setMainSellFragment(this);
        mainTitleRl.addView((View) currentMode);
        requestModeRefresh();
    }

    /**
     * Same as showStandardTitle, with the alternate title view.
     */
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

    /**
     * Passes the quantity and amount to the grid only while this fragment is active and shown, and
     * the grid is on top.
     */
    public void updateSellItem(long qty, BigDecimal amount) {
        if (isActive() && showing) {
            if (currentFragment == sellFragment && sellFragment != null) {
                sellFragment.updateProduct(qty, amount);
            }
        }
    }

    /**
     * Reloads the grid's category only while this fragment is active and shown and the grid is on
     * top; flush is passed through.
     */
    public void reloadCategoryProduct(boolean flush, SdkCategory category) {
        AppLog.i("reloadCategoryProduct currentFragment = " + currentFragment);
        if (isActive() && showing) {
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

    /**
     * Full reload of the grid, used after stock or product data changes; nothing happens when
     * another page covers it.
     */
    private void refreshSellFragment() {
        if (currentFragment == sellFragment) {
            sellFragment.reloadProducts(true, null);
        }
    }

    /**
     * The first argument is shown as the item quantity and the second as the amount. The amount
     * label depends on the mode: mode 9 with the authority shows the flow-in label, mode 4 shows
     * the print total with the amount masked as ** without its authority, and every other case
     * shows the flow-out label.
     */
    private void showDetailSummary(BigDecimal totalAmount, BigDecimal totalDiscount) {
        String amountText = null;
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

        // The kinds count is the basket size, not the summed quantity; the summed quantity goes in
        // the second line.
        String qty = getString(R.string.discard_text, AppState.sellingManager.basket.size() + "", getString(R.string.cnt_kuan));
        String itemQty = getString(R.string.discard_text, NumberUtil2.formatQuantity(totalAmount), getString(R.string.cnt_jian));

        // The texts go through Html.fromHtml, so markup in discard_text is rendered.
        detialTypeQuantityTv.setText(Html.fromHtml(qty));
        detialQuantityTv.setText(Html.fromHtml(itemQty));
        detialAmountTv.setText(Html.fromHtml(amountText));
    }


    /**
     * Scan-to-pay is offered only when scanPayMode is 1, the sale is in mode 1 and ScanPayHelper
     * reports it available; the divider follows.
     */
    private void updateScanPayVisibility() {
        boolean availableScanPay = AppConfig.scanPayMode == 1 && AppState.sellingManager.saleMode == 1 && ScanPayHelper.isAvailable();
        scanPayTv.setVisibility(availableScanPay ? View.VISIBLE : View.GONE);
        scanPayDivider.setVisibility(availableScanPay ? View.VISIBLE : View.GONE);
    }

    private void onStockFetched() {
        refreshSellFragment();
        dismissLoading();
        showToast(R.string.get_stock_ok);
        SyncStateUtil.markSynced();
    }

    /**
     * Creates the weight search page on first use. show true puts it over the current page, and
     * false removes it. showSearchFragment passes its addBackStack flag here.
     */
    private void showWeightSearch(boolean show) {
        if (weightSearchFragment == null) {
            weightSearchFragment = WeightSearchFragment.newInstance(false, false);
        }

        if (show) {
            switchFragment(currentFragment, weightSearchFragment);
        } else {
            removeFragment(weightSearchFragment);
        }
    }

    /**
     * While the side panel is in use, the grid uses 6 category and 3 product columns and the
     * narrow list width. Otherwise, only screens wider than 1.59:1 get 8 and 4 columns and the
     * standard width: 1920x1080 (1.78) and 1280x800 (1.60) qualify, while 1024x768 (1.33) keeps
     * the current values.
     */
    private void adjustColumnLayout() {
        if (customerLoggedIn) {
            SellFragment.maxCategoryColumns = 6;
            SellFragment.maxProductColumns = 3;

            ViewGroup.LayoutParams lp = saleListLl.getLayoutParams();
            lp.width = getDimensionPx(R.dimen.main_left_width_face_detect);

            customerSelectTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        } else {
            Point point = ClickGuard.getScreenSize(getActivity());
            // The cast to float keeps the ratio from being truncated by integer division.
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
    long lastRefreshTime;

    /**
     * Back is offered first to the activity, then to the page on top, and only then handled here.
     * With one back-stack entry (the grid alone) it returns false so the activity handles it.
     * Otherwise it pops a page and re-reads the page now on top.
     */
    @Override
    public boolean onBackPressed() {
        if (((MainActivity) getActivity()).consumeBackPress()) {
            return true;
        }
        if (currentFragment.onBackPressed()) {
            return true;
        }
        FragmentManager fm = getChildFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        AppLog.i("MainSellFragment backStackEntryCount = " + backStackEntryCount);
        // Mode 13 with free printing, on the bottom page, leaves through handleBackOrExit instead
        // of closing the screen.
        if ((AppState.sellingManager.saleMode == 13) && (backStackEntryCount == 1) && (FeatureSwitch.isRestaurantFreePrint() || FeatureSwitch.isRetailShopFreePrint())) {
            handleBackOrExit();
            return true;
        }
        // Kiosk and self-service builds always go through handleBackOrExit.
        if (AppConfig.isKioskMode() || AppConfig.isSelfServiceBuild()) {
            handleBackOrExit();
            return true;
        }

        if (backStackEntryCount == 1) {
            return false;
        }
        boolean popRet = fm.popBackStackImmediate();
        AppLog.i("MainSellFragment popResult = " + popRet);
        // The page on top is re-read from content_ll after the pop, because other methods compare
        // currentFragment with sellFragment.
        currentFragment = (BaseFragment) fm.findFragmentById(R.id.content_ll);
        AppLog.i("MainSellFragment onBackPressed222 currentFragment = " + currentFragment);
        // A grid reload held back while the weight search page was on top runs now, with the flush
        // flag saved by switchMode2.
        if (isCustomerLoading && currentFragment == sellFragment) {
            isCustomerLoading = false;
            sellFragment.reloadProducts(isProductLoading, null);
        }
        return true;
    }

    public void notifySellFragment() {
        if (sellFragment != null) {
            sellFragment.notifyProductsChanged();
        }
    }

    /**
     * The title is refreshed first, then the sale totals (in selling mode) and the scan-pay
     * button.
     */
    public void refreshModeAndList() {
        currentMode.refresh();
        refreshSellState();
    }

    /** The cart drawn again as it stands (MainActivity.refreshSell); with clearCustomer the member's views are emptied. */
    public void redrawSale(boolean clearCustomer) {
        if (clearCustomer) {
            resetCustomerView();
        }
        refreshModeAndList();
    }

    /**
     * Reloads the pass products into the selling manager. The grid is refreshed only when it is on
     * top and showing the pass-product category.
     */
    public void reloadPassProductCategory() {
        AppLog.i("reloadPassProductCategoryProduct currentFragment = " + currentFragment);
        AppState.sellingManager.passProducts = ProductDao2.getInstance().listPromotionProducts();
        if (resumed && isActive() && currentFragment == sellFragment) {
            SdkCategoryOption curCategoryOption = sellFragment.getCurrentCategoryOption();
            // -997 marks the pass-product category
            if (curCategoryOption != null && curCategoryOption.getSdkCategory().getUid() == -997) {
                sellFragment.reloadProducts(false, curCategoryOption.getSdkCategory());
            }
        }
    }

    /**
     * isRefresh true fully reloads the grid; false only refreshes the products it already shows.
     */
    public void updateSellFragment(boolean isRefresh) {
        if (resumed && isActive() && currentFragment == sellFragment) {
            if (isRefresh) {
                sellFragment.reloadProducts(true, null);
            } else {
                sellFragment.refreshProducts();
            }
        }
    }

    /**
     * Resetting activeIndex to 1 means the next device event is forwarded to the title delegate
     * unless its display mode is 1.
     */
    public void requestModeRefresh() {
        activeIndex = 1;
        currentMode.refresh();
    }

    /**
     * Replaces the sale list adapter, closing the cursor of the previous one.
     * @param saleAdapter the new adapter
     */
    public void setSaleAdapter(BaseAdapter saleAdapter) {
        // Only a CursorAdapter's cursor is closed, so reusing cartAdapter or mainAdapter here is
        // harmless. A cursor adapter must not be set again once it is on the list, because its
        // cursor would be closed first.
        if (this.saleAdapter != null) {
            if (this.saleAdapter instanceof CursorAdapter && ((CursorAdapter) this.saleAdapter).getCursor() != null) {
                ((CursorAdapter) this.saleAdapter).getCursor().close();
            }
            this.saleAdapter = null;
        }
        saleLs.setAdapter(saleAdapter);
        this.saleAdapter = saleAdapter;
    }

    /**
     * event is a sale mode number; setProductSelectEvent passes the current mode. Mode 3 shows
     * counted over total, modes 7, 4, 5 and 9 show the kinds-and-quantity subtotal, and mode 8
     * only refreshes its list.
     */
    public void notifySaleChanged(int event) {
        if (event == 3) {
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
            // countItems over the basket gives the counted figure, for example 12, shown against
            // lastRefreshMillis, for example 340, as 12/340.
            int itemSize = SaleCountUtil.countItems(AppState.sellingManager.basket);
            amountTv.setText(itemSize + "/" + lastRefreshMillis);
        } else if (event == 7) {
            if (cartAdapter != null) {
                cartAdapter.notifyDataSetChanged();
            }
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), NumberUtil2.formatQuantity(AppState.sellingManager.getBasketQty())));
        } else if (event == 8) {
            if (labelPrintAdapter != null) {
                labelPrintAdapter.notifyDataSetChanged();
            }
        } else if (event == 5 || event == 4 || event == 9) {
            if (cartAdapter != null) {
                cartAdapter.notifyDataSetChanged();
            }
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), NumberUtil2.formatQuantity(AppState.sellingManager.getBasketQty())));
            // The flow modes also redraw the detail bar from the basket via refreshDetailSummary.
            refreshSubtotal();
        }
        // Every event ends with refreshSellState, which redraws the selling totals only when the
        // sale is in a selling mode.
        refreshSellState();
    }

    /**
     * Drops the member from the sale. First the requests queued under the three member tags are
     * cancelled, so their replies do not restore the member just cleared. Then the member fields
     * of the selling state are set to null and the side login page is reset.
     */
    public void clearCustomerState() {
        ManagerApp.getRequestQueue().cancelAll(tagPrefix + "searchCustomers");
        ManagerApp.getRequestQueue().cancelAll(tagPrefix + "customerAttachedInfo");
        ManagerApp.getRequestQueue().cancelAll(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");
        checkedPassProducts = null;
        SellingData state = AppState.sellingManager.state;
        state.customer = null;
        state.consumeStatistics = null;
        state.checkedPassProducts = null;
        state.customerCoupons = null;
        state.promotionTimes = null;
        state.customerCard = null;
        state.customerTags = null;
        state.customerDiscount = null;
        if (sideCustomerLoginFragment != null) {
            sideCustomerLoginFragment.resetCustomer();
        }
    }

    /**
     * Syncs the AI views with the current switches. Views whose switch is off are released first.
     * Then one kind is built or resumed, with detect taking precedence over collect and collect
     * over multi-collect. Finally the area's visibility is set.
     */
    public void updateAiViews() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).refreshAiState();
        }

        if (!TelvaRixConfig.isDetectEnabled() && aiDetectView != null) {
            aiDetectView.release();
            aiDetectView = null;
        }

        if (!TelvaRixConfig.isCollectEnabled() && aiCollectView != null) {
            aiCollectView.release();
            aiCollectView = null;
        }

        if (!TelvaRixConfig.isMultiCollectEnabled() && aiMultiCollectView != null) {
            aiMultiCollectView.release();
            aiMultiCollectView = null;
        }

        if (TelvaRixConfig.isDetectEnabled()) {
            // Kiosk, self-service and standalone builds return here without building a detect view
            // and without the visibility step at the end.
            if (AppConfig.isKioskMode() || AppConfig.isSelfServiceBuild() || AppConfig.isStandaloneMode()) {
                return;
            }
            if (aiDetectView == null) {
                // the detect view is created later by the retry task
                aiContentLl.removeCallbacks(aiDetectRunnable);
                // removeCallbacks first, so that repeated calls leave only one pending build of
                // the detect view.
                aiContentLl.postDelayed(aiDetectRunnable, 1500L);
            } else {
                aiDetectView.startDetect();
            }
        } else if (TelvaRixConfig.isCollectEnabled()) {
            // A new collect view replaces whatever the content area held; an existing one is only
            // resumed.
            if (aiCollectView == null) {
                aiContentLl.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                aiCollectView = (AiCollectView) inflater.inflate(R.layout.layout_aicollect, null);
                aiCollectView.init((BaseActivity) this.getActivity(), aiCollectView);
                aiContentLl.addView(aiCollectView);
            } else {
                aiCollectView.resume();
            }
        } else if (TelvaRixConfig.isMultiCollectEnabled()) {
            if (aiMultiCollectView == null) {
                aiContentLl.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(getContext());

                aiMultiCollectView = (AiMultiCollectView) inflater.inflate(R.layout.layout_multi_aicollect, null);
                aiMultiCollectView.init((BaseActivity) this.getActivity(), aiMultiCollectView, new AiMultiCollectView.OnShootListener() {

                    @Override
                    public void onShootSuccess() {
                        showToast(R.string.aicollect_shoot_success);
                        aiContentLl.setVisibility(View.GONE);
                    }
                });
                aiContentLl.addView(aiMultiCollectView);
            }
            // The multi-collect view is started on every call, new or not; a successful shot hides
            // the whole area.
            aiMultiCollectView.start();
        }
        // The hidden switch empties the area. Otherwise it is visible only in mode 1.
        if (TelvaRixConfig.isAiViewHidden()) {
            aiContentLl.setVisibility(View.GONE);
            aiContentLl.removeAllViews();
        } else {
            aiContentLl.setVisibility(AppState.sellingManager.saleMode == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same labels as applyCustomer, but with formatNumber and without setting the discount or
     * recalculating; it also hides the member entry.
     */
    public void showCustomerInfo(SdkCustomer sdkCustomer) {
        customerLoginLl.setVisibility(View.GONE);
        customerNameTv.setText(ResourceHelper.getString(R.string.name) + ": " + sdkCustomer.getName());
        customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance, CurrencyConfig.symbol + NumberUtil2.formatNumber(sdkCustomer.getMoney())));
        customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point, NumberUtil2.formatNumber(sdkCustomer.getPoint())));
        customerUsePointTv.setText("\u4f7f\u7528\u79ef\u5206: 0");
    }

    public void releaseModeResources() {
        if (currentMode instanceof FlowSaleDelegate) {
            ((FlowSaleDelegate) currentMode).release();
        }
    }

    /**
     * @param title the title shown by the current sale mode
     */
    public void updateModeTitle(String title) {
        // Only the single and multi sale delegates take a title; other delegates ignore it.
        if (currentMode instanceof SingleSaleDelegate) {
            ((SingleSaleDelegate) currentMode).setModeTitle(title);
        } else if (currentMode instanceof MultiSaleDelegate) {
            ((MultiSaleDelegate) currentMode).setModeTitle(title);
        }
    }

    /**
     * The list takes focus from touch first, so that the selection shows.
     */
    public void restoreSaleListSelection() {
        saleLs.requestFocusFromTouch();
        // MainActivity.backToTypePosition is used once and then reset to -1. Without it the list
        // goes back to TemplateJsonUtil's last position.
        if (requireActivity() instanceof MainActivity && ((MainActivity) requireActivity()).backToTypePosition > -1) {
            int back2TypePosition = ((MainActivity) requireActivity()).backToTypePosition;
            saleLs.setSelection(back2TypePosition);
            ((MainActivity) requireActivity()).backToTypePosition = -1;
        } else {
            int lastPosition = TemplateJsonUtil.getLastPosition();
            saleLs.setSelection(lastPosition);
        }
    }

    /**
     * Does nothing without a scale. Weight modes other than 0 and 1 hide the bar, and so does mode
     * 0 or 1 with the scale-mode switch off outside sale mode 10.
     */
    public void updateWeightBarVisibility() {
        if (AppConfig.isScaleEnabled()) {
            int weightMode = AppConfig.weightMode;
            if (weightMode != 0 && weightMode != 1) {
                weightModuleLayout.setWeightBarVisibility(View.GONE);
            } else if (!FeatureSwitch.isScaleMode() && AppState.sellingManager.saleMode != 10) {
                weightModuleLayout.setWeightBarVisibility(View.GONE);
            } else {
                weightModuleLayout.setWeightBarVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Leaves the current mode by the back key or the save button. Mode 8 empties its basket and
     * cached items first, so a label cart never blocks leaving. Mode 9 hands the exit to the
     * activity. Other modes with items left ask or warn, and an empty screen is left according to
     * carIndex and the build type.
     */
    public void handleBackOrExit() {
        if (AppState.sellingManager.saleMode == 8) {
            AppState.sellingManager.basket.clear();
            AppState.cachedItems.clear();
        }
        if (AppState.sellingManager.saleMode == 9) {
            ((MainActivity) getActivity()).leaveCurrentMode();
        } else if (AppState.sellingManager.state.saleProducts.size() > 0 || AppState.sellingManager.basket.size() > 0) {
            // Mode 3 with an unconfirmed count asks about the unfinished sale; a confirmed count
            // falls through to the final toast.
            if (AppState.sellingManager.saleMode == 3 && !AppState.sellingManager.confirmed) {
                ((MainActivity) getActivity()).showUnfinishedSaleDialog();
            } else if (AppState.sellingManager.saleMode == 13) {
                // Mode 13 dialog: the negative button, labelled quit, discards the sale and
                // leaves; the positive button, labelled no_quit, does nothing.
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.back_to_exit);
                warningDialogFragment.setNegativeText(getString(R.string.quit));
                warningDialogFragment.setPositiveText(getString(R.string.no_quit));
                warningDialogFragment.show(this);
                warningDialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onNegative() {
                        ((MainActivity) requireActivity()).clearCurrentSale();
                        // With free printing, a search page on top is popped first, then the sale
                        // mode is set to 1 before going back, and SaleEvent type 1 is posted.
                        if (FeatureSwitch.isRestaurantFreePrint() || FeatureSwitch.isRetailShopFreePrint()) {
                            if (currentFragment != null && currentFragment instanceof SearchFragment) {
                                requireActivity().onBackPressed();
                            }
                            AppState.sellingManager.saleMode = 1;
                            requireActivity().onBackPressed();
                            SaleEvent event = new SaleEvent();
                            event.setType(1);
                            BusProvider.getInstance().post(event);
                        } else {
                            logAction(tagPrefix + " backToSellMode");
                            switchMode2(1);
                        }
                    }

                    @Override
                    public void onConfirm(@Nullable Intent intent) {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (AppState.sellingManager.saleMode == 10) {
                // Confirming in mode 10 asks for a switch to mode 1. switchMode2 refuses with a
                // toast while the basket still holds items.
                BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.pint_no_finish);
                dialogFragment.show(this);
                dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(@Nullable Intent intent) {
                        logAction(tagPrefix + " SellingMrg.MODE_PACKAGE_PRINT");
                        switchMode2(1);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            } else {
                showToast(R.string.finish_progress_first);
            }
        } else {
            // Empty screen: the confirmed flag is cleared before leaving.
            AppState.sellingManager.confirmed = false;
            // A screen opened in a mode other than 1 (carIndex) closes back to the screen below,
            // except in standalone, kiosk and self-service builds. Standalone builds finish the
            // activity; the rest switch to mode 1.
            if (!AppConfig.isStandaloneMode() && !AppConfig.isKioskMode() && !AppConfig.isSelfServiceBuild() && carIndex != 1) {
                if (carIndex == 13 && (FeatureSwitch.isRestaurantFreePrint() || FeatureSwitch.isRetailShopFreePrint())) {
                    if (currentFragment != null && currentFragment instanceof SearchFragment) {
                        requireActivity().onBackPressed();
                    }
                    SaleEvent event = new SaleEvent();
                    event.setType(1);
                    BusProvider.getInstance().post(event);
                }
                AppState.sellingManager.saleMode = 1;
                getActivity().onBackPressed();
            } else if (AppConfig.isStandaloneMode()) {
                AppState.sellingManager.saleMode = 1;
                getActivity().finish();
            } else {
                switchMode2(1);
            }
        }
    }

    /**
     * @param hide true hides the AI content and shows the camera button
     */
    public void setAiCameraVisible(boolean hide) {
        aiContentLl.setVisibility(hide ? View.GONE : View.VISIBLE);
        aicloudCamera.setVisibility(hide ? View.VISIBLE : View.GONE);
    }
    /**
     * Mode last passed to switchMode. onCreateView sets it to -1 before the first call, so that
     * call treats every group as a change.
     */
    private int currentMode2;
    private ActivityEventBus.Listener eventListener;

    /**
     * Adjusts the bottom bar and buttons for a mode, then updates the side panel, grid columns,
     * sale info, grid, scan pay and weight bar. Labels change only when the mode crosses a group
     * boundary compared with currentMode2. Going from 1 to 4 sets clear, hides the member bar and
     * shows checkout; going from 3 to 4 leaves them as they are.
     */
    public void switchMode(int mode) {
        AppLog.i("reloadCategoryProduct currentFragment = " + currentFragment);
        // The title delegate hears the change before currentMode2 is overwritten.
        currentMode.onModeChange(currentMode2, mode);

        if (mode != 0 && mode != 1) {
            if (mode == 6) {
                if (currentMode2 != 6) {
                    fun1Btn.setText(R.string.clear);
                    bottomFunDv.setVisibility(View.VISIBLE);
                    customerCouponLl.setVisibility(View.VISIBLE);
                    checkoutActionTv.setText(R.string.pay);
                }
            } else {
                // For modes other than 0, 1 and 6, the group 3 and 4 share their labels. Entering
                // 4 sets clear and entering 3 sets get_hang; other modes such as 2 or 5 keep
                // fun1Btn's text but still hide the bars.
                if (currentMode2 != 4 && currentMode2 != 3) {
                    if (mode == 4) {
                        fun1Btn.setText(R.string.clear);
                    } else if (mode == 3) {
                        fun1Btn.setText(R.string.get_hang);
                    }

                    bottomFunDv.setVisibility(View.GONE);
                    customerCouponLl.setVisibility(View.GONE);
                    checkoutActionTv.setText(R.string.checkout);
                }
            }
        } else {
            // Coming back to 0 or 1 from another group restores get_hang and the bottom bar; the
            // member bar is shown only when the side panel is not in use.
            if (currentMode2 != 0 && currentMode2 != 1) {
                fun1Btn.setText(R.string.get_hang);
                bottomFunDv.setVisibility(View.VISIBLE);
                if (!customerLoggedIn) {
                    customerCouponLl.setVisibility(View.VISIBLE);
                }
            }

            // Mode 0 always shows pay. Mode 1 shows pay only when AppConfig.directPay is on and
            // workMode is 1, and checkout otherwise.
            if (mode != 0 && (!AppConfig.directPay || AppConfig.workMode != 1)) {
                checkoutActionTv.setText(R.string.checkout);
            } else {
                checkoutActionTv.setText(R.string.pay);
            }
        }

        // fun2Btn appears only in mode 0 with a camera, the camera-hang setting on and workMode
        // not 3.
        if (mode != 0) {
            funDv.setVisibility(View.GONE);
            fun2Btn.setVisibility(View.GONE);
        } else if (AppConfig.workMode != 3 && DeviceConfig.hasCamera() && AppSettings2.isShowGetHangeByCamera()) {
            funDv.setVisibility(View.VISIBLE);
            fun2Btn.setVisibility(View.VISIBLE);
        } else {
            funDv.setVisibility(View.GONE);
            fun2Btn.setVisibility(View.GONE);
        }

        currentMode2 = mode;

        updateSideCustomerPanel();
        adjustColumnLayout();
        refreshSaleInfo();

        if (sellFragment != null) {
            sellFragment.onSaleModeChanged(AppState.sellingManager.saleMode);
        }

        updateScanPayVisibility();

        if (AppConfig.isScaleEnabled()) {
            updateWeightBarVisibility();
        }
    }

    public void refreshAiView() {
        if (DeviceConfig.isCompactLayout() || DeviceConfig.isPortraitLayout()) {
            if (TelvaRixConfig.isContentHidden()) {
                aiContentLl.setVisibility(View.GONE);
            }
            if (currentFragment == sellFragment) {
                sellFragment.refreshAiView();
            }
        } else {
            aiContentLl.setVisibility(AppState.sellingManager.saleMode == 1 && TelvaRixConfig.isDetectEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears only the member views and the coupon badge; the member stays in the selling state.
     */
    public void clearCustomerInfo() {
        customerNameTv.setText("");
        customerBalanceTv.setText("");
        customerPointTv.setText("");
        customerUsePointTv.setText("");
        couponTv.setText("");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
        customerLoginLl.setVisibility(View.VISIBLE);
    }

    /**
     * shownMarkNo is only inserted into the dialog text. markNo is the mark number that is reused or
     * handed on. Work modes other than 0, 1 and 3 show nothing.
     */
    public void showRepeatMarkNoDialog(String shownMarkNo, final String markNo) {
        int workMode = AppConfig.workMode;
        if (workMode != 0 && workMode != 1) {
            // Work mode 3 gets a one-button warning; confirming retries the checkout click, which
            // the fast-click guard may still ignore. Other work modes return without a dialog.
            if (workMode == 3) {
                WarningDialogFragment fragment = WarningDialogFragment.newInstance(R.string.markno_repeat_warning);
                fragment.setSingleButton(true);
                fragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onConfirm(Intent intent) {
                        // Goes through onClick, so the self-service-order and checkout-ready
                        // checks apply again.
                        onClick(checkoutLl);
                    }
                });
                fragment.show(this);
            }
            return;
        }

        // Work modes 0 and 1 offer two ways out: neutral hangs the sale with the number, and
        // confirm adds the sale to the receipt already holding that number.
        BaseDialogFragment fragment = MarkNoSameDialogFragment.newInstance(getString(R.string.markno_repeat, shownMarkNo));
        fragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onNeutral() {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // The number is left in MainActivity.pendingMarkNo before the hang button is
                // pressed, so the hang that follows can pick it up.
                MainActivity.pendingMarkNo = markNo;
                fun2Btn.performClick();
            }

            @Override
            public void onConfirm(Intent intent) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // Each button ignores a second tap inside the ClickGuard window.
                SellingData state = AppState.sellingManager.state;
                state.markNo = markNo;
                // A chosen guider is appended to every product's guider list, a list is created
                // for products that have none, and the sale's own guider is then cleared.
                if (state.guider != null) {
                    for (Product product : state.products) {
                        List<SdkGuider> sdkGuiders = product.getSdkGuiders();

                        if (sdkGuiders == null) {
                            sdkGuiders = new ArrayList<>();
                        }

                        sdkGuiders.add(AppState.sellingManager.state.guider);
                        product.setSdkGuiders(sdkGuiders);
                    }

                    AppState.sellingManager.state.guider = null;
                }

                // Work mode 0 merges the sale into sellingManager.hangReceipt locally and logs the
                // addition; work mode 1 uses the default host-order hang.
                if (AppConfig.workMode == 0) {
                    SellingManager sellingManager = AppState.sellingManager;
                    ManagerHangReceipt.hangReceiptLocally(sellingManager.hangReceipt, sellingManager.state, true);
                    OperateLogUtil.logAddCartToReceipt(AppState.sellingManager.hangReceipt);
                    logAction(tagPrefix + " showSameTableNo");
                } else {
                    ManagerHangReceipt.hangHostOrderDefault();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        fragment.show(this);
    }

    /**
     * Empties the sale and puts the views back to their starting state for the current mode.
     * createNewReceipt, clearCustomer and loseReason are passed to clearSellingList; clearCustomer
     * also blanks the member labels. Afterwards the side pager returns to page 0, the scale
     * function is reset, and the title is refreshed.
     */
    public void refreshSaleView(boolean createNewReceipt, boolean clearCustomer, String loseReason) {
        FragmentActivity activity = requireActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).dismissPopups();
        }

        // The AI area is restored in mode 1 when its switches allow, and detection restarts on the
        // existing view.
        if (TelvaRixConfig.isDetectEnabled() && AppState.sellingManager.saleMode == 1 && !TelvaRixConfig.isContentHidden()) {
            aiContentLl.setVisibility(View.VISIBLE);
            aicloudCamera.setVisibility(View.GONE);
            if (aiDetectView != null) {
                aiDetectView.restartDetect();
            }
        }

        if ((TelvaRixConfig.isCollectEnabled() || TelvaRixConfig.isMultiCollectEnabled()) && AppState.sellingManager.saleMode == 1) {
            aiContentLl.setVisibility(View.VISIBLE);
        }

        couponTv.setText("");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);

        if (clearCustomer) {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");
            customerLoginLl.setVisibility(View.VISIBLE);
        }
        // The selling state is cleared before any view is redrawn, so the redraws below read the
        // empty sale.
        AppState.sellingManager.clearSellingList(clearCustomer, createNewReceipt, loseReason, Boolean.TRUE, true);
        PassProductRepository.getInstance().clear();
        // Sends a request with the member still in the selling state (null when it was cleared)
        // and eventListener.
        ActivityEventBus.request(null, AppState.sellingManager.state.sdkCustomer, eventListener);

        int sp = AppState.sellingManager.saleMode;

        // Selling modes redraw the totals. Mode 6 then returns to mode 1; the other selling modes
        // reset the grid when it is on top.
        if (SellingManager.isSellingMode()) {
            refreshSellingData(true);
            if (sp == 6) {
                switchMode2(1);
            } else {
                if (currentFragment == sellFragment) {
                    sellFragment.onSaleReset();
                }
            }
        } else if (sp == 3) {
            BaseAdapter adapter = productAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            reloadCategoryProduct(false, null);

            if (AppState.sellingManager.bulkMode) {
                fun1Btn.setText(R.string.check_zero_car_empty);
            } else {
                fun1Btn.setText(R.string.check_car_empty);
            }

            // Mode 3 starts again at zero counted, for example 0/340.
            amountTv.setText("0/" + lastRefreshMillis);
        } else if (sp == 7) {
            BaseAdapter adapter = cartAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            fun1Btn.setText(R.string.discard_car_empty);
            amountTv.setText(getString(R.string.subtotal_info, Integer.valueOf(0), "0"));
        } else if (sp == 8) {
            BaseAdapter adapter = labelPrintAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            fun1Btn.setText(R.string.label_car_empty);
        } else if (sp == 10) {
            if (checkoutAdapter != null) {
                checkoutAdapter.notifyDataSetChanged();
            }
        } else if (sp == 5 || sp == 4 || sp == 9) {
            BaseAdapter adapter = cartAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            fun1Btn.setText(R.string.flow_car_empty);
            amountTv.setText(getString(R.string.subtotal_info, Integer.valueOf(0), "0"));

            refreshCartView();

            if (sp == 9) {
                labelPrintGbLl.setActivated(false);
                labelPrintUnselectTv.setVisibility(View.VISIBLE);
                labelPrintSelectedTv.setVisibility(View.GONE);
            }
        }

        // A visible side pager jumps back to page 0 without animation.
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            resetSideCustomer();
        }

        if (weightModuleLayout.getVisibility() == View.VISIBLE) {
            weightModuleLayout.setScaleFun(0);
        }

        if (isActive()) {
            SelectionUtil.update(this);
        }

        // The title delegate is refreshed last, after every mode-specific reset.
        currentMode.refresh();
    }

    /**
     * Makes a new adapter over a fresh query of adjusted products. setSaleAdapter closes the
     * previous adapter's cursor when the old adapter was also a cursor adapter.
     */
    public void setupAdjustPriceAdapter() {
        if (currentFragment == sellFragment) {
            sellFragment.onCartChanged();
        }
        setSaleAdapter(adjustPriceAdapter = new MainAdjustProductPriceCursorAdapter(getActivity(), AdjustProductPriceTable.getInstance().queryAdjustedProducts(), true));
        setupAdjustPriceSideBtns();
    }

    // Shows or hides the side customer panel and resizes the sale list accordingly
    public void updateSideCustomerPanel() {
        // On a single screen without forceSideCustomer, the flag is turned off and nothing else
        // changes, even if the pager is showing.
        if (DeviceConfig.isSingleScreen() && !AppConfig.forceSideCustomer) {
            customerLoggedIn = false;
            return;
        }

        // The assignment stores in customerLoggedIn whether the side panel is supported on this
        // screen type; the branch then builds or tears down the pager.
        if (customerLoggedIn = AppConfig.isSideCustomerSupported(ClickGuard.getScreenType(getActivity()))) {
            // An already visible pager is kept as it is; the pages are not rebuilt.
            if (customerSideVp.getVisibility() == View.VISIBLE) {
                return;
            }
            customerCouponLl.setVisibility(View.GONE);
            bottomFunDv.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = saleListLl.getLayoutParams();
            layoutParams.width = getDimensionPx(R.dimen.main_left_width_face_detect);
            saleListLl.setLayoutParams(layoutParams);
            if (sideCustomerLoginFragment == null) {
                sideCustomerLoginFragment = SideCustomerLoginFragment.newInstance();
            }
            if (sideCustomerFragment == null) {
                sideCustomerFragment = SideCustomerFullInfoFragment.newInstance();
            }
            (fragments = new ArrayList<>(2)).add(sideCustomerLoginFragment);
            fragments.add(sideCustomerFragment);
            customerSideVp.setAdapter(new AppFragmentPageAdapter(getChildFragmentManager(), fragments));
            customerSideVp.setScrollable(false);
            customerSideVp.setVisibility(View.VISIBLE);
        } else {
            // The login page is released even when the pager is already hidden; the early return
            // only skips the layout work.
            SideCustomerLoginFragment fragment = sideCustomerLoginFragment;
            if (fragment != null) {
                fragment.release();
            }
            // When the pager was visible its page list was built with it, so fragments is not null
            // below.
            if (customerSideVp.getVisibility() == View.GONE) {
                return;
            }
            customerSideVp.setAdapter(null);
            fragments.clear();
            fragments = null;
            customerSideVp.setVisibility(View.GONE);
            int workMode = AppConfig.workMode;
            // Work modes 3 and 4 keep the member bar hidden after the panel goes.
            if (workMode != 3 && workMode != 4) {
                customerCouponLl.setVisibility(View.VISIBLE);
            }
            bottomFunDv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = saleListLl.getLayoutParams();
            layoutParams.width = getDimensionPx(R.dimen.main_left_width);
            saleListLl.setLayoutParams(layoutParams);
        }
    }

    /**
     * Refreshes the mode 3 list. productAdapter must already exist, made by switchMode2 or
     * loadModeAdapter. The counter reads basket size over lastRefreshMillis, for example 5/340.
     */
    public void refreshProductList() {
        if (currentFragment == sellFragment) {
            sellFragment.onCartChanged();
        }
        productAdapter.notifyDataSetChanged();

        amountTv.setText(AppState.sellingManager.basket.size() + "/" + lastRefreshMillis);

        // fun1Btn becomes clear once lines exist; it is not set back here when the basket is
        // empty.
        if (AppState.sellingManager.basket.size() > 0) {
            fun1Btn.setText(getString(R.string.clear));
        }
    }

    /**
     * Each delegate type gets the sale mode; other delegates are left alone.
     */
    public void notifyModeChanged() {
        SaleDelegate delegate = currentMode;
        if (delegate instanceof FlowSaleDelegate) {
            ((FlowSaleDelegate) delegate).updateSaleMode(AppState.sellingManager.saleMode);
        } else if (delegate instanceof RetailSaleDelegate) {
            ((RetailSaleDelegate) delegate).updateSaleMode(AppState.sellingManager.saleMode);
        } else if (delegate instanceof TableSaleDelegate) {
            ((TableSaleDelegate) delegate).updateSaleMode(AppState.sellingManager.saleMode);
        }
    }

    /**
     * cartAdapter must exist, made when a flow mode was first entered. fun1Btn shows clear with
     * lines and the empty-cart label without them.
     */
    public void refreshFlowList() {
        if (currentFragment == sellFragment) {
            sellFragment.onCartChanged();
        }
        cartAdapter.notifyDataSetChanged();

        refreshCartView();

        if (AppState.sellingManager.basket.size() > 0) {
            fun1Btn.setText(R.string.clear);
        } else {
            fun1Btn.setText(R.string.flow_car_empty);
        }
    }

    /**
     * Returns the login page's own result when the side pager shows page 0, and 0 otherwise,
     * meaning the key was not consumed here.
     */
    public int handleCharInput(char keyVal) {
        int processed = 0;

        if (customerSideVp.getVisibility() == View.VISIBLE) {
            if (customerSideVp.getCurrentItem() == 0) {
                processed = sideCustomerLoginFragment.onKeyInput(keyVal);
            }
        }

        return processed;
    }

    /**
     * Switches the screen to a sale mode. The same mode does nothing, and any sale line or basket
     * item blocks the switch with a toast. Headers, bottom bars, labels and the list adapter are
     * then set for the new mode, the sale mode is stored, and the grid is reloaded when needed.
     * Until the block for the new mode runs, saleMode still holds the old mode.
     */
    public void switchMode2(int mode) { // 切换商品的模式
        AppLog.i("switchMode currentMode = " + AppState.sellingManager.saleMode);
        AppLog.i("switchMode mode = " + mode);
        // Bulk mode belongs to mode 3, so any other target clears it, even when the switch is then
        // refused.
        if (mode != 3) {
            AppState.sellingManager.bulkMode = false;
        }

        if (AppState.sellingManager.saleMode != mode) {
            ((MainActivity) getActivity()).resetPanels(); // 重置views
            // Lines in either list mean unfinished work; the panels were already reset above.
            if ((AppState.sellingManager.state.products.size() > 0
                    || AppState.sellingManager.basket.size() > 0)) // 还有未完成的商品时，给予提示，不允许切换模式
                showToast(R.string.finish_progress_first);
            else {
                // Leaving mode 13 resets the label panel.
                if (AppState.sellingManager.saleMode == 13
                        && mode != 13) {
                    ((MainActivity) getActivity()).resetLabelPanel();
                }

                // Standalone builds, and builds that hide retail, finish the activity instead of
                // opening mode 1, storing mode 1 first.
                if (AppConfig.isStandaloneMode() && mode == 1) {
                    AppState.sellingManager.saleMode = 1;
                    getActivity().finish();
                    return;
                }

                if ((AppConfig.isRetailHiddenByConfig() || AppConfig.isRetailHiddenBySetting())
                        && mode == 1) {
                    AppState.sellingManager.saleMode = 1;
                    getActivity().finish();
                    return;
                }
                // This class is registered on EventBus for the rest of the switch, and
                // unregistered at its end.
                EventBus.register(MainSellFragment.this);
                // Decides whether the grid must be reloaded. Entering or leaving the cart modes,
                // refund with forceReloadOnRefund, an empty product or combo catalogue in modes 2
                // and 8, and a pending recalculation all set it.
                boolean updateProduct;
                // 库存加载中时，跳过末尾的列表刷新
                boolean stockLoading = false;

                // saleMode still holds the old mode here, so this rebuilds the title when leaving
                // mode 1.
                if (AppState.sellingManager.saleMode == 1) {
                    mainTitleRl.removeAllViews();
                    if (AppConfig.useAlternateTitle()) {
                        showAlternateTitle();
                    } else {
                        showStandardTitle();
                    }
                }

                // Leaving mode 12 gives the header spacer back its 56dp width.
                if (AppState.sellingManager.saleMode == 12) {
                    ((LinearLayout.LayoutParams) header_right_space
                            .getLayoutParams()).width = ResourceHelper.dpToPx(56);
                }

                // The cart modes show the column header. Modes 4 and 9 show the detail and label
                // bars, mode 8 the time filter and mode 12 the price-adjust bar, each replacing
                // the checkout row.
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
                    // Entering any cart mode means the grid must reload.
                    updateProduct = true;
                } else if (mode == 10) {
                    headerLl.setVisibility(View.GONE);
                    headerDv.setVisibility(View.GONE);
                    checkoutActionLl.setVisibility(View.GONE);
                    package_print_bottom_ll.setVisibility(View.VISIBLE);
                    updateProduct = true;
                } else {
                    // Moving to a selling mode: the grid reloads when the old mode was a cart
                    // mode. Leaving mode 4 or 5 drops the uid cache, and leaving mode 9 drops the
                    // pending order. Every special bar is hidden and the checkout row returns.
                    int previousMode = AppState.sellingManager.saleMode;
                    updateProduct = previousMode == 3
                            || previousMode == 7
                            || previousMode == 5
                            || previousMode == 4
                            || previousMode == 9
                            || previousMode == 10
                            || previousMode == 12;
                    if (previousMode == 4 || previousMode == 5) {
                        AppState.uidCache = null;
                    }
                    if (AppState.sellingManager.saleMode == 9) {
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
                // Refund can force a reload through configuration.
                if (AppConfig.forceReloadOnRefund() && mode == 2) {
                    updateProduct = true;
                }

                // Refund or label mode with an empty product or combo catalogue forces a reload,
                // so those lists get filled.
                if ((AppState.sellingManager.saleMode == 2 || mode == 2
                        || AppState.sellingManager.saleMode == 8)
                        && (CollectionUtil.isEmpty(AppState.sellingManager.allProducts) ||
                        CollectionUtil.isEmpty(AppState.sellingManager.comboGroups))) {
                    updateProduct = true;
                }


                // Modes 10, 12 and 13 hide the function row.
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
                    AppLog.i("RamStatic.sellingMrg.isGuqing = " + AppState.sellingManager.bulkMode);
                    // The product total for the counter is counted once on entry to mode 3.
                    lastRefreshMillis = ProductDao2.getInstance().countProducts(false,
                            false, false, false);
                    info1Tv.setText(R.string.stock_original);
                    info2Tv.setText(R.string.stock_change);
                    if (AppState.sellingManager.bulkMode) {
                        fun1Btn.setText(R.string.check_zero_car_empty);
                        info1Tv.setVisibility(View.INVISIBLE);
                        info2Tv.setText(getString(R.string.check_zero_num_preset));
                    } else {
                        fun1Btn.setText(R.string.check_car_empty);
                    }
                    checkoutActionTv.setText(R.string.step_next);
                    amountTv.setText("0/" + lastRefreshMillis);
                    AppState.sellingManager.saleMode = 3;

                    StockRefresher.instance().refresh();

                    // If the last stock sync is more than 5 minutes (300000 ms) old, the stock is
                    // fetched from the first page and the list is built when the pages are in.
                    // Otherwise the list is built at once. A sync 6 minutes ago refetches; one 2
                    // minutes ago does not.
                    if (System.currentTimeMillis() - SyncStateUtil.lastSyncTime
                            > 5 * 60 * 1000) { // 距离上次更新库存大于5分钟
                        showLoading(R.string.get_stock); //正在加载库存
                        SyncStateUtil.markSynced();

                        priceHelper.reset();
                        labelPrintNum = 0;
                        onStockUpdated();
                        stockLoading = true;
                    } else {
                        // The list is built here only when no fetch was started; otherwise
                        // loadModeAdapter builds it after the last page.
                        productAdapter = new ScaleStatusHolder(getActivity(), AppState.sellingManager.basket);
                        productAdapter.setListener(productListener);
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
                    AppState.sellingManager.saleMode = 5;
                    AppState.sellingManager.ticketUid = NumberUtil2.generateUid();

                    // Mode 5 creates the uid cache if missing and gives the sale a fresh ticket
                    // uid.
                    if (AppState.uidCache == null) {
                        AppState.uidCache = new LongSparseArray<>(256);
                    }

                    if (cartAdapter == null) { //购物车的adapter
                        cartAdapter = new ScaleStatusHolder(getActivity(),
                                AppState.sellingManager.basket);
                        cartAdapter.setListener(productListener);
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
                    AppState.sellingManager.saleMode = 4;
                    AppState.sellingManager.ticketUid = NumberUtil2.generateUid();
                    AppConfig.refreshConfig();
                    // Mode 4 keeps a uid cache only while online; offline it is dropped.
                    if (ApiClient.isOnline()) {
                        AppState.uidCache = new LongSparseArray<>(256);
                    } else {
                        AppState.uidCache = null;
                    }

                    if (cartAdapter == null) {
                        cartAdapter = new ScaleStatusHolder(getActivity(),
                                AppState.sellingManager.basket);
                        cartAdapter.setListener(productListener);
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
                    AppState.sellingManager.saleMode = 9;
                    AppState.sellingManager.ticketUid = NumberUtil2.generateUid();

                    resetSaleViews();

                    // Products parked in AppState.pendingProducts move into the flow-in basket
                    // once, and the parked list is emptied.
                    if (AppState.pendingProducts.size() > 0) {
                        AppState.sellingManager.basket.addAll(AppState.pendingProducts);
                        AppState.pendingProducts.clear();
                    }
                    if (cartAdapter == null) {
                        cartAdapter = new ScaleStatusHolder(getActivity(),
                                AppState.sellingManager.basket);
                        cartAdapter.setListener(productListener);
                    }
                    setSaleAdapter(cartAdapter);
                    updateScanPayVisibility();
                }

                //打印标签
                if (mode == 8) {
                    info1Tv.setText("");
                    info2Tv.setText(R.string.qty);
                    fun1Btn.setText(R.string.label_car_empty);
                    AppState.sellingManager.saleMode = 8;
                    // Label mode fetches stock under the same 5-minute rule as mode 3, but builds
                    // its adapter straight away.
                    if (System.currentTimeMillis() - SyncStateUtil.lastSyncTime
                            > 5 * 60 * 1000) { // 距离上次更新库存大于5分钟
                        loadLabelPrintData();
                        SyncStateUtil.markSynced();

                        priceHelper.reset();
                        labelPrintNum = 0;
                        onStockUpdated();
                        stockLoading = true;
                    }

                    // The label adapter is made once and gets no item listener.
                    if (labelPrintAdapter == null)
                        labelPrintAdapter = new ScaleStatusHolder(getActivity(),
                                AppState.sellingManager.basket);
                    setSaleAdapter(labelPrintAdapter);
                }

                if (mode == 7) {
                    info1Tv.setText("");
                    info2Tv.setText(R.string.qty);
                    fun1Btn.setText(R.string.discard_car_empty);
                    checkoutActionTv.setText(R.string.step_next);
                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                    AppState.sellingManager.saleMode = 7;

                    if (cartAdapter == null) { // 购物车的adapter
                        cartAdapter = new ScaleStatusHolder(getActivity(),
                                AppState.sellingManager.basket);
                        cartAdapter.setListener(productListener);
                    }
                    setSaleAdapter(cartAdapter);
                }

                if (mode == 10) {
                    AppState.sellingManager.saleMode = 10;

                    // The package adapter is made once and reused on later visits.
                    if (checkoutAdapter == null)
                        checkoutAdapter = new PackageLabelAdapter(getActivity());
                    setSaleAdapter(checkoutAdapter);
                }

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
                        showStandardTitle();
                    }
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.get_hang);
                    // checkoutAction 0, or 1 with pendingFlag, shows pay; other values show
                    // checkout.
                    if (AppConfig.checkoutAction == 0
                            || (AppConfig.pendingFlag && AppConfig.checkoutAction == 1)) {
                        checkoutActionTv.setText(R.string.pay);
                    } else {
                        checkoutActionTv.setText(R.string.checkout);
                    }
                    AppLogger.getInstance()
                            .log("\u9875\u9762\u6062\u590d(MainSellFragment)\uff1amode=", mode, ", currentMode=",
                                    AppState.sellingManager.saleMode,
                                    ", isWholeSaleMode=", AppSettings2.isWholeSaleMode(), ", showWholesalePrice=",
                                    AppState.sellingManager.isWholesaleMode(), ", checkoutAction=",
                                    AppConfig.checkoutAction != 0
                                            && (!AppConfig.pendingFlag || AppConfig.checkoutAction != 1)
                                            ? "checkout" : "pay");
                }

                if (mode == 2) {
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.car_empty);
                    if (AppState.sellingManager.isWholesaleMode()) {
                        checkoutActionTv.setText(R.string.wholesale_product_refund);
                    } else {
                        checkoutActionTv.setText(R.string.menu_product_back);
                    }
                    AppState.sellingManager.saleMode = 2;
                }

                if (mode == 6) {
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.car_empty);
                    checkoutActionTv.setText(R.string.hang_add);
                    AppState.sellingManager.saleMode = 6;
                }

                if (mode == 13) {
                    info1Tv.setText(R.string.qty);
                    info2Tv.setText(R.string.subtotal);
                    fun1Btn.setText(R.string.car_empty);
                    checkoutActionTv.setText(getString(R.string.step_next));
                    AppState.sellingManager.saleMode = 13;
                }

                // Modes 1, 2, 6 and 13 share the group adapter, the member bar and the large
                // amount text. Every other mode drops the member from the sale and uses the
                // smaller text.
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

                    // The member bar returns only when checkoutAction is not 3 and the side panel
                    // is not in use; the cart area is shown either way.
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
                    // Dropping the member also clears its labels and the client display, through a
                    // type 9 customer event handled here directly.
                    if (AppState.sellingManager.state.customer != null) {
                        AppState.sellingManager.state.customer = null;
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

                    // In modes without members the side panel forgets the member and resets its
                    // login page.
                    if (customerLoggedIn) {
                        clearCustomerState();
                        sideCustomerLoginFragment.resetLogin();
                    }
                }
                if (mode == 1) {
                    AppLog.i("XXXX AAAA RamStatic.sellingMrg.isGuqing = " + AppState.sellingManager.bulkMode);
                    // Mode 1 shows the camera hang button when checkoutAction is 0, a camera is
                    // present and the setting is on. checkoutAction 3 leaves the button as it was.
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
                    // Only bulk mode 3 offers hang_all_recovery on fun2Btn; every other mode hides
                    // it.
                    if (AppState.sellingManager.bulkMode) {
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

                // Set for every mode, including those whose blocks did not set it, before the
                // title delegate and the grid hear the new mode.
                AppState.sellingManager.saleMode = mode;
                currentMode.notifyMode(0,
                        mode); // 传入当前的mode
                updateWeightBarVisibility();

                updateBottomViews();

                if (sellFragment != null) {
                    sellFragment.onModeChanged(mode);
                }

                // A recalculation asked for while away forces the grid reload once, and the flag
                // is cleared.
                if (AppState.sellingManager.recalcPending) {
                    AppState.sellingManager.recalcPending = false;
                    updateProduct = true;
                }

                // While stock pages are loading, the grid refresh is left to the reply handler.
                // With the weight search on top, the reload is noted for onBackPressed instead.
                if (!stockLoading) {
                    if (currentFragment == sellFragment) {
                        sellFragment.updateFragment(updateProduct, null);
                    }

                    if (currentFragment == weightSearchFragment) {
                        isCustomerLoading = true;
                        isProductLoading = updateProduct;
                    }
                }

                // The AI area is adjusted for the new mode before the bus registration ends.
                refreshAiView();

                EventBus.unregister(MainSellFragment.this);
            }
        }
    }

    ScaleStatusHolder scaleStatusHolder;

    ScaleStatusHolder labelPrintProductAdapter;

    PrintHelper printHelper;

    /**
     * Returns -1 when the list is not bound or holds no rows.
     */
    public int getSaleLsSelectedPosition() {
        if (saleLs != null && saleLs.getCount() > 0) {
            return saleLs.getSelectedItemPosition();
        }
        return -1;
    }

    public void resetWeightAndRefresh() {
        if (AppConfig.isWeighingMode()) {
            weightModuleLayout.resetWeight();
        }
        refreshView();
    }

    /**
     * Returns true, consuming back, only in mode 9 with the flow-request back switch; the activity
     * navigates back when it is still attached.
     */
    public boolean interceptBack() {
        if (AppState.sellingManager.saleMode == 9) {
            if (FeatureSwitch.isFlowRequestBackEnabled()) {
                if (getActivity() != null) {
                    ActivityNavigator.navigateBack(getActivity());
                }
                return true;
            }
        }
        return false;
    }

    public void openFlowInSetting() {
        SettingFragment settingFragment = new FlowInSettingFragment();
        settingFragment.setStateCallback(new SettingFragment.StateCallback() {
            @Override
            public void onChanged() {
            }
        });
        ((BaseActivity) getActivity()).showFragment(settingFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 12350 is the flow-request page. Result 9870 asks how to continue, 9871 brings a
        // batch of items, and any other result closes the screen in flow-request, embedded or
        // externally launched builds.
        super.onActivityResult(requestCode, resultCode, data);
        //流程请求下单后收到返回值
        if (requestCode == 12350) {
            if (resultCode == 9870) {
                BaseDialogFragment dialogFragment = new PopFlowRequestModeSelectDialog();
                dialogFragment.show(MainSellFragment.this);
                dialogFragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNegative() {
                        // The negative choice opens the mode 5 cart; confirming asks for an OAuth
                        // token, and its reply opens the template web page.
                        switchMode2(5);
                    }

                    @Override
                    public void onConfirm(@Nullable Intent intent) {
                        showLoading();
                        String requestTag = tagPrefix + "template-flow-request-oauth-token";
                        SessionStore.requestFlowRequestOauthToken(requestTag);
                        addPendingTag(requestTag);
                    }
                });
            } else if (resultCode == 9871) {
                // 批量加入商品
                switchMode2(5);
                // The batch in state.items is appended to the basket even if switchMode2 refused
                // the switch, and state.items is emptied.
                AppState.sellingManager.basket.addAll(AppState.sellingManager.state.items);
                AppState.sellingManager.state.items.clear();
                amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), NumberUtil2.format(AppState.sellingManager.getBasketQty())));
                if (!AppState.sellingManager.basket.isEmpty()) {
                    fun1Btn.setText(R.string.clear);
                }
            } else {
                if (AppConfig.isFlowRequestMode()) {
                    getActivity().finish();
                }
                if (AppConfig.isEmbeddedMode() || AppConfig.isExternalLaunchMode()) {
                    getActivity().finish();
                }
            }
            return;
        }
        // Request 1130 is the time picker. A result equal to the label_print_choose_time text
        // counts as no choice; any other text is shown with the add-to-list hint.
        if (requestCode == 1130 && resultCode == Activity.RESULT_OK) {
            AppLog.log("sellfragment....PopupLabelPrintAccordingTimeActivity");
            //如果有开单才改变显示
            if (AppState.sellingManager.basket.size() > 0) {
                fun1Btn.setText(R.string.clear);
            }
            String chooseTime = data.getStringExtra("date");
            if (getString(R.string.label_print_choose_time).equalsIgnoreCase(chooseTime)) {
                timeFilterGbLl.setActivated(false);
                timeFilterUnselectTv.setVisibility(View.VISIBLE);
                timeFilterSelectedTv.setVisibility(View.GONE);
            } else {
                timeFilterGbLl.setActivated(true);
                timeFilterUnselectTv.setVisibility(View.GONE);
                timeFilterSelectedTv.setVisibility(View.VISIBLE);
                timeFilterSelectedTv.setText(chooseTime + "\n" + getString(R.string.label_print_add_print_list));

            }
        }
        if (requestCode == 4399 && resultCode == Activity.RESULT_OK) {
            // Request 4399 is the label count; -1 means no count came back, and the flow-in count
            // label is shown instead.
            int num = data.getIntExtra("num", -1);
            labelPrintGbLl.setActivated(true);
            labelPrintUnselectTv.setVisibility(View.GONE);
            labelPrintSelectedTv.setVisibility(View.VISIBLE);
            if (num != -1) {
                labelPrintSelectedTv.setText(getString(R.string.label_print_num_show, num));
            } else {
                labelPrintSelectedTv.setText(getString(R.string.label_print_flow_in_num));
            }
        }
        //SettingActivity returns
        if (requestCode == 12349) {
            AppLog.log("requestCode.......SettingActivity.REQUEST");
            if (currentMode instanceof FlowSaleDelegate) {
                ((FlowSaleDelegate) currentMode).onSettingChanged();
            }
        }
    }


    /**
     * Appointment type 0: the sale is emptied and the member cleared without a new receipt, the
     * mode returns to 1, and the return-sale handling runs directly rather than through the bus.
     */
    @Subscribe
    public void onAppointmentEvent(AppointmentEvent event) {
        if (event.getType() == 0) {
            AppLog.logWithTag("robin", "mainSellFragment--->预定单创建成功，清空购物车");
            refreshSaleView(false, true, tagPrefix + " AppointmentEvent.ADD_APPOINTMENT");
            switchMode2(1);
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            onSaleEvent(saleEvent);
        }
    }

    @Subscribe
    public void onAuthCodeToCustomerResult(AuthCodeToCustomerResultEvent event) {
        // Types -1 and 0 clear the member labels and the client display through a type 9 customer
        // event.
        switch (event.type) {
            case -1:
            case 0: {
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(9);
                onCustomerEvent(customerEvent);
            }
        }
    }
    public static String modeKey = "mode";
    private SaleDelegate saleDelegate;
    private int advertisementDisplayIndex;
    PrintHelper mainPrint;
    private int mainPrintNum;
    private ActivityEventBus.Callback eventBusCallback;

    /**
     * Handles every bottom-bar button. Taps inside the fast-click window, or while a scan key is
     * down, are dropped and logged.
     */
    @OnClick({R.id.num_fun, R.id.fun2_btn, R.id.customer_rl, R.id.coupon_ll, R.id.checkout_ll, R.id.scan_pay_tv,
            R.id.detial_list_btn, R.id.time_filter_bottom_ll, R.id.label_print_bottom_ll, R.id.aicloud_camera,
            R.id.package_print_bottom_ll, R.id.save_tv, R.id.create_adjust_price_list_tv, R.id.last_ticket_print_iv,
            R.id.detial_type_quantity_tv, R.id.detial_quantity_tv, R.id.detial_amount_tv})
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            AppLogger.getInstance().debug(tagPrefix + "onClick isFastDoubleClick" + ClickGuard.describe(view));
            return;
        }
        if (ClickGuard.isFlagOn("isScanKeyDown")) {
            AppLogger.getInstance().debug(tagPrefix + "onClick isScanKeyDown" + ClickGuard.describe(view));
            return;
        }
        switch (view.getId()) {
            case R.id.create_adjust_price_list_tv:
                // A page shown over the screen is closed before the price-adjust list opens.
                if (currentFragment != null && !(currentFragment instanceof MainSellFragment)) {
                    onBackPressed();
                }
                ActivityNavigator.openAdjustPriceList(getActivity());
                break;
            case R.id.fun2_btn:
                // Bulk mode 3: after a warning, the whole basket is submitted as a zero recovery.
                // With auth or fingerprint switched on, the cashier is sent back to login instead.
                if (AppState.sellingManager.saleMode == 3
                        && AppState.sellingManager.bulkMode) {
                    if (CollectionUtil.isNotEmpty(AppState.sellingManager.basket)) {
                        BaseDialogFragment bf = WarningDialogFragment.newInstance(R.string.check_zero_recovery_warning);
                        bf.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirm(Intent intent) {
                                if ((FeatureSwitch.isAuthEnabled() || FeatureSwitch.isFingerprintEnabled()) && AppState.sellingManager.bulkMode) {
                                    ((MainActivity) getActivity()).returnToLogin();
                                    return;
                                }

                                AppState.sellingManager.changed = true;
                                ((MainActivity) getActivity()).submitZeroRecovery(AppState.sellingManager.basket, true, true, null, false, null);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                        bf.show(this);
                    } else {
                        showToast(R.string.check_zero_car_empty);
                    }
                } else {
                    // With sale lines: a modified sale updates its hung receipts; an unmodified
                    // one is hung anew. An empty sale opens the hung-order list.
                    if (AppState.sellingManager.state.products.size() > 0) {
                        if (AppState.sellingManager.modified) {
                            //修改单据

                            if (canHangOrder()) {
                                // The hang is logged only when autoPrintLabel is 1; the first hung
                                // receipt, if any, is the log subject.
                                HangReceipt inputReceipt = null;
                                if (CollectionUtil.isNotEmpty(AppState.sellingManager.hangReceipts)) {
                                    inputReceipt = AppState.sellingManager.hangReceipts.get(0);
                                }
                                boolean shouldLog = AppConfig.autoPrintLabel == 1;
                                if (shouldLog) {
                                    HangLogger.logHangStart(inputReceipt, AppState.sellingManager.state.products.size(), AppState.sellingManager.state.totalAmount, "main_sell");
                                }
                                List<Product> products = new ArrayList<>();
                                products.addAll(AppState.sellingManager.state.products);

                                if (CollectionUtil.isNotEmpty(products)) {
                                    // With promotions loaded the receipts only release their
                                    // tables; otherwise they are removed. The first hung receipt
                                    // then receives the current lines.
                                    if (AppState.promotionMap != null && AppState.promotionMap.size() > 0) {
                                        ManagerHangReceipt.releaseTablesOf(AppState.sellingManager.hangReceipts);
                                    } else {
                                        ManagerHangReceipt.removeHangReceipts(AppState.sellingManager.hangReceipts, true);
                                    }

                                    // Each line is tied to the first receipt's uid, and lines
                                    // without a hang item uid get a new one before the receipt is
                                    // stored on its tables.
                                    if (CollectionUtil.isNotEmpty(AppState.sellingManager.hangReceipts)) {
                                        HangReceipt hangReceipt = AppState.sellingManager.hangReceipts.get(0);

                                        long hangReceiptUid = hangReceipt.getUid();
                                        for (Product product : products) {
                                            product.setHangReceiptUid(hangReceiptUid);
                                            if (product.getHangItemUid() == 0) {
                                                // hang item 里面的数据为空
                                                product.setHangItemUid(NumberUtil2.generateUid());
                                            }
                                        }
                                        hangReceipt.setProducts(products);
                                        hangReceipt.setAmount(AppState.sellingManager.state.totalAmount);

                                        hangReceipt.setSdkCustomer(AppState.sellingManager.state.customer);
                                        hangReceipt.setExpectedRule(AppState.sellingManager.state.expectedRule);

                                        ManagerHangReceipt.addHangReceiptToTables(hangReceipt);

                                        if (shouldLog) {
                                            HangLogger.logHangResult(hangReceipt, "main_sell", "success", null);
                                        }
                                        logAction(tagPrefix + " " + "fun2_btn");
                                    } else {
                                        if (shouldLog) {
                                            HangLogger.logHangResult(inputReceipt, "main_sell", "fail", "no_hang_receipt");
                                        }
                                    }
                                } else {
                                    if (shouldLog) {
                                        HangLogger.logHangResult(inputReceipt, "main_sell", "fail", "empty_cart");
                                    }
                                    showToast(R.string.car_empty);
                                }

                            } else {
                                showToast(R.string.hang_repeat_warn);
                            }
                        } else {
                            // A new hang is refused while a calculation is pending, for
                            // reservations of type 1 and for self-service orders, which use their
                            // own dialog.
                            if (SellingManager.callbacksPending) {
                                return;
                            }
                            Appointment appointment = AppState.sellingManager.state.appointment;
                            if (appointment != null && appointment.getAppointmentType() == 1) {
                                showToast(R.string.bill_can_not_hold);
                                return;
                            }

                            if (AppState.sellingManager.state.selfServiceOrder != null) {
                                showSelfServiceOrderHangDialog();
                                return;
                            }

                            ((MainActivity) getActivity()).hangOrder();
                        }
                    } else {
                        handleEmptyCart(1);
                    }
                }
                break;
            case R.id.label_print_bottom_ll:
                // Label printing needs at least one basket line and a ready label printer; the
                // count popup answers with request 4399.
                if (AppState.sellingManager.basket.size() <= 0) {
                    showToast(R.string.label_print_selected_product);
                    return;
                }
                if (!AppConfig2.printerManager.isDeviceReady(ProductLabelJobTemplate.class, 0L)) {
                    showToast(R.string.set_label_printer_first);
                    return;
                }
                Intent intent = new Intent(getActivity(), PopupLabelPrintNumActivity.class);
                startActivityForResult(intent, 4399);
                break;

            case R.id.coupon_ll:
                // Device mode 4 ignores the coupon bar.
                if (AppConfig.deviceMode != 4) {
                    ShoppingCardSelector.openCoupon((BaseActivity) requireActivity(), 0, null, "");
                }
                break;

            case R.id.customer_rl:
                // With a member (and not device mode 4) the member details open; otherwise member
                // search opens.
                if (AppState.sellingManager.state.customer != null && AppConfig.deviceMode != 4) {
                    ShoppingCardSelector.openCustomerDetail((BaseActivity) getActivity(), AppState.sellingManager.state.customer);
                } else {
                    ShoppingCardSelector.openCustomerSearch((BaseActivity) getActivity());
                }
                break;

            case R.id.num_fun:
                // With items, clearing asks first. In mode 1 a cashier without the clear authority
                // must pass an authority dialog, and doClear runs on success.
                if (AppState.sellingManager.state.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    final WarningDialogFragment warning = WarningDialogFragment.newInstance(
                            R.string.warning, R.string.clear_product_warning);
                    warning.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirm(Intent intent) {
                            warning.dismissAllowingStateLoss();

                            if (AppState.sellingManager.saleMode == 1 && !AppState.hasAuthority(1533391464052506157L)) {
                                AuthDialogFragment authDialog = AuthDialogFragment.newInstance(1533391464052506157L);
                                authDialog.setAuthListener(new AuthDialogFragment.AuthListener() {
                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        doClear();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                authDialog.show(MainSellFragment.this);
                                return;
                            }

                            doClear();
                        }

                        private void doClear() {

                            OperateLogUtil.logClearCart();

                            // The clear count is increased and saved before it is checked, so the
                            // check sees this clear.
                            AppConfig.clearCount++;
                            AppSettings2.setClearShoppingCarCurTimes(AppConfig.clearCount);

                            // In mode 1 with a lock feature and the warning setting on, the lock
                            // screen replaces the clear once the count passes the maximum. With a
                            // maximum of 3 the first three clears empty the cart and the fourth
                            // shows the lock. Confirming the lock resets the count to 0 and leaves
                            // the cart as it is.
                            if (AppState.sellingManager.saleMode == 1
                                    && (FeatureSwitch.isLockScreenEnabled() || FeatureSwitch.isPasswordRequired() || FeatureSwitch.isTimedLock())
                                    && AppSettings2.isClearShoppingCarWarnNotification()) {
                                int maxShoppingCarClearTimes = AppSettings2.getClearShoppingCarMaxTimes();
                                if (AppConfig.clearCount > maxShoppingCarClearTimes) {
                                    //提示用户锁屏
                                    BaseDialogFragment bf = new LockScreenFragment();
                                    bf.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                                        @Override
                                        public void onConfirm(Intent intent) {
                                            AppConfig.clearCount = 0;
                                            logAction(tagPrefix + " doClear() 1");
                                            AppSettings2.setClearShoppingCarCurTimes(AppConfig.clearCount);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                    bf.show(MainSellFragment.this);
                                } else {
                                    cleanCart();
                                }
                            } else {
                                cleanCart();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        private void cleanCart() {
                            logAction(tagPrefix + " doClear() 2");
                            CartCleaner.clear((MainActivity) requireActivity());
                        }
                    });
                    warning.show(this);
                } else if (AppState.sellingManager.saleMode == 1) {
                    // Empty cart in mode 1: blocked while calculating or for a reservation of type
                    // 1. Device modes 0, 1 and 3 open the number function; other device modes do
                    // nothing.
                    if (SellingManager.callbacksPending) {
                        return;
                    }

                    Appointment appointment = AppState.sellingManager.state.appointment;
                    if (appointment != null && appointment.getAppointmentType() == 1) {
                        showToast(R.string.bill_can_not_hold);
                        return;
                    }

                    if (AppConfig.deviceMode == 0 || AppConfig.deviceMode == 1) {
                        ((MainActivity) getActivity()).openNumFunction();
                    } else if (AppConfig.deviceMode == 3) {
                        ((MainActivity) getActivity()).openNumFunction();
                    }
                }

                break;

            case R.id.package_print_bottom_ll:
                // Package printing prints the first basket line per tap and then removes it.
                if (CollectionUtil.isEmpty(AppState.sellingManager.basket)) {
                    showToast(R.string.select_product_first);
                    return;
                }

                // Without a ready package-label printer, the dialog offers the printer settings.
                if (!AppConfig2.printerManager.isDeviceReady(PackageLabelJob.class, 0L)) {
                    BaseDialogFragment bf = WarningDialogFragment.newInstance(R.string.set_label_printer_first);
                    bf.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onConfirm(Intent intent) {
                            ActivityNavigator.openLabelPrinterSettings(getActivity());
                        }
                    });
                    bf.show(this);
                    return;
                }

                // With a text template, the first enabled text holding the scale-barcode
                // placeholder decides the checks. For the formats tested, the first line's amount
                // must stay below NumberUtil2.MAX_AMOUNT and its quantity below
                // NumberUtil2.MAX_QTY. The break ends only the loop.
                if (AppConfig.packageLabelMode != null) {
                    //模板
                    for (PackageLabelText t : AppConfig.packageLabelMode.getPackageLabelTexts()) {
                        if (t.getEnable() && t.getParameter().contains("#{电子秤条码}")) {
                            if ((AppConfig.labelFormat.equals("FFWWWWWEEEEEC") || AppConfig.labelFormat.equals("FFWWWWWNNNNNEEEEEC"))// 包含电子秤金额，且
                                    && AppState.sellingManager.basket.get(0).getOriginalAmount().compareTo(NumberUtil2.MAX_AMOUNT) >= 0) { // 的确超过了范围
                                showToast(R.string.scale_barcode_amount_be_1000_warning);
                                return;
                            }

                            if ((AppConfig.labelFormat.equals("FFWWWWWNNNNNC") || AppConfig.labelFormat.equals("FFWWWWWNNNNNEEEEEC"))// 包含电子秤数量，且
                                    && AppState.sellingManager.basket.get(0).getQty().compareTo(NumberUtil2.MAX_QTY) >= 0) { // 的确超过了范围
                                showToast(R.string.scale_barcode_qty_be_100_warning);
                                return;
                            }

                            break;
                        }
                    }

                    // The job receives a clone of packageLabelMode, not the shared AppConfig instance. If
                    // cloning throws, no job is submitted, but the first item is still removed
                    // below.
                    try {
                        PackageLabelJob job = new PackageLabelJob(AppConfig.packageLabelMode.clone(), AppState.sellingManager.basket.get(0));
                        AppConfig2.printerManager.submitJob(job);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    // The line is removed whether or not the job was submitted.
                    AppState.sellingManager.basket.remove(0);

                    logAction(tagPrefix + " " + "package_print_bottom_ll 1");
                } else if (AppConfig.packageLabelTemplate != null) {
                    // A label template prints the first line as a product label job.
                    ProductLabelJob2 productLabelJob = new ProductLabelJob2(AppState.sellingManager.basket.get(0));
                    AppConfig2.printerManager.submitJob(productLabelJob);

                    AppState.sellingManager.basket.remove(0);

                    logAction(tagPrefix + " " + "package_print_bottom_ll 2");
                } else {
                    // With neither a template nor a label mode set, the dialog offers the printer
                    // settings.
                    BaseDialogFragment bf = WarningDialogFragment.newInstance(R.string.choose_package_label_mode_first);
                    bf.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onConfirm(Intent intent) {
                            ActivityNavigator.openLabelPrinterSettings(getActivity());
                        }
                    });
                    bf.show(this);
                }
                break;

            case R.id.save_tv:

                handleBackOrExit();

                break;

            case R.id.scan_pay_tv:
                HangLogger.logScanPay();
                ((MainActivity) getActivity()).openCheckoutPage();
                break;

            case R.id.time_filter_bottom_ll:
                startActivityForResult(new Intent(getActivity(), PopupLabelPrintAccordingTimeActivity.class), 1130);
                break;

            case R.id.aicloud_camera:

                setAiCameraVisible(false);
                break;


            case R.id.last_ticket_print_iv:

                // Reprints the latest stored ticket with its items; nothing happens when there is
                // none.
                cn.valririo.www.mo.Ticket lastTicket = app.db.TicketDao.getInstance().findLatestTicket();
                if (lastTicket != null) {
                    TicketPrinter ticketPrinter = new TicketPrinter(lastTicket, app.db.TicketItemTable.getInstance().searchTicketItems("ticketUid=?", new String[]{lastTicket.getSdkTicket().getUid() + ""}), 3, null);
                    ticketPrinter.setReprint(true);
                    AppConfig2.printerManager.submit(ticketPrinter);
                }
                break;

            case R.id.detial_amount_tv:
            case R.id.detial_quantity_tv:
            case R.id.detial_type_quantity_tv:
                // The detail figures open the amount breakdown only in mode 9.
                if (AppState.sellingManager.saleMode == 9) {
                    ((MainActivity) getActivity()).openAmountDetail();
                }
                break;

            case R.id.detial_list_btn:
                ((MainActivity) getActivity()).openCheckoutPage();
                break;

            case R.id.checkout_ll:

                // A self-service order is hung on its table instead of being checked out.
                if (AppState.sellingManager.state.selfServiceOrder != null) {
                    showSelfServiceOrderHangDialog();
                    return;
                }

                // Checkout opens only when not locked, when the activity reports checkoutReady,
                // and when no calculation is pending. The space key on the list comes here too.
                if (!ClickGuard.isLocked()
                        && ((MainActivity) getActivity()).checkoutReady && !SellingManager.callbacksPending) {
                    ((MainActivity) getActivity()).openCheckoutPage();
                }
                break;

            default:
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back from a page shown over the screen shows the screen's view as it was (the mode's list, titles and keys).
        if (rootView != null) {
            // A view can have only one parent, so the kept root is detached from its old container
            // before it is returned.
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            // onDestroyView may have left the bus, so registration is repeated on return.
            registerBus();
            // the weight display, released with the view, shows and listens to the scale again (a scale set since too)
            if (AppConfig.hasWeightModule() && !FeatureSwitch.isEnabled()) {
                weightModuleLayout.setVisibility(View.VISIBLE);
                weightModuleLayout.setActivity((MainActivity) getActivity());
            }
            return rootView;
        }
        // First creation: bind the views, join the bus, set up the list, read carIndex, then wire
        // the listeners and the first mode.
        rootView = inflater.inflate(R.layout.fragment_main_sell, container, false);

        ButterKnife.bind(this, rootView);
        registerBus();
        initSaleList();
        if (getArguments() != null) {
            carIndex = getArguments().getInt(MODE_KEY, 1);
        }
        //--设置text  0.00
        amountTv.setText(CurrencyConfig.symbol + "0.00");
        updateScanPayVisibility();
        // Created before any adapter is built, since switchMode2 and refreshSellingData hand it to
        // the adapters.
        productListener = new SaleItemDelListener(this);
        // 点击销售列表
        saleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                //--不可快速点击
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // In modes 1, 2, 13 and 6 the row index addresses groupProducts. Mode 12 passes
                // the cursor row id. The other modes index into the basket.
                int saleMode = AppState.sellingManager.saleMode;
                if (saleMode == 1 || saleMode == 2 || saleMode == 13 || saleMode == 6) {
                    if (SellingManager.callbacksPending) {
                        return;
                    }
                    // A tap on a row that no longer exists after a refresh is reported and
                    // ignored.
                    if (AppState.sellingManager.groupProducts.size() - 1 < i) {
                        BugReporter.report("\u9500\u552e\u5217\u8868\u5df2\u7ecf\u5237\u65b0\uff0c\u70b9\u51fb\u7684\u5546\u54c1\u4f4d\u7f6e\u6570\u7ec4\u8d8a\u754c");
                        return;
                    }
                    // 获取点击的组商品/商品
                    GroupProduct groupProduct = AppState.sellingManager.groupProducts.get(i);
                    // A group without a main product is a combo. Its group is taken from memory
                    // first and then from the database, and its rule's products are loaded for the
                    // combo selection.
                    Product product = groupProduct.getMainProduct();
                    if (product == null) {
                        // 组合商品处理
                        if (groupProduct.getGroupType().equals("PROMOTION_COMBO")) {
                            Long groupUid = groupProduct.getGroupUid();
                            // 优先从内存中查找
                            SdkPromotionComboGroup comboGroup = null;
                            for (SdkPromotionComboGroup group : AppState.sellingManager.comboGroups) {
                                if (group.getUid() == groupUid.longValue()) {
                                    comboGroup = group;
                                    break;
                                }
                            }
                            // 如果内存中没有，从数据库查询
                            if (comboGroup == null) {
                                comboGroup = PromotionComboGroupTable.getInstance().getByUid(groupUid);
                            }
                            if (comboGroup == null) {
                                showToast(R.string.combo_not_exist);
                                return;
                            }
                            // The group quantity is read but not used here.
                            groupProduct.getGroupQty();
                            long ruleUid = PromotionComboGroupTable.getInstance().getRuleUid(groupUid);
                            List productList = PromotionComboProductTable.getInstance().queryList("promotionRuleUid=?", new String[] {ruleUid + ""});
                            if (productList.size() == 0) {
                                showToast(R.string.combo_product_not_exist);
                                return;
                            }
                            AppLog.i("comboGroup = " + comboGroup);
                            // 更新组合商品并启动选择页面
                            AppState.sellingManager.state.comboProducts = productList;
                            ((MainActivity) requireActivity()).startComboSelection(
                                    comboGroup.getComboName(),
                                    productList,
                                    comboGroup.getComboPrice(),
                                    comboGroup.getComboPriceMax(),
                                    i,
                                    comboGroup.getDefaultImagePath());
                            return;
                        }
                    } else {
                        ((MainActivity) getActivity()).selectMainProduct(product, i);
                    }
                } else if (saleMode == 12) {
                    ((MainActivity) getActivity()).editAdjustPriceItem(id);
                } else {
                    // Taps past the end of the basket are ignored.
                    if (i >= AppState.sellingManager.basket.size()) {
                        return;
                    }
                    if (saleMode == 3) {
                        // In mode 3 with sellType 1, products flagged noStock 1 cannot have their
                        // count edited.
                        if (AppConfig.sellType == 1 && AppState.sellingManager.basket.get(i).getSdkProduct().getNoStock() == 1) {
                            return;
                        }
                        ((MainActivity) getActivity()).showCheckQtyDialog(AppState.sellingManager.basket.get(i), i);
                    } else if (saleMode == 7) {
                        ((MainActivity) getActivity()).showRequestQtyDialog(AppState.sellingManager.basket.get(i), i);
                    } else if (saleMode == 8) {
                        ((MainActivity) getActivity()).showLabelPrintDialog(AppState.sellingManager.basket.get(i), i);
                    } else if (saleMode == 5 || saleMode == 4 || saleMode == 9) {
                        ((MainActivity) getActivity()).showFlowQtyDialog(AppState.sellingManager.basket.get(i), i);
                    }
                }
            }
        });
        saleLs.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Space on key down checks out, unless the pay screen is on top; the key is then
                // consumed.
                if (keyCode == KeyEvent.KEYCODE_SPACE && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //--不是结账页面
                    if (!(((MainActivity) getActivity()).currentFragment instanceof PayFragment)) {
                        onClick(checkoutLl);
                        return true;
                    }
                }
                return false;
            }
        });
        customerSideVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppLog.i("onPageSelected position = " + position);
                // Returning to page 0 clears the sale data (logging out the member). A sale that
                // had a member is then recalculated without it.
                if (position == 0) {
                    boolean hasSdkCustomer = (AppState.sellingManager.state.customer != null);
                    clearSellingData();
                    //=================销售数据刷新===============
                    if (hasSdkCustomer) {
                        AppState.sellingManager.refreshSelling();
                    }
                }
                loadStep = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both branches use the standard title; the weight module is also shown when present and
        // its feature switch is off.
        mainTitleRl.removeAllViews();
        if (AppConfig.hasWeightModule() && !FeatureSwitch.isEnabled()) {

            showStandardTitle();
            weightModuleLayout.setVisibility(View.VISIBLE);
            weightModuleLayout.setActivity((MainActivity) getActivity());
        } else {
            showStandardTitle();
        }

        // -1 makes the first switchMode treat the start mode as a change of group.
        currentMode2 = -1;
        switchMode(AppConfig.startMode);

        saleLs.setItemsCanFocus(true);

        // Turns swiping off on the member pager.
        setupViews();

        // For one company code the coupon bar is hidden.
        if ("jpJiYong".equals(AppConfig.companyCode)) {
            couponLl.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Reacts to member changes and then sends the member to the client display. Type 0 shows a
     * member, 1 clears it, 7 updates it, 9 clears only the labels, 6 stores shopping cards and 10
     * clears the activity's finishPending flag.
     */
    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        int type = event.getType();
        AppLogger.getInstance().log("MainSellFragment onCustomerEvent type = " + type);
        if (type == 0) {
            // With the side panel, type 0 refreshes the panel and returns before the client
            // display update.
            if (customerLoggedIn) {
                // On the details page, the main labels are redrawn only when the sale's member
                // differs from the one selected on the page.
                if (customerSideVp.getCurrentItem() == 1) {
                    //判断是否是同一个用户
                    if (AppState.sellingManager.state.customer != null && !AppState.sellingManager.state.customer.equals(AppState.sellingManager.state.selectedCustomer)) {
                        refreshCustomerView();
                    }
                    sideCustomerFragment.refresh();
                } else {
                    refreshCustomerView();
                }
                return;
            } else {
                SdkCustomer sdkCustomer = AppState.sellingManager.state.customer;// 使用AppState中的sdkCustomer
                // The badge shows the coupon count when above 0, and is hidden otherwise.
                int coupenCount = SalesDataService.countCoupons(AppState.sellingManager.state.customerCoupons);
                if (coupenCount > 0) {
                    couponTv.setText(coupenCount + "");
                    couponTv.setVisibility(View.VISIBLE);
                } else {
                    couponTv.setText(coupenCount + "");
                    couponTv.setVisibility(View.GONE);
                }
                customerLoginLl.setVisibility(View.GONE);
                showCustomer(sdkCustomer);
                // With sellType 5, a member just created opens the member details, or the search
                // when the sale ended up without a member.
                if (event.isLoginByCustomerAdd() && AppConfig.sellType == 5) {
                    if (AppState.sellingManager.state.customer != null) {
                        ShoppingCardSelector.openCustomerDetail((BaseActivity) getActivity(),AppState.sellingManager.state.customer);
                    } else {
                        ShoppingCardSelector.openCustomerSearch((BaseActivity) getActivity());
                    }
                }

            }
        } else if (type == 1) {
            // With the side panel, type 1 refreshes the details page and returns before the client
            // display update.
            if (customerLoggedIn) {
                if (customerSideVp.getCurrentItem() == 1) {
                    sideCustomerFragment.refresh();
                }
                return;
            } else {
                // Without the side panel, the member's labels, privilege cards and pass products
                // are cleared, and the sale is recalculated.
                customerNameTv.setText("");
                customerBalanceTv.setText("");
                customerPointTv.setText("");
                customerUsePointTv.setText("");
                couponTv.setText("");
                couponTv.setVisibility(View.GONE);
                customerLoginLl.setVisibility(View.VISIBLE);

                resetCustomerView();
                PrivilegeCardKt.clearPrivilegeCardData();
                PassProductRepository.getInstance().clear();
                AppState.sellingManager.refreshSelling();
            }
        } else if (type == 7) {
            SdkCustomer sdkCustomer = event.getSdkCustomer();
            if (AppState.sellingManager.state.customer != null) {
                // The updated member replaces the sale's member only when the two compare equal;
                // the labels are redrawn either way.
                if (AppState.sellingManager.state.customer.equals(sdkCustomer)) {
                    AppState.sellingManager.state.customer = sdkCustomer;
                }
                showCustomer(AppState.sellingManager.state.customer);
            }
            // The member selected on the side page is replaced in the same way, and the details
            // page is updated when showing.
            if (AppState.sellingManager.state.selectedCustomer != null && AppState.sellingManager.state.selectedCustomer.equals(sdkCustomer)) {
                AppState.sellingManager.state.selectedCustomer = sdkCustomer;
                if (customerSideVp.getCurrentItem() == 1) {
                    sideCustomerFragment.updateCustomer(sdkCustomer);
                }
            }
        } else if (type == 9) {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
            customerUsePointTv.setText("");
            couponTv.setText("");
            couponTv.setVisibility(View.GONE);
            customerLoginLl.setVisibility(View.VISIBLE);
        } else if (type == 6) {
            SdkCustomer sdkCustomer = event.getSdkCustomer();
            if (AppState.sellingManager.state.customer != null && AppState.sellingManager.state.customer.equals(sdkCustomer)) {
                AppState.sellingManager.state.shoppingCards = event.getSdkShoppingCards();
            }
        } else if (type == 10) {
            ((MainActivity) getActivity()).finishPending = false;
        }

        // Types 1 and 9 send no member; types 0 and 7 send a copy of the sale's member, or none.
        // Other types send the event with no member set.
        ClientDisplayEvent commandEvent = new ClientDisplayEvent(1);

        if (type == 1 || type == 9) {
            commandEvent.setCDCustomer(null);
        } else if (type == 0 || type == 7) {
            SdkCustomer sdkCustomer = AppState.sellingManager.state.customer;
            if (sdkCustomer != null) {
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(sdkCustomer.getUid());
                cdCustomer.setName(sdkCustomer.getName());
                cdCustomer.setMoney(sdkCustomer.getMoney());
                cdCustomer.setPoint(sdkCustomer.getPoint());
                cdCustomer.setNumber(sdkCustomer.getNumber());
                cdCustomer.setPhotoPath(sdkCustomer.getPhotoPath());
                if (sdkCustomer.getSdkCustomerCategory() != null) {
                    cdCustomer.setCustomerCategoryName(sdkCustomer.getSdkCustomerCategory().getName());
                }
                commandEvent.setCDCustomer(cdCustomer);
            } else {
                commandEvent.setCDCustomer(null);
            }
        }

        // The event goes both to the Otto bus and to ClientDisplayHelper.
        BusProvider.getInstance().post(commandEvent);
        ClientDisplayHelper.post(commandEvent);
    }

    @Override
    public void onDestroyView() {
        // Under the pay screen it stays on the bus: the calculation's results reach it there, and it tells the pay screen (RefreshEvent 19).
        if (!(((MainActivity) getActivity()).currentFragment instanceof PayFragment)) {
            unregisterBus();
        }
        // The AI views, the weight module and any list cursor are released with the view;
        // onCreateView rebuilds or re-shows them.
        if (aiDetectView != null) {
            aiDetectView.release();
            aiDetectView = null;
        }
        if (aiCollectView != null) {
            aiCollectView.release();
            aiCollectView = null;
        }
        if (aiMultiCollectView != null) {
            aiMultiCollectView.release();
            aiMultiCollectView = null;
        }
        if (weightModuleLayout != null) {
            weightModuleLayout.release();
        }
        // Only a CursorAdapter has a cursor to close; the field is cleared either way.
        if (saleAdapter != null) {
            if (saleAdapter instanceof CursorAdapter) {
                CursorAdapter cursorAdapter = (CursorAdapter) saleAdapter;
                DatabaseHelper.closeCursor(cursorAdapter.getCursor());
            }
            saleAdapter = null;
        }
        super.onDestroyView();
    }

    /**
     * The activity handles the event first. Otherwise only a change of display mode is passed to
     * the title delegate and remembered.
     */
    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        AppLog.i("onDeviceEvent = " + event);
        // 先交给MainActivity处理
        if (((MainActivity) requireActivity()).handleDeviceEvent(event)) return;

        // An event with the same display mode as last time is dropped.
        int mode = MainActivity.getDisplayMode();
        if (activeIndex == mode) {
            return;
        }
        AppLogger.getInstance().logDeviceEvent(event, activeIndex);

        activeIndex = mode;
        if (currentMode != null) {
            currentMode.onModeChanged(mode);
        }
    }

    /**
     * Hiding dismisses any loading dialog. Showing again redraws the coupon badge when the sale
     * has a member.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            handleHidden();
        } else {
            // 显示的时候需要刷新页签
            SdkCustomer sdkCustomer = AppState.sellingManager.state.customer;
            if (sdkCustomer == null) {
                return;
            }
            int coupenCount = SalesDataService.countCoupons(AppState.sellingManager.state.customerCoupons);
            if (coupenCount > 0) {
                couponTv.setText(coupenCount + "");
                couponTv.setVisibility(View.VISIBLE);
            } else {
                couponTv.setText(coupenCount + "");
                couponTv.setVisibility(View.GONE);
            }
        }
    }
    private boolean isInitialized;

    /**
     * Handles replies only for tags recorded with addPendingTag. Stock pages, product lookups, the
     * member lookup chain, the flow-request token and promotion times are handled on success. On
     * failure, stock falls back to mode 1, member lookups are cleared, and the error text is
     * shown.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData httpRespond) {
        final String tag = httpRespond.getTag();
        AppLog.i("onHttpRespond data = " + tag);
        if (!pendingTags.contains(tag)) {
            return;
        }
        if (httpRespond.isSuccess()) {
            // Stock pages are stored on a worker thread. A full page of 1000 asks for the next
            // page after its last id; a shorter page ends the fetch. 2300 stocks arrive as 1000,
            // 1000 and 300.
            if (tag.equals(tagPrefix + "update-stock") && AppState.sellingManager.saleMode == 3) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProductStock[] productStocks = (ProductStock[]) httpRespond.getResult();
                        AppLog.i("productStocks.size = " + productStocks.length);
                        priceHelper.saveStocks(productStocks);
                        // 返回满1000条时继续分页拉取库存
                        if (productStocks.length == 1000) {
                            labelPrintNum = productStocks[productStocks.length - 1].getId();
                            onStockUpdated();
                        } else {
                            // After the last page the buffered stocks are written. Products still
                            // missing locally are queried first; otherwise the cached stock file
                            // is dropped and the lists reload.
                            priceHelper.flushStocks();
                            if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                                addPendingTag(tagPrefix + "queryProductsByUids");
                            } else {
                                if (FileCache.contains("productStocks")) {
                                    FileCache.remove("productStocks");
                                }
                                refreshProducts();
                            }
                        }
                    }
                }).start();
            } else if (tag.equals(tagPrefix + "update-stock") && AppState.sellingManager.saleMode == 8) {
                // 得到最新的商品库存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProductStock[] productStocks = (ProductStock[]) httpRespond.getResult();
                        AppLog.i("productStocks.size = " + productStocks.length);
                        priceHelper.saveStocks(productStocks);
                        if (productStocks.length == 1000) {
                            labelPrintNum = productStocks[productStocks.length - 1].getId();
                            onStockUpdated();
                        } else {
                            priceHelper.flushStocks();
                            if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                                addPendingTag(tagPrefix + "queryProductsByUids");
                            } else {
                                if (FileCache.contains("productStocks")) {
                                    FileCache.remove("productStocks");
                                }
                                refreshProducts();
                            }
                        }
                    }
                }).start();
            } else if (tag.equals(tagPrefix + "update-stock") && (AppState.sellingManager.saleMode == 1 || openStockAfterFetch)) {
                // 得到最新的商品库存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The mode 1 and stock-screen path ends by resetting the sync state, not
                        // by dropping the cached file; refreshProducts then opens the stock screen
                        // when it was asked for.
                        final ProductStock[] productStocks = (ProductStock[]) httpRespond.getResult();
                        AppLog.i("productStocks.size = " + productStocks.length);
                        priceHelper.saveStocks(productStocks);
                        if (productStocks.length == 1000) {
                            labelPrintNum = productStocks[productStocks.length - 1].getId();
                            onStockUpdated();
                        } else {
                            priceHelper.flushStocks();
                            if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                                addPendingTag(tagPrefix + "queryProductsByUids");
                            } else {
                                SyncStateUtil.reset();
                                refreshProducts();
                            }
                        }
                    }
                }).start();
            } else if (tag.endsWith("queryProductsByUids")) {
                // Saves the looked-up products. When nothing is still pending, the sync state is
                // reset and the lists reload; both mode branches do the same.
                final SdkProduct[] sdkProducts = (SdkProduct[]) httpRespond.getResult();
                ProductDao2.getInstance().saveProducts(sdkProducts, 0, false);
                if (!SyncStateUtil.queryPendingProducts(tagPrefix)) {
                    SyncStateUtil.reset();
                    if (AppState.sellingManager.saleMode == 1) {
                        refreshProducts();
                    } else {
                        refreshProducts();
                    }
                }
            } else if (tag.equals(tagPrefix + "searchCustomers")) {
                // A member that is missing, disabled (enable 0) or expired ends the lookup. A
                // non-empty expiryDate that sorts as a string before DateUtil.getDateTimeStr()
                // counts as expired.
                final SdkCustomer loadHangCustomer = (SdkCustomer) httpRespond.getResult();
                if (loadHangCustomer != null) {
                    if (loadHangCustomer.getEnable() == 0) {
                        showToast(R.string.customer_disable);
                        onCustomerSearchFail();
                    } else {
                        String expiryDate = loadHangCustomer.getExpiryDate();
                        if (!StringUtil.isEmpty(expiryDate) && expiryDate.compareTo(DateUtil.getDateTimeStr()) < 0) {
                            showToast(R.string.customer_expired);
                            onCustomerSearchFail();
                        } else {
                            // The member is set and its attached info is requested. The member is
                            // applied here only if the tags and the history have already arrived.
                            AppState.sellingManager.state.customer = loadHangCustomer;
                            SalesDataService.queryCustomerAttachedInfo(tagPrefix, loadHangCustomer.getUid(), true);
                            addPendingTag(tagPrefix + "customerAttachedInfo");
                            AppLog.i("TAG_SEARCH recommendedMember = " + AppState.sellingManager.state.customer + ", customerTagMappings = " + AppState.sellingManager.state.customerTags + ", hasLoadHistoryTicket = " + hasLoadHistoryTicket);
                            if (AppState.sellingManager.state.customer != null) {
                                if (AppState.sellingManager.state.customerTags != null && hasLoadHistoryTicket) {
                                    onCustomerInfoLoaded();
                                }
                            } else {
                                onCustomerSearchFail();
                            }
                        }
                    }
                } else {
                    onCustomerSearchFail();
                }
            } else if (tag.equals(tagPrefix + "customerAttachedInfo")) {
                // Stores the member's attached data. The pass products are written to their
                // repositories, and the limited ones are checked with the server; when none are
                // limited, all are marked usable at once.
                final CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) httpRespond.getResult();
                final List<SyncCustomerPassProduct> passProducts = customerAttachedInfo.getPassProducts();
                // The item repository is cleared on every reply; the product repository only when
                // the reply carries pass products.
                CustomerPassItemRepository.getInstance().clear();
                if (CollectionUtil.isNotEmpty(passProducts)) {
                    SyncCustomerPassProduct[] syncCustomerPassProduct = new SyncCustomerPassProduct[passProducts.size()];
                    PassProductRepository.getInstance().clear();
                    for (int i = 0; i < passProducts.size(); i++) {
                        syncCustomerPassProduct[i] = passProducts.get(i);
                        PassProductRepository.getInstance().insert(syncCustomerPassProduct[i]);

                        final List<SyncCustomerPassProductItem> syncCustomerPassProductItems = syncCustomerPassProduct[i].getCustomerPassProductItems();
                        if (CollectionUtil.isNotEmpty(syncCustomerPassProductItems)) {
                            CustomerPassItemRepository.getInstance().insertAll(syncCustomerPassProductItems);
                        }
                    }
                    // The in-memory pass products are reloaded after the repository writes.
                    AppState.reloadPassProducts();
                    this.passProducts = SalesDataService.toPassProducts(syncCustomerPassProduct);
                    SalesDataService.cachePassProducts(this.passProducts);

                    if (AppState.sellingManager.state.customer != null) {
                        checkedPassProducts = new ArrayList<>(this.passProducts.size());
                        // Only the limited pass products go to the server; the validation reply
                        // completes the checked list.
                        ArrayList<Long> validatePassProducts = SalesDataService.getLimitedPassProductUids(this.passProducts);
                        if (CollectionUtil.isNotEmpty(validatePassProducts)) {
                            SalesDataService.validateCustomerPassProducts(tagPrefix, AppState.sellingManager.state.customer.getUid(), validatePassProducts);
                            addPendingTag(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        } else {
                            for (PassProduct p : this.passProducts) {
                                CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                                checkedPassProduct.setPassProduct(p);
                                checkedPassProduct.setCanUse(1);
                                checkedPassProducts.add(checkedPassProduct);
                            }
                            AppState.sellingManager.state.checkedPassProducts = checkedPassProducts;
                        }
                    }
                } else {
                    // No pass products: the checked list is set to null and stored as such below.
                    checkedPassProducts = null;
                }

                List sdkShoppingCards = customerAttachedInfo.getSdkShoppingCards();
                AppLog.i("sdkShoppingCards.szie = " + sdkShoppingCards);
                if (CollectionUtil.isNotEmpty(sdkShoppingCards)) {
                    SalesDataService.prepareShoppingCards(sdkShoppingCards);
                } else {
                    sdkShoppingCards = null;
                }

                List<CustomerCoupon> customerCoupons = customerAttachedInfo.getCustomerCoupons();
                TextUtil.prepareCoupons(customerCoupons);
                List<CustomerPets> customerPets = customerAttachedInfo.getCustomerPets();
                List<CustomerBaby> customerBabies = customerAttachedInfo.getCustomerBabies();
                List<CustomerPrivilegeCardDto> customerPrivilegeCards = customerAttachedInfo.getPrivilegeCards();

                SellingData sellingData = AppState.sellingManager.state;
                sellingData.checkedPassProducts = checkedPassProducts;
                // Shopping cards, coupons, pets and babies overwrite the sale's data only when the
                // reply has them. Privilege cards are always written.
                if (sdkShoppingCards != null) {
                    sellingData.shoppingCards = sdkShoppingCards;
                }
                if (customerCoupons != null) {
                    sellingData.customerCoupons = customerCoupons;
                }
                if (customerPets != null) {
                    sellingData.pets = customerPets;
                }
                if (customerBabies != null) {
                    sellingData.babies = customerBabies;
                }
                sellingData.privilegeCards = customerPrivilegeCards;
                if (CollectionUtil.isNotEmpty(customerPrivilegeCards)) {
                    PrivilegeCardKt.setPrivilegeCards(customerPrivilegeCards);
                }

                List<CustomerTagMapping> customerTagMappings = customerAttachedInfo.getCustomerTagMappings();
                // Tags are set even when none came back, to an empty list; the other replies test
                // them against null to know this reply has arrived.
                if (customerTagMappings == null) {
                    customerTagMappings = new ArrayList<>(0);
                } else {
                    CustomerTagUtil.prepare(customerTagMappings);
                }
                SellingData sellingData2 = AppState.sellingManager.state;
                sellingData2.customerTags = customerTagMappings;
                sellingData2.consumeStatistics = customerAttachedInfo.getConsumeStatistics();

                // The discount-time data is kept only when it matches the member's category, and
                // cleared otherwise. The subsidy balance is taken from the first subsidy entry.
                CustomerDiscountTime customerDiscountTime = customerAttachedInfo.getCustomerDiscountTimeDto();
                if (AppState.sellingManager.state.customer != null) {
                    // 设置用户单独设置的折扣时间信息
                    if (customerDiscountTime != null && customerDiscountTime.getCustomerCategoryUid() == AppState.sellingManager.state.customer.getCustomerCategoryUid()) {
                        AppState.sellingManager.state.customerDiscountTime = customerAttachedInfo.getCustomerDiscountTimeDto();
                    } else {
                        AppState.sellingManager.state.customerDiscountTime = null;
                    }

                    // 获取顾客的剩余补贴
                    if (customerAttachedInfo.getSubsidyAmountStatitis() != null && CollectionUtil.isNotEmpty(customerAttachedInfo.getSubsidyAmountStatitis().subsidyAmountStatitis)) {
                        BigDecimal totalRemainsSubsidyAmount = customerAttachedInfo.getSubsidyAmountStatitis().subsidyAmountStatitis.get(0).totalRemainsSubsidyAmount;
                        AppState.sellingManager.state.customer.setSubsidyBalance(totalRemainsSubsidyAmount);
                    }
                }
                AppLog.i("TAG_ATTACHED_INFO recommendedMember = " + AppState.sellingManager.state.customer + ", hasLoadHistoryTicket = " + hasLoadHistoryTicket + ", ownPassProducts = " + checkedPassProducts);
                // The last of the attached-info, history and validation replies applies the
                // member.
                if (AppState.sellingManager.state.customer != null && hasLoadHistoryTicket) {
                    onCustomerInfoLoaded();
                }
            } else if (tag.endsWith("history_ticket")) {
                // Any tag ending in history_ticket is accepted here, whatever its prefix.
                hasLoadHistoryTicket = true;
                SdkTicketAdd historyTicket = (SdkTicketAdd) httpRespond.getResult();
                AppState.sellingManager.state.historyTicket = historyTicket;
                AppLog.i("TAG_HISTORY_TICKET recommendedMember = " + AppState.sellingManager.state.customer + ", customerTagMappings = " + AppState.sellingManager.state.customerTags);
                if (AppState.sellingManager.state.customer != null && AppState.sellingManager.state.customerTags != null) {
                    onCustomerInfoLoaded();
                }
            } else if (tag.equals(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                // Limited pass products take their usability and count data from the matching
                // validation entry, matched by customer pass-product uid; one without a match
                // keeps the CheckedPassProduct defaults. Unlimited ones are usable.
                final ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) httpRespond.getResult();
                for (PassProduct p : passProducts) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(p);
                    if (p.getUsageLimitType() != 0) {
                        // 套餐限制使用
                        for (ValidateCustomerPassProduct vcpp : validateCustomerPassProducts) {
                            if (vcpp.getCustomerPassproductUid() == p.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(vcpp.getCanUse());
                                checkedPassProduct.setCountStartTime(vcpp.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(vcpp.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        // 套餐不限制使用次数
                        checkedPassProduct.setCanUse(1);
                    }
                    // The results are appended to the list the attached-info reply created.
                    checkedPassProducts.add(checkedPassProduct);
                }
                AppState.sellingManager.state.checkedPassProducts = checkedPassProducts;
                AppLog.i("TAG_VALIDATE_CUSTOMER_PASS_PRODUCT recommendedMember = " + AppState.sellingManager.state.customer + ", hasLoadHistoryTicket = " + hasLoadHistoryTicket);
                if (AppState.sellingManager.state.customer != null && hasLoadHistoryTicket) {
                    onCustomerInfoLoaded();
                }
            } else if (tag.equals(tagPrefix + "template-flow-request-oauth-token")) {
                dismissLoading();
                // The token is built into the OAuth address for the fixed template path, which
                // opens in a web page.
                String authCode = (String) (httpRespond.getResult());
                // 拼接完整的redirectUrl
                String oauthUrl = SessionStore.buildOauthUrl(authCode, "/ClientFrame/StockFlow/SelectProductRequestTemplate");
                AppLog.logTagged("devlog", "===oauthUrl==", oauthUrl);
                ActivityNavigator.startWebActivity((BaseActivity) getActivity(), oauthUrl, getString(R.string.template_flow_request_hint), false);
            } else if (tag.equals(tagPrefix + "queryUsePromotionTimes")) {
                AppState.sellingManager.state.promotionTimes = (UsePromotionRuleDiscountTime[]) httpRespond.getResult();
            }
        } else {
            if (tag.equals(tagPrefix + "template-flow-request-oauth-token")) {
                dismissLoading();
            }
            // A failed stock fetch cancels the pending stock screen, marks the grid for reloading
            // and returns to mode 1.
            if (tag.equals(tagPrefix + "update-stock")) {
                openStockAfterFetch = false;
                markRefresh(tagPrefix + " " + tag);
                switchMode2(1);
            }
            if (tag.equals(tagPrefix + "searchCustomers") || tag.equals(tagPrefix + "customerAttachedInfo") || tag.equals(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                onCustomerSearchFail();
            }
            if (tag.endsWith("queryProductsByUids")) {
                SyncStateUtil.reset();
                dismissLoading();
            }

            // Every failure ends with a toast of the reply's error messages.
            showToast(httpRespond.getAllErrorMessage());
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        int type = event.getType();
        int resultType = event.getResultType();
        String data = event.getData();

        AppLogger.getInstance().log(tagPrefix + "onInputEvent " + event.toString());
        // Type 7 is scanner input, handled only while visible. Result types 0 and 9 queue the text
        // for the activity, and type 1 looks up hung orders by mark number.
        if (type == 7) {
            if (!isVisible()) {
                return;
            }
            if (resultType == 0 || resultType == 9) {
                if (!TextUtils.isEmpty(data)) {
                    // Empty text is not queued, but the activity still drains its queue.
                    SellingManager.pendingMessages.offer(data);
                }
                ((MainActivity) getActivity()).handleScanQueue();
            } else if (resultType == 1) {
                List<HangReceipt> hangReceipts;
                // With the hang-mark feature and the voucher-print setting on, the normalized mark
                // is used for the lookup; otherwise the raw text is matched on a template receipt.
                String hangNum = HangMarkUtil.normalizeMarkNo(data);
                if (FeatureSwitch.isHangMarkEnabled() && AppSettings2.isHangOrderVoucherPrint() && !TextUtils.isEmpty(hangNum)) {
                    hangReceipts = ManagerHangReceipt.findHangReceiptsByMark(hangNum);
                    data = hangNum;
                } else {
                    HangReceipt findRh = new HangReceipt();
                    findRh.setMarkNO(data);
                    hangReceipts = ManagerHangReceipt.findSameHangReceipts(findRh);
                }
                if (hangReceipts == null || hangReceipts.size() == 0) {
                    showToast(getString(R.string.hang_num) + data + getString(R.string.hang_order_not_exist));
                } else {
                    // Several receipts with the mark are merged into one, which becomes the sale's
                    // only hung receipt before it is restored. Its member is then applied.
                    HangReceipt hangReceipt = ManagerHangReceipt.mergeHangReceipts(hangReceipts);
                    AppState.sellingManager.hangReceipts = new ArrayList<>();
                    AppState.sellingManager.hangReceipts.add(hangReceipt);
                    ((MainActivity) getActivity()).restoreHangReceipts();
                    applyCustomer(AppState.sellingManager.state.customer);
                }
            }
        } else if (event.getType() == 8) {
            AppLog.i("TYPE_CUSTOMER_UID");
            // Type 8 carries a member uid. It is used only while the side pager is visible, its
            // loading is not shown, and no member is on the sale.
            if (customerSideVp.getVisibility() == View.VISIBLE && !sideCustomerLoginFragment.isLoadingShown()) {
                if (AppState.sellingManager.state.customer == null) {
                    AppState.sellingManager.state.customer = null;
                    AppState.sellingManager.state.consumeStatistics = null;
                    AppState.sellingManager.state.historyTicket = null;
                    hasLoadHistoryTicket = false;
                    String tag = tagPrefix + "searchCustomers";
                    // The uid text must parse as a long; Long.parseLong throws
                    // NumberFormatException otherwise.
                    long customerUid = Long.parseLong(event.getData());
                    SalesDataService.searchCustomers(customerUid + "", tag);
                    addPendingTag(tag);

                    // The lookup, the 30-day history and the promotion times are requested
                    // together, and their tags recorded for onHttpRespond.
                    SalesDataService.queryHistoryTickets(customerUid, DateUtil.dateTimeStrOffsetDays(-30), DateUtil.getDateTimeStr(), tagPrefix);
                    addPendingTag(tagPrefix + "history_ticket");
                    // When the promotion-times query is not sent, an empty array is stored so the
                    // sale does not wait for it.
                    if (SalesDataService.queryUsePromotionTimes(tagPrefix + "queryUsePromotionTimes", customerUid)) {
                        addPendingTag(tagPrefix + "queryUsePromotionTimes");
                    } else {
                        AppState.sellingManager.state.promotionTimes = new UsePromotionRuleDiscountTime[0];
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a pause while the user sees this fragment dismisses the loading dialog.
        if (getUserVisibleHint() && !isHidden()) {
            onVisiblePause();
        }
    }

    @Subscribe
    public void onPrintEvent(PrintEvent printEvent) {
        // In mode 8, a type 0 print event replaces an equal stored event or is appended. The list
        // refresh is posted to the main thread.
        if (AppState.sellingManager.saleMode == 8) {
            // 更新商品标签打印任务
            if (printEvent.getType() == 0) {
                int index = AppState.labelPrintEvents.indexOf(printEvent);
                if (index > -1) {
                    AppState.labelPrintEvents.set(index, printEvent);
                } else {
                    AppState.labelPrintEvents.add(printEvent);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (labelPrintAdapter != null) {
                            labelPrintAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onProductOperation(ProductOperationEvent productOperationEvent) {
        int type = productOperationEvent.getType();
        int result = productOperationEvent.getResult();
        // Operation types 1, 2 and 4, with result 1, mark the grid for reloading and return to
        // mode 1. Type 5 reloads the grid's category.
        if (type == 1 && result == 1) {
            markRefresh(tagPrefix + " onProductOperation 1");
            switchMode2(1);
        }
        if (type == 2 && result == 1) {
            markRefresh(tagPrefix + " onProductOperation 2");
            switchMode2(1);
        }

        if (type == 4 && result == 1) {
            markRefresh(tagPrefix + " onProductOperation 4");
            switchMode2(1);
        }

        if (type == 5) {
            reloadCategoryProduct(false, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title delegate resumes with the fragment; onCreateView has already made it.
        currentMode.resume();
    }
    private SaleItemListener saleItemListener;
    /**
     * Set by resetCustomerState.
     */
    private boolean customerCleared;
    /**
     * Ordering passed to ActivityEventBus.sortByReference when calculation results are sorted.
     */
    private ActivityEventBus.SortOrder sortOrder;


    @Subscribe
    public void onSaleEvent(SaleEvent event) {
        int eventType = event.getType();

        // Type 0 follows a finished checkout: a new receipt, no member, and mode 1.
        if (eventType == 0) {
            resetSaleView(tagPrefix + " onSaleEvent SaleEvent.TYPE_CHECKOUT");
            switchMode2(1);
        } else if (eventType == 2) {
            AppLog.info("TYPE_COUPON_USE");
            // A used coupon selects the coupon icon and clears the typed coupon info and code; the
            // sale is recalculated either way.
            if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.usedCoupons)) {
                couponIv.setSelected(true);
                SellingData data = AppState.sellingManager.state;
                data.couponInfo = null;
                data.couponCode = null;
            } else {
                couponIv.setSelected(false);
            }
            AppState.sellingManager.refreshSelling();
        } else if (eventType == 3) {
            AppLog.info("TYPE_COUPON_CANCEL");
            couponIv.setSelected(false);
            AppState.sellingManager.refreshSelling();
        } else if (eventType == 5) {
            // A return sale is ignored while the main search page is on top, or in mode 13.
            if (((MainActivity) getActivity()).currentFragment instanceof MainSearchFragment) {
                return;
            }

            if (AppState.sellingManager.saleMode == 13) {
                return;
            }

            // The sale is emptied and the member cleared without starting a new receipt.
            refreshSaleView(false, true, tagPrefix + " SaleEvent.TYPE_RETURN_SALE");

            // With the finish-on-return switch, the activity returns RESULT_OK and closes in mode
            // 1.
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

            // The side pager returns to its first page, which clears the sale data again.
            goSideBack();

            // A sale on a hung table with hung receipts left opens the table picker with request
            // 12352.
            if (AppState.sellingManager.state.hangTable != null && CollectionUtil.isNotEmpty(AppState.hangReceipts)) {
                Intent intent = new Intent(getActivity(), HangTableGetActivity.class);
                getActivity().startActivityForResult(intent, 12352);
            }

        } else if (eventType == 1) {
            resetSaleView(tagPrefix + " SaleEvent.TYPE_CLEAR");
        } else if (eventType == 6) {
            // A coupon to send is stored with sendState 0, a coupon print job is queued, and the
            // send data is reset.
            if (AppState.couponSend.customerCoupon != null) {
                SdkCreateCoupon coupon = new SdkCreateCoupon();
                coupon.setCode(AppState.couponSend.customerCoupon.getCode());
                coupon.setTicketUid(AppState.couponSend.ticketUid);
                coupon.setCustomerUid(AppState.couponSend.customerUid);
                coupon.setPromotionCouponUid(AppState.couponSend.customerCoupon.getPromotionCoupon().getUid());
                coupon.setSendState(0);
                CreateCouponTable.getInstance().saveCoupon(coupon);

                AppConfig2.printerManager.addJob(new CouponPrintJob(AppState.couponSend.customerCoupon));
                AppState.resetCoupon();
            }
        } else if (eventType == 8) {
            couponIv.setSelected(false);
        }
    }


    @Subscribe
    public synchronized void refrushResult(CaculateEvent event) {
        // The calculation is over: checkout, row deletes and the adds that waited are taken again.
        SellingManager.onCalculateDone();
        // Mode 3 ignores calculation results.
        if (AppState.sellingManager.saleMode == 3) {
            return;
        }

        List<Product> resultPlus = event.getResultPlus();

        if (resultPlus != null) {
            // The AI view notes a clear time when the previous result was empty.
            if (aiDetectView != null && CollectionUtil.isEmpty(AppState.sellingManager.state.lastResultPlus)) {
                aiDetectView.lastClearTime = System.currentTimeMillis();
            }
            // Lines are sorted against the order they were added in, except while the pay screen
            // is on top.
            BaseFragment topFragment = ((MainActivity) getActivity()).currentFragment;
            if (!(topFragment instanceof PayFragment)) {
                ActivityEventBus.sortByReference(resultPlus, AppState.sellingManager.state.orderedProducts, sortOrder);
            }

            // Both the current and the last-result lists are replaced with the new lines.
            AppState.sellingManager.state.resultPlus.clear();
            AppState.sellingManager.state.resultPlus.addAll(resultPlus);

            AppState.sellingManager.state.lastResultPlus.clear();
            AppState.sellingManager.state.lastResultPlus.addAll(resultPlus);

            // A first pass that applied a coupon asks for a second calculation and returns; the
            // views wait for that result.
            if (AppState.sellingManager.couponApplied) {
                AppState.sellingManager.couponApplied = false;

                AppLogger.getInstance().log("套餐包含附加价标签，执行第二次促销计算");
                AppState.sellingManager.refreshSelling();
                return;
            }

            refreshSellingData(false);

            ((MainActivity) getActivity()).updateSaleInfo();

            SellingManager.notifyClientDisplay();

            // RefreshEvent type 19 tells the pay screen that new totals are in.
            RefreshEvent event1 = new RefreshEvent();
            event1.setType(19);
            BusProvider.getInstance().post(event1);

            // Barcodes queued during the calculation are handled now. When the activity then takes
            // a pending action, the rest of this method is skipped.
            if (isActive()) {
                AppLog.infoValue("MainSellFragment refrushResult barcodeWaitingList = ", SellingManager.pendingMessages.size());
                BarcodeWaitingHelper.processWaiting(this);
                if (((MainActivity) getActivity()).handlePendingActions()) {
                    return;
                }
            }
        } else {
            // A null result only updates the client display and the empty-result handling.
            SellingManager.notifyClientDisplay();
            ResultHelper.onEmptyResult(this);
        }

        updateView();

        // A checkout that waited for the calculation continues once the activity reports no
        // calculation running. Otherwise the customer display is updated.
        if (((MainActivity) getActivity()).pendingCheckout) {
            if (!((MainActivity) getActivity()).isCalculating()) {
                ((MainActivity) getActivity()).pendingCheckout = false;

                ((MainActivity) getActivity()).continueCheckout();
            }
        } else {
            ((MainActivity) getActivity()).updateCustomerDisplay();
        }


        // In mode 1 with the scale module shown, the weigh dialog opens for the current product
        // when it differs from TemplateJsonUtil.currentProduct and currentProduct2 is weighted.
        if (AppState.sellingManager.saleMode == 1 && FeatureSwitch.hasScaleModule() && AppSettings2.isMainShowScaleModule()) {
            Product p = AppState.sellingManager.currentProduct;
            if (p != null && TemplateJsonUtil.currentProduct != null && !p.isSameProduct(TemplateJsonUtil.currentProduct)) {
                Product currentProduct2 = AppState.sellingManager.currentProduct2;
                if (currentProduct2 != null && currentProduct2.getSdkProduct().isWeighting()) {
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
        // The sale's member stays in the state and is saved as previousCustomer; only the
        // selection and the views are cleared.
        data.previousCustomer = data.customer;

        clearCustomerInfo();
    }

    /**
     * Applies a product chosen elsewhere. In the current sale mode it opens the product or weigh
     * dialog. In the basket modes it opens quantity dialogs, removes, adds or replaces basket
     * lines according to the event type.
     */
    @Subscribe
    public void setProductSelectEvent(ProductSelectedEvent event) {
        int saleModel = AppState.sellingManager.saleMode;
        int type = event.getType();
        int pos = event.getPosition();
        Product product = event.getProduct();
        // A null product clears the selection and the queued scans.
        if (product == null) {
            AppState.sellingManager.state.selectedItem = null;
            SellingManager.clearPendingMessages();
            return;
        }
        AppLog.info("event type = " + event.getType() + ", position = " + pos + ", product" + product.getSdkProduct().getName());
        AppLog.info("getProductUnitName = " + product.getProductUnitName());
        AppLog.info("getProductUnitUid = " + product.getProductUnitUid());

        // Events reaching a fragment that is not showing are dropped after logging.
        if (!showing) {
            return;
        }

        if (SellingManager.isCurrentSaleMode()) {
            if (type == 4) {
                ((MainActivity) getActivity()).selectMainProduct(product, pos);
            } else {
                ((MainActivity) getActivity()).showWeighDialog(product, false);
            }
            // Types 4 and 3 also refresh the grid when it is on top.
            if (type == 4 || type == 3) {
                if (currentFragment == sellFragment) {
                    sellFragment.refreshList();
                }
            }
        } else {
            // index starts as the event's position. Only when that is -1 is the basket searched
            // for the same product with the same discard reason.
            int index = pos;
            if (index == -1) {
                for (int i = 0; i < AppState.sellingManager.basket.size(); i++) {
                    Product item = AppState.sellingManager.basket.get(i);
                    if (item.isSameProduct(product) && item.isDiscardReasonEquals(product)) {
                        index = i;
                        break;
                    }
                }
            }


            // Type 0 opens the quantity dialog for the mode and returns without changing the
            // basket.
            if (type == 0) {
                // A product new to the count starts at 0 without the checked authority, and at its
                // stock with it.
                if (saleModel == 3) {
                    if (index == -1) {
                        // 如果没有商品是0的权限，处理数量为0
                        if (!AppState.cashierData.getLoginCashier().hasAuth(1369619075620456481L)) {
                            product.setQty(BigDecimal.ZERO);
                        } else {
                            product.setQty(product.getSdkProduct().getStock());
                        }
                    }

                    ((MainActivity) getActivity()).showCheckQtyDialog(product, index);
                } else if (saleModel == 7) {
                    ((MainActivity) getActivity()).showRequestQtyDialog(product, index);
                } else if (saleModel == 10) {
                    // Mode 10 adds the package line directly; the result is not checked on this
                    // path.
                    addPackageProduct(product);
                } else if (saleModel == 8) {
                    // as the search screen's label print scan: the product's detail page, with no quantity
                    product.setQty(null);
                    ((MainActivity) getActivity()).selectMainProduct(product, -1);
                } else if ((saleModel == 5 || saleModel == 4 || saleModel == 9)
                        && ((MainActivity) getActivity()).currentFragment instanceof MainSellFragment) {
                    ((MainActivity) getActivity()).showFlowQtyDialog(product, index);
                }
                return;
            }

            // Removing a line works only while this fragment is the activity's current page; mode
            // 9 also deletes the line's stored flow row.
            if (type == -1 && ((MainActivity) getActivity()).currentFragment instanceof MainSellFragment) {
                if (index > -1) {
                    Product removed = AppState.sellingManager.basket.remove(index);
                    if (saleModel == 9) {
                        ProductFlowDao.getInstance().deleteByProduct(removed);
                    }

                }
            } else if (type == 1) {
                // Mode 10 stops when the package rules refuse the product.
                if (saleModel == 10) {
                    if (addPackageProduct(product)) {
                        return;
                    }
                } else {
                    boolean addAsNewItem = pos != index
                            && (saleModel == 9 && AppConfig.flowInSeparateWeighing || saleModel == 4 && AppConfig.flowOutSeparateWeighing)
                            && product.getSdkProduct().isCountingOrWeighting();

                    if (index != -1 && !addAsNewItem) {
                        // With stockRepeatToTop, a repeated product in mode 3 moves to the top,
                        // unless in bulk mode, where it is replaced in place.
                        if (AppSettings2.isStockRepeatToTop() && saleModel == 3) {
                            if (!AppState.sellingManager.bulkMode) {
                                AppState.sellingManager.basket.remove(index);
                                AppState.sellingManager.basket.add(0, product);
                            } else {
                                AppState.sellingManager.basket.set(index, product);
                            }
                        } else {
                            AppState.sellingManager.basket.set(index, product);
                        }
                    } else {
                        // Mode 3 adds new lines at the top; the other modes append them.
                        if (saleModel == 3) {
                            AppState.sellingManager.basket.add(0, product);
                        } else {
                            AppState.sellingManager.basket.add(product);
                        }


                        // New flow-in lines get a flow uid and the current supplier, and are
                        // stored as flow rows.
                        if (saleModel == 9) {
                            product.setFlowItemUid(NumberUtil2.generateUid());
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
                // Without a payable amount, a product needing attributes opens its page and any
                // other adds one unit. With a payable amount, the remaining quantity is added.
                if (AppState.sellingManager.payableAmount == null) {
                    if (AppState.sellingManager.needsAttributeSelection(sdkProduct)) {
                        ((MainActivity) getActivity()).selectMainProduct(selected, -1);
                    } else {
                        AppState.sellingManager.addOneProduct(selected);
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
            // After any basket change fun1Btn offers clear, and fun2Btn is hidden except in bulk
            // mode 3.
            fun1Btn.setText(R.string.clear);

            SellingManager manager = AppState.sellingManager;
            if (manager.saleMode != 3 || !manager.bulkMode) {
                if (fun2Btn.getVisibility() == View.VISIBLE) {
                    fun2Btn.setVisibility(View.GONE);
                    funDv.setVisibility(View.GONE);
                }
            }

            if (saleModel == 3) {
                onProductSelected(event);
            }

            // The mode is passed as the change kind, so the counter or subtotal for that mode is
            // redrawn.
            notifySaleChanged(saleModel);

            // A search page on top gets its keyword focus back once the current event is done.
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
        // A QR code page on top is closed first.
        if (currentFragment.getClass() == QrCodeFragment.class) {
            getActivity().onBackPressed();
        }

        // The weight search mode shows its own page; on a pad the grid searches in place;
        // otherwise the search page is pushed or replaces the current one.
        if (FeatureSwitch.isWeightSearchMode()) {
            showWeightSearch(addBackStack);
        } else {


            if (AppConfig.isPadMode()) {
                if (currentFragment == sellFragment) {
                    sellFragment.startSearch();
                    return;
                }
            }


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


    /** Set while a stock query started by checkStockRefresh is running; its reply opens the stock screen. */
    private volatile boolean openStockAfterFetch;

    /**
     * A stock sync more than 5 minutes (300000 ms) old is refreshed from the first page, and the
     * stock screen opens after the last page. Otherwise the stock screen opens at once.
     */
    public void checkStockRefresh() {
        if (System.currentTimeMillis() - SyncStateUtil.lastSyncTime > 300000L) {
            showLoading();
            SyncStateUtil.markSynced();
            priceHelper.reset();
            labelPrintNum = 0;
            openStockAfterFetch = true;
            onStockUpdated();
        } else {
            SearchStoreStockFragment fragment = SearchStoreStockFragment.newInstance();
            ((BaseActivity) getActivity()).showFragment(fragment);
        }
    }

    /** The product grid fills the content area once the screen's view is in place. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (sellFragment == null) {
            showSellFragment();
        }
        // A view made again (back from a page shown over the sale screen) shows the cart as it stands.
        refreshSellState();
    }

    public void showSellFragment() {
        // The flag is true only when a grid already existed; a newly made grid is not refreshed
        // here.
        boolean fragmentNotCreated = true;
        if (sellFragment == null) {
            fragmentNotCreated = false;
            sellFragment = SellFragment.newInstance();
            if (carIndex != 1) {
                sellFragment.carIndex = carIndex;
            }
        }

        switchFragment(currentFragment, sellFragment);
        if (fragmentNotCreated) {
            sellFragment.refresh();
        }
    }



    /**
     * Opens the settings for the current mode: mode 3 only with an empty basket, mode 4 the
     * flow-out settings and mode 9 the flow-in settings. Other modes do nothing.
     */
    public void handleModeChange() {
        SellingManager manager = AppState.sellingManager;
        switch (manager.saleMode) {
            case 3:
                if (CollectionUtil.isNotEmpty(manager.basket)) {
                    showToast(R.string.finish_progress_first);
                    return;
                }
                replaceFragment(new CheckModelSettingFragment());
                break;
            case 4:
                ((BaseActivity) getActivity()).showFragment(new FlowOutSettingFragment());
                break;
            case 9:
                openFlowInSetting();
                break;
        }
    }


    public void clearSearchFragment() {
        // saleDelegate is set only by initSaleDelegate or initFlowSaleDelegate, which must have
        // run first.
        saleDelegate.clear();
        if (sellFragment != null) {
            sellFragment.clearSearch();
        }
    }

    /**
     * Zero and tare reach the scale only while the weight module is visible.
     */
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
        AppLog.debug(tagPrefix, "goSideBack");
        // Moving the pager back to page 0 fires its page listener, which clears the sale data. On
        // page 0 the data is cleared directly, so both paths clear it.
        if (customerSideVp.getCurrentItem() != 0) {
            customerSideVp.setCurrentItem(0, true);
            customerSideVp.setScrollable(false);
        } else {
            clearSellingData();
        }

    }

    /**
     * The delegate is appended to mainTitleRl; requestModeRefresh refreshes currentMode, not this
     * delegate.
     */
    public void initSaleDelegate() {
        saleDelegate = new DefaultSaleDelegate(getContext());
        saleDelegate.setMainSellFragment(this);
        mainTitleRl.addView((View) saleDelegate);
        requestModeRefresh();
    }

    public void initFlowSaleDelegate() {
        saleDelegate = new FlowSaleDelegate(getContext());
        saleDelegate.setMainSellFragment(this);
        mainTitleRl.addView((View) saleDelegate);
        requestModeRefresh();
    }

    /**
     * Called from the stock worker threads, so the adapter work is posted to the main thread.
     * Modes 3 and 8 get a fresh basket adapter, and mode 3 also redraws its counter.
     */
    private void loadModeAdapter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int saleMode = AppState.sellingManager.saleMode;
                if (saleMode == 3) {
                    productAdapter = new ScaleStatusHolder(getActivity(), AppState.sellingManager.basket);
                    productAdapter.setListener(productListener);
                    setSaleAdapter(productAdapter);
                } else if (saleMode == 8) {
                    labelPrintAdapter = new ScaleStatusHolder(getActivity(), AppState.sellingManager.basket);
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
        saleLs.post(new Runnable() {
            @Override
            public void run() {
                // Runs only if the fragment is still resumed and active when the post runs. The
                // list gives up focus before the search field takes it.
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

    /**
     * Without arguments carIndex stays 1.
     */
    public static MainSellFragment newInstance() {
        return new MainSellFragment();
    }

    private boolean isSpecialBusinessType() {
        return AppConfig.businessType == 7 || AppConfig.businessSubType == 0 && AppConfig.businessType == 1;
    }

    /**
     * Called from a stock worker thread, so the screen change is posted to the main thread.
     */
    private void showStoreStockOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                SearchStoreStockFragment fragment = SearchStoreStockFragment.newInstance();
                ((BaseActivity) getActivity()).showFragment(fragment);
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

    /**
     * Starts a new receipt and clears the member.
     */
    public void resetSaleView(String reason) {
        refreshSaleView(true, true, reason);
    }

    public void refreshCursor() {
        // changeCursor swaps in a fresh query of adjusted products and closes the old cursor.
        adjustPriceAdapter.changeCursor(AdjustProductPriceTable.getInstance().queryAdjustedProducts());
    }

    public void setCheckoutText(int resId) {
        checkoutActionTv.setText(resId);
    }

    public void updateAmount() {
        amountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(AppState.sellingManager.getNetAmount()));
    }

    public void adjustAdapterItem(int pos) {
        productListener.onItemChanged(pos);
    }
    private void logAction(String message) {
        AppLogger.getInstance().log(message);
    }

    private void refreshSaleList() {
        if (saleAdapter != null) {
            saleAdapter.notifyDataSetChanged();
        }
    }

    private void refreshCartView() {
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
    }

    /** The sale was restored from hung receipts, so hanging it again updates them. */
    private boolean isHangReceiptOpened() {
        return CollectionUtil.isNotEmpty(AppState.sellingManager.hangReceipts);
    }

    /** A hang is refused while the sale is being worked out. */
    private boolean canHangOrder() {
        return !SellingManager.callbacksPending;
    }

    /** Hang pressed with an empty cart: the hung orders to take one back. */
    private void handleEmptyCart(int saleMode) {
        ((MainActivity) getActivity()).showHangList();
    }

    /**
     * Only selling modes redraw the totals; the scan-pay button is updated in every mode.
     */
    private void refreshSellState() {
        if (SellingManager.isSellingMode()) {
            refreshSellingData(false);
        }
        updateScanPayVisibility();
    }

    private void refreshSubtotal() {
        refreshDetailSummary();
    }

    private void refreshSaleInfo() {
        ((MainActivity) getActivity()).updateSaleInfo();
    }

    private void updateBottomViews() {
        updateScanPayVisibility();
    }

    private void updateView() {
        refreshSaleList();
        updateScanPayVisibility();
    }

    private void refreshView() {
        refreshSaleList();
    }

    /**
     * The stock replies call this from their worker thread: the grid is reloaded on the main thread, and the stock take
     * (mode 3) and label print (mode 8) list their lines (loadModeAdapter).
     */
    private void refreshProducts() {
        // Nothing happens once the fragment is detached from its activity. loadModeAdapter posts
        // its own work to the main thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshSellFragment);
            loadModeAdapter();
            // The flag is cleared before the screen is posted, so one fetch opens the stock screen
            // once.
            if (openStockAfterFetch) {
                openStockAfterFetch = false;
                showStoreStockOnUiThread();
            }
        }
    }

    /**
     * Jumps back to the login page without animation and locks swiping.
     */
    private void resetSideCustomer() {
        customerSideVp.setCurrentItem(0, false);
        customerSideVp.setScrollable(false);
    }

    private void refreshCustomerView() {
        showCustomer(AppState.sellingManager.state.customer);
    }

    /**
     * Blanks the member labels and shows the member entry; the selling state is not touched.
     */
    private void resetCustomerView() {
        showCustomer(null);
        customerLoginLl.setVisibility(View.VISIBLE);
    }

    /** The member, its attached data and its 30-day history are all in: the member's name, balance and points show. */
    private void onCustomerInfoLoaded() {
        dismissLoading();
        applyCustomer(AppState.sellingManager.state.customer);
    }

    /**
     * A failed or refused lookup clears the member state and its views.
     */
    private void onCustomerSearchFail() {
        dismissLoading();
        clearCustomerState();
        resetCustomerView();
    }

    private void handleHidden() {
        dismissLoading();
    }

    private void onVisiblePause() {
        dismissLoading();
    }

    /** The product list is read again next time it is shown (why: reason). */
    private void markRefresh(String reason) {
        logAction(reason);
        ((MainActivity) getActivity()).pendingRefresh = true;
    }
    /**
     * Single choice lets the list keep one selected row, which restoreSaleListSelection sets.
     */
    private void initSaleList() {
        saleLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /** The member pager starts on the member entry, not swipeable until a member is in. */
    private void setupViews() {
        customerSideVp.setScrollable(false);
    }

    private void setupAdjustPriceSideBtns() {
        adjust_product_price_bottom_ll.setVisibility(View.VISIBLE);
    }

    /** Label mode after more than 5 minutes: the stocks are read again from the first page. */
    private void loadLabelPrintData() {
        priceHelper.reset();
        labelPrintNum = 0;
        onStockUpdated();
    }

    /** The stock-take counter: checked products of all. */
    private void initCheckMode() {
        notifySaleChanged(3);
    }

    /** The keyword box of the page below takes the input, not the sale list. */
    private void refreshInputState() {
        saleLs.clearFocus();
    }

    /**
     * Detection results are only logged.
     */
    private void onAiDetectResult(boolean success) {
        logAction(tagPrefix + " aiDetect " + success);
    }
    /** A stock-flow mode starts with its totals at zero. */
    private void resetSaleViews() {
        refreshDetailSummary();
    }
}

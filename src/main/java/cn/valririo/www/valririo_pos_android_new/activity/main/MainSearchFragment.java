/*
 * Runs the till's main search and cart screen. It turns typed keywords, scanner input, RFID reads
 * and customer-uid input into product or customer lookups and hands the products it finds to the
 * hosting MainActivity. It then redraws the cart list and footer totals from the shared
 * AppState.sellingManager. One screen serves every working mode stored in sellingManager.saleMode:
 * switchMode swaps titles, header columns and the list adapter, and most handlers branch on that
 * number. Otto bus subscribers drive the updates: calculation results, input events, sale events
 * and network replies, which are accepted only when their tag was first registered with
 * addPendingTag. Shared state lives in static AppState and AppConfig fields, so the screen and its
 * activity always read and change the same cart and basket.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.BindView;
import app.checkout.SellingData;
import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.new_design.BarMenuAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.main.quick_product.QuickProductView;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.RfidUtil;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import event.ActivityEventBus;
import factory.FragmentFactory;
import app.flowsearch.ProductSearchAdapter;
import flowsearch.SearchCartHelper;
import app.flowsearch.SearchLabelAdapter;
import app.flowsearch.SearchSaleListAdapter;
import app.flowsearch.SearchSaleProductAdapter;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import keyboard.KeyboardHelper;
import manager.SaleManager;
import me.grantland.widget.AutofitTextView;
import payment.AppointmentPaymentHelper;
import rfid.DefaultRfidReader;
import rfid.RfidReader;
import app.settings.AppSettings2;
import app.belrero.SyncStateUtil;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import checkout.CartDetail;
import app.checkout.SellingManager;
import flowsearch.CartHelper;
import app.flowsearch.ProductActionHelper;
import app.flowsearch.TraceLogger;
import app.db.ProductAttributeManager;
import app.db.ProductDao;
import app.db.ProductDao2;
import env.AppContext;
import config.CurrencyConfig;
import page.FoodPage;
import page.StandardPage;
import basepage.DefaultPage;
import search.SearchMatcher;
import productcheck.ProductQtyChecker;
import resource.ResourceHelper;
import sale.SaleHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix.ClothingMatrixHelper;
import cn.valririo.www.valririo_pos_android_new.activity.clothing.matrix.ClothingMatrixSelectFragment;
import cn.valririo.www.valririo_pos_android_new.view.CompatPopupWindow;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import logger.AppLogger;
import logging.AppLog;
import java.util.ArrayList;
import java.util.Locale;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.CollectionUtil;
import app.db.TableProductCheck;
import display.CustomerDisplay;
import flowsearch.ProductCountUtil;
import rfid.NullRfidReader;
import app.settings.OperateLogUtil;
import java.util.Iterator;
import android.app.Activity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowRequestModeSelectDialog;
import app.product.TemplateJsonUtil;
import session.SessionStore;
import adapter.CartAdapter;
import app.db.ProductStockCache;
import app.cache.TempCache;
import f2.MessageCenterComm;
import app.stock.StoreStockFragmentFactory;
import butterknife.OnClick;
import cart.CartCleaner;
import cn.valririo.www.hardware.printer.oject.ProductLabelJob2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ConnectStateFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintAccordingTimeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.CheckModelSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.FlowInSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SalesModelHeaderFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCashier;
import app.settings.ManagerHangReceipt;
import java.util.Map;
import app.flowsearch.ShoppingCardSelector;
import app.db.CaseProductDao;
import app.belrero.CaseUnpackHelper;
import hanglog.HangLogger;
import help.HelpGuide;
import promotion.PromotionRecommend;
import config.AppConfig2;
import android.view.KeyEvent;
import android.widget.AdapterView;
import androidx.viewpager.widget.ViewPager;
import butterknife.ButterKnife;
import com.squareup.otto.Subscribe;
import app.belrero.SalesDataService;
import app.db.PassProductRepository;
import cn.valririo.www.util.KeyUtil;
import prefs.AppPreferences;
import report.EventPoster;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PrivilegeCardKt;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProductItem;
import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding;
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
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.CustomerTagUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.HangMarkUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.ValidateCustomerPassProduct;
import app.db.CustomerPassItemRepository;
import app.db.PrintHelper;
import navigation.ActivityNavigator;
import api.ApiRequest;
import product.StockDialog;
import app.display.CartDisplay;
import search.SearchHelper;
import android.graphics.Point;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.hang.MarkNoSameDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.quick_product.QuickCashSearchFragmentNew;
import cn.valririo.www.view.AppFragmentPageAdapter;
import cn.valririo.www.vo.SdkGuider;
import app.db.CreateCouponTable;
import adapter.SearchCartAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.history.discard.DiscardHistoryActivity;
import db.ProductCacheManager;
import app.belrero.ApiClient;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.DiscountRulesSelectFragment;
import keyboard.KeyEventHandler;

/**
 * Keeps one bound view set and several per-mode list adapters, but only one adapter sits on saleLs
 * at a time: setSaleAdapter installs it and records it in listAdapter. Sale, return and hang-add
 * modes read sellingManager.state.products. Check, request, flow-out, flow-in, discard and label
 * modes read sellingManager.basket. Many handlers cast getActivity() to MainActivity, so the
 * screen is only used inside that activity.
 */
public class MainSearchFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance(int) stores the start mode. onCreateView reads it back
     * into the mode field and calls switchMode only when the value differs from 1.
     */
    public static String modeArgKey = "mode";

    private int currentMode = -1;
    /**
     * Set by updateSideCustomerLayout. It is false while the side customer panel is shown.
     * Otherwise it is true only when the width/height ratio is above 1.59: 1920x1080 gives 1.78
     * (true), 1280x800 gives 1.6 (true), 1024x768 gives 1.33 (false).
     */
    public boolean scanEnabled = false;

    /**
     * Check-mode (3) adapter over the basket. switchMode builds a SearchCartAdapter here and
     * rebuildSaleAdapter a CartHelper; refreshCartUi and resetCustomerInfo only notify it. It
     * stays null until mode 3 has been entered, so those notify calls depend on that order.
     */
    private SearchCartHelper cartHelper;

    /**
     * label print 的 adapter
     */
    private SearchLabelAdapter saleAdapter;
    /**
     * 要货、出库、报损模式的 adapter
     */
    private SearchSaleProductAdapter productAdapter;
    /**
     * 入库模式的 adapter
     */
    private ProductSearchAdapter dataLoader;

    /**
     * 销售、退货、挂单添加模式的 adapter
     */
    private SearchSaleListAdapter cartAdapter;

    /**
     * The views below are filled by ButterKnife.bind in onCreateView and are null until then. Any
     * method that touches them, including bus handlers, must therefore run after the view is
     * created.
     */
    @BindView(R.id.search_ib)
    ImageButton searchIb;

    @BindView(R.id.mode_tv)
    TextView modeTv;
    @BindView(R.id.quick_cash_fl)
    FrameLayout quick_cash_fl;
    @BindView(R.id.quick_cash_dv)
    View quick_cash_dv;
    @BindView(R.id.title_rl)
    LinearLayout titleRl;
    @BindView(R.id.checkout_action_tv)
    TextView checkoutActionTv;
    @BindView(R.id.mode_ll)
    LinearLayout modeLl;
    @BindView(R.id.sale_ls)
    ListView saleLs;
    @BindView(R.id.pro_left_iv)
    ImageView proLeftIv;
    @BindView(R.id.pro_tv)
    TextView proTv;
    @BindView(R.id.pro_right_iv)
    ImageView proRightIv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.qty_tv)
    TextView qtyTv;
//搜索信息
    @BindView(R.id.keyword_et)
    EditText keywordEt;
    /**
     * infoQtyTv and the info*Tv views are the cart list's column headers. switchMode relabels them
     * for each mode, and refreshInfoViews lets SearchSaleListAdapter decide which are visible in
     * the sale modes.
     */
    @BindView(R.id.info_qty_tv)
    TextView infoQtyTv;
    @BindView(R.id.info_1_tv)
    TextView info1Tv;
    @BindView(R.id.discount_tv)
    TextView discountTv;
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
    @BindView(R.id.info_9_tv)
    TextView info9Tv;
    @BindView(R.id.info_10_tv)
    TextView info10Tv;
    @BindView(R.id.info_11_tv)
    TextView info11Tv;

    /**
     * Shows CurrencyConfig.symbol. It is set when the view is built and again by updateSymbol when
     * a cached root view is reused, so a symbol changed in settings shows after returning.
     */
    @BindView(R.id.symbol_tv)
    TextView symbolTv;
    @BindView(R.id.subtotal_tv)
    TextView subtotalTv;
    /**
     * Its text depends on the mode. Sale modes show the net amount, check mode shows
     * 'counted/total' from updateSummaryTexts, request, flow and discard modes show a
     * lines-and-quantity subtotal string, and label mode leaves it empty.
     */
    @BindView(R.id.amount_tv)
    AutofitTextView amountTv;
    @BindView(R.id.barcode_tv)
    TextView barcodeTv;
    @BindView(R.id.coupon_ll)
    LinearLayout couponLl;
    @BindView(R.id.coupon_tv)
    TextView couponTv;
    @BindView(R.id.cart_rl)
    LinearLayout cartRl;
    @BindView(R.id.clear_ib)
    ImageButton clearIb;

    /**
     * 修正库存
     */
    @BindView(R.id.correct_stock_btn)
    Button correctStockBtn;
    @BindView(R.id.clear_hang_ll)
    LinearLayout clearHangLl;
    @BindView(R.id.clear_btn)
    Button clearBtn;
    /**
     * The flow_in_* views make up the flow-in header (flow_in_header_ll), which is shown only in
     * mode 9. applyFlowInVisibility shows or hides each column from its own AppConfig flag.
     */
    @BindView(R.id.flow_in_goods_number_tv)
    TextView flow_in_goods_number_tv;
    @BindView(R.id.hang_dv)
    View hangDv;
    @BindView(R.id.hang_btn)
    Button hangBtn;
    @BindView(R.id.keyword_ll)
    LinearLayout keyword_ll;
    @BindView(R.id.general_header_ll)
    LinearLayout general_header_ll;
    /**
     * scan_mode_rl, with this icon and scan_mode_tv, shows whether scanning adds automatically or
     * asks for quantity. showScanModePopup and switchMode keep the icon and text in step with the
     * stored setting.
     */
    @BindView(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @BindView(R.id.scan_mode_rl)
    RelativeLayout scan_mode_rl;
    @BindView(R.id.scan_mode_tv)
    TextView scan_mode_tv;
    @BindView(R.id.flow_in_gift_qty_tv)
    TextView flow_in_gift_qty_tv;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    /**
     * Shown in return mode (2) only when exchange is enabled. Each tap flips
     * sellingManager.checkoutStarted, and the cart row handler uses that flag to limit which lines
     * may be edited.
     */
    @BindView(R.id.exchange_btn)
    Button exchangeBtn;
    /**
     * Visible only when AppContext.scanModeHidden is false and the value passed to
     * updateScanModeButton is positive, and only while the fragment is active.
     */
    @BindView(R.id.scan_mode_ib)
    ImageButton scanModeIb;
    /**
     * Network icon driven by onDeviceEvent: hidden for state 1, blinking slowly for 5 and quickly
     * for 3. A tap opens the connection state page.
     */
    @BindView(R.id.net_state_ib)
    ImageButton netStateIb;
    /**
     * Footer captions. switchMode and updateZoneText relabel them per mode, for example to
     * unchecked, checked and difference quantities in check mode.
     */
    @BindView(R.id.tv_kuan)
    TextView tvKuan;
    @BindView(R.id.tv_zone)
    TextView tvZone;
    @BindView(R.id.tv_jian)
    TextView tvJian;
    /**
     * Quick no-code and no-barcode product buttons. setModeNoCodeVisible shows them, with their
     * divider, only in modes 1, 2 and 6.
     */
    @BindView(R.id.mode_no_code_ib)
    ImageButton modeNoCodeIb;
    @BindView(R.id.mode_no_barcode_ib)
    ImageButton mode_no_barcode_ib;
    @BindView(R.id.mode_no_barcode_line)
    View mode_no_barcode_line;
    @BindView(R.id.main_bar_ll)
    LinearLayout mainBarLl;
    /**
     * Top menu bar. initMenuAdapter gives it a ConcatAdapter made of barMenuAdapter followed by
     * the single-item PromotionAdapter.
     */
    @BindView(R.id.menu_rv)
    RecyclerView menu_rv;
    /**
     * Built with the field so that updateCartBadge, reloadCategoryProduct and updateBarMenu can
     * show or hide entries by menu id before or after the view exists. Item 1 also carries the
     * unread message count.
     */
    BarMenuAdapter barMenuAdapter = new BarMenuAdapter();
    private ItemAdapter itemAdapter;
    @BindView(R.id.setting_tv)
    TextView setting_tv;
    @BindView(R.id.help_tv)
    TextView helpTv;
    @BindView(R.id.discard_history_tv)
    TextView discard_history_tv;
    @BindView(R.id.logo_iv)
    ImageView logo_iv;
    @BindView(R.id.logo_dv)
    View logoDv;
    @BindView(R.id.customer_dv)
    View customerDv;

    /**
     * Label-print (mode 8) time filter. The result of request 1130 switches it between the
     * unselected placeholder and the selected date text, and the mode_tv tap in mode 8 resets it.
     */
    @BindView(R.id.time_filter_ll)
    LinearLayout timeFilterLl;
    @BindView(R.id.time_filter_gb_ll)
    LinearLayout timeFilterGbLl;
    @BindView(R.id.time_filter_unselect_tv)
    TextView timeFilterUnselectTv;
    @BindView(R.id.time_filter_selected_tv)
    TextView timeFilterSelectedTv;

    @BindView(R.id.next_step_tv)
    TextView nextStepTv;
    /**
     * Public so other code can reach it. resetCustomerInfo sets it INVISIBLE, not GONE, so it
     * keeps its space in the layout.
     */
    @BindView(R.id.promotion_recommend_tv)
    public TextView promotionRecommendTv;
    @BindView(R.id.login_tv)
    TextView loginTv;
    @BindView(R.id.customer_rl)
    RelativeLayout customerRl;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @BindView(R.id.bottom_discount_ll)
    LinearLayout bottomDiscountLl;
    @BindView(R.id.bottom_discount_dv)
    View bottomDiscountDv;
    @BindView(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl;
 //客戶和優惠
    @BindView(R.id.coupon_iv)
    ImageView couponIv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_iv)
    ImageView customerIv;
    @BindView(R.id.customer_detail_ll)
    LinearLayout customerDetailLl;
    /**
     * Two-page side customer pager, login on page 0 and full info on page 1, built by
     * updateSideCustomerLayout. Swiping is off except after go2CustomerLogin opens page 1.
     * Returning to page 0 fires the page listener, which clears the selling state.
     */
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.flow_in_header_ll)
    LinearLayout flow_in_header_ll;
    @BindView(R.id.flow_in_supplier_tv)
    TextView flow_in_supplier_tv;
    @BindView(R.id.print_label_iv)
    ImageView print_label_iv;

    /**
     * RFID read icon. updateRfidIcon sets alpha 1 while the reader reads and 0.4 otherwise, and a
     * tap toggles reading from that state.
     */
    @BindView(R.id.ivRfidRead)
    ImageView ivRfidRead;

    @BindView(R.id.main_search_bottom_ll)
    LinearLayout mainSearchBottomLl;
    @BindView(R.id.pro_ll)
    LinearLayout proLl;

    /**
     * Label print entry for the flow modes. The result of request 4399 activates print_label_iv
     * and shows the chosen count here.
     */
    @BindView(R.id.label_print_tv)
    AutofitTextView labelPrintTv;
    @BindView(R.id.label_print_ll)
    RelativeLayout labelPrintLl;

    @BindView(R.id.flow_in_unit_tv)
    TextView flow_in_unit_tv;
    @BindView(R.id.flow_in_mfd_tv)
    TextView flow_in_mfd_tv;
    @BindView(R.id.flow_in_shelf_life_tv)
    TextView flow_in_shelf_life_tv;
    @BindView(R.id.flow_in_expired_tv)
    TextView flow_in_expired_tv;
    @BindView(R.id.flow_in_ctg_tv)
    TextView flow_in_ctg_tv;

    /**
     * Trace code column header, passed to setHeaderVisibility together with the other headers so
     * the adapter can hide it.
     */
    @BindView(R.id.trace_code_tv)
    TextView trace_code_tv;
    @BindView(R.id.flow_in_last_price_tv)
    TextView flow_in_last_price_tv;
    @BindView(R.id.flow_in_subtotal_tv)
    TextView flow_in_subtotal_tv;

    /**
     * The adapter currently on saleLs, so refreshModeViews can notify it after a mode switch
     * without knowing which mode's adapter it is.
     */
    private BaseAdapter listAdapter;
    private int pendingCount;
    /**
     * First visible list row saved by saveScrollPosition. scrollSaleListIfPending falls back to it
     * when the saved product can no longer be found in the cart.
     */
    private int lastClickedId = -1;
    /**
     * Serial-number record found in searchKeywords when a keyword matches no product but is a
     * known product serial. Its product uid and serial go onto the added line.
     */
    private SyncProductSN pendingProductSn = null;
    /**
     * The customer's pass products from the last customerAttachedInfo reply. The
     * VALIDATE_CUSTOMER_PASS_PRODUCT reply walks this list, so it must already be set when that
     * reply arrives; the attached-info branch sends the validation only after setting it.
     */
    private List<PassProduct> passProducts;
    /**
     * Pass products each paired with a can-use flag, copied into sellingManager.state. It is
     * filled at once when none are usage-limited, or by the validation reply. It is null when the
     * customer has none or the session was cleared.
     */
    public List<CheckedPassProduct> checkedPassProducts;

    /**
     * Old-style quick-product panel, set by initQuickProduct when the new panel is off. The result
     * of request 6669 passes it the selected ids.
     */
    private QuickProductView quickProductView;

    /**
     * True only when the host is a BaseActivity whose currentFragment is a PayFragment. RFID
     * events and warnings are dropped while this holds, so payment isn't interrupted by the
     * cart-clearing warning.
     */
    private boolean isPayFragmentShown() {
        if (!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        if (((MainActivity) getActivity()).currentFragment instanceof PayFragment) {
            return true;
        }

        return false;
    }

    private boolean historyTicketLoaded;

    // Marks the history ticket as loaded and resets the selling data before going back to the customer login
    private void restoreCustomerState() {
        historyTicketLoaded = true;
        SellingData sellingData = AppState.sellingManager.state;
        sellingData.overrideData = null;
        sellingData.activeData = sellingData.baseData;
        go2CustomerLogin();
    }

    /**
     * Created lazily by updateSideCustomerLayout when the side panel first shows. handleInvisible,
     * clearSellingState, switchMode and the customer-uid input all call it, so those paths expect
     * the panel to have been set up before they run.
     */
    private SideCustomerLoginFragment sideLoginFragment;
    private SideCustomerFullInfoFragment sideFullInfoFragment;

    /**
     * Pages for customerSideVp. A new two-item list is built each time the panel is shown, and it
     * is cleared and set to null when the panel is hidden.
     */
    private List<Fragment> sideFragments;

    /**
     * Last page chosen in customerSideVp, written by the page listener in onCreateView.
     */
    private int currentPage2;

    private void updateRfidIcon() {
        RfidReader reader = AppState.rfidReader;
        float alpha = 0.4f;
        // The null check must come first because isReading is called on the reader. A missing or
        // stopped reader shows the icon dimmed at 0.4, and a reading one shows it at full opacity
        // (the icon's tap takes a fully opaque icon as reading, and stops it).
        if (reader != null && reader.isReading()) {
            alpha = 1f;
        }
        ivRfidRead.setAlpha(alpha);
    }

    AlphaAnimation flashAnim;

    /**
     * Ends a stock refresh started in sale mode (1). It drops the loading dialog, re-enables the
     * keyword box that requestUpdateStock disabled, records the sync time and opens the store
     * stock page.
     */
    private void openStoreStockSearch() {
        dismissLoading();
        keywordEt.setEnabled(true);
        showToast(R.string.get_stock_ok);
        SyncStateUtil.markSynced();
        SearchStoreStockFragment searchStoreStockFragment = SearchStoreStockFragment.newInstance(); //查看门店库存界面
        ((BaseActivity) getActivity()).showFragment(searchStoreStockFragment);
    }

    //金额更新
    private void updateAmount(BigDecimal all, BigDecimal discount) {
        // qtyTv gets the number of cart products, not the first argument. The first argument goes
        // to subtotalTv and the second to discountTv, so updateFlowInTotals' quantity sum lands in
        // subtotalTv and its amount sum in discountTv.
        qtyTv.setText("" + AppState.sellingManager.state.products.size());
        subtotalTv.setText(NumberUtil2.format(all));
        // In mode 4 the second value is masked as '**' unless the cashier holds the given
        // authority.
        if (!AppState.hasAuthority(1487215197754462327L) && AppState.sellingManager.saleMode == 4) {
            discountTv.setText("**");
        } else {
            discountTv.setText(NumberUtil2.format(discount));
        }
    }

    /**
     * Previous display mode passed to reloadCategoryProduct. That method compares it before
     * showing or hiding bar items 1 and 202, so repeated calls for the same group leave the bar
     * alone.
     */
    private int selectedPosition = -1;
 //優惠碼Icon

    private List<SdkProduct> products;
    /**
     * Set by updateZoneText in modes 9 and 5 when the cashier has the authority.
     * updateFlowInTotals then prices lines by buy price instead of sell price. Nothing in this
     * class sets it back to false.
     */
    private boolean flowInMode = false;

    private KeyboardHelper keyboardHelper;

    private AppointmentPaymentHelper productPointCache;

    /**
     * Armed by saveScrollPosition and cleared by scrollSaleListIfPending, so a saved scroll
     * position is applied on the next cart redraw only.
     */
    private boolean inputLocked = false;

    Animation shakeAnimation = android.view.animation.AnimationUtils.loadAnimation(ManagerApp.getInstance(), R.anim.shake);

    /**
     * Selling uid of the product at the top of the list when saveScrollPosition ran, or 0 when no
     * product was there. findSellingIndex looks for it to find that row after the list is rebuilt.
     */
    private long lastActionTime;
    private long lastEventTime = -1L;

    /**
     * Last network state drawn by onDeviceEvent, starting at 1. An event that reports the same
     * state is ignored.
     */
    private int currentPage = 1;

    /**
     * Pixel offset of the first visible row from the top of the list's padding, saved with
     * lastClickedId. It is passed to setSelectionFromTop so the row comes back at the same height.
     */
    private int lastIndex = 0;
    /**
     * The open RFID warning, or null. dismissRfidWarnDialog and the dialog's callbacks set it to
     * null, so at most one warning is tracked.
     */
    private SimpleWarningDialogFragment warningDialog;

    private int quantityStep = 1;

    private AtomicInteger searchCount = new AtomicInteger(0);
    private AtomicInteger loadCount = new AtomicInteger(0);
    private StringBuilder inputBuffer = new StringBuilder(32);

    SaleManager saleManager = SaleManager.getInstance();
    /**
     * 购物车合计界面弹窗
     */
    private PopupWindow popupWindow;

    /**
     * Identification box setting last applied by refreshSearchMode. initRfidReader opens
     * UhfRfidReader with this same string, so it must be updated before a reader is opened.
     */
    private String keyword = "";

    // A space typed into the empty keyword box is swallowed and handed to the activity
    private InputFilter spaceInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Length is checked before the space is inserted, so only a space typed into an empty
            // box opens checkout; a space after other text stays in the keyword.
            if (source.toString().equals(" ") && MainSearchFragment.this.keywordEt.length() == 0) {
                ((MainActivity) MainSearchFragment.this.requireActivity()).openCheckoutPage();
                // Returning an empty string drops the typed space from the box's text.
                source = "";
            }
            return source;
        }
    };
    /**
     * Given to ActivityEventBus.verifyProducts in refrushResult. Its error callback does nothing,
     * so verification errors are not shown on this screen.
     */
    private ActivityEventBus.ErrorListener errorListener = new ActivityEventBus.ErrorListener() {
        @Override
        public void error(String s) {
        }
    };

    {
        shakeAnimation = AnimationUtils.loadAnimation(ManagerApp.getInstance(), R.anim.shake);
    }

    /**
     * Only identify modes 0 and 2 touch the reader. For box type 1 or 2 it reopens the scan
     * handler and shows the RFID icon when the box setting changed, when the RFID module is
     * available but the reader isn't open, or when there is no real reader. Other box types
     * release the reader and hide the icon. It runs on resume, after each cart redraw and when the
     * menu is built, so these tests keep the handler from restarting each time.
     */
    private void refreshSearchMode() {
        int identifyMode = AppConfig.identifyMode;
        if (identifyMode == 2 || identifyMode == 0) {
            RfidReader reader = AppState.rfidReader;
            // A DefaultRfidReader counts as missing, just like null, and forces a restart.
            boolean readerMissing = reader == null || reader instanceof DefaultRfidReader;

            if (AppSettings2.getSelfSaleIdentificationBoxType() == 1) {
                // Example: box type 1, keyword already equal to boxType1Setting, module
                // unavailable and a non-default reader leaves everything as it is. A changed
                // setting is stored in keyword first, so a later initRfidReader opens with the new
                // value.
                if (!TextUtils.equals(AppConfig.boxType1Setting, keyword)
                        || RfidUtil.isAvailable() && reader != null && !reader.isOpen()
                        || readerMissing) {
                    keyword = AppConfig.boxType1Setting;
                    initScanHandler();
                    ivRfidRead.setVisibility(View.VISIBLE);
                }
            } else if (AppSettings2.getSelfSaleIdentificationBoxType() == 2) {
                if (!TextUtils.equals(AppConfig.boxType2Setting, keyword)
                        || RfidUtil.isAvailable() && reader != null && !reader.isOpen()
                        || readerMissing) {
                    keyword = AppConfig.boxType2Setting;
                    initScanHandler();
                    ivRfidRead.setVisibility(View.VISIBLE);
                }
            } else {
                // Box types other than 1 and 2 use no reader: it is closed and swapped for a
                // NullRfidReader, and the icon is hidden.
                releaseRfidReader();
                ivRfidRead.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Delay between clearing the box and running the captured search. Text that reaches the box
     * during it leaves the box non-empty, which makes onPreSearchDelayed queue the capture instead
     * of searching at once.
     */
    private static final int PRE_SEARCH_DELAY_MS = 30;
    private StringBuilder builder = new StringBuilder(32);
    private SaleHelper saleHelper;

    /**
     * Empties the keyword box and focuses it without the soft keyboard. Soft input on focus is
     * turned off first, and the keyboard is hidden now and again on the next message-loop turn
     * through post.
     */
    private void focusKeywordInput() {
        disableSoftInput();
        // Any text in the box is lost here. Callers that still need it, such as preSearchKeywords,
        // read it beforehand.
        keywordEt.setText("");
        keywordEt.requestFocus();
        keywordEt.setSelection(0);
        keywordEt.requestFocus();
        ClickGuard.hideKeyboard(keywordEt);
        keywordEt.post(this::hideKeyboard);
        AppLog.i("keywordEtRequestFocus");
    }

    /**
     * Registered with ClickGuard in onCreateView. It does nothing while the fragment isn't active,
     * so a mode change reported in the background is not drawn.
     */
    private void updateScanModeButton(int warehouse) {
        if (isActive()) {
            if (!AppContext.scanModeHidden && warehouse > 0) {
                scanModeIb.setVisibility(View.VISIBLE);
            } else {
                scanModeIb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs PRE_SEARCH_DELAY_MS after preSearchKeywords captured and cleared the box. With the box
     * still empty and nothing queued, the capture is searched now, through submitSearch when
     * entersApiFlow is true or searchWithType with AppState.getSearchType(0) otherwise. With
     * keywords queued, the capture joins the end of the queue and the activity takes the next one,
     * so scans keep their order.
     */
    private void onPreSearchDelayed(long createTime, String capturedInput, boolean entersApiFlow) {
        long delayStart = SystemClock.uptimeMillis();
        String currentEtText = keywordEt.getText().toString();
        TraceLogger.trace(tagPrefix, "scanTrace preSearchKeywords delayedRun delayMs=", delayStart - createTime, ", captured=", capturedInput, ", capturedLen=", capturedInput.length(), ", waitSize=", SellingManager.pendingMessages.size(), ", waitPeek=", SellingManager.pendingMessages.peek(), ", etText=", currentEtText);
        if (currentEtText.trim().isEmpty()) {
            if (SellingManager.pendingMessages.size() == 0) {
                TraceLogger.trace(tagPrefix, "scanTrace preSearchKeywords directSearch captured=", capturedInput);
                if (entersApiFlow) {
                    submitSearch(capturedInput);
                } else {
                    searchWithType(capturedInput, AppState.getSearchType(0));
                }
            } else {
                TraceLogger.trace(tagPrefix, "scanTrace preSearchKeywords enqueueCapturedThenHandleNext captured=", capturedInput, ", waitSizeBefore=", SellingManager.pendingMessages.size(), ", waitPeek=", SellingManager.pendingMessages.peek());
                // Offered before handleNextWaitingKeyword runs, so earlier keywords go first and
                // this capture waits its turn.
                SellingManager.pendingMessages.offer(capturedInput);
                ((MainActivity) getActivity()).handleNextWaitingKeyword();
            }
        } else {
            TraceLogger.trace(tagPrefix, "scanTrace preSearchKeywords enqueueCapturedBecauseEtNotEmpty captured=", capturedInput, ", etText=", currentEtText, ", waitSizeBefore=", SellingManager.pendingMessages.size());
            // Nothing is started here; the capture waits in SellingManager.pendingMessages until
            // the queue is next drained.
            SellingManager.pendingMessages.offer(capturedInput);
        }
    }

    /**
     * Runs when the screen is hidden, or paused while visible. It releases the side login panel
     * when side customers are on, stops RFID reading but keeps the tags found, and closes any RFID
     * warning.
     */
    private void handleInvisible() {
        if (AppConfig.sideCustomerEnabled) {
            sideLoginFragment.release();
        }
        stopRfidReading(false);
        dismissRfidWarnDialog(tagPrefix + " onInvisible");
    }

    /**
     * Releases any RFID reader, then stores a page object in AppState.currentPage2 chosen by
     * reader type: 1 gives StandardPage, 2 gives FoodPage, any other value DefaultPage. The page
     * is started last.
     */
    private void initScanHandler() {
        releaseRfidReader();
        if (AppSettings2.getReaderType() == 1) {
            AppState.currentPage2 = new StandardPage();
        } else if (AppSettings2.getReaderType() == 2) {
            AppState.currentPage2 = new FoodPage();
        } else {
            AppState.currentPage2 = new DefaultPage();
        }
        AppState.currentPage2.start();
    }

    /**
     * Shows a two-item scan mode popup under anchorView. In check mode (3) the choice goes to the
     * warehouse scan mode setting and AppConfig.warehouseScanMode; in every other mode it goes to
     * the general scan mode. 1 means auto add and 0 manual, and the item that matches the current
     * value is drawn activated.
     */
    private void showScanModePopup(View anchorView) {
        if (anchorView == null) return;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_scan_mode, null);
        LinearLayout autoAddLl = (LinearLayout) view.findViewById(R.id.auto_add_ll);
        LinearLayout manualLl = (LinearLayout) view.findViewById(R.id.manual_ll);

        View.OnClickListener itemSelectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.auto_add_ll) {
                    if (AppState.sellingManager.saleMode == 3) {
                        AppSettings2.setWarehouseScanMode(1);
                        AppConfig.warehouseScanMode = 1;
                    } else {
                        AppSettings2.setScanMode(1);
                        AppConfig.scanMode = 1;
                    }
                    scan_mode_iv.setImageResource(R.drawable.ic_add_one_f24);
                    scan_mode_tv.setText(R.string.scan_mode_auto_add);
                } else if (id == R.id.manual_ll) {
                    if (AppState.sellingManager.saleMode == 3) {
                        AppSettings2.setWarehouseScanMode(0);
                        AppConfig.warehouseScanMode = 0;
                    } else {
                        AppSettings2.setScanMode(0);
                        AppConfig.scanMode = 0;
                    }
                    scan_mode_iv.setImageResource(R.drawable.ic_keyboard_s_f24);
                    scan_mode_tv.setText(R.string.scan_mode_manual);
                }
                // popupWindow is replaced on each show, so this closes the popup just opened.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        };

        autoAddLl.setOnClickListener(itemSelectedListener);
        manualLl.setOnClickListener(itemSelectedListener);
        if (AppState.sellingManager.saleMode == 3) {
            if (AppConfig.warehouseScanMode == 1) {
                autoAddLl.setActivated(true);
                manualLl.setActivated(false);
            } else {
                autoAddLl.setActivated(false);
                manualLl.setActivated(true);
            }
        } else {
            if (AppConfig.scanMode == 1) {
                autoAddLl.setActivated(true);
                manualLl.setActivated(false);
            } else {
                autoAddLl.setActivated(false);
                manualLl.setActivated(true);
            }

        }
        // Width comes from a dimension and height wraps the content. The transparent background
        // together with outside touch lets a tap outside close the popup.
        popupWindow = new CompatPopupWindow(view, getDimensionPx(R.dimen.pop_scan_mode_width),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ResourceHelper.getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Captures the box text, clears the box and defers the search by PRE_SEARCH_DELAY_MS to
     * onPreSearchDelayed. entersApiFlow chooses submitSearch over searchWithType there. Clearing
     * first leaves the box empty for the next scan while this one waits.
     */
    private void preSearchKeywords(boolean entersApiFlow) {
        long start = SystemClock.uptimeMillis();
        String keywords = keywordEt.getText().toString();
        AppLogger.getInstance().log(tagPrefix + "preSearchKeywords:" + keywords);
        TraceLogger.trace(tagPrefix, "scanTrace preSearchKeywords capture keyword=", keywords, ", len=", keywords.length(), ", waitSize=", SellingManager.pendingMessages.size(), ", etText=", keywordEt.getText().toString());
        clearKeywordInput();
        TraceLogger.trace(tagPrefix, "scanTrace preSearchKeywords afterClear elapsedMs=", SystemClock.uptimeMillis() - start, ", waitSize=", SellingManager.pendingMessages.size(), ", etText=", keywordEt.getText().toString());
        // start is passed along so the delayed run can log how long it actually waited.
        keywordEt.postDelayed(() -> onPreSearchDelayed(start, keywords, entersApiFlow), PRE_SEARCH_DELAY_MS);
    }

    /**
     * Ends a stock refresh in check (3) or label print (8) mode. showSellingData first puts the
     * sale list adapter on the list; the switch then replaces it with the mode's adapter over the
     * basket. In check mode, if products aren't loaded yet, the activity selects category -999.
     * The keyword box, disabled by requestUpdateStock, is enabled again.
     */
    private void rebuildSaleAdapter() {
        showSellingData();
        showToast(R.string.get_stock_ok);
        SyncStateUtil.markSynced();
        switch (AppState.sellingManager.saleMode) {
            case 3:
                cartHelper = new CartHelper(getActivity(), AppState.sellingManager.basket);
                setSaleAdapter(cartHelper);

                if (!AppState.sellingManager.productsLoaded) {
                    ((MainActivity) getActivity()).selectCategory(-999L);
                }

                break;
            case 8:
                saleAdapter = new SearchLabelAdapter(getActivity(), AppState.sellingManager.basket);
                setSaleAdapter(saleAdapter);
                break;
        }

        keywordEt.setEnabled(true);
    }

    /**
     * Drops the coupon list, code and chosen coupon from selling state, resets the badge to a
     * hidden '0' and unselects the icon. Used when a customer is removed (CustomerEvent type 1).
     */
    private void resetCoupon() {
        SellingData cart = AppState.sellingManager.state;
        cart.customerCoupons = null;
        cart.couponCode = null;
        cart.customerCoupon = null;
        couponTv.setText("0");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
    }

    /**
     * Keeps a hidden view from taking width: a visible view wraps its content and any other state
     * gets width 0. Layout params are set only when the width differs, which avoids an extra
     * layout pass. It is called on each bind of the promotion item.
     */
    private void adjustWidthByVisibility(View barcodeTv) {
        ViewGroup.LayoutParams layoutParams = barcodeTv.getLayoutParams();
        if (layoutParams == null) return;
        int targetWidth = (barcodeTv.getVisibility() == View.VISIBLE)
                ? LinearLayout.LayoutParams.WRAP_CONTENT
                : 0;
        if (layoutParams.width != targetWidth) {
            layoutParams.width = targetWidth;
            barcodeTv.setLayoutParams(layoutParams);
        }
    }

    /**
     * Applies the position saved by saveScrollPosition, once. It prefers the current row of the
     * saved product and falls back to the saved first-visible row, clamped to the list. Example:
     * saved row 12 whose product now sits at 10 scrolls to 10; if the product is gone and the list
     * has 8 rows, 12 is clamped to 7. Returns true only when it scrolled, so showSellingData then
     * skips restoreSaleListSelection.
     */
    private boolean scrollSaleListIfPending() {
        if (!inputLocked) return false;
        inputLocked = false;
        if (isAdded() && requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).selectedPosition = -1;
        }
        if (saleLs != null && saleLs.getCount() > 0) {
            int findTarget = findSellingIndex();
            int itemTarget = -1 == findTarget ? lastClickedId : findTarget;
            int last = Math.max(0, Math.min(itemTarget, saleLs.getCount() - 1));
            saleLs.setSelectionFromTop(last, lastIndex);
            return true;
        }
        return false;
    }

    /**
     * Looks a product up by its full trace code. A hit is added with quantity 1 and carries that
     * code as its only trace code; a miss shows the scan prompt. It returns true whenever a
     * product was found, even if addProductToSale then refuses it.
     */
    private boolean searchByTraceCode(String tempKeyword) {
        SdkProduct ckProduct = ProductDao2.getInstance().findByTraceCode(tempKeyword);
        if (ckProduct != null) {
            AppLogger.getInstance().log(tagPrefix + "溯源码查询到 = " + ckProduct.getName());
            Product productInput = new Product(ckProduct, BigDecimal.ONE);
            List<String> stringList = new ArrayList<>();
            stringList.add(tempKeyword);
            productInput.setTraceCodeList(stringList);
            addProductToSale(productInput);
            return true;
        } else {
            showToast(R.string.scan_barcode_please);
            return false;
        }
    }

    /**
     * Main keyword search for typed, scanned and RFID input. In order: strip control characters,
     * drop empty input, let the activity treat it as a command, escape it for SQLite, let the
     * activity treat it as a scan code, send URL-like codes to trace-code search when enabled,
     * then search the product table for up to 100 rows in the current mode. No result tries
     * serials and the not-found handlers, one result is added, several open a choice list.
     */
    private void searchKeywords(String keyword, int searchType, boolean fromScan) {
        if (keyword != null) {
            // 使用正则表达式去除字符串中的 ASCII 控制符 \r \n 等
            keyword = keyword.replaceAll("\\p{Cc}", "");
        }
        AppLog.i("searchKeywords keyword = " + keyword);
        // An input that is empty after stripping, such as a lone '\r' from a scanner, searches
        // nothing.
        if (StringUtil.isEmpty(keyword)) {
            return;
        }
        MainActivity mainActivity = (MainActivity) requireActivity();
        // Commands are matched against the raw keyword, before escaping, and a match clears the
        // box.
        if (mainActivity.handleKeywordCommand(keyword)) {
            keywordEt.setText("");
            return;
        }
        long searchStart = SystemClock.uptimeMillis();
        TraceLogger.trace(tagPrefix, "scanTrace searchKeywords start keyword=", keyword, ", len=", keyword.length(), ", type=", searchType, ", waitSize=", SellingManager.pendingMessages.size());
        AppLogger.getInstance().log(tagPrefix + "searchKeywords = " + keyword + ",type = " + searchType);
        ProductDao2 productTable = ProductDao2.getInstance();

        // Every later lookup and handler uses the escaped form; a null from escapeSqlite becomes
        // an empty string.
        String sqliteSafeKeyword = StringUtil.nullToDefault(StringUtil.escapeSqlite(keyword), "");
        if (mainActivity.handleScanCode(sqliteSafeKeyword)) {
            clearKeywordInput();
            return;
        }

        if (FeatureSwitch.traceCodeEnabled() && sqliteSafeKeyword.toLowerCase(Locale.ROOT).startsWith("http")) {
            searchByTraceCode(sqliteSafeKeyword);
            return;
        }
        long tableSearchStart = SystemClock.uptimeMillis();
        products = productTable.listSearchDefault(sqliteSafeKeyword, searchType, 100,
                AppState.sellingManager.saleMode);

        // When the clothing matrix check applies, the results are narrowed first. If the matrix
        // should then be shown, the matrix page opens and nothing is added.
        boolean shouldShowClothingMatrix = SearchMatcher.needsMatrixCheck(keyword, searchType, fromScan, products);
        if (shouldShowClothingMatrix) {
            products = ClothingMatrixHelper.filterProducts(keyword, products, false);
            if (ClothingMatrixHelper.shouldShowMatrix(products, keyword)) {
                ClickGuard.hideKeyboard(keywordEt);
                // The keyed fast-click check blocks a second matrix page from a quick repeat; the
                // keyword is consumed either way because the return follows.
                if (!ClickGuard.isFastClick("go2ProductSelect")) {
                    mainActivity.showFragment(ClothingMatrixSelectFragment.newInstance(keyword, products));
                }
                return;
            }
        }

        TraceLogger.trace(tagPrefix, "scanTrace searchKeywords tableSearch costMs=", SystemClock.uptimeMillis() - tableSearchStart, ", rawKeyword=", keyword, ", sqliteKeyword=", sqliteSafeKeyword, ", resultSize=", products.size(), ", totalCostMs=", SystemClock.uptimeMillis() - searchStart, ", waitSize=", SellingManager.pendingMessages.size());
        if (products.size() == 0) {
            if (FeatureSwitch.productSnEnabled()) {
                // The serial lookup uses the escaped keyword, and a hit is kept in
                // pendingProductSn for the line it adds.
                pendingProductSn = ProductDao.getInstance().findBySn(sqliteSafeKeyword);
                if (pendingProductSn != null) {
                    // Search type 9 with the product uid as text and category -999 finds the
                    // serial's product in the current mode.
                    Cursor cursor = productTable.cursorSearchInCategory(pendingProductSn.getProductUid() + "", 9, -999L, false, AppState.sellingManager.saleMode, false);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            SdkProduct snProduct = productTable.readSdkProduct(cursor, true);
                            // The cursor is closed on both paths, and only its first row is used.
                            cursor.close();
                            Product snProductInput = new Product(snProduct, BigDecimal.ONE);
                            snProductInput.setEnableSn(1);
                            snProductInput.setProductSn(pendingProductSn.getSn());
                            addProductToSale(snProductInput);
                            return;
                        } else {
                            cursor.close();
                        }
                    }
                }

            }

            // Fallbacks run in order and stop at the first that handles the code: the activity's
            // not-found keyword handler, its external code handler, the quantity-check
            // interceptor, and last the not-found message. The box is cleared after the external
            // handler and after the message.
            if (mainActivity.handleNotFoundKeyword(sqliteSafeKeyword)) {
                return;
            } else if (mainActivity.handleExternalCode(sqliteSafeKeyword)) {
                clearKeywordInput();
                return;
            } else {
                if (ProductQtyChecker.intercept(mainActivity, sqliteSafeKeyword)) return;

                mainActivity.showProductNotFound(sqliteSafeKeyword);
                clearKeywordInput();
                return;
            }

        } else if (products.size() == 1) {
            // 1 个商品
            SdkProduct product = products.get(0);
            // A single match is added with the product's minimum sale quantity, not 1.
            Product productInput = new Product(product, product.getSellMiniQty());
            addProductToSale(productInput);
        } else {
            //多个商品
            ClickGuard.hideKeyboard(keywordEt);
            // With several matches the keyboard is hidden and the activity shows a choice list
            // built from the escaped keyword.
            mainActivity.showProductChoices(sqliteSafeKeyword, products);
        }
    }

    /**
     * Fills the member row, then applies the customer's discount and recalculates the sale, except
     * in customer-center mode, which only redraws. The balance uses the short symbol-plus-amount
     * form when the formatted amount is 7 characters or more: '1234.50' has 7 and uses it, while
     * '99.00' uses the full balance label.
     */
    private void showCustomerInfo(SdkCustomer customer) {
        customerNameTv.setText(ResourceHelper.getString(R.string.name) + ": " + customer.getName());
        if (NumberUtil2.format(customer.getMoney()).length() > 6) {
            customerBalanceTv.setText(CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney()));
        } else {
            customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance, CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney())));
        }
        customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point, NumberUtil2.format(customer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");

        // In customer-center mode the discount and recalculation below are skipped.
        if (AppState.sellingManager.customerCenterMode) {
            showSellingData();
            return;
        }

        AppState.sellingManager.state.useCustomerDiscount = true;
        SdkCustomer cusBeforeLoginContainer = AppState.sellingManager.state.customer;
        // Without a customer in selling state the default discount applies.
        if (cusBeforeLoginContainer != null) {
            SdkCustomerCategory sdkCustomerCategory = cusBeforeLoginContainer.getSdkCustomerCategory();
            if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
                // 如果 customer的分类没有折扣，就使用customer自身折扣
                AppState.sellingManager.state.customerDiscount = AppState.sellingManager.state.customer.getDiscount();
            } else {
                AppState.sellingManager.state.customerDiscount = sdkCustomerCategory.getDiscount();
            }
        } else {
            AppState.sellingManager.state.customerDiscount = NumberUtil2.DEFAULT_DISCOUNT;
        }


        ((MainActivity) getActivity()).refreshCustomer(false);
        // Both flags are set before recalculate runs, then refreshSelling redraws with the new
        // discount.
        AppState.sellingManager.needRecalculate = true;
        AppState.sellingManager.needRefreshCustomer = true;
        AppState.sellingManager.recalculate();
        AppState.sellingManager.refreshSelling();
    }

    private void showBarcodeInfoLayout() {
        setting_tv.setVisibility(View.GONE);
        barcodeTv.setVisibility(View.VISIBLE);
        info1Tv.setVisibility(View.VISIBLE);
        info2Tv.setVisibility(View.VISIBLE);
        info3Tv.setVisibility(View.VISIBLE);
        info5Tv.setVisibility(View.VISIBLE);
        info4Tv.setVisibility(View.VISIBLE);
        info6Tv.setVisibility(View.GONE);
        info7Tv.setVisibility(View.GONE);
        info8Tv.setVisibility(View.GONE);
        info9Tv.setVisibility(View.GONE);
        info10Tv.setVisibility(View.GONE);
        info11Tv.setVisibility(View.GONE);
    }

    /**
     * Adds a found product through the activity after two gates. In sale mode with stop-selling
     * checks on, a product in newly state 3 is refused and all queued keywords are dropped. When
     * stock is short for the minimum sale quantity, a stock-limited product is refused, a weighed
     * product goes to the weighing flow with quantity 1, and any other goes through
     * AppointmentPaymentHelper.tryAdd, whose callback adds it. With enough stock it is prepared
     * and added at once.
     */
    private void addProductToSale(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();

        // 如果商品处于不可销售状态，提示用户
        if (SellingManager.isCurrentSaleMode() && AppConfig.checkStopSelling && sdkProduct.getNewlyState() == 3) {
            showToast(getString(R.string.product_has_stopped_selling, sdkProduct.getName()));
            // Queued keywords are dropped as well, not only this product.
            SellingManager.clearPendingMessages();
            return;
        }

        // Stock is tested against the minimum sale quantity, not the quantity on the product
        // passed in.
        if (!AppState.sellingManager.hasEnoughStockFor(sdkProduct, sdkProduct.getSellMiniQty())) {
            boolean addSameProduct = AppConfig.limitStock && ProductAttributeManager.getInstance().isStockLimited(sdkProduct.getUid());
            if (addSameProduct) {
                showToast(R.string.stock_not_enough);
                return;
            } else if (sdkProduct.isWeighting()) {
                ProductActionHelper productActionHelper = new ProductActionHelper((BaseActivity) getActivity());
                productActionHelper.addWeighingProduct(new Product(sdkProduct, BigDecimal.ONE), -1, 0);
                return;
            } else {
                AppointmentPaymentHelper cartPresenter = new AppointmentPaymentHelper((BaseActivity) getActivity(), new AppointmentPaymentHelper.Callback() {
                    @Override
                    public void onProductReady(Product product) {
                        // The callback may run after the fragment has left its activity, hence the
                        // null check before adding.
                        if (MainSearchFragment.this.getActivity() != null) {
                            ((MainActivity) MainSearchFragment.this.getActivity()).prepareProduct(product);
                            ((MainActivity) MainSearchFragment.this.getActivity()).addProduct(product, true);
                        }
                    }
                });

                if (!cartPresenter.tryAdd(product, sdkProduct.getSellMiniQty())) {
                    showToast(R.string.stock_not_enough);
                    return;
                }
            }

        } else {
            ((MainActivity) getActivity()).prepareProduct(product);
            ((MainActivity) getActivity()).addProduct(product, true);
        }
    }

    /**
     * For modes 9 and 5 only: with the authority the footer shows the flow-in amount caption and
     * flowInMode turns on; without it the sell amount caption shows. Other modes keep their
     * caption.
     */
    private void updateZoneText() {
        int flow = AppState.sellingManager.saleMode;
        if (flow == 9 || flow == 5) {
            if (AppState.hasAuthority(1376879633495704861L)) {
                tvZone.setText(R.string.flow_in_amount);
                flowInMode = true;
            } else {
                tvZone.setText(R.string.flow_sell_amount);
            }
        }
    }
    private int selectedMode;
     // 入库模式

    private PromotionAdapter productAdapter2;

    /**
     * Sums quantity and amount of the basket and shows them.
     */
    private void updateFlowInTotals() {
        if (AppState.sellingManager.basket.size() > 0) {
            BigDecimal totalQty = BigDecimal.ZERO;
            Iterator<Product> iterator = AppState.sellingManager.basket.iterator();
            BigDecimal totalAmount = totalQty;
            while (iterator.hasNext()) {
                Product product = iterator.next();
                totalQty = totalQty.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                int mode = AppState.sellingManager.saleMode;
                BigDecimal amount;
                // Line amount by mode. Mode 9 uses buy price × quantity with flowInMode, else sell
                // price × base-unit quantity. Mode 5 with flowInMode uses unit buy price (by uid)
                // × exchange quantity × quantity when unit prices are loaded, else buy price ×
                // quantity. Other modes use buy price × quantity in mode 4 and sell price ×
                // base-unit quantity otherwise. Example: mode 9, flowInMode, buy price 2.50,
                // quantity 4 adds 10.00.
                if (mode == 9) {
                    amount = flowInMode ? sdkProduct.getBuyPrice().multiply(product.getQty())
                            : sdkProduct.getSellPrice().multiply(product.getBaseUnitQty());
                } else if (mode == 5) {
                    if (flowInMode) {
                        LongSparseArray<BigDecimal> prices = AppState.unitBuyPrices;
                        if (prices != null) {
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
            updateAmount(totalQty, totalAmount);
        } else {
            // An empty basket shows zero in both fields.
            BigDecimal zero = BigDecimal.ZERO;
            updateAmount(zero, zero);
        }
    }

    /**
     * Redraws the sale cart from sellingManager.state: net amount, total quantity, original-price
     * subtotal and discount, then a fresh SearchSaleListAdapter over state.products. It restores
     * any saved scroll, sets the clear and hang controls by mode and emptiness, refocuses the box
     * on the next loop turn when visible, echoes the current product's price to the customer
     * display and rechecks the RFID search mode.
     */
    private void showSellingData() {
        long showStartTime = SystemClock.uptimeMillis();
        TraceLogger.log(tagPrefix, "scanTrace showSellingData start resultSize=", AppState.sellingManager.state.products.size(),
                ", waitSize=", SellingManager.pendingMessages.size(),
                ", etText=", keywordEt.getText().toString());

        SellingData data = AppState.sellingManager.state;
        // The subtotal sums each line's original amount, before discounts.
        BigDecimal originalAmount = BigDecimal.ZERO;
        for (Product p : data.products) {
            originalAmount = originalAmount.add(p.getOriginalAmount());
        }

        BigDecimal netAmount = AppState.sellingManager.getNetAmount();
        amountTv.setText(NumberUtil2.format(netAmount));
        qtyTv.setText(NumberUtil2.format(data.totalQty));
        subtotalTv.setText(NumberUtil2.format(originalAmount));

        // Shown discount = original subtotal − discountTotal, less any appointment prepayment when
        // appointments are loaded. Example: subtotal 100.00, discountTotal 85.00 and prepay 10.00
        // show 5.00.
        BigDecimal discountAmount = originalAmount.subtract(data.discountTotal);
        if (AppState.sellingManager.appointmentsLoaded && data.appointment != null
                && data.appointment.getPrepayAount() != null) {
            discountAmount = discountAmount.subtract(data.appointment.getPrepayAount());
        }

        discountTv.setText(NumberUtil2.format(discountAmount));

        long adapterStartTime = SystemClock.uptimeMillis();
        // A new adapter on every redraw, so the list reads the current products; setSaleAdapter
        // simply replaces the old one.
        cartAdapter = new SearchSaleListAdapter((MainActivity) requireActivity(), AppState.sellingManager.state.products);
        setSaleAdapter(cartAdapter);
        // Must follow setSaleAdapter, because it needs the new list count.
        boolean scrolled = scrollSaleListIfPending();
        TraceLogger.log(tagPrefix, "scanTrace showSellingData adapter costMs=", SystemClock.uptimeMillis() - adapterStartTime,
                ", resultSize=", data.products.size(),
                ", totalCostMs=", SystemClock.uptimeMillis() - showStartTime);
        refreshInfoViews();

        clearHangLl.setVisibility(View.VISIBLE);

        // Non-empty cart: checkout is enabled and clear shown. In mode 1 with hang type 0 the hang
        // button appears, labelled as an update when sellingManager.modified is set in quick
        // search mode.
        if (data.products.size() > 0) {
            checkoutLl.setEnabled(true);
            clearBtn.setVisibility(View.VISIBLE);

            if (AppConfig.notifyCartEnabled) {
                AppSettings2.notifyCartNotEmpty();
            }

            if (AppState.sellingManager.saleMode == 1 && AppConfig.hangOrderType == 0) {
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
            // Empty cart: checkout is disabled and clear hidden. Mode 1 turns the hang button into
            // 'get hang', mode 2 hides the whole clear/hang row, and other modes hide the hang
            // button.
            checkoutLl.setEnabled(false);
            clearBtn.setVisibility(View.GONE);
            hangDv.setVisibility(View.GONE);

            int mode = AppState.sellingManager.saleMode;
            if (mode == 1) {
                hangBtn.setVisibility(View.VISIBLE);
                hangBtn.setText(R.string.get_hang);
            } else if (mode == 2) {
                clearHangLl.setVisibility(View.GONE);
            } else {
                hangBtn.setVisibility(View.GONE);
            }
        }

        if (isVisible()) {
            AppLog.i("MSF keywordEtRequestFocus");
            final long focusStartTime = SystemClock.uptimeMillis();
            // Posted so focus and selection apply after the list has laid out the new adapter. A
            // scroll already restored (scrolled) is not overridden by restoreSaleListSelection.
            saleLs.post(new Runnable() {
                @Override
                public void run() {
                    TraceLogger.log(tagPrefix, "scanTrace showSellingData focusRunnable delayMs=",
                            SystemClock.uptimeMillis() - focusStartTime,
                            ", waitSize=", SellingManager.pendingMessages.size(),
                            ", etBefore=", keywordEt.getText().toString());
                    if (!scrolled) {
                        restoreSaleListSelection();
                    }
                    focusKeywordInput();
                    TraceLogger.log(tagPrefix, "scanTrace showSellingData focusRunnable afterFocus etText=", keywordEt.getText().toString(),
                            ", totalCostMs=", SystemClock.uptimeMillis() - showStartTime);
                }
            });
        }

        Product currentProduct2 = AppState.sellingManager.currentProduct2;
        if (currentProduct2 != null) {
            // The customer display line keyed 's1' shows the current product's sell price.
            CustomerDisplay.show("s1", NumberUtil2.format(currentProduct2.getSdkProduct().getSellPrice()));
        }

        refreshSearchMode();
        TraceLogger.log(tagPrefix, "scanTrace showSellingData end costMs=", SystemClock.uptimeMillis() - showStartTime,
                ", waitSize=", SellingManager.pendingMessages.size());
    }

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

    /**
     * Modes 1, 2 and 6 show both quick-product buttons and their divider; every other mode hides
     * all three.
     */
    private void setModeNoCodeVisible(int mode) {
        boolean show = mode == 1 || mode == 2 || mode == 6;
        modeNoCodeIb.setVisibility(show ? View.VISIBLE : View.GONE);

        mode_no_barcode_line.setVisibility(show ? View.VISIBLE : View.GONE);
        mode_no_barcode_ib.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only when a sale list adapter exists: it decides which header columns show, with null passed
     * for the first slot, and the settings entry is then made visible.
     */
    private void refreshInfoViews() {
        if (cartAdapter != null) {
            cartAdapter.setHeaderVisibility(
                    null, barcodeTv,
                    info1Tv, info2Tv, info3Tv, info5Tv, info4Tv,
                    info6Tv, info7Tv, info8Tv, info9Tv, info10Tv, info11Tv, trace_code_tv
            );
            setting_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the bar as barMenuAdapter followed by one PromotionAdapter item, and keeps that item
     * in productAdapter2 for updateSideCustomerState. It also refreshes the RFID search mode.
     */
    private void initMenuAdapter() {
        PromotionAdapter adapter = productAdapter2 = new PromotionAdapter();
        menu_rv.setAdapter(new ConcatAdapter(barMenuAdapter, adapter));
        // The bar lists the menus the settings give; a tap opens the entry's function.
        for (int menuId : AppSettings2.getMainBarMenus(AppSettings2.getMainBarMenuStyle())) {
            barMenuAdapter.showItem(menuId);
        }
        barMenuAdapter.setOnMenuClickListener(menuId -> app.menu.MenuOpener.open(this, menuId));
        refreshSearchMode();
    }

    /**
     * Returns the current row of the product whose selling uid was saved. It returns -1 when
     * nothing was saved (0), selling state is missing, or the product has left the cart. It is a
     * linear scan of state.products.
     */
    private int findSellingIndex() {
        if (lastActionTime == 0 || AppState.sellingManager == null
                || AppState.sellingManager.state == null
                || AppState.sellingManager.state.products == null) {
            return -1;
        }

        List<Product> productList = AppState.sellingManager.state.products;
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (product != null && product.getSellingUid() == lastActionTime) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The mode is stored in the arguments and read back in onCreateView, which switches to it when
     * it isn't 1.
     */
    public static MainSearchFragment newInstance(int mode) {
        MainSearchFragment fragment = new MainSearchFragment();
        Bundle args = new Bundle();
        args.putInt(modeArgKey, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bounds- and null-checked read of state.products; null for any position outside 0..size-1.
     */
    private Product getProductAt(int position) {
        if (position >= 0
                && AppState.sellingManager != null
                && AppState.sellingManager.state != null
                && AppState.sellingManager.state.products != null
                && position < AppState.sellingManager.state.products.size()) {
            return AppState.sellingManager.state.products.get(position);
        }

        return null;
    }

    /**
     * Resets selling data and drops customer coupons, checked pass products and promotion coupons.
     * When the side pager is visible it first stops swiping and resets the login page. Runs when
     * the pager returns to page 0 and from goSideBack on page 0.
     */
    private void clearSellingState() {
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            customerSideVp.setScrollable(false);
            sideLoginFragment.resetViews();
            sideLoginFragment.hideKeyboard();
        }

        AppState.sellingManager.resetSellingData();
        AppState.sellingManager.state.customerCoupons = null;
        AppState.sellingManager.state.checkedPassProducts = null;
        AppState.sellingManager.state.promotionCoupons = null;
    }

    /**
     * Clears tags, stops reading and closes the reader, then stores a NullRfidReader, so later
     * code finds a placeholder rather than null. Does nothing when the field is already null.
     */
    private void releaseRfidReader() {
        if (AppState.rfidReader != null) {
            AppState.rfidReader.clearTags();
            AppState.rfidReader.stopReading();
            AppState.rfidReader.close();
            AppState.rfidReader = new NullRfidReader();
        }
    }

    /**
     * The identification box's RFID reader, at the device its setting names (the box setting applied last); a till
     * whose RFID module is not enabled gets none.
     */
    private void initRfidReader() {
        // Any previous reader is closed first, so at most one is open. Without RFID support,
        // rfidReader stays the NullRfidReader left by releaseRfidReader.
        releaseRfidReader();
        if (RfidUtil.isAvailable()) {
            AppState.rfidReader = new rfid.UhfRfidReader(keyword);
        }
    }

    /**
     * Starts RFID reading and opens a reader first when there is none or only the placeholder. A
     * reader that isn't connected is reopened and the cashier is asked to retry; nothing is read
     * on that tap. With no usable reader the icon is refreshed and a not-initialized message
     * shown.
     */
    private void startRfidReading() {
        if (AppState.rfidReader == null || AppState.rfidReader instanceof NullRfidReader) {
            initRfidReader();
        }
        if (AppState.rfidReader != null && !(AppState.rfidReader instanceof NullRfidReader)) {
            if (!AppState.rfidReader.isConnected()) {
                initRfidReader();
                updateRfidIcon();
                showToast(R.string.rfid_reader_connecting_retry);
                return;
            }

            AppState.rfidReader.startReading();
            // The icon is checked again after 120 ms and 500 ms, so it turns fully opaque once the
            // reader reports that it is reading.
            ivRfidRead.postDelayed(() -> updateRfidIcon(), 120L);
            ivRfidRead.postDelayed(() -> updateRfidIcon(), 500L);
            return;
        }

        updateRfidIcon();
        showToast(R.string.module_is_not_initialized);
    }

    /**
     * Requests the next page of store stock after lastStockId and registers the update-stock tag
     * so onHttpRespond accepts the reply. The keyword box stays disabled until the flow ends.
     * onHttpRespond calls this again with the last id for as long as full pages of 1000 arrive.
     */
    private void requestUpdateStock() {
        keywordEt.setEnabled(false);
        SyncStateUtil.fetchStock(tagPrefix, lastStockId);
        addPendingTag(tagPrefix + "update-stock");
        AppLog.i("onHttpRespond 00 data = " + tagPrefix + "update-stock");
    }

    /**
     * cancelFound true also clears the tags read so far, and false keeps them. The icon is updated
     * either way, even without a reader.
     */
    private void stopRfidReading(boolean cancelFound) {
        if (AppState.rfidReader != null) {
            AppState.rfidReader.stopReading();
            if (cancelFound) {
                AppState.rfidReader.clearTags();
            }
        }
        updateRfidIcon();
    }

    /**
     * Each flow-in column follows its AppConfig flag. Called on entering mode 9 and after the
     * flow-in settings page reports a change.
     */
    private void applyFlowInVisibility() {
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

    /**
     * Warns that a read tag isn't bound to a product that can be sold. The value is looked up as a
     * product uid; if found, the message names the product and barcode, with a separate text in
     * mode 2 without a refund receipt. It is skipped, closing any open warning, while payment
     * shows. Confirming clears the cart through resetCustomerInfo unless payment has come up
     * meanwhile.
     */
    private void showRfidEpcWarning(long epc) {
        if (isPayFragmentShown()) {
            AppLogger.getInstance().log(tagPrefix, "skip rfid warn dialog, PayFragment on top");
            dismissRfidWarnDialog(tagPrefix + " showErrorRfidEpcWarningDialog");
            return;
        }
        // The uid passed in is the binding's own, which is still positive when the card-status
        // test in onInputEvent zeroed only the local copy, so such a card names its product here.
        SdkProduct sdkProduct = ProductDao2.getInstance().findByUid(epc);
        String message = getString(R.string.epc_binding_not_recognized_simple, String.valueOf(epc));
        if (sdkProduct != null) {
            if (AppState.sellingManager.saleMode == 2 && !AppState.sellingManager.hasRefundReceipt) {
                message = getString(R.string.epc_binding_not_recognized_return, sdkProduct.getName(), sdkProduct.getBarcode());
            } else {
                message = getString(R.string.epc_binding_not_recognized, sdkProduct.getName(), sdkProduct.getBarcode());
            }
        }
        warningDialog = SimpleWarningDialogFragment.newInstance(message);
        warningDialog.setSingleButton(true);
        warningDialog.setPositiveVisible(true);
        warningDialog.show(this);
        warningDialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm(@Nullable Intent data) {
                if (isPayFragmentShown()) {
                    AppLogger.getInstance().log(tagPrefix, "rfid warn dialog positive ignored, PayFragment on top");
                    dismissRfidWarnDialog(tagPrefix + " rfid warn dialog positive");
                    return;
                }
                // The dialog is finishing, so the reference is dropped before the cart is cleared.
                warningDialog = null;
                OperateLogUtil.logClearCart();
                resetCustomerInfo(tagPrefix + " rfid warn dialog");
            }

            @Override
            public void onCancel() {
                warningDialog = null;
            }

            @Override
            public void onDismiss() {
                warningDialog = null;
            }
        });
    }

    /**
     * Dismisses allowing state loss, so it also works after the state has been saved. Any
     * exception from dismissing is ignored, then the reference is cleared and the reason logged.
     */
    private void dismissRfidWarnDialog(String reason) {
        if (warningDialog == null) {
            return;
        }
        try {
            warningDialog.dismissAllowingStateLoss();
        } catch (Exception ignored) {
        }
        warningDialog = null;
        AppLogger.getInstance().log(tagPrefix, "dismiss rfid warn dialog: " + reason);
    }

    /**
     * With the side pager visible it creates the full-info page if needed, moves to page 1 and
     * passes it the login page's logged-in state. After 500 ms it shows a login hint when nobody
     * is logged in and lets the pager swipe again.
     */
    private void go2CustomerLogin() {
        AppLog.i("go2CustomerLogin 111");
        // With the side panel hidden, the member found shows in the search screen's member row.
        if (customerSideVp.getVisibility() != View.VISIBLE) {
            CustomerEvent event = new CustomerEvent();
            event.setType(0);
            BusProvider.getInstance().post(event);
            return;
        }
        if (sideFullInfoFragment == null) {
            sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
            sideFullInfoFragment.setBottomHeight(getDimensionPx(R.dimen.main_search_bottom_ll_height));
        }
        customerSideVp.setCurrentItem(1, true);

        sideFullInfoFragment.setLoggedIn(sideLoginFragment.isLoggedIn());

        customerSideVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!sideLoginFragment.isLoggedIn()) {
                    sideFullInfoFragment.showLoginHint();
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
        // Camera search is refused while face detection holds the camera.
        if (AppConfig.faceDetectLockCamera) {
            showToast(R.string.face_detect_lock_camera);
            return;
        }
        SearchQrCodeFragment searchQrCodeFragment = SearchQrCodeFragment.newInstance(0);
        ((BaseActivity) getActivity()).showFragment(searchQrCodeFragment);
    }

    /**
     * Check-mode footer. amountTv shows counted kinds over lastScanTime, the product total counted
     * on entering mode 3. Bulk mode stops there. An empty basket sets every field to '0'.
     * Otherwise qtyTv shows the check table's total quantity, subtotalTv the basket's summed
     * quantity and discountTv their difference: a table total of 120 with a basket of 95 shows 25.
     */
    public void updateSummaryTexts() {
        int productCategoryCount = ProductCountUtil.countProducts(AppState.sellingManager.basket);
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
        for (Product product : AppState.sellingManager.basket) {
            subtotalAmount = subtotalAmount.add(product.getQty());
        }
        subtotalTv.setText(NumberUtil2.format(subtotalAmount));

        BigDecimal subtractDiscountAmount = totalQty.subtract(subtotalAmount);
        discountTv.setText(NumberUtil2.format(subtractDiscountAmount));
    }
    /**
     * Cleared by clearKeywordInput together with the box.
     */
    private StringBuilder keywordBuilder = new StringBuilder(32);
    /**
     * Stock pages from update-stock replies are saved here and written out by flushStocks after
     * the last page.
     */
    ProductStockCache stockCache = ProductStockCache.getInstance();

    /**
     * Back on the side pager: from page 1 it returns to page 0 and stops swiping, which also fires
     * the page listener that clears selling state. Already on page 0, it clears the selling state
     * directly.
     */
    public void goSideBack() {
        logging.AppLog.debug(tagPrefix, "goSideBack");
        if (customerSideVp.getCurrentItem() != 0) {
            customerSideVp.setCurrentItem(0, true);
            customerSideVp.setScrollable(false);
        } else {
            clearSellingState();
        }
    }

    /**
     * If the last stock sync is over five minutes old (300000 ms), it drops cached stock and
     * restarts the fetch from id 0; in sale mode the last reply opens the store stock page.
     * Otherwise the page opens at once with the cached stock.
     */
    public void resetOnIdleTimeout() {
        //超时了
        boolean timeout = System.currentTimeMillis() - SyncStateUtil.lastSyncTime > 5 * 60 * 1000;
        if (timeout) {
            dismissLoading();
            SyncStateUtil.reset();
            stockCache.clear();
            lastStockId = 0;
            requestUpdateStock();
        } else {
            SearchStoreStockFragment fragment = SearchStoreStockFragment.newInstance();
            ((BaseActivity) getActivity()).showFragment(fragment);
        }
    }

    /**
     * Expands the promotion bar item only in sale mode with customer coupons present. Does nothing
     * before initMenuAdapter has created the item.
     */
    public void updateSideCustomerState() {
        boolean state = AppState.sellingManager.saleMode == 1
                && CollectionUtil.isNotEmpty(AppState.sellingManager.state.customerCoupons);
        if (productAdapter2 != null) {
            productAdapter2.setExpanded(state);
        }
    }

    /**
     * Back goes first to the activity, then to the child page shown in this fragment, then pops
     * the child back stack. With one entry or none it returns false so the host handles back;
     * after a pop, currentFragment is read again from content_ll.
     */
    @Override
    public boolean onBackPressed() {
        if (((MainActivity) getActivity()).onBackHandled()) {
            return true;
        } else if (currentFragment != null && currentFragment.onBackPressed()) {
            return true;
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            logging.AppLog.info("BaseActivity backStackEntryCount = " + backStackEntryCount);

            if (backStackEntryCount <= 1) {
                return false;
            } else {
                boolean popResult = fragmentManager.popBackStackImmediate();
                logging.AppLog.info("BaseActivity popResult = " + popResult);
                currentFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content_ll);
                logging.AppLog.info("BaseActivity onBackPressed222 currentFragment = " + currentFragment);
                return true;
            }
        }
    }

    /**
     * The keyword box is refocused, and emptied, whenever the base class reports this page
     * resumed.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        focusKeywordInput();
    }

    /**
     * Shows the unread message count on bar item 1, and null hides the badge. It posts to the UI
     * thread, so it may be called from any thread while the activity exists.
     */
    public void updateCartBadge() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int unReadCount = MessageCenterComm.getUnreadCount();
                    if (unReadCount > 0) {
                        barMenuAdapter.showItem(1, String.valueOf(unReadCount));
                    } else {
                        barMenuAdapter.showItem(1, null);
                    }
                }
            });
        }
    }

    /**
     * Records the first visible row, its top offset inside the list padding and its product's
     * selling uid, and arms inputLocked so the next showSellingData returns there. Nothing is
     * saved for an empty list. Example: row 5 partly scrolled out, with top -40 and padding 0,
     * stores lastIndex -40.
     */
    public void saveScrollPosition() {
        if (saleLs != null && saleLs.getCount() > 0) {
            lastClickedId = saleLs.getFirstVisiblePosition();
            View view = saleLs.getChildAt(0);
            lastIndex = view != null ? (view.getTop() - saleLs.getPaddingTop()) : 0;
            Product product = getProductAt(lastClickedId);
            lastActionTime = product == null ? 0 : product.getSellingUid();
            inputLocked = true;
        }
    }

    /**
     * Unlike focusKeywordInput, it keeps the text and raises the soft keyboard.
     */
    public void focusKeywordInput2() {
        disableSoftInput();
        keywordEt.requestFocus();
        ClickGuard.showKeyboard(keywordEt);
    }

    /**
     * Takes touch focus for the list, then selects the activity's pending row once and resets it
     * to -1. Without a pending row, or with another host, the last position kept by
     * TemplateJsonUtil is selected.
     */
    public void restoreSaleListSelection() {
        if (!saleLs.isFocused()) {
            saleLs.requestFocusFromTouch();
        }
        if (requireActivity() instanceof MainActivity) {
            int position = ((MainActivity) requireActivity()).pendingSelection;
            if (position > -1) {
                saleLs.setSelection(position);
                ((MainActivity) requireActivity()).pendingSelection = -1;
            } else {
                saleLs.setSelection(TemplateJsonUtil.getLastPosition());
            }
        } else {
            saleLs.setSelection(TemplateJsonUtil.getLastPosition());
        }
    }

    /**
     * Cancels the three customer requests by tag so replies still in flight are not delivered,
     * then clears every customer field in selling state and resets the login page.
     */
    public void clearCustomerSession() {
        ManagerApp.getRequestQueue().cancelAll(tagPrefix + "searchCustomers");
        ManagerApp.getRequestQueue().cancelAll(tagPrefix + "customerAttachedInfo");
        ManagerApp.getRequestQueue().cancelAll(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");

        checkedPassProducts = null;
        SellingData sellingData = AppState.sellingManager.state;
        sellingData.customer = null;
        sellingData.customerCoupon = null;
        sellingData.customerPass = null;
        sellingData.customerCard = null;
        sellingData.customerInfo = null;
        sellingData.customerLevel = null;
        sellingData.customerPoint = null;
        sellingData.customerAttachment = null;

        if (sideLoginFragment != null) {
            sideLoginFragment.resetViews();
        }
    }

    /**
     * Searches only the first line of the box text, with the default search type and the scan flag
     * set.
     */
    public void searchByKeyword() {
        String keywords = keywordEt.getText().toString();
        AppLogger.getInstance().info(tagPrefix + "searchKeywords:" + keywords);

        submitSearch(SellingManager.takeFirstLine(keywords));
    }

    /**
     * Fills the member row only; unlike showCustomerInfo it neither applies discounts nor
     * recalculates.
     */
    public void showCustomerInfo2(SdkCustomer customer) {
        loginTv.setVisibility(View.GONE);
        customerNameTv.setText(ResourceHelper.getString(R.string.name) + ": " + customer.getName());
        customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance, CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney())));
        customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point, NumberUtil2.format(customer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");
    }

    /**
     * Redraws the basket modes after a basket change. It refocuses the box, sets clear and
     * checkout from basket emptiness, hides the hang controls, notifies the mode's adapter and
     * updates its footer, scrolls to the last row and lets the activity refresh. Mode 8 keeps
     * clear hidden.
     */
    public void refreshCartUi(int mode) {
        focusKeywordInput();
        clearBtn.setText(R.string.clear);
        hangDv.setVisibility(View.GONE);
        hangBtn.setVisibility(View.GONE);

        if (AppState.sellingManager.basket.size() > 0) {
            clearHangLl.setVisibility(View.VISIBLE);
            clearBtn.setVisibility(View.VISIBLE);
            checkoutLl.setEnabled(true);
        } else {
            clearHangLl.setVisibility(View.GONE);
            clearBtn.setVisibility(View.GONE);
            checkoutLl.setEnabled(false);
        }

        if (mode == 3) {
            cartHelper.notifyDataSetChanged();
            updateSummaryTexts();
        } else if (mode == 7) {
            productAdapter.notifyDataSetChanged();
            // subtotal_info takes the number of basket lines and the total quantity as text.
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), "" + AppState.sellingManager.getBasketQty()));
        } else if (mode == 5 || mode == 4 || mode == 9) {
            if (mode == 9) {
                dataLoader.notifyDataSetChanged();
            } else {
                productAdapter.notifyDataSetChanged();
            }
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), "" + AppState.sellingManager.getBasketQty()));
            updateFlowInTotals();
        } else if (mode == 8) {
            clearBtn.setVisibility(View.GONE);
            saleAdapter.notifyDataSetChanged();
        }

        saleLs.setSelection(saleLs.getCount() - 1);
        ((MainActivity) getActivity()).refreshSaleState();
    }

    /**
     * Sets bar items and the checkout caption for display mode saleMode. Modes 0 and 1 show items
     * 1 and 202, plus the coupon row when customerCouponEnabled is off; other modes hide them.
     * selectedPosition stops the show or hide from repeating for the same previous mode. It then
     * resets the quick-cash layout and the side customer panel.
     */
    public void reloadCategoryProduct(int saleMode) {
        logging.AppLog.info("reloadCategoryProduct currentFragment = " + currentFragment);
        this.checkoutLl.setEnabled(false);
        if (saleMode == 0 || saleMode == 1) {
            if (selectedPosition != 0 && selectedPosition != 1) {
                barMenuAdapter.showItem(1);
                if (!AppConfig.customerCouponEnabled) {
                    customerCouponLl.setVisibility(View.VISIBLE);
                }
                barMenuAdapter.showItem(202);
            }

            if (saleMode == 0) {
                checkoutActionTv.setText(R.string.pay);
            } else {
                checkoutActionTv.setText(R.string.checkout);
            }
        } else {
            if (selectedPosition != 4 && selectedPosition != 3) {
                barMenuAdapter.hideItem(1);
                if (!AppConfig.customerCouponEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }
                barMenuAdapter.hideItem(202);
                checkoutActionTv.setText(R.string.checkout);
            }
        }

        selectedPosition = saleMode;
        restoreCartLayout();
        updateSideCustomerLayout();
    }

    /**
     * Stops soft input on focus and takes focus away from the box.
     */
    public void clearKeywordFocus() {
        disableSoftInput();
        keywordEt.clearFocus();
    }

    /**
     * Installs the adapter on the list and records it as listAdapter; the previous adapter is
     * simply replaced.
     */
    public void setSaleAdapter(BaseAdapter adapter) {
        if (listAdapter != null) {
            listAdapter = null;
        }
        saleLs.setAdapter(adapter);
        listAdapter = adapter;
    }

    /**
     * Full reset after a sale, clear or cancel. It clears the activity's side customer and the
     * member row, may show the side pager, hides the promotion hint and tells the event bus the
     * customer is gone. Basket modes are redrawn empty; sale modes call showSellingData, and modes
     * 6 and 13 return to 1. It then closes the side panel, empties TempCache, stops RFID with its
     * tags cleared and updates the promotion item.
     */
    public void resetCustomerInfo(String tag) {
        FragmentActivity activity = requireActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).clearSideCustomer();
        }

        customerNameTv.setText("");
        customerBalanceTv.setText("");
        customerPointTv.setText("");
        customerUsePointTv.setText("");
        couponTv.setText("");
        couponTv.setVisibility(View.GONE);
        couponIv.setSelected(false);
        loginTv.setVisibility(View.VISIBLE);

        if (AppConfig.customerCouponEnabled && FeatureSwitch.isSideCustomerSupported()
                && AppState.sellingManager.sideCustomerEnabled && customerSideVp.getVisibility() == View.GONE) {
            customerSideVp.setVisibility(View.VISIBLE);
        }
        promotionRecommendTv.setVisibility(View.INVISIBLE);
        AppState.sellingManager.showNotice(true, tag);
        ActivityEventBus.request(null, AppState.sellingManager.state.customer, null);

        int saleMode = AppState.sellingManager.saleMode;
        // Outside a sale mode the basket modes (3, 4, 5, 7, 9) are drawn with zero totals and
        // their adapters notified; checkout is disabled and the clear/hang row hidden.
        if (!SellingManager.isCurrentSaleMode()) {
            checkoutLl.setEnabled(false);
            clearHangLl.setVisibility(View.GONE);
            if (saleMode == 3) {
                cartHelper.notifyDataSetChanged();
                updateSummaryTexts();
            } else if (saleMode == 7) {
                productAdapter.notifyDataSetChanged();
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
            } else if (saleMode == 5 || saleMode == 4 || saleMode == 9) {
                if (saleMode == 9) {
                    dataLoader.notifyDataSetChanged();

                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));

                    updateFlowInTotals();

                    print_label_iv.setActivated(false);
                    labelPrintTv.setText(R.string.label_print_name);
                } else {
                    productAdapter.notifyDataSetChanged();
                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                    updateFlowInTotals();
                }
            }
        } else {
            showSellingData();
            if (saleMode == 6 || saleMode == 13) {
                switchMode(1);
            }
        }

        if (clearBtn.getVisibility() == View.VISIBLE) {
            clearBtn.setVisibility(View.GONE);
        }
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            goSideBack();
        }

        // TempCache is emptied on every reset, whatever the mode.
        TempCache.getCache().clear();
        stopRfidReading(true);
        updateSideCustomerState();
    }

    /**
     * Empties both the builder and the box; the length test skips a needless delete on an empty
     * builder.
     */
    public void clearKeywordInput() {
        if (keywordBuilder.length() > 0) {
            keywordBuilder.delete(0, keywordBuilder.length());
        }
        keywordEt.setText("");
    }

    /**
     * Undoes the quick-cash layout. When its divider shows, it hides and empties the quick-cash
     * frame and restores the cart width from a dimension; the keyword width is restored only when
     * a layout ratio is set (not -1).
     */
    void restoreCartLayout() {
        if (quick_cash_dv.getVisibility() == View.VISIBLE) {
            quick_cash_dv.setVisibility(View.GONE);
            quick_cash_fl.setVisibility(View.GONE);
            quick_cash_fl.removeAllViews();
            if (ManagerApp.layoutRatio != -1.0F) {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) keyword_ll.getLayoutParams();
                lp1.width = getDimensionPx(R.dimen.main_search_keyword_ll_width);
                keyword_ll.setLayoutParams(lp1);
            }

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) cartRl.getLayoutParams();
            lp2.width = getDimensionPx(R.dimen.main_search_cart_ll_width);
            cartRl.setLayoutParams(lp2);
        }
    }

    /**
     * Results are routed by request code and each branch returns. 12350: result 9870 asks how to
     * make the flow request, 9871 switches to mode 5 and moves pending items into the basket.
     * 12358 reopens QR search on cancel. 12355 reports customer payment. 1130 applies the label
     * time filter. 4399 shows the label count. 6669 passes the chosen quick-product ids.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12350) {
            if (resultCode == 9870) {
                BaseDialogFragment dialog = new PopFlowRequestModeSelectDialog();
                dialog.show(MainSearchFragment.this);
                dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(@Nullable Intent data) {
                        dismissLoading();
                        final String tag = tagPrefix + "template-flow-request-oauth-token";
                        SessionStore.requestFlowRequestOauthToken(tag);
                        // The token reply arrives in onHttpRespond under this tag and opens the
                        // web page there.
                        startOauthFlow(tag);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNegative() {
                        switchMode(5);
                    }
                });
            } else if (resultCode == 9871) {
                switchMode(5);
                // Items waiting in state.pendingItems join the basket and that list is emptied, so
                // they aren't added twice.
                AppState.sellingManager.basket.addAll(AppState.sellingManager.state.pendingItems);
                AppState.sellingManager.state.pendingItems.clear();
                refreshCartUi(5);
                amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), "" + AppState.sellingManager.getBasketQty()));
                if (AppState.sellingManager.basket.size() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }

            return;
        }

        if (requestCode == 12358) {
            if (resultCode == Activity.RESULT_CANCELED) {
                openQrCodeSearch();
            }

            return;
        }

        if (requestCode == 12355) {
            if (resultCode == Activity.RESULT_OK) {
                showToast(R.string.customer_pay_success);
                resetCustomerInfo(tagPrefix + " HysPayQrcodeActivity.REQUEST");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showToast(R.string.pay_fail);
            }

            return;
        }

        if (requestCode == 1130) {
            if (resultCode == Activity.RESULT_OK) {
                logging.AppLog.info("searchFragment....PopupLabelPrintAccordingTimeActivity");

                String date = data.getStringExtra("date");
                // The placeholder comes back as the choose-time text itself, compared ignoring
                // case, and resets the filter; any other value is a chosen date that reloads the
                // label list.
                if (getString(R.string.label_print_choose_time).equalsIgnoreCase(date)) {
                    timeFilterGbLl.setActivated(false);
                    timeFilterUnselectTv.setVisibility(View.VISIBLE);
                    timeFilterSelectedTv.setVisibility(View.GONE);

                } else {
                    timeFilterGbLl.setActivated(true);
                    timeFilterUnselectTv.setVisibility(View.GONE);
                    timeFilterSelectedTv.setVisibility(View.VISIBLE);

                    timeFilterSelectedTv.setText(date + "\n" + getString(R.string.label_print_add_print_list));

                    saleAdapter = new SearchLabelAdapter(
                            getActivity(),
                            AppState.sellingManager.basket);
                    setSaleAdapter(saleAdapter);
                }

            }

            return;
        }

        if (requestCode == 4399) {
            if (resultCode == Activity.RESULT_OK) {
                int num = data.getIntExtra("num", -1);
                print_label_iv.setActivated(true);

                // -1 means no count was returned, which shows the flow-in count text instead.
                if (num != -1) {
                    labelPrintTv.setText(getString(R.string.label_print_num_show, num));
                } else {
                    labelPrintTv.setText(getString(R.string.label_print_flow_in_num));
                }
            }

            return;
        }

        if (requestCode == 6669 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            ArrayList<String> selectedIds = extras.getStringArrayList("selectedIds");
            quickProductView.setSelectedIds(selectedIds);
        }
    }
    private int pageOffset = 0;
    private int selectedIndex = -1;
    private int scrollPosition;

    private StringBuilder stringBuilder = new StringBuilder(32);


    /**
     * One handler for every bound button. Fast repeats, and clicks while the scan key is held, are
     * dropped before the switch.
     */
    @OnClick({R.id.clear_btn, R.id.mode_tv, R.id.promotion_recommend_tv, R.id.search_ib, R.id.scan_mode_ib, R.id.next_step_tv,
            R.id.checkout_ll, R.id.hang_btn, R.id.help_tv, R.id.net_state_ib, R.id.setting_tv, R.id.exchange_btn, R.id.mode_no_code_ib, R.id.label_print_ll,
            R.id.customer_rl, R.id.coupon_ll,R.id.clear_ib,R.id.scan_mode_rl,R.id.mode_no_barcode_ib,R.id.correct_stock_btn,R.id.time_filter_ll,R.id.ivRfidRead})
    public void onClick(View view) {
        if (ClickGuard.isFastClick()) {
            AppLogger.getInstance().log(tagPrefix + "onClick isFastDoubleClick" + ClickGuard.describe(view));
            return;
        } else if (ClickGuard.isFlagOn("isScanKeyDown")) {
            AppLogger.getInstance().log(tagPrefix + "onClick isScanKeyDown" + ClickGuard.describe(view));
            return;
        }
        switch (view.getId()) {
            case R.id.checkout_ll:
                // Checkout first checks that trace codes (when trace checking is on) or serial
                // numbers match line quantities. The first mismatching product is named in a
                // warning and checkout doesn't open.
                if (AppConfig.traceCodeCheck && FeatureSwitch.traceCodeSupported()) {
                    Product tProduct = SellingManager.findTraceCodeQtyError();
                    if (tProduct == null) {
                        ((MainActivity) getActivity()).openCheckoutPage();
                    } else {
                        WarningDialogFragment.newInstance(getString(R.string.product_trace_code_qty_error, tProduct.getSdkProduct().getName())).show(this);
                    }
                } else {
                    Product tProduct = SellingManager.findSnQtyError();
                    if (tProduct == null) {
                        ((MainActivity) getActivity()).openCheckoutPage();
                    } else {
                        WarningDialogFragment.newInstance(getString(R.string.product_sn_qty_error, tProduct.getSdkProduct().getName())).show(this);
                    }
                }
                break;
            case R.id.clear_btn:
                // Clear asks for confirmation when there is anything to clear. In sale mode
                // without the clear authority a cashier must authorise first. Either path logs the
                // clear, resets through resetCustomerInfo and lets CartCleaner finish. RFID
                // reading stops as soon as the dialog opens.
                if (AppState.sellingManager.state.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    BaseDialogFragment fragment = WarningDialogFragment.newInstance(R.string.warning, R.string.clear_product_warning);
                    fragment.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {

                        }

                        @Override
                        public void onConfirm(Intent intent) {
                            if (AppState.sellingManager.saleMode == 1 && !AppState.hasAuthority(1533391464052506157L)) {
                                AuthDialogFragment nFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                                nFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        OperateLogUtil.logClearCart();
                                        resetCustomerInfo(tagPrefix + " clear_btn doPositiveClick 1");
                                        CartCleaner.afterClear(((MainActivity) requireActivity()));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                nFragment.show(MainSearchFragment.this);
                            } else {
                                OperateLogUtil.logClearCart();
                                resetCustomerInfo(tagPrefix + " clear_btn doPositiveClick 2");
                                CartCleaner.afterClear(((MainActivity) requireActivity()));
                            }
                        }
                    });
                    fragment.show(this);
                    stopRfidReading(false);
                }
                break;
            case R.id.clear_ib:
                keywordEt.setText("");
                break;
            case R.id.correct_stock_btn:
                // Stock correction packs or unpacks case products. Each request's reply decrements
                // its counter in onHttpRespond, and loading ends when both counters reach zero.
                boolean needPack = CaseProductDao.getInstance().hasNeedPack();
                boolean needUnpack = CaseProductDao.getInstance().hasNeedUnpack();

                if (needPack || needUnpack) {
                    List<SdkCaseProductItemForRetail> needPacks = CaseProductDao.getInstance().getNeedPacks();
                    List<SdkCaseProductItemForRetail> needUnPacks = CaseProductDao.getInstance().getNeedUnpacks();
                    if (!needPacks.isEmpty() || !needUnPacks.isEmpty()) {
                        showLoading(getString(R.string.correcting_stock));

                        if (!needPacks.isEmpty()) {
                            // The counter is set before any request goes out, because each reply
                            // decrements it.
                            packProductCount = new AtomicInteger(needPacks.size());
                            String tag = this.tagPrefix + "packProduct";
                            addPendingTag(tag);

                            for (SdkCaseProductItemForRetail needPack1 : needPacks) {
                                // Packing uses the absolute stock value, so a stock of -3 packs 3.
                                CaseUnpackHelper.packProduct(needPack1.getCaseProductUid(), needPack1.getProductStock().abs(), tag);
                            }
                        }
                        if (!needUnPacks.isEmpty()) {
                            unpackProductCount = new AtomicInteger(needUnPacks.size());

                            String tag = this.tagPrefix + "unpackProduct";
                            addPendingTag(tag);

                            for (SdkCaseProductItemForRetail needUnPack : needUnPacks) {
                                SdkCaseProductRequest request = new SdkCaseProductRequest();
                                // Each unpack gets a new uid and requires no minimum item stock.
                                request.setUnPackUid(NumberUtil2.generateUid());
                                request.setCaseItemProductUid(needUnPack.getCaseItemProductUid());
                                request.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
                                request.setOperateType("ADJUST_BEFORE_STOCKTAKING");
                                CaseUnpackHelper.enqueueUnpackByStock(request, tag);
                            }

                        }

                    } else {
                        showToast(R.string.stock_no_enough);
                    }
                } else {
                    showToast(R.string.correct_stock_error);
                }
                break;

            case R.id.coupon_ll:
                // Coupons and the customer can't be changed once appointments are loaded.
                if (AppState.sellingManager.appointmentsLoaded) {
                    ManagerApp.getInstance().showToast(R.string.appointment_cant_modify);
                    return;
                }
                if (AppState.sellingManager.saleMode == 2 && FeatureSwitch.isRestricted()) {
                    showWarning(getString(R.string.error_support_mode));
                } else {
                    ShoppingCardSelector.openCoupon((BaseActivity) requireActivity(), 0, null, "");
                }
                break;
            case R.id.customer_rl:
                if (AppState.sellingManager.appointmentsLoaded) {
                    ManagerApp.getInstance().showToast(R.string.appointment_cant_modify);
                    return;
                }
                if (AppState.sellingManager.state.customer != null) {
                    ShoppingCardSelector.openCustomerDetail((BaseActivity) getActivity(), AppState.sellingManager.state.customer);
                } else {
                    ShoppingCardSelector.openCustomerSearch((BaseActivity) getActivity());
                }
                break;
            case R.id.exchange_btn:
                // Toggle between exchange and refund
                AppState.sellingManager.checkoutStarted ^= true;
                if (AppState.sellingManager.checkoutStarted) {
                    modeTv.setText(R.string.title_product_exchange);
                    exchangeBtn.setBackgroundResource(R.drawable.green_clickable);
                    exchangeBtn.setText(R.string.add_exchange_product);
                } else {
                    modeTv.setText(R.string.title_product_refund);
                    exchangeBtn.setBackgroundResource(R.drawable.red_clickable);
                    exchangeBtn.setText(R.string.add_refund_product);
                }
                break;
            case R.id.hang_btn:
                // With cart lines, hang holds the order, or in quick search mode re-saves an order
                // already hung. With an empty cart in mode 1 it opens the hang list in the
                // configured style.
                if (AppState.sellingManager.state.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    if (AppState.sellingManager.state.products.size() > 0) {
                        // 挂单
                        if (AppState.sellingManager.modified) {// 当前单据已经挂单
                            if (isQuickSearchMode()) {
                                // 重复挂单, 也是修改当前已存在订单信息, 避免生成很多挂单记录
                                HangReceipt hangReceipt = null;
                                // Re-hanging updates the first restored hang receipt instead of
                                // creating another record.
                                if (CollectionUtil.hasItems(AppState.sellingManager.hangReceipts)) {
                                    hangReceipt = AppState.sellingManager.hangReceipts.get(0);
                                }
                                boolean recordLog = false;
                                if (AppConfig.hangLogSwitch == 1) {
                                    recordLog = true;
                                }
                                if (recordLog) {
                                    HangLogger.logHangStart(hangReceipt, AppState.sellingManager.state.products.size(), AppState.sellingManager.state.amount, "main_search");
                                }


                                List<Product> hangProducts = new ArrayList<>();
                                hangProducts.addAll(AppState.sellingManager.state.products);
                                if (CollectionUtil.hasItems(hangProducts)) {
                                    Map<Long, List<Long>> pendingDeletedProductUids = AppState.deletedHangItemUids;
                                    // With deleted hang items recorded, the receipts are reloaded
                                    // with those deletions applied; otherwise they are reloaded
                                    // normally.
                                    if (pendingDeletedProductUids != null && pendingDeletedProductUids.size() > 0) {
                                        ManagerHangReceipt.reloadWithDeleted(AppState.sellingManager.hangReceipts);
                                    } else {
                                        ManagerHangReceipt.reload(AppState.sellingManager.hangReceipts, true);
                                    }
                                    if (CollectionUtil.hasItems(AppState.sellingManager.hangReceipts)) {
                                        HangReceipt reloadedReceipt = AppState.sellingManager.hangReceipts.get(0);
                                        long hangReceiptUid = reloadedReceipt.getUid();

                                        // Every line gets the receipt uid; a line without a hang
                                        // item uid (0) gets a new one, while the others keep
                                        // theirs.
                                        for (Product hp : hangProducts) {
                                            hp.setHangReceiptUid(hangReceiptUid);
                                            if (hp.getHangItemUid() == 0) {
                                                hp.setHangItemUid(NumberUtil2.generateUid());
                                            }
                                        }
                                        reloadedReceipt.setProducts(hangProducts);
                                        reloadedReceipt.setAmount(AppState.sellingManager.state.amount);
                                        reloadedReceipt.setSdkCustomer(AppState.sellingManager.state.customer);
                                        reloadedReceipt.setExpectedRule(AppState.sellingManager.state.expectedRule);
                                        ManagerHangReceipt.saveHangReceipt(reloadedReceipt, hangProducts, AppState.sellingManager.state.amount);
                                        if (recordLog) {
                                            HangLogger.logHangResult(reloadedReceipt, "main_search", "success", null);
                                        }
                                        resetCustomerInfo(tagPrefix + " hang_btn");
                                    } else {
                                        if (recordLog) {
                                            HangLogger.logHangResult(hangReceipt, "main_search", "fail", "no_hang_receipt");
                                        }
                                    }
                                } else {
                                    if (recordLog) {
                                        HangLogger.logHangResult(hangReceipt, "main_search", "fail", "empty_cart");
                                    }
                                    showToast(R.string.car_empty);
                                }
                            } else {
                                showToast(R.string.hang_repeat_warn);
                            }
                            return;
                        }

                        // A new hang waits while calculation callbacks are pending and is refused
                        // once appointments are loaded.
                        if (SellingManager.callbacksPending) {
                            return;
                        }

                        if (AppState.sellingManager.appointmentsLoaded) {
                            showToast(R.string.bill_can_not_hold);
                            return;
                        }

                        ((MainActivity) getActivity()).hangOrder();
                    }
                } else {
                    if (AppState.sellingManager.saleMode == 1) {
                        if (SellingManager.callbacksPending) {
                            return;
                        }

                        if (AppState.sellingManager.appointmentsLoaded) {
                            showToast(R.string.bill_can_not_hold);
                            return;
                        }

                        // 弹出挂单列表
                        switch (AppConfig.hangListStyle) {
                            // Styles 0 and 1 open the hang list and 3 the hang panel; any other
                            // style does nothing.
                            case 0:
                            case 1:
                                ((MainActivity) getActivity()).showHangList();
                                break;
                            case 3:
                                ((MainActivity) getActivity()).showHangPanel();
                                break;
                        }
                    }
                }
                break;

            case R.id.help_tv:
                HelpGuide.show((BaseActivity) getActivity());
                break;

            case R.id.label_print_ll:
                // Label printing needs a non-empty basket and a label printer; the chosen count
                // returns as request 4399.
                if (AppState.sellingManager.basket.size() <= 0) {
                    showToast(R.string.label_print_selected_product);
                    return;
                }
                if (!AppConfig2.printerManager.hasPrinter(ProductLabelJob2.class, 0)) {
                    showToast(R.string.set_label_printer_first);
                    return;
                }
                Intent intent = new Intent(getActivity(), PopupLabelPrintNumActivity.class);
                startActivityForResult(intent, 4399);
                break;

            case R.id.next_step_tv:
                ((MainActivity) getActivity()).openCheckoutPage();
                break;

            case R.id.mode_no_barcode_ib:
                // Both quick-product entries anchor to modeNoCodeIb and differ only in their title
                // string.
                GlobalState.openQuickProduct(MainSearchFragment.this, modeNoCodeIb, ManagerApp.getInstance().getString(R.string.no_barcode_quick));
                break;
            case R.id.mode_no_code_ib:
                GlobalState.openQuickProduct(MainSearchFragment.this, modeNoCodeIb, ManagerApp.getInstance().getString(R.string.no_code_product));
                break;
            case R.id.mode_tv:
                // In label print mode the time filter, basket and filtered products are reset
                // before the rest of the tap.
                if (AppState.sellingManager.saleMode == 8) {
                    timeFilterGbLl.setActivated(false);
                    timeFilterUnselectTv.setVisibility(View.VISIBLE);
                    timeFilterSelectedTv.setVisibility(View.GONE);
                    AppState.sellingManager.basket.clear();
                    AppState.timeFilterProducts.clear();
                }
                // With items present, only check mode that isn't finished may finish; every other
                // case must finish its work first. An empty cart returns to sale mode.
                if (AppState.sellingManager.state.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    if (AppState.sellingManager.saleMode != 3 || AppState.sellingManager.checkFinished) {
                        showToast(R.string.finish_progress_first);
                        return;
                    }
                    ((MainActivity) getActivity()).finishCheck();
                    updateSummaryTexts();
                } else {
                    switchMode(1);
                    if (quantityStep != 1) {
                        getActivity().onBackPressed();
                    }
                }
                break;

            case R.id.net_state_ib:
                ConnectStateFragment fragment2 = ConnectStateFragment.newInstance();
                ((BaseActivity) getActivity()).showFragment(fragment2);
                break;

            case R.id.promotion_recommend_tv:
                PromotionRecommend.show(this);
                break;

            case R.id.scan_mode_ib:
                openQrCodeSearch();
                break;

            case R.id.search_ib:
                String condition = keywordEt.getText().toString();
                // Blank text searches nothing but still hides the keyboard.
                if (!StringUtil.isBlank(condition)) {
                    AppLogger.getInstance().log(tagPrefix + "search_ib:" + condition);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null && mainActivity.handleKeywordCommand(condition)) {
                        keywordEt.setText("");
                        ClickGuard.hideKeyboard(keywordEt);
                        return;
                    }
                    submitSearch(condition);

                }
                ClickGuard.hideKeyboard(keywordEt);

                break;
            case R.id.setting_tv:
                // Settings open per mode: sale header columns for modes 1, 2 and 6, flow-in
                // columns for 9, and check settings for 3 when the basket is empty. On change, the
                // sale list or flow-in adapter is rebuilt so the new columns show.
                if (AppState.sellingManager.saleMode == 1
                        || AppState.sellingManager.saleMode == 2
                        || AppState.sellingManager.saleMode == 6) {
                    SettingFragment salesModelHeaderFragment = new SalesModelHeaderFragment();

                    salesModelHeaderFragment.setStateCallback(new SettingFragment.StateCallback() {
                        @Override
                        public void onChanged() {
                            if (getActivity() != null) {
                                cartAdapter = new SearchSaleListAdapter(((MainActivity) requireActivity()), AppState.sellingManager.state.products);
                                setSaleAdapter(cartAdapter);
                                refreshInfoViews();
                            }
                        }
                    });
                    ((BaseActivity) getActivity()).showFragment(salesModelHeaderFragment);
                } else if (AppState.sellingManager.saleMode == 9) {
                    SettingFragment fragment = new FlowInSettingFragment();
                    fragment.setStateCallback(new SettingFragment.StateCallback() {
                        @Override
                        public void onChanged() {
                            applyFlowInVisibility();
                            dataLoader = new ProductSearchAdapter(getActivity(), AppState.sellingManager.basket);
                            setSaleAdapter(dataLoader);
                        }
                    });
                    ((BaseActivity) getActivity()).showFragment(fragment);
                } else if (AppState.sellingManager.saleMode == 3) {
                    if (CollectionUtil.hasItems(AppState.sellingManager.basket)) {
                        showToast(R.string.finish_progress_first);
                        return;
                    }
                    CheckModelSettingFragment checkModelSettingFragment = new CheckModelSettingFragment();
                    ((BaseActivity) getActivity()).showFragment(checkModelSettingFragment);
                }
                break;

            case R.id.scan_mode_rl:
                showScanModePopup(scan_mode_rl);
                break;
            case R.id.time_filter_ll:
                Intent labelPrint = new Intent(getActivity(), PopupLabelPrintAccordingTimeActivity.class);
                startActivityForResult(labelPrint, 1130);
                break;
            case R.id.ivRfidRead:
                // A per-icon fast-click check, on top of the general one at the start.
                if (ClickGuard.isFastClick("ivRfidRead")) {
                    return;
                }
                RfidReader rfid = AppState.rfidReader;
                // Reading counts as on when the reader reports it or the icon is fully opaque
                boolean rfidOn = false;
                if (rfid != null && rfid.isReading()) {
                    rfidOn = true;
                } else if (ivRfidRead.getAlpha() >= 1) {
                    rfidOn = true;
                }
                if (rfidOn) {
                    stopRfidReading(false);
                } else {
                    startRfidReading();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Start mode from the arguments, 1 by default.
     */
    private int mode = 1;

    private int keywordInputType;
    /**
     * Shared blinking animation for netStateIb, created once; its duration is reset to 1000 ms or
     * 500 ms for each state.
     */
    private AlphaAnimation fadeAnimation;

    /**
     * Created and started by switchMode on entering return mode (2) and reset on every mode
     * change. onInputEvent hands it RFID events with negative uids in mode 2.
     */
    private AppointmentPaymentHelper cartPresenter;
    private SearchSaleListAdapter saleListAdapter;
    /**
     * Total product count in check mode, taken from ProductDao2.countAll on entering mode 3 and
     * shown as the denominator in amountTv; -1 before that.
     */
    private long lastScanTime = -1L;
    private StringBuilder scanBuffer = new StringBuilder(32);

    /**
     * First creation binds the views, registers on the bus, reads the start mode, builds the bar
     * and list listeners, installs the space filter and key listener, wires the side pager,
     * applies the display mode, sets the scan mode indicator from AppConfig.flowOutMode and
     * switches to a start mode other than 1.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back from a page shown over the screen shows the screen's view as it was (the mode's list, titles and keys),
        // with the currency symbol a settings page may have changed.
        if (rootView != null) {
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            updateSymbol();
            return rootView;
        }
        // rootView is kept, so every later call takes the branch above and the view keeps its
        // mode.
        ButterKnife.bind(this, rootView = inflater.inflate(R.layout.fragment_main_search_new2, container, false));
        // Scans, calculation results and sale events reach the screen through the bus.
        registerBus();
        onRootViewInflated();
        if (getArguments() != null) {
            mode = getArguments().getInt(modeArgKey, mode);
        }
        symbolTv.setText(CurrencyConfig.symbol);
        SearchFragmentHelper.attach(this);
        initMenuAdapter();
        saleLs.setOnItemClickListener(new CartMenuClickListener());
        saleLs.setOnKeyListener(new SaleListKeyListener());
        saleLs.setItemsCanFocus(true);
        // setFilters replaces any filters the layout set, so the space filter is the only one.
        keywordEt.setFilters(new InputFilter[]{spaceInputFilter});
        disableSoftInput();
        keywordEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick("MainSearchFragmentKeywordEt")) {
                    return;
                }
                ClickGuard.showKeyboard(keywordEt);
            }
        });
        keywordEt.setOnKeyListener(new ActivityOnKey());
        // ClickGuard reports mode changes with an int, which updateScanModeButton tests as a
        // warehouse value.
        ClickGuard.setOnModeChangeListener(scanMode -> updateScanModeButton(scanMode));
        customerSideVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AppLog.info("onPageSelected position = " + position);
                // Back on page 0 the selling state is cleared; if a customer was set, the sale is
                // flagged changed and recalculated without them.
                if (position == 0) {
                    boolean hadCustomer = AppState.sellingManager.state.customer != null;
                    clearSellingState();
                    if (hadCustomer) {
                        SellingManager sellingManager = AppState.sellingManager;
                        sellingManager.basketChanged = true;
                        sellingManager.cancelled = true;
                        sellingManager.refresh();
                        AppState.sellingManager.refreshSelling();
                    }
                }
                currentPage2 = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        reloadCategoryProduct(AppConfig.displayMode);
        AppState.sellingManager.setSearchPageShown(true);
        keywordInputType = keywordEt.getInputType();
        scan_mode_iv.setActivated(true);
        // flowOutMode 1 maps to auto add and anything else to manual; the setting is written back
        // as 1 or 0.
        if (AppConfig.flowOutMode == 1) {
            AppPreferences.setScanMode(1);
            AppConfig.flowOutMode = 1;
            scan_mode_iv.setImageResource(R.drawable.ic_add_one_f24);
            scan_mode_tv.setText(R.string.scan_mode_auto_add);
        } else {
            AppPreferences.setScanMode(0);
            AppConfig.flowOutMode = 0;
            scan_mode_iv.setImageResource(R.drawable.ic_keyboard_s_f24);
            scan_mode_tv.setText(R.string.scan_mode_manual);
        }
        updateCartBadge();
        saleListAdapter = new SearchSaleListAdapter((MainActivity) requireActivity(), AppState.sellingManager.state.products);
        refreshInfoViews();
        updateBarMenu();
        int startMode = mode;
        // Only a start mode other than 1 calls switchMode.
        if (startMode != 1) {
            switchMode(startMode);
        }
        return rootView;
    }

    /**
     * Row tap. In sale modes the line is re-added through the activity (as a package item when it
     * has a package) so it can be edited. In basket modes mode 3 opens the check quantity dialog,
     * 7 the request quantity dialog, and 5, 4 and 9 the flow quantity dialog.
     */
    private class CartMenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
            AppLog.info("MainSearchFragment saleLs onItemClick position = " + position);

            if (ClickGuard.isFastClick()) {
                return;
            }

            final SellingManager sellingManager = AppState.sellingManager;
            if (sellingManager.appointmentsLoaded) {
                ManagerApp.getContext().showToast(R.string.appointment_cant_modify);
                return;
            }

            int currentSaleMode = sellingManager.saleMode;
            if (SellingManager.isCurrentSaleMode()) {
                final Product product = AppState.sellingManager.state.products.get(position);

                // 退换货时，按当前方向限制可修改的商品
                if (AppState.sellingManager.isWholesaleMode()) {
                    // When isWholesaleMode() is true, lines are editable only in the current
                    // direction: with checkoutStarted, negative-quantity lines are refused;
                    // without it, positive ones.
                    BigDecimal qty = product.getQty();
                    if (AppState.sellingManager.checkoutStarted && qty != null && qty.compareTo(BigDecimal.ZERO) < 0) {
                        ManagerApp.getContext().showToast(R.string.refund_exchange_edit_return_product);
                        return;
                    } else if (!AppState.sellingManager.checkoutStarted && qty != null && qty.compareTo(BigDecimal.ZERO) > 0) {
                        ManagerApp.getContext().showToast(R.string.refund_exchange_edit_exchange_product);
                        return;
                    }
                }

                SellingManager current = AppState.sellingManager;
                // Marks the basket changed and the calculation cancelled before the line is
                // re-added.
                current.basketChanged = true;
                current.cancelled = true;
                if (product.getTicketItemPackage() != null) {
                    ((MainActivity) getActivity()).addPackageProduct(product, product.getGroupPosition(), product.getTicketItemPackage().getName(), product.getGroupIndex(), 0);
                } else {
                    ((MainActivity) getActivity()).addProduct(product, product.getGroupIndex());
                }

            } else if (position < AppState.sellingManager.basket.size()) {
                // Basket modes check the position against the basket size first, so a stale row
                // index does nothing.
                if (currentSaleMode == 3) {
                    ((MainActivity) getActivity()).showCheckQtyDialog(AppState.sellingManager.basket.get(position), position);
                }
                if (currentSaleMode == 7) {
                    ((MainActivity) getActivity()).showRequestQtyDialog(AppState.sellingManager.basket.get(position), position);
                }
                if (currentSaleMode == 5 || currentSaleMode == 4 || currentSaleMode == 9) {
                    ((MainActivity) getActivity()).showFlowQtyDialog(AppState.sellingManager.basket.get(position), position);
                }
            }
        }
    }

    /**
     * Space pressed on the list acts as the checkout button. Enter-type keys are only traced and
     * fall through.
     */
    private class SaleListKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                TraceLogger.trace(tagPrefix,
                        "scanTrace saleLs.onKey enter keyCode=", keyCode,
                        ", action=", event == null ? -1 : event.getAction(),
                        ", deviceId=", event == null ? -1 : event.getDeviceId(),
                        ", source=0x", event == null ? "" : Integer.toHexString(event.getSource()),
                        ", scanCode=", event == null ? -1 : event.getScanCode(),
                        ", unicode=", event == null ? -1 : event.getUnicodeChar(),
                        ", eventTime=", event == null ? -1L : event.getEventTime(),
                        ", keywordFocused=", keywordEt.isFocused(),
                        ", saleLsFocused=", saleLs.isFocused(),
                        ", etText=", keywordEt.getText().toString(),
                        ", waitSize=", SellingManager.pendingMessages.size());
            }
            // 空格键触发结算
            if (keyCode == KeyEvent.KEYCODE_SPACE && event.getAction() == KeyEvent.ACTION_DOWN) {
                onClick(checkoutLl);
                return true;
            }
            return false;
        }
    }

    /**
     * Type 0, customer set: with the side panel shown and appointments not blocking, it opens the
     * customer page instead of the row; otherwise it fills the coupon badge and row and applies
     * the discount. Type 1, customer removed: clears the row and, unless appointments are loaded,
     * recalculates and drops coupons, privilege cards and pass products. Type 7, customer updated.
     * Every type then posts the customer, or null for 1 and 9, to the customer display.
     */
    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        int type = customerEvent.getType();
        AppLogger.getInstance().log("MainSearchFragment onCustomerEvent type = " + type);

        if (type == 0) {
            if (AppConfig.customerSideShown) {
                if (!FeatureSwitch.isEnabled() || !AppState.sellingManager.appointmentsLoaded) {
                    if (customerSideVp.getCurrentItem() == 1) {
                        if (!AppState.sellingManager.state.customer.equals(AppState.sellingManager.savedCustomer)) {
                            restoreCustomerState();
                        }
                        sideFullInfoFragment.refresh();
                    } else {
                        restoreCustomerState();
                    }
                    return;
                } else {
                    customerSideVp.setVisibility(View.GONE);
                }
            }
            SellingData state = AppState.sellingManager.state;
            SdkCustomer customer = state.customer;
            int counpilCounts = SalesDataService.countCoupons(state.customerCoupons);

            // The badge shows the coupon count and is hidden when it is zero.
            if (counpilCounts > 0) {
                couponTv.setText("" + counpilCounts);
                couponTv.setVisibility(View.VISIBLE);
            } else {
                couponTv.setText("" + counpilCounts);
                couponTv.setVisibility(View.GONE);
            }
            loginTv.setVisibility(View.GONE);
            showCustomerInfo(customer);
        } else if (type == 1) {
            if (AppConfig.customerSideShown) {
                if (customerSideVp.getCurrentItem() == 1) {
                    sideFullInfoFragment.refresh();
                }
                return;
            } else {
                customerNameTv.setText("");
                customerBalanceTv.setText("");
                customerPointTv.setText("");
                customerUsePointTv.setText("");
                couponTv.setText("");
                couponTv.setVisibility(View.GONE);
                loginTv.setVisibility(View.VISIBLE);
                if (AppState.sellingManager.appointmentsLoaded) {
                    showSellingData();
                    return;
                } else {
                    AppState.sellingManager.basketChanged = true;
                    AppState.sellingManager.cancelled = true;
                    AppState.sellingManager.refresh();
                    resetCoupon();
                    PrivilegeCardKt.clearPrivilegeCardData();
                    PassProductRepository.getInstance().clear();
                    AppState.sellingManager.refreshSelling();
                }
            }
        } else if (type == 7) {
            SdkCustomer newCustomer = customerEvent.getSdkCustomer();
            SdkCustomer oldCustomer = AppState.sellingManager.state.customer;
            if (oldCustomer != null) {
                // Only a customer equal to the current one replaces it; the row is redrawn from
                // whatever state.customer then holds.
                if (oldCustomer.equals(newCustomer)) {
                    AppState.sellingManager.state.customer = newCustomer;
                }
                showCustomerInfo(AppState.sellingManager.state.customer);
            }

            SdkCustomer savedCustomer = AppState.sellingManager.savedCustomer;
            if (savedCustomer != null && savedCustomer.equals(newCustomer)) {
                AppState.sellingManager.savedCustomer = newCustomer;
                if (customerSideVp.getCurrentItem() == 1) {
                    sideFullInfoFragment.updateCustomer(newCustomer);
                }
            }
        }

        // 与副屏交互
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
        // Types other than 0, 1, 7 and 9 post the display event with no customer set on it.
        if (type == 1 || type == 9) {
            clientDisplayEvent.setCDCustomer(null);
        } else if (type == 0 || type == 7) {
            SdkCustomer tempCustomer = AppState.sellingManager.state.customer;
            if (tempCustomer != null) {
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(tempCustomer.getUid());
                cdCustomer.setName(tempCustomer.getName());
                cdCustomer.setMoney(tempCustomer.getMoney());
                cdCustomer.setPoint(tempCustomer.getPoint());
                cdCustomer.setNumber(tempCustomer.getNumber());
                cdCustomer.setPhotoPath(tempCustomer.getPhotoPath());
                if (tempCustomer.getSdkCustomerCategory() != null) {
                    cdCustomer.setCustomerCategoryName(tempCustomer.getSdkCustomerCategory().getName());
                }
                clientDisplayEvent.setCDCustomer(cdCustomer);
            }
        }
        BusProvider.getInstance().post(clientDisplayEvent);
        EventPoster.post(clientDisplayEvent);
    }

    /**
     * Marks the side panel as not shown and releases the RFID reader before the views are
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        AppConfig.customerSideShown = false;
        releaseRfidReader();
        super.onDestroyView();
    }

    /**
     * Ignored while stopped or when the activity handles the event. Otherwise only a change in
     * MainActivity.getNetState() is drawn: 1 hides the icon, 5 blinks the inner wifi icon at 1000
     * ms per fade, and 3 blinks the error icon at 500 ms. Any other state leaves the icon as it
     * was.
     */
    @Subscribe
    public void onDeviceEvent(DeviceEvent deviceEvent) {
        AppLog.info("onDeviceEvent = " + deviceEvent.getDevice() + ", type = " + deviceEvent.getType());
        if (stopped) {
            return;
        }

        if (((MainActivity) getActivity()).handleDeviceEvent(deviceEvent)) {
            return;
        }

        final int netState = MainActivity.getNetState();
        if (currentPage == netState) {
            return;
        }

        AppLogger.getInstance().logEvent(deviceEvent, currentPage);

        // Stored before posting, so the Runnable reads the new state.
        currentPage = netState;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The post may run after the activity has begun finishing or the fragment is being
                // removed; it then does nothing.
                if (getActivity() == null || getActivity().isFinishing() || isRemoving()) {
                    return;
                }

                if (currentPage == 1) {
                    netStateIb.clearAnimation();
                    netStateIb.setVisibility(View.INVISIBLE);
                } else if (currentPage == 5) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.ic_wifi_inner_white);

                    if (fadeAnimation == null) {
                        fadeAnimation = new AlphaAnimation(1f, 0f);
                        fadeAnimation.setDuration(1000);
                        // Fill-after with REVERSE and INFINITE makes the icon fade out and back in
                        // for as long as the animation runs.
                        fadeAnimation.setFillAfter(true);
                        fadeAnimation.setRepeatMode(Animation.REVERSE);
                        fadeAnimation.setRepeatCount(Animation.INFINITE);
                    } else {
                        fadeAnimation.setDuration(1000);
                    }

                    netStateIb.startAnimation(fadeAnimation);
                    netStateIb.setVisibility(View.VISIBLE);
                } else if (currentPage == 3) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.ic_wifi_error_white);

                    if (fadeAnimation == null) {
                        fadeAnimation = new AlphaAnimation(1f, 0f);
                        fadeAnimation.setDuration(500);
                        fadeAnimation.setFillAfter(true);
                        fadeAnimation.setRepeatMode(Animation.REVERSE);
                        fadeAnimation.setRepeatCount(Animation.INFINITE);
                    } else {
                        fadeAnimation.setDuration(500);
                    }

                    netStateIb.startAnimation(fadeAnimation);
                    netStateIb.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shown again: the box is refocused. Hidden: RFID stops and the side panel and warning are
     * released through handleInvisible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AppLog.info("onHiddenChanged requestFocus");
            focusKeywordInput();
        } else {
            handleInvisible();
        }
    }

    /**
     * Keys on the keyword box. While loading, every key is swallowed, and key-up is swallowed too,
     * so each action runs once, on key down. Up and down move the list selection by one within
     * bounds. Enter-type keys start the delayed search. Space (62) goes to the activity. Numpad
     * plus (157) and minus (156) change the selected quantity when the activity allows it.
     */
    private class ActivityOnKey implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                TraceLogger.trace(tagPrefix,
                        "scanTrace keywordEt.onKey enter keyCode=", keyCode,
                        ", action=", event == null ? -1 : event.getAction(),
                        ", deviceId=", event == null ? -1 : event.getDeviceId(),
                        ", source=0x", event == null ? "" : Integer.toHexString(event.getSource()),
                        ", scanCode=", event == null ? -1 : event.getScanCode(),
                        ", unicode=", event == null ? -1 : event.getUnicodeChar(),
                        ", eventTime=", event == null ? -1L : event.getEventTime(),
                        ", isLoading=", isLoading,
                        ", keywordFocused=", keywordEt.isFocused(),
                        ", saleLsFocused=", saleLs.isFocused(),
                        ", etText=", keywordEt.getText().toString(),
                        ", waitSize=", SellingManager.pendingMessages.size());
            }
            if (isLoading) {
                return true;
            }
            // Swallowing ACTION_UP also keeps the EditText from acting on the release.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            MainActivity mainActivity = (MainActivity) requireActivity();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    AppLogger.getInstance().log(tagPrefix, "按压键盘上箭头");
                    final int index = saleLs.getSelectedItemPosition();
                    if (index > 0) {
                        // Posted so the selection applies after the current key dispatch.
                        saleLs.post(new Runnable() {
                            @Override
                            public void run() {
                                saleLs.setSelection(index - 1);
                            }
                        });
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    AppLogger.getInstance().log(tagPrefix, "按压键盘下箭头");
                    final int index2 = saleLs.getSelectedItemPosition();

                    if (index2 < saleLs.getCount() - 1) {
                        saleLs.post(new Runnable() {
                            @Override
                            public void run() {
                                saleLs.setSelection(index2 + 1);
                            }
                        });
                    }
                    return true;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // KeyUtil decides from the event and focus whether the search takes the
                    // submitSearch path or the searchWithType path.
                    preSearchKeywords(KeyUtil.handleKey(event, keywordEt.isFocused()));
                    return true;
                // KeyEvent code 62 is KEYCODE_SPACE; the activity decides what space does.
                case 62:
                    AppLogger.getInstance().log(tagPrefix, "按压键盘空格");
                    getActivity().onKeyDown(keyCode, event);
                    return true;
                case 157:
                    if (mainActivity.canEditQuantity()) {
                        AppLogger.getInstance().log(tagPrefix, "快捷键增加商品数量keyCode：", keyCode);
                        mainActivity.increaseQuantity();
                    }
                    return true;
                case 156:
                    if (mainActivity.canEditQuantity()) {
                        AppLogger.getInstance().log(tagPrefix, "快捷键减少商品数量keyCode：", keyCode);
                        mainActivity.decreaseQuantity();
                    }
                    return true;
                default:
                    break;
            }

            return false;
        }
    }

    private SearchHelper searchHelper;
    private int itemOffset;
    private ProductListAdapter productListAdapter;
    // 获取历史流水
    private boolean isHistoryTicketQueried;
    private int currentType;
    private List<SdkProduct> searchedProducts;
    /**
     * Serial record last found for a scanned barcode in onInputEvent; its serial goes onto the
     * added line.
     */
    private SyncProductSN snCache = null;
    public boolean needRefresh = false;
    /**
     * Outstanding pack and unpack requests from stock correction, reset per run and decremented
     * per reply.
     */
    private AtomicInteger packProductCount = new AtomicInteger(0);
    private AtomicInteger unpackProductCount = new AtomicInteger(0);
    /**
     * Id of the last stock row received; the next page starts after it, and 0 restarts from the
     * beginning.
     */
    private int lastStockId = 0;
    /**
     * While true the keyword box swallows every key, and it is traced with Enter keys.
     */
    private boolean isLoading = false;

    /**
     * Handles replies to this screen's requests; a tag not in pendingTags is ignored. Pack and
     * unpack replies count down whether or not they succeed. Successful replies are routed by tag:
     * paged stock for modes 3, 8 and 1, details for products missing locally, customer lookup,
     * attached info, history tickets, pass validation, the OAuth token, and used promotion times.
     * Failures end loading, reset after a failed stock fetch and clear the customer session when a
     * customer request fails.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        AppLog.info("onHttpRespond tag = " + tag);

        if (!pendingTags.contains(tag)) {
            return;
        }

        if (tag.equals(tagPrefix + "packProduct")) {
            //打包商品
            packProductCount.decrementAndGet();
            // Both counters are tested because packs and unpacks run side by side; the last reply
            // of either kind ends loading. Example: 2 packs and 1 unpack finish on the third
            // reply.
            if (packProductCount.get() == 0 && unpackProductCount.get() == 0) {
                dismissLoading();
                showToast(getString(R.string.correct_stock_success));
            }
            return;
        }

        if (tag.equals(tagPrefix + "unpackProduct")) {
            //解包商品
            unpackProductCount.decrementAndGet();

            if (packProductCount.get() == 0 && unpackProductCount.get() == 0) {
                dismissLoading();
                showToast(getString(R.string.correct_stock_success));
            }
            return;
        }

        if (respondData.isSuccess()) {
            if (tag.equals(tagPrefix + "update-stock") && AppState.sellingManager.saleMode == 3) {
                //存储库存

                final ProductStock[] productStocks = (ProductStock[]) respondData.getResult();
                AppLog.info("productStocks.size = " + productStocks.length);

                stockCache.saveStocks(productStocks);

                // a full page of 1000 means more stocks remain: fetch the next page
                if (productStocks.length == 1000) {
                    lastStockId = productStocks[productStocks.length - 1].getId();
                    requestUpdateStock();
                    return;
                }

                // After the last page the cache is written out. Products missing locally are then
                // requested, and their reply finishes the flow; with none missing, the adapter is
                // rebuilt now.
                stockCache.flushStocks();

                if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                    addPendingTag(tagPrefix + "queryProductsByUids");
                } else {
                    SyncStateUtil.reset();
                    rebuildSaleAdapter();
                }
                return;
            }

            if (tag.equals(tagPrefix + "update-stock") && AppState.sellingManager.saleMode == 8) {
                //存储库存

                final ProductStock[] productStocks = (ProductStock[]) respondData.getResult();
                AppLog.info("productStocks.size = " + productStocks.length);

                stockCache.saveStocks(productStocks);

                // a full page of 1000 means more stocks remain: fetch the next page
                if (productStocks.length == 1000) {
                    lastStockId = productStocks[productStocks.length - 1].getId();
                    requestUpdateStock();
                    return;
                }

                stockCache.flushStocks();

                if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                    addPendingTag(tagPrefix + "queryProductsByUids");
                } else {
                    SyncStateUtil.reset();
                    rebuildSaleAdapter();
                }
                return;
            }

            if (tag.equals(tagPrefix + "update-stock") && AppState.sellingManager.saleMode == 1) {

                // In sale mode the saving runs on a new thread, and the paging decision and UI
                // steps are posted back through uiHandler to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProductStock[] productStocks = (ProductStock[]) respondData.getResult();
                        AppLog.info("productStocks.size = " + productStocks.length);

                        stockCache.saveStocks(productStocks);

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // a full page of 1000 means more stocks remain: fetch the next page
                                if (productStocks.length == 1000) {
                                    lastStockId = productStocks[productStocks.length - 1].getId();
                                    requestUpdateStock();
                                    return;
                                }

                                stockCache.flushStocks();

                                if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                                    addPendingTag(tagPrefix + "queryProductsByUids");
                                } else {
                                    SyncStateUtil.reset();
                                    openStoreStockSearch();
                                }
                            }
                        });

                    }

                }).start();

                return;
            }

            if (tag.endsWith("queryProductsByUids")) {
                SdkProduct[] sdkProducts = (SdkProduct[]) respondData.getResult();

                // 更新商品信息到数据库
                final ProductDao2 productDao = ProductDao2.getInstance();
                // Fetched products are inserted, then queryPendingProducts is asked again; only
                // when it reports nothing more does the flow reset and finish.
                productDao.insertAll(sdkProducts, 0, false);

                if (!SyncStateUtil.queryPendingProducts(tagPrefix)) {
                    SyncStateUtil.reset();

                    if (AppState.sellingManager.saleMode == 1) {
                        openStoreStockSearch();
                    } else {
                        rebuildSaleAdapter();
                    }
                }

                return;
            }

            if (tag.equals(tagPrefix + "searchCustomers")) {
                dismissLoading();
                SdkCustomer sdkCustomer = (SdkCustomer) respondData.getResult();

                if (sdkCustomer != null) {
                    // A customer with enable 0 is rejected and the session cleared.
                    if (sdkCustomer.getEnable() == 0) {
                        showToast(R.string.customer_disable);
                        clearCustomerSession();
                        return;
                    }

                    String expiryDate = sdkCustomer.getExpiryDate();
                    // Expiry compares date strings lexically against DateUtil.getToday(), so the
                    // order holds only when both use the same sortable format.
                    if (!StringUtil.isEmpty(expiryDate) && expiryDate.compareTo(DateUtil.getToday()) < 0) {
                        showToast(R.string.customer_expired);
                        clearCustomerSession();
                        return;
                    }

                    SellingData sellingData = AppState.sellingManager.state;
                    sellingData.customer = sdkCustomer;

                    // The customer page opens here only when attached info (tags) and the history
                    // ticket have already arrived.
                    if (sellingData.customerTags != null
                            && isHistoryTicketQueried) {
                        go2CustomerLogin();
                    }
                }

                return;
            }

            if (tag.equals(tagPrefix + "customerAttachedInfo")) {
                dismissLoading();

                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) respondData.getResult();

                // 次卡处理
                List<SyncCustomerPassProduct> customerPassProducts = customerAttachedInfo.getPassProducts();
                final CustomerPassItemRepository customerPassItemRepository = CustomerPassItemRepository.getInstance();
                // Local pass items are cleared on every reply, so a previous customer's items
                // don't remain.
                customerPassItemRepository.clear();

                if (CollectionUtil.isNotEmpty(customerPassProducts)) {
                    SyncCustomerPassProduct[] passProductArr = new SyncCustomerPassProduct[customerPassProducts.size()];
                    PassProductRepository.getInstance().clear();

                    for (int i = 0; i < customerPassProducts.size(); i++) {
                        SyncCustomerPassProduct p = customerPassProducts.get(i);
                        passProductArr[i] = p;

                        PassProductRepository.getInstance().save(p);

                        // 次卡商品
                        List<SyncCustomerPassProductItem> passProductItems = p.getCustomerPassProductItems();
                        if (CollectionUtil.isNotEmpty(passProductItems)) {
                            customerPassItemRepository.insertAll(passProductItems);
                        }
                    }
                    AppState.reloadPassProducts();

                    passProducts = SalesDataService.toPassProducts(passProductArr);
                    SalesDataService.cachePassProducts(passProducts);

                    // 查询次卡是否有效
                    if (AppState.sellingManager.state.customer != null) {
                        // Usage-limited pass products need server validation, whose reply fills
                        // checkedPassProducts; when none is limited, every pass product is marked
                        // usable at once.
                        checkedPassProducts = new ArrayList<>(passProducts.size());

                        ArrayList<Long> uidAvailableList = SalesDataService.getLimitedPassProductUids(passProducts);
                        if (CollectionUtil.isNotEmpty(uidAvailableList)) {
                            SalesDataService.validateCustomerPassProducts(tagPrefix, AppState.sellingManager.state.customer.getUid(), uidAvailableList);
                            addPendingTag(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        } else {
                            for (PassProduct passProduct : passProducts) {
                                CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                                checkedPassProduct.setPassProduct(passProduct);
                                checkedPassProduct.setCanUse(1);

                                checkedPassProducts.add(checkedPassProduct);
                            }
                            AppState.sellingManager.state.checkedPassProducts = checkedPassProducts;
                        }
                    }
                } else {
                    checkedPassProducts = null;
                }

                // 购物卡
                List shoppingCards = customerAttachedInfo.getSdkShoppingCards();

                AppLog.info("sdkShoppingCards.szie = " + shoppingCards);

                if (CollectionUtil.isNotEmpty(shoppingCards)) {
                    SalesDataService.prepareShoppingCards(shoppingCards);
                } else {
                    // An empty list becomes null, so the existing state.shoppingCards is left
                    // unchanged below.
                    shoppingCards = null;
                }

                // 优惠券
                List<CustomerCoupon> coupons = customerAttachedInfo.getCustomerCoupons();
                TextUtil.prepareCoupons(coupons);

                // 宠物
                List<CustomerPets> pets = customerAttachedInfo.getCustomerPets();
                List<CustomerBaby> babies = customerAttachedInfo.getCustomerBabies();

                List<CustomerPrivilegeCardDto> privilegeCards = customerAttachedInfo.getPrivilegeCards();

                SellingData sellingData = AppState.sellingManager.state;

                sellingData.checkedPassProducts = checkedPassProducts;

                if (shoppingCards != null) {
                    sellingData.shoppingCards = shoppingCards;
                }
                if (coupons != null) {
                    sellingData.customerCoupons = coupons;
                }
                if (pets != null) {
                    sellingData.pets = pets;
                }

                if (babies != null) {
                    sellingData.babies = babies;
                }

                // Privilege cards are always replaced, even with null, unlike the fields above.
                sellingData.privilegeCards = privilegeCards;

                if (CollectionUtil.isNotEmpty(privilegeCards)) {
                    PrivilegeCardKt.setPrivilegeCards(privilegeCards);
                }

                List<CustomerTagMapping> customerTags = customerAttachedInfo.getCustomerTagMappings();
                if (customerTags == null) {
                    // Tags are never left null after this reply (an empty list instead), and the
                    // customer and history branches read non-null tags as proof that attached info
                    // arrived.
                    customerTags = new ArrayList<>(0);
                } else {
                    CustomerTagUtil.prepare(customerTags);
                }
                sellingData = AppState.sellingManager.state;
                sellingData.customerTags = customerTags;

                // 顾客消费统计
                sellingData.consumeStatistics = customerAttachedInfo.getConsumeStatistics();

                // 顾客折扣时段
                CustomerDiscountTime customerDiscountTime =
                        customerAttachedInfo.getCustomerDiscountTimeDto();
                if (AppState.sellingManager.state.customer != null) {
                    // The discount time applies only when its customer category uid equals the
                    // customer's; otherwise it is cleared.
                    if (customerDiscountTime != null
                            && customerDiscountTime.getCustomerCategoryUid() == AppState.sellingManager.state.customer.getCustomerCategoryUid()) {
                        AppState.sellingManager.state.customerDiscountTime = customerAttachedInfo.getCustomerDiscountTimeDto();
                    } else {
                        AppState.sellingManager.state.customerDiscountTime = null;
                    }
                }

                if (AppState.sellingManager.state.customer != null && isHistoryTicketQueried) {
                    // With limited pass products still awaiting validation, the list is empty, so
                    // the page waits for the validation reply; null or a filled list opens it now.
                    if (checkedPassProducts == null || checkedPassProducts.size() > 0) {
                        go2CustomerLogin();
                    }
                }

                return;
            }

            if (tag.endsWith("history_ticket")) {
                dismissLoading();
                // Set once the history reply is in; a customer uid search resets it. The customer,
                // attached-info and validation branches open the customer page only after this, so
                // whichever of these replies comes last opens it.
                isHistoryTicketQueried = true;

                // The ticket is stored; the page opens only if the customer and tags are already
                // present.
                AppState.sellingManager.state.historyTicket = (SdkTicketAdd) respondData.getResult();

                SellingData sellingData = AppState.sellingManager.state;
                if (sellingData.customer != null && sellingData.customerTags != null) {
                    go2CustomerLogin();
                }

                return;
            }

            if (tag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) respondData.getResult();

                // Each pass product gets a can-use flag. Unlimited ones (usage limit type 0) are
                // usable. Limited ones take can-use and counting fields from the validation row
                // with the same customer pass product uid, and keep the default when no row
                // matches.
                for (PassProduct passProduct : passProducts) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(passProduct);

                    // 次数限制
                    if (passProduct.getUsageLimitType() != 0) {
                        for (ValidateCustomerPassProduct passProduct2 : validateCustomerPassProducts) {
                            if (passProduct2.getCustomerPassproductUid() == passProduct.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(passProduct2.getCanUse());
                                checkedPassProduct.setCountStartTime(passProduct2.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(passProduct2.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }

                    // Appends to the empty list created in the attached-info branch.
                    checkedPassProducts.add(checkedPassProduct);
                }

                SellingData sellingData = AppState.sellingManager.state;
                sellingData.checkedPassProducts = checkedPassProducts;

                if (sellingData.customer != null && isHistoryTicketQueried) {
                    go2CustomerLogin();
                }

                return;
            }

            if (tag.equals(tagPrefix + "template-flow-request-oauth-token")) {
                dismissLoading();

                String accessToken = (String) respondData.getResult();
                // The token is built into the URL of the request template selection page, which
                // opens in a web page.
                String url = SessionStore.buildOauthUrl(accessToken, "/ClientFrame/StockFlow/SelectProductRequestTemplate");

                AppLog.logTagged("devlog", "===oauthUrl==", url);

                ActivityNavigator.startWebActivity((BaseActivity) getActivity(), url,
                        getString(R.string.template_flow_request_hint), false);
                return;
            }

            // 查询已使用的促销时间
            if (tag.equals(tagPrefix + "queryUsePromotionTimes")) {
                AppState.sellingManager.state.promotionTimes = (UsePromotionRuleDiscountTime[]) respondData.getResult();
                return;
            }

        } else {
            dismissLoading();

            // A failed stock fetch returns the screen to sale mode and resets it.
            if (tag.equals(tagPrefix + "update-stock")) {
                switchMode(1);
                resetCustomerInfo(tag);
            }

            // 在查询会员或者次卡失败的时候，清掉所有的会员信息
            if (tag.equals(tagPrefix + "searchCustomers")
                    || tag.equals(tagPrefix + "customerAttachedInfo")
                    || tag.equals(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                clearCustomerSession();
            }

            if (tag.endsWith("queryProductsByUids")) {
                SyncStateUtil.reset();
                dismissLoading();
            }
        }
    }

    /**
     * Scanner, customer-uid and RFID input; ignored unless the screen is resumed and showing and
     * SellingManager isn't busy. Type 7 with result type 1 finds a hung order by mark number;
     * result types 0 and 9 are treated as a barcode or QR code; others are ignored. Type 8 starts
     * loading a customer by uid. Type 9 is an RFID read.
     */
    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        AppLog.info("MainSearchFragment event = " + inputEvent);

        if (!resumed || !showing || SellingManager.busy) {
            return;
        }

        int type = inputEvent.getType();
        int deviceType = inputEvent.getResultType();
        String text = inputEvent.getData();

        AppLogger.getInstance().log(tagPrefix + "onInputEvent " + inputEvent.toString());

        if (type == 7) {
            if (deviceType != 0 && deviceType != 9) {
                if (deviceType == 1) {
                    // 挂单号
                    String key = HangMarkUtil.normalizeMarkNo(text);
                    List<HangReceipt> hangReceipts;
                    // With mark-number support and voucher printing on, the normalised key is
                    // searched; otherwise a receipt carrying the raw text as its mark finds the
                    // matching ones.
                    if (FeatureSwitch.isMarkNoEnabled()
                            && AppSettings2.isHangOrderVoucherPrint()
                            && !TextUtils.isEmpty(key)) {
                        hangReceipts = ManagerHangReceipt.findHangReceiptsByMark(key);
                        text = key;
                    } else {
                        HangReceipt hangReceipt0 = new HangReceipt();
                        hangReceipt0.setMarkNO(text);

                        hangReceipts = ManagerHangReceipt.findSameHangReceipts(hangReceipt0);
                    }

                    if (hangReceipts != null && hangReceipts.size() != 0) {
                        // All matches merge into one receipt, which becomes the only hang receipt
                        // before the activity restores it.
                        final HangReceipt hangReceipt = ManagerHangReceipt.mergeHangReceipts(hangReceipts);
                        AppState.sellingManager.hangReceipts = new ArrayList<>();
                        AppState.sellingManager.hangReceipts.add(hangReceipt);

                        ((MainActivity) getActivity()).restoreHangReceipts();
                        SellingManager.setCurrentCustomerDiscount(AppState.sellingManager.state.currentCustomer);
                    } else {
                        showToast(getString(R.string.hang_num) + text + getString(R.string.hang_order_not_exist));
                    }
                }
            } else {
                // 二维码/条码
                final MainActivity mainActivity = (MainActivity) getActivity();

                // URL codes go to trace-code search; a hit also closes the QR page when it is on
                // top.
                if (FeatureSwitch.isUrlScanEnabled()
                        && text.toLowerCase(Locale.ROOT).startsWith("http")) {
                    //barcode 是网址
                    if (searchByTraceCode(text)) {
                        BaseFragment fragment = mainActivity.currentFragment;
                        if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                            getActivity().onBackPressed();
                        }
                    }
                    return;
                }

                if (mainActivity.handleScanCode(text)) {
                    SellingManager.setCurrentCustomerDiscount(AppState.sellingManager.state.currentCustomer);
                    BaseFragment fragment = mainActivity.currentFragment;
                    if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                        getActivity().onBackPressed();
                    }
                    clearKeywordInput();
                    return;
                }

                // Only the first line of the scan is searched, with the search type
                // AppState.getSearchType(1) gives.
                String barcode = SellingManager.takeFirstLine(text);
                int searchType = AppState.getSearchType(1);
                List sdkProducts = AppState.sellingManager.searchProducts(barcode, searchType);
                AppLog.info("BarcodeCallback sdkProducts = " + sdkProducts.size());

                if (sdkProducts.size() == 0) {
                    // 按商品序列号查找
                    if (FeatureSwitch.isProductSnEnabled() && (snCache = ProductDao.getInstance().findBySn(barcode)) != null) {
                        // The serial hit's cursor is closed by readSdkProductAndClose; an empty
                        // cursor is closed explicitly.
                        Cursor cursor = ProductDao2.getInstance().cursorSearchInCategory("" + snCache.getProductUid(), 9, -999L, false, AppState.sellingManager.saleMode, false);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                SdkProduct sdkProduct = ProductDao2.getInstance().readSdkProductAndClose(cursor, true);
                                Product product = new Product(sdkProduct, BigDecimal.ONE);
                                product.setEnableSn(1);
                                product.setProductSn(snCache.getSn());
                                addProductToSale(product);
                                return;
                            }
                            cursor.close();
                        }
                    }

                    if (mainActivity.handleNotFoundKeyword(barcode)) {
                        clearKeywordInput();
                        BaseFragment fragment = mainActivity.currentFragment;
                        if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                            getActivity().onBackPressed();
                        }
                        return;
                    }

                    // tryHandleBarcodeInPage lets the top page take the code first, then external
                    // codes are tried, and last the not-found message shows.
                    if (!mainActivity.tryHandleBarcodeInPage(barcode)) {
                        if (mainActivity.handleExternalCode(barcode)) {
                            BaseFragment fragment = mainActivity.currentFragment;
                            if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                                getActivity().onBackPressed();
                            }
                            clearKeywordInput();
                        } else {
                            mainActivity.showProductNotFound(barcode);
                        }
                    }
                } else if (sdkProducts.size() == 1) {
                    SdkProduct sdkProduct = (SdkProduct) sdkProducts.get(0);
                    Product product = new Product(sdkProduct, sdkProduct.getSellMiniQty());
                    SellingManager sellingManager = AppState.sellingManager;
                    int saleMode = sellingManager.saleMode;
                    // One match. Label mode (8) goes back and opens the label dialog with no
                    // quantity. Modes 9, 4 and 5 add through the activity. Check mode (3) when not
                    // locked merges (add mode 1) or opens the quantity dialog on the existing line
                    // (add mode 0). Other non-sale modes, and a locked check, merge and redraw.
                    // Modes 1 and 2 check stock first and offer StockDialog when short.
                    if (saleMode != 1 && saleMode != 2) {
                        if (saleMode == 8) {
                            getActivity().onBackPressed();
                            product.setQty(null);
                            mainActivity.selectMainProduct(product, -1);
                        } else if (saleMode != 9 && saleMode != 4 && saleMode != 5) {
                            if (saleMode == 3 && !sellingManager.locked) {
                                int addMode = AppConfig.stockCheckAddMode;
                                if (addMode == 1) {
                                    AppState.sellingManager.addOrMergeProduct(product);
                                    refreshCartUi(saleMode);
                                } else if (addMode == 0) {
                                    int indexOf = AppState.sellingManager.basket.indexOf(product);
                                    // indexOf uses Product equality to find the line already
                                    // counted; -1 opens the dialog for the new product instead.
                                    Product existingProduct = indexOf > -1 ? AppState.sellingManager.basket.get(indexOf) : product;
                                    ((MainActivity) getActivity()).showCheckQtyDialog(existingProduct, indexOf);
                                }
                            } else {
                                sellingManager.addOrMergeProduct(product);
                                refreshCartUi(saleMode);
                            }
                        } else {
                            ((MainActivity) getActivity()).addProduct(product, true);
                        }
                    } else if (!sellingManager.hasEnoughStock(product)) {
                        if (!new StockDialog((BaseActivity) getActivity(), new StockDialog.OnAddListener() {
                            @Override
                            public void onAdd(Product addedProduct) {
                                ((MainActivity) MainSearchFragment.this.getActivity()).prepareProduct(addedProduct);
                                ((MainActivity) MainSearchFragment.this.getActivity()).addProduct(addedProduct, true);
                            }
                        }).tryAdd(product, sdkProduct.getSellMiniQty())) {
                            showToast(R.string.stock_not_enough);
                        }
                    } else {
                        ((MainActivity) getActivity()).prepareProduct(product);
                        ((MainActivity) getActivity()).addProduct(product, true);
                    }
                } else if (sdkProducts.size() > 1) {
                    ((MainActivity) getActivity()).showProductChoices(barcode, sdkProducts);
                }
            }

        } else if (inputEvent.getType() == 8) {
            AppLog.info("TYPE_CUSTOMER_UID");
            // A customer uid is handled when nobody is logged in on the side login panel (or the
            // panel is hidden) and no customer is selected yet.
            if (customerSideVp.getVisibility() != View.VISIBLE || !sideLoginFragment.isLoggedIn()) {
                SellingData sellingData = AppState.sellingManager.state;
                if (sellingData.customer == null) {
                    // The customer is already null here; consumption statistics and history are
                    // cleared before the new lookups go out.
                    sellingData.customer = null;
                    sellingData.consumeStatistics = null;

                    //  开始查找会员，先清空历史流水
                    sellingData.historyTicket = null;
                    isHistoryTicketQueried = false;

                    String searchCustomerTag = tagPrefix + "searchCustomers";
                    // The event data must be a decimal uid, which parseLong reads.
                    long uid = Long.parseLong(inputEvent.getData());

                    // Four requests go out, each with its tag registered so its reply is accepted.
                    // The first three together decide when the customer page opens.
                    SalesDataService.searchCustomers("" + uid, searchCustomerTag);
                    addPendingTag(searchCustomerTag);

                    SalesDataService.queryCustomerAttachedInfo(tagPrefix, uid, true);
                    addPendingTag(tagPrefix + "customerAttachedInfo");

                    // 获取顾客历史流水
                    SalesDataService.queryHistoryTickets(uid, DateUtil.getDateByOffset(-30), DateUtil.getToday(), tagPrefix);
                    addPendingTag(tagPrefix + "history_ticket");

                    if (SalesDataService.queryUsePromotionTimes(tagPrefix + "queryUsePromotionTimes", uid)) {
                        addPendingTag(tagPrefix + "queryUsePromotionTimes");
                    } else {
                        // When the promotion-times query isn't sent, an empty array is stored,
                        // meaning no used times.
                        AppState.sellingManager.state.promotionTimes = new UsePromotionRuleDiscountTime[0];
                    }
                }
            }
        } else if (inputEvent.getType() == 9) {
            if (isPayFragmentShown()) {
                AppLogger.getInstance().log(tagPrefix, "rfid event ignored, PayFragment on top");
                dismissRfidWarnDialog(tagPrefix + " onInputEvent TYPE_RFID");
                return;
            }
            if (AppConfig.rfidEnabled) {
                final SyncUhfRfidProductBinding uhfRfidProductBinding = CartDisplay.parseBinding(inputEvent);

                long productUid = uhfRfidProductBinding.getProductUid();
                if (productUid > 0L) {
                    SellingManager sellingManager = AppState.sellingManager;
                    // 收银模式下只接受状态为1的卡，其他模式不接受状态为100的卡
                    if (sellingManager.saleMode == 2 && !sellingManager.checkoutStarted
                            ? uhfRfidProductBinding.getRfidCardStatus() == 1
                            : uhfRfidProductBinding.getRfidCardStatus() == 100) {
                        // In mode 2 outside exchange a card status of 1 zeroes productUid; in
                        // every other case a status of 100 does. A zeroed uid takes the warning
                        // path below.
                        productUid = 0L;
                    }
                }

                // A positive uid adds the product on the main thread. A zero uid releases the
                // click guard, stops reading and warns with the uid parsed from the tag. A
                // negative uid is passed to cartPresenter only in mode 2.
                if (productUid > 0L) {
                    ClickGuard.lock();
                    ClickGuard.unlock();
                    uiHandler.post(() -> searchByProductUid(uhfRfidProductBinding));
                } else if (productUid == 0L) {
                    ClickGuard.release();
                    stopRfidReading(false);
                    showRfidEpcWarning(uhfRfidProductBinding.getProductUid());
                } else {
                    if (AppState.sellingManager.saleMode == 2) {
                        cartPresenter.handleEvent(inputEvent.extra);
                    }
                }

            } else {
                // Without the RFID module the text is raw reader output, split into lines on a
                // background thread and searched on the main thread.
                if (!TextUtils.isEmpty(text)) {
                    ClickGuard.lock();
                    ClickGuard.unlock();
                    final String rfidData = text;
                    AsyncTaskRunner.runOnBackground(() -> handleRfidData(rfidData));
                }
            }
        }
    }
    private AppointmentPaymentHelper appointmentPaymentHelper;
    private quickproduct.QuickProductPanel quickProductPanel;
    private StringBuilder textBuilder = new StringBuilder(32);

    /**
     * Only a visible, not hidden screen releases RFID and the side panel here; a hidden one
     * already did in onHiddenChanged.
     */
    @Override
    public void onPause() {
        super.onPause();

        boolean visible = getUserVisibleHint();
        if (visible && !isHidden()) {
            handleInvisible();
        }
    }

    /**
     * In label mode, type-0 print events are stored by equality, replacing an equal one or
     * appending, and the label list redraws on the UI thread.
     */
    @com.squareup.otto.Subscribe
    public void onPrintEvent(PrintEvent event) {
        if (cn.valririo.www.app.AppState.sellingManager.saleMode == 8 && event.getType() == 0) {
            int indexOf = cn.valririo.www.app.AppState.printEvents.indexOf(event);
            if (indexOf > -1) {
                cn.valririo.www.app.AppState.printEvents.set(indexOf, event);
            } else {
                cn.valririo.www.app.AppState.printEvents.add(event);
            }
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

    /**
     * A successful check (1), flow-in (2) or discard (4) result resets the screen and returns to
     * sale mode.
     */
    @com.squareup.otto.Subscribe
    public void onProductOperation(ProductOperationEvent event) {
        int type = event.getType();
        int result = event.getResult();
        if (type == 1 && result == 1) {
            resetCustomerInfo(tagPrefix + " onProductOperation ProductOperationEvent.TYPE_CHECK");
            switchMode(1);
        }
        if (type == 2 && result == 1) {
            resetCustomerInfo(tagPrefix + " onProductOperation ProductOperationEvent.TYPE_FLOW_IN");
            switchMode(1);
        }
        if (type == 4 && result == 1) {
            resetCustomerInfo(tagPrefix + " onProductOperation ProductOperationEvent.TYPE_DISCARD");
            switchMode(1);
        }
    }

    /**
     * Badge, list selection and focus are posted to run after layout; the RFID mode check runs at
     * once.
     */
    @Override
    public void onResume() {
        super.onResume();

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

    /**
     * Types 0 and 1 reset the screen. Types 2 and 3 set the coupon icon (selected in type 2 only
     * when coupons were used) and force a new exchange-aware calculation. Type 4 redraws
     * basket-mode footers. Type 5 resets, returns to sale mode and goes back when the app started
     * in mode 5. Type 6 saves and prints the coupon to send, then clears it.
     */
    @com.squareup.otto.Subscribe
    public void onSaleEvent(SaleEvent event) {
        int type = event.getType();
        if (type == 0) {
            resetCustomerInfo(tagPrefix + " SaleEvent.TYPE_CHECKOUT");
        } else if (type == 2) {
            if (cn.valririo.www.util.CollectionUtil.isNotEmpty(cn.valririo.www.app.AppState.sellingManager.state.usedCoupons)) {
                couponIv.setSelected(true);
                SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.state;
                // Used coupons clear the typed coupon code and its info.
                sellingData.couponCode = null;
                sellingData.couponInfo = null;
            } else {
                couponIv.setSelected(false);
            }
            SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
            // Both exchange flags are set and any running calculation cancelled before refresh, so
            // refrushResult runs its exchange reset pass.
            sellingMgr.exchangeRefresh = true;
            sellingMgr.exchangeReset = true;
            sellingMgr.cancelCalculation();
            cn.valririo.www.app.AppState.sellingManager.refresh();
        } else if (type == 3) {
            couponIv.setSelected(false);
            SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
            sellingMgr.exchangeRefresh = true;
            sellingMgr.exchangeReset = true;
            sellingMgr.cancelCalculation();
            cn.valririo.www.app.AppState.sellingManager.refresh();
        } else if (type == 4) {
            SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
            int saleMode = sellingMgr.saleMode;
            if (saleMode == 3) {
                updateSummaryTexts();
            } else if (saleMode == 7) {
                amountTv.setText(getString(R.string.subtotal_info,
                        Integer.valueOf(sellingMgr.basket.size()), "" + cn.valririo.www.app.AppState.sellingManager.getBasketQty()));
            } else if (saleMode == 5 || saleMode == 4 || saleMode == 9) {
                amountTv.setText(getString(R.string.subtotal_info,
                        Integer.valueOf(sellingMgr.basket.size()), "" + cn.valririo.www.app.AppState.sellingManager.getBasketQty()));
                updateFlowInTotals();
            }
        } else if (type == 5) {
            resetCustomerInfo(tagPrefix + " SaleEvent.TYPE_RETURN_SALE");
            switchMode(1);
            if (cn.valririo.www.app.AppConfig.startMode == 5) {
                getActivity().onBackPressed();
            }
        } else if (type == 1) {
            resetCustomerInfo(tagPrefix + " SaleEvent.TYPE_CLEAR");
        } else if (type == 6 && cn.valririo.www.app.AppState.couponSend.customerCoupon != null) {
            // The coupon record is saved with send state 0 before the print job is queued.
            SdkCreateCoupon coupon = new SdkCreateCoupon();
            coupon.setCode(cn.valririo.www.app.AppState.couponSend.customerCoupon.getCode());
            coupon.setTicketUid(cn.valririo.www.app.AppState.couponSend.ticketUid);
            coupon.setCustomerUid(cn.valririo.www.app.AppState.couponSend.customerUid);
            coupon.setPromotionCouponUid(cn.valririo.www.app.AppState.couponSend.customerCoupon.getPromotionCoupon().getUid());
            coupon.setSendState(0);
            CreateCouponTable.getInstance().saveCoupon(coupon);
            AppConfig2.printerManager.submitJob(new cn.valririo.www.hardware.printer.oject.CouponPrintJob(cn.valririo.www.app.AppState.couponSend.customerCoupon));
            cn.valririo.www.app.AppState.resetCoupon();
        }
    }

    /**
     * Fills the quick-cash frame with the new QuickProductPanel or the old QuickProductView per
     * settings, both sharing one callback. A product tap adds it with its minimum sale quantity;
     * 'more' opens the full quick search, whose result refreshes the new panel; close restores the
     * normal cart layout.
     */
    void initQuickProduct() {
        quickproduct.QuickProductCallback callback = new quickproduct.QuickProductCallback() {
            @Override
            public void onMoreProducts(List<? extends SdkProduct> list) {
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
                ((MainActivity) MainSearchFragment.this.getActivity()).addProduct(saleProduct, false);
            }

            private void onSearchResult(int resultCode, Intent intent) {
                quickProductPanel.refresh();
            }

            @Override
            public int getBackgroundColor() {
                return ResourceHelper.getColor(R.color.transparent);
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

    /**
     * Only for hang modes 0 and 1: warns that the mark number is in use. Cancel leaves this page
     * and opens hang receipts with the mark pending. Confirm keeps the new mark, copies the
     * pending guider onto every result line, then hangs locally and resets (mode 0) or hangs
     * through the host order (mode 1).
     */
    public void showSameTableNoDialog(final String markNo, final String mark) {
        int hangMode = cn.valririo.www.app.AppConfig.hangMode;
        if (hangMode == 0 || hangMode == 1) {
            BaseDialogFragment markNoSameDialogFragment = MarkNoSameDialogFragment.newInstance(getString(R.string.markno_repeat, markNo));
            markNoSameDialogFragment.setDialogCallback(new BaseDialogFragment.ResultCallback() {
                @Override
                public void onCancel() {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    onBackPressed();
                    MainActivity.pendingMarkNo = mark;
                    ((MainActivity) getActivity()).openHangReceipts();
                }

                @Override
                public void onConfirm(Intent result) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.state;
                    sellingData.markNo = mark;

                    if (sellingData.sdkGuider != null) {
                        // The guider goes onto each result line's list, created when missing, and
                        // is then cleared so it isn't added again.
                        for (Product product : sellingData.resultProducts) {
                            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
                            if (sdkGuiders == null) {
                                sdkGuiders = new ArrayList<>();
                            }
                            sdkGuiders.add(cn.valririo.www.app.AppState.sellingManager.state.sdkGuider);
                            product.setSdkGuiders(sdkGuiders);
                        }

                        cn.valririo.www.app.AppState.sellingManager.state.sdkGuider = null;
                    }

                    if (cn.valririo.www.app.AppConfig.hangMode == 0) {
                        SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
                        ManagerHangReceipt.hangReceiptLocally(sellingMgr.hangReceipt, sellingMgr.state, true);
                        OperateLogUtil.logAddCartToReceipt(cn.valririo.www.app.AppState.sellingManager.hangReceipt);
                        resetCustomerInfo(tagPrefix + " showSameTableNo");
                    } else {
                        ManagerHangReceipt.hangHostOrderDefault();
                    }
                }

                @Override
                public void onDismiss() {

                }
            });

            markNoSameDialogFragment.show(this);
        }
    }

    /**
     * Receives the calculated cart. Outside check mode it copies the result into state.products
     * and resultProducts, does the exchange bookkeeping, resets hang state when a closed order
     * empties, redraws with showSellingData and posts a refresh. It then asks the activity for the
     * next queued barcode; if one started, loading stays on until that result returns. Otherwise
     * loading ends, the calculation is marked done and any pending refresh runs.
     */
    @com.squareup.otto.Subscribe
    public void refrushResult(CaculateEvent event) {
        long uptimeMillis = SystemClock.uptimeMillis();
        List<Product> resultPlus = event.getResultPlus();
        TraceLogger.log(tagPrefix, "scanTrace refrushResult start resultSize=", resultPlus == null ? -1 : resultPlus.size(),
                ", waitSize=", SellingManager.pendingMessages.size(), ", isCalculating=", SellingManager.callbacksPending,
                ", isLoading=", isLoading);
        SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
        if (sellingMgr.saleMode != 3) {
            boolean exchangeMode = sellingMgr.isExchangeMode();
            if (resultPlus != null) {
                // In exchange mode the returned items are kept with negated quantities and amounts
                if (exchangeMode) {
                    SellingManager manager = cn.valririo.www.app.AppState.sellingManager;
                    // When exchangeRefresh is set, totalAmount is copied into exchangeTotalAmount
                    // instead of negating the lines.
                    if (!manager.exchangeRefresh) {
                        for (Product product : resultPlus) {
                            product.setQty(product.getQty().negate());
                            product.setAmount(product.getAmount().negate());
                        }
                    } else {
                        SellingData sellingData = manager.state;
                        sellingData.exchangeTotalAmount = sellingData.totalAmount;
                    }
                }
                // Products are verified except while payment is showing.
                if (!(((MainActivity) getActivity()).currentFragment instanceof PayFragment)) {
                    ActivityEventBus.verifyProducts(resultPlus, cn.valririo.www.app.AppState.sellingManager.state.amount, errorListener);
                }
                cn.valririo.www.app.AppState.sellingManager.state.products.clear();
                cn.valririo.www.app.AppState.sellingManager.state.products.addAll(resultPlus);
                cn.valririo.www.app.AppState.sellingManager.state.resultProducts.clear();
                cn.valririo.www.app.AppState.sellingManager.state.resultProducts.addAll(resultPlus);
                // In exchange mode a refresh appends the saved return lines after the new ones;
                // otherwise the saved exchange lines go in front.
                if (exchangeMode) {
                    SellingManager manager = cn.valririo.www.app.AppState.sellingManager;
                    if (manager.exchangeRefresh) {
                        manager.state.products.addAll(cn.valririo.www.app.AppState.sellingManager.state.returnProducts);
                        SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.state;
                        sellingData.resultProducts.addAll(sellingData.returnProducts);
                    } else {
                        manager.state.products.addAll(0, cn.valririo.www.app.AppState.sellingManager.state.exchangeProducts);
                        SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.state;
                        sellingData.resultProducts.addAll(0, sellingData.exchangeProducts);
                    }
                    // Group indices are renumbered 0..n-1 to match the new order.
                    for (int i = 0; i < cn.valririo.www.app.AppState.sellingManager.state.products.size(); i++) {
                        cn.valririo.www.app.AppState.sellingManager.state.products.get(i).setGroupIndex(i);
                    }
                    SellingManager current = cn.valririo.www.app.AppState.sellingManager;
                    // First pass after a reset: the amounts are saved as return amounts, the
                    // calculation is cancelled and, when lines exist, one more calculation starts
                    // and this pass stops; that next result arrives with both flags false.
                    if (current.exchangeReset) {
                        current.exchangeReset = false;
                        current.exchangeRefresh = false;
                        SellingData sellingData = current.state;
                        sellingData.returnAmount = sellingData.amount.add(BigDecimal.ZERO);
                        SellingData currentData = cn.valririo.www.app.AppState.sellingManager.state;
                        currentData.returnDiscountAmount = currentData.discountAmount.add(BigDecimal.ZERO);
                        cn.valririo.www.app.AppState.sellingManager.cancelCalculation();
                        if (cn.valririo.www.app.AppState.sellingManager.state.products.size() > 0) {
                            cn.valririo.www.app.AppState.sellingManager.refresh();
                            return;
                        }
                        cn.valririo.www.app.AppState.sellingManager.state.products.addAll(resultPlus);
                        cn.valririo.www.app.AppState.sellingManager.state.returnProducts.clear();
                        cn.valririo.www.app.AppState.sellingManager.state.exchangeAmount = BigDecimal.ZERO;
                    } else {
                        // Later passes rebuild the return lines as negated deep copies, record the
                        // exchange amount, add the return discount, and set amount = returnAmount
                        // − amount. Example: returnAmount 50.00 and calculated amount 80.00 give
                        // -30.00.
                        current.state.returnProducts.clear();
                        for (Product product : resultPlus) {
                            Product returnProduct = product.deepCopy();
                            returnProduct.setQty(product.getQty().negate());
                            returnProduct.setAmount(product.getAmount().negate());
                            cn.valririo.www.app.AppState.sellingManager.state.returnProducts.add(returnProduct);
                        }
                        SellingData sellingData = cn.valririo.www.app.AppState.sellingManager.state;
                        sellingData.exchangeAmount = sellingData.amount.add(BigDecimal.ZERO);
                        SellingData discountData = cn.valririo.www.app.AppState.sellingManager.state;
                        discountData.discountAmount = discountData.discountAmount.add(discountData.returnDiscountAmount);
                        SellingData amountData = cn.valririo.www.app.AppState.sellingManager.state;
                        amountData.amount = amountData.amount.negate().add(cn.valririo.www.app.AppState.sellingManager.state.returnAmount);
                    }
                }
                SellingManager manager = cn.valririo.www.app.AppState.sellingManager;
                // hasCartData is dropped once the cart is empty.
                if (manager.hasCartData && cn.valririo.www.util.CollectionUtil.isEmpty(manager.state.products)) {
                    cn.valririo.www.app.AppState.sellingManager.hasCartData = false;
                }
                // With sellingManager.closed set, the hang button is relabelled; an emptied cart
                // also clears closed and the hang receipt and resets the customer.
                if (cn.valririo.www.app.AppState.sellingManager.closed) {
                    updateHangState();
                    if (cn.valririo.www.util.CollectionUtil.isEmpty(cn.valririo.www.app.AppState.sellingManager.state.products)) {
                        SellingManager current = cn.valririo.www.app.AppState.sellingManager;
                        current.closed = false;
                        current.hangReceipt = null;
                        resetCustomerInfo(tagPrefix + " refrushResult isHangReceipt");
                    }
                }
                long showStartMillis = SystemClock.uptimeMillis();
                showSellingData();
                ((MainActivity) getActivity()).onSellingDataShown();
                TraceLogger.log(tagPrefix, "scanTrace refrushResult showSellingData costMs=",
                        SystemClock.uptimeMillis() - showStartMillis, ", elapsedMs=",
                        SystemClock.uptimeMillis() - uptimeMillis, ", waitSize=", SellingManager.pendingMessages.size());
                // A RefreshEvent of type 19 is posted after the redraw.
                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);
                if (isActive()) {
                    AppLog.debug("MainSellFragment refrushResult barcodeWaitingList = ", SellingManager.pendingMessages.size());
                    TraceLogger.log(tagPrefix, "scanTrace refrushResult beforeHandleNext elapsedMs=",
                            SystemClock.uptimeMillis() - uptimeMillis, ", waitSize=", SellingManager.pendingMessages.size(),
                            ", waitPeek=", SellingManager.pendingMessages.peek());
                    // When the activity starts the next queued barcode, the method returns and
                    // leaves loading and the calculation flag to that scan's result.
                    if (((MainActivity) getActivity()).handleNextBarcode()) {
                        return;
                    }
                }
            }
            // Reached with no result, in exchange mode or not, so loading always ends here unless
            // a queued barcode took over.
            dismissLoading();
            SellingManager.onCalculateDone();
            if (!exchangeMode) {
                ((MainActivity) getActivity()).onSaleRefreshed();
            }
            if (((MainActivity) getActivity()).pendingRefresh) {
                ((MainActivity) getActivity()).pendingRefresh = false;
                ((MainActivity) getActivity()).doPendingRefresh();
            }
        }
    }

    /**
     * Decides from screen size whether the side customer panel shows. Shown: scanEnabled off,
     * checkout narrowed, coupon row hidden, both pages created if needed and a non-swiping
     * two-page adapter set; skipped when already visible. Hidden: the side login logs out,
     * scanEnabled follows the aspect ratio, and a visible pager is torn down with the coupon row
     * and checkout width restored.
     */
    public void updateSideCustomerLayout() {
        Point point = ClickGuard.getScreenSize(getActivity());
        cn.valririo.www.app.AppConfig.showSideCustomer = cn.valririo.www.app.AppConfig.needSideCustomer(point);

        if (cn.valririo.www.app.AppConfig.showSideCustomer) {
            scanEnabled = false;

            // 0 and 8 are View.VISIBLE and View.GONE.
            if (customerSideVp.getVisibility() == 0) {
                return;
            }

            customerCouponLl.setVisibility(8);
            ViewGroup.LayoutParams layoutParams = checkoutLl.getLayoutParams();
            layoutParams.width = getDimensionPx(R.dimen.search_mode_checkout_width_mini);
            checkoutLl.setLayoutParams(layoutParams);

            if (this.sideLoginFragment == null) {
                this.sideLoginFragment = SideCustomerLoginFragment.newInstance();
            }

            if (sideFullInfoFragment == null) {
                sideFullInfoFragment = SideCustomerFullInfoFragment.newInstance();
                sideFullInfoFragment.setBottomHeight(getDimensionPx(R.dimen.main_search_bottom_ll_height));
            }

            sideFragments = new ArrayList<>(2);
            sideFragments.add(sideLoginFragment);
            sideFragments.add(sideFullInfoFragment);

            customerSideVp.setAdapter(new AppFragmentPageAdapter(getChildFragmentManager(), sideFragments));
            customerSideVp.setScrollable(false);
            customerSideVp.setVisibility(0);

        } else {
            if (this.sideLoginFragment != null) {
                sideLoginFragment.logout();
            }

            float widthHeightPercent = point.x * 1.0f / point.y;
            scanEnabled = widthHeightPercent > 1.59f;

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

    /**
     * A product chosen elsewhere. A null product clears the selection. In direct-add mode it is
     * added at once. Otherwise the index is the event's position or, when -1, the first basket
     * line with the same product, discard reason and batch. Type 0 opens the mode's quantity or
     * label dialog, or adds in modes 5, 4 and 9; -1 removes; 1 adds or replaces; 3 adds a group
     * product; 6 adds. Every type but 0 ends with refreshCartUi.
     */
    @com.squareup.otto.Subscribe
    public void setProductSelectEvent(ProductSelectedEvent event) {
        int saleMode = cn.valririo.www.app.AppState.sellingManager.saleMode;
        int type = event.getType();
        int position = event.getPosition();
        Product product = event.getProduct();
        if (product == null) {
            cn.valririo.www.app.AppState.sellingManager.state.selectedProduct = null;
            SellingManager.onProductUnselected();
            return;
        }
        if (!productSelectable) {
            return;
        }
        if (SellingManager.isDirectAddMode()) {
            ((MainActivity) getActivity()).addProduct(product, false);
        } else {
            int index;
            // The search yields -1 when no basket line matches.
            if (position == -1) {
                index = 0;
                while (true) {
                    if (index >= cn.valririo.www.app.AppState.sellingManager.basket.size()) {
                        index = -1;
                        break;
                    }
                    Product listProduct = cn.valririo.www.app.AppState.sellingManager.basket.get(index);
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
                    product = cn.valririo.www.app.AppState.sellingManager.basket.get(index);
                }
                if (saleMode == 3) {
                    if (index == -1) {
                        // A new check line starts at its current stock with the authority, or at
                        // zero without it.
                        if (cn.valririo.www.app.AppState.hasAuthority(1369619075620456481L)) {
                            product.setQty(product.getSdkProduct().getStock());
                        } else {
                            product.setQty(BigDecimal.ZERO);
                        }
                    }
                    ((MainActivity) getActivity()).showCheckQtyDialog(product, index);
                } else if (saleMode == 7) {
                    ((MainActivity) getActivity()).showRequestQtyDialog(product, index);
                } else if (saleMode != 5 && saleMode != 4 && saleMode != 9) {
                    if (saleMode == 8) {
                        product.setQty(null);
                        ((MainActivity) getActivity()).showLabelPrintDialog(product, position);
                    }
                } else {
                    ((MainActivity) getActivity()).addProduct(product, true);
                }
                focusKeywordInput();
                return;
            }
            if (type == -1) {
                if (index > -1) {
                    cn.valririo.www.app.AppState.sellingManager.basket.remove(index);
                }
            } else if (type == 1) {
                if (index == -1) {
                    if (saleMode == 3) {
                        cn.valririo.www.app.AppState.sellingManager.basket.add(0, product);
                    } else {
                        cn.valririo.www.app.AppState.sellingManager.basket.add(product);
                    }
                } else if (AppSettings2.isCheckRepeatScan() && saleMode == 3) {
                    SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
                    if (!sellingMgr.mergeCheckProduct) {
                        sellingMgr.basket.add(0, product);
                    } else {
                        cn.valririo.www.app.AppState.sellingManager.basket.set(index, product);
                    }
                } else {
                    cn.valririo.www.app.AppState.sellingManager.basket.set(index, product);
                }
            } else if (type == 3) {
                Product groupProduct = event.getProduct();
                SdkProduct sdkProduct = groupProduct.getSdkProduct();
                SellingManager sellingMgr = cn.valririo.www.app.AppState.sellingManager;
                // Outside a combo group, products needing attributes open the attribute dialog and
                // the rest are added once; inside a combo the product joins the combo.
                if (sellingMgr.comboGroup == null) {
                    if (sellingMgr.needsAttributeSelection(sdkProduct)) {
                        ((MainActivity) getActivity()).showProductAttributeDialog(groupProduct, -1);
                    } else {
                        cn.valririo.www.app.AppState.sellingManager.addOneProduct(groupProduct);
                    }
                } else {
                    sellingMgr.addComboProduct(sdkProduct);
                }
            } else if (type == 6) {
                ((MainActivity) getActivity()).addProduct(product, false);
            }
            refreshCartUi(saleMode);
        }
    }

    /**
     * Bar item 13 shows only when the extra bar menu is on and the mode is sale.
     */
    public void updateBarMenu() {
        if (cn.valririo.www.app.AppConfig.showBarMenuExtra && cn.valririo.www.app.AppState.sellingManager.saleMode == 1) {
            barMenuAdapter.showItem(13);
        } else {
            barMenuAdapter.hideItem(13);
        }
    }

    /**
     * Passes typed characters to the side login page while the side pager shows page 0 and returns
     * its result; 0 means not handled here.
     */
    public int dispatchKeyChar(char keyChar) {
        if (customerSideVp.getVisibility() == 0 && customerSideVp.getCurrentItem() == 0) {
            return sideLoginFragment.onKeyInput(keyChar);
        }
        return 0;
    }

    /**
     * -1 for a missing or empty list, otherwise the list's selected row, which may itself be -1
     * when none is selected.
     */
    public int getSelectedSalePosition() {
        AdapterView saleLs = this.saleLs;
        if (saleLs != null && saleLs.getCount() > 0) {
            return this.saleLs.getSelectedItemPosition();
        }

        return -1;
    }
    /**
     * The values below are stored in AppState.sellingManager.saleMode. Mode 13 is compared as a
     * literal in switchMode and has no constant here.
     */
    private static final int MODE_SALE = 1;
        // 销售模式
    private static final int MODE_BACK = 2;
        // 退货模式
    private static final int MODE_CHECK = 3;
       // 盘点模式
    private static final int MODE_FLOW_OUT = 4;
    // 出库模式
    private static final int MODE_REQUEST = 5;
     // 要货模式
    private static final int MODE_HANG_ADD = 6;
    // 挂单添加模式
    private static final int MODE_DISCARD = 7;
     // 报损模式
    private static final int MODE_PRINT = 8;
       // 标签打印模式
    private static final int MODE_FLOW_IN = 9;

    /**
     * 切换当前模式，列表中还有商品时提示先完成
     */
    public void switchMode(int mode) {
        AppLog.i("switchMode currentMode = " + AppState.sellingManager.saleMode);
        AppLog.i("switchMode mode = " + mode);
        // Nothing happens when the screen is already in the mode, not even a refocus.
        if (AppState.sellingManager.saleMode != mode) {
            ((MainActivity) getActivity()).beforeSwitchMode();

            // 列表中还有商品，不能切换模式
            if (AppState.sellingManager.state.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                // A non-empty cart or basket blocks every switch, after beforeSwitchMode has
                // already run.
                showToast(R.string.finish_progress_first);
                return;
            }

            // Leaving mode 13 lets the activity close it down.
            if (AppState.sellingManager.saleMode == 13 && mode != 13) {
                (((MainActivity) getActivity())).leaveCurrentMode();
            }
            if (cartPresenter != null) {
                cartPresenter.reset(true);
            }
            // Cleanup for the mode being left runs first, keyed on the old saleMode; setup for the
            // new mode follows.
            if (AppState.sellingManager.saleMode == MODE_SALE && titleRl.getVisibility() == View.VISIBLE) {
                titleRl.setVisibility(View.GONE);
                modeLl.setVisibility(View.VISIBLE);
            }
            if (AppState.sellingManager.saleMode == MODE_FLOW_OUT || AppState.sellingManager.saleMode == MODE_REQUEST) {
                AppState.uidCache = null;
            }

            if (AppState.sellingManager.saleMode == MODE_FLOW_IN) {
                flow_in_header_ll.setVisibility(View.GONE);
                general_header_ll.setVisibility(View.VISIBLE);
                AppState.wholesalePrices = null;
                AppState.pendingMap = null;
            }

            if (AppState.sellingManager.saleMode == MODE_CHECK && !AppState.sellingManager.bulkMode) {
                bottomDiscountDv.setVisibility(View.VISIBLE);
                bottomDiscountLl.setVisibility(View.VISIBLE);
            }
            // Any mode other than check drops bulk mode, as the sale screen's switchMode2 does.
            if (mode != MODE_CHECK) {
                AppState.sellingManager.bulkMode = false;
            }

            updateSideCustomerState();

            if (mode == MODE_CHECK) {
                AppLog.i("MODE_CHECK");
                // The product total for the check footer is counted once, on entry.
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
                amountTv.setText("0" + "/" + lastScanTime);
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                symbolTv.setVisibility(View.GONE);
                clearHangLl.setVisibility(View.GONE);

                // saleMode is set inside each branch before its adapter work, so code called from
                // there sees the new mode; the end of the method sets it again for every mode.
                AppState.sellingManager.saleMode = MODE_CHECK;

                ProductCacheManager.getInstance().refresh();

                // Stock older than five minutes is fetched again from the start and the basket
                // dropped; the reply rebuilds the adapter. Fresh stock keeps the basket and,
                // outside bulk mode, loads category -999.
                if (System.currentTimeMillis() - SyncStateUtil.lastSyncTime > 5 * 60 * 1000) {
                    resetSaleState();

                    SyncStateUtil.reset();

                    stockCache.clear();
                    lastStockId = 0;
                    requestUpdateStock();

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
                amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                if (!AppConfig.selfServiceEnabled) {
                    customerCouponLl.setVisibility(View.GONE);
                }

                symbolTv.setVisibility(View.GONE);
                clearHangLl.setVisibility(View.GONE);

                AppState.sellingManager.saleMode = MODE_REQUEST;
                // Each entry into request, flow-out or flow-in mode starts a new ticket uid.
                AppState.sellingManager.ticketUid = NumberUtil2.generateUid();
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
                AppState.sellingManager.ticketUid = NumberUtil2.generateUid();
                AppConfig.refreshConfig();
                // The uid cache exists only while online.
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
                updateFlowInTotals();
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
                AppState.sellingManager.ticketUid = NumberUtil2.generateUid();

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
                updateFlowInTotals();
                // Products staged in AppState.pendingProducts join the basket on entry and the
                // staging list is emptied.
                if (AppState.pendingProducts.size() > 0) {
                    AppState.sellingManager.basket.addAll(AppState.pendingProducts);
                    AppState.pendingProducts.clear();
                }
                applyFlowInVisibility();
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


                // Same five-minute stock check as check mode, without rebuilding the adapter here.
                if (System.currentTimeMillis() - SyncStateUtil.lastSyncTime > 5 * 60 * 1000) {
                    resetSaleState();

                    SyncStateUtil.reset();

                    stockCache.clear();
                    lastStockId = 0;
                    requestUpdateStock();
                }
                if (saleAdapter == null) {
                    saleAdapter = new SearchLabelAdapter(getActivity(), AppState.sellingManager.basket);
                }
                setSaleAdapter(saleAdapter);
            }


            // The discard history link is hidden for every mode and shown again only for discard.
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
            if (mode == MODE_SALE) {
                // The sale layout is rebuilt only when coming from a mode layout, recognised by
                // the title row being hidden.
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

                // The checkout caption says wholesale only when both the feature and the wholesale
                // setting are on.
                if (AppConfig.wholesaleEnabled && AppSettings2.isWholeSaleMode()) {
                    checkoutActionTv.setText(R.string.wholesale);
                } else {
                    checkoutActionTv.setText(R.string.pay);
                }

                AppLogger.getInstance().log("页面恢复(MainSearchFragment)：mode=", mode,
                        ", currentMode=", AppState.sellingManager.saleMode,
                        ", isWholeSaleMode=", AppSettings2.isWholeSaleMode(),
                        ", showWholesalePrice=", AppState.isShowWholesalePrice(),
                        ", checkoutAction=", AppConfig.wholesaleEnabled && AppSettings2.isWholeSaleMode() ? "wholesale" : "pay");

                AppState.sellingManager.state.focusIndex = 0;
                AppState.sellingManager.state.focusRow = 0;
            }
            if (mode == MODE_BACK) {
                AppLog.i("退货");
                clearHangLl.setVisibility(View.GONE);
                modeTv.setText(R.string.title_product_refund);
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
                AppState.sellingManager.state.focusIndex = -1;
                AppState.sellingManager.state.focusRow = -1;
                AppState.sellingManager.state.discountTotal = BigDecimal.ZERO;
                // A new helper is created and started on every entry into return mode.
                cartPresenter = new AppointmentPaymentHelper();
                cartPresenter.start();
            }
            if (mode == MODE_HANG_ADD) {
                clearHangLl.setVisibility(View.GONE);
                modeTv.setText(R.string.menu_hang_add);
                checkoutActionTv.setText(R.string.hang_add);
                AppState.sellingManager.saleMode = MODE_HANG_ADD;
            }
            // Cart-based modes share one sale list adapter over state.items, created on first
            // need.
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
                    sideLoginFragment.refresh();
                }
                info3Tv.setVisibility(View.VISIBLE);
                refreshInfoViews();
            } else {
                // Leaving for a basket mode drops a pending customer and runs the customer handler
                // with type 9, which posts an empty customer to the display.
                if (AppState.sellingManager.state.pendingCustomer != null) {
                    AppState.sellingManager.state.pendingCustomer = null;
                    CustomerEvent event = new CustomerEvent();
                    event.setType(9);
                    onCustomerEvent(event);
                }
                if (AppConfig.selfServiceEnabled) {
                    goSideBack();
                    sideLoginFragment.logout();
                }
                if (mode == MODE_FLOW_OUT) {
                    info3Tv.setVisibility(View.VISIBLE);
                } else {
                    info3Tv.setVisibility(View.INVISIBLE);
                }
            }

            restoreCartLayout();

            setModeNoCodeVisible(mode);

            // Set last, so modes without their own assignment (1, 3 when skipped) end in the
            // requested mode.
            AppState.sellingManager.saleMode = mode;

            refreshModeViews();

            focusKeywordInput();
        }
    }

    /**
     * False before the view is bound.
     */
    public boolean hasKeywordFocus() {
        return keywordEt != null && keywordEt.isFocused();
    }

    /**
     * True for pos mode '7', or pos mode '1' with sub mode 0.
     */
    private boolean isQuickSearchMode() {
        return "7".equals(AppConfig.posMode) || (AppConfig.subMode == 0 && "1".equals(AppConfig.posMode));
    }

    /**
     * Search type 4 without the scan flag, used for raw reader lines.
     */
    private void searchByText(String keyword) {
        searchWithType(keyword, 4);
    }

    /**
     * RFID hits search by product uid with type 9, the same type the serial lookups use.
     */
    private void searchByProductUid(SyncUhfRfidProductBinding binding) {
        searchWithType(String.valueOf(binding.getProductUid()), 9);
    }

    /**
     * Focus alone then doesn't raise the soft keyboard; only explicit showKeyboard calls do.
     */
    private void disableSoftInput() {
        keywordEt.setShowSoftInputOnFocus(false);
    }

    /**
     * Called when a cached view is reused, so a changed currency symbol shows.
     */
    public void updateSymbol() {
        symbolTv.setText(CurrencyConfig.symbol);
    }

    /**
     * Entry for key events forwarded by the activity; KeyEventHandler chooses the path from the
     * event and box focus, as ActivityOnKey does with KeyUtil.
     */
    public void handleKeyEvent(KeyEvent keyEvent) {
        preSearchKeywords(KeyEventHandler.handle(keyEvent, hasKeywordFocus()));
    }

    /**
     * fromScan true lets the clothing matrix check treat the input as scanned.
     */
    public void submitSearch(String keyword) {
        searchKeywords(keyword, AppState.getDefaultSearchType(), true);
    }

    /**
     * fromScan false: the input counts as typed for the clothing matrix check.
     */
    public void searchWithType(String keyword, int searchType) {
        searchKeywords(keyword, searchType, false);
    }

    public void setModeText(String modeText) {
        modeTv.setText(modeText);
    }

    /**
     * Redraws the basket for the current mode; the mode itself is not changed.
     */
    public void selectDefaultMode() {
        refreshCartUi(AppState.sellingManager.saleMode);
    }

    private void hideKeyboard() {
        ClickGuard.hideKeyboard(keywordEt);
    }

    /** Product taps are taken (nothing turns it off yet). */
    private boolean productSelectable = true;
    /**
     * Main-thread handler for stock-page follow-ups and RFID searches started off the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Raw reader text (RFID module off): each line read is a code searched like typed text. */
    private void handleRfidData(String data) {
        // Splits on \n or \r\n; blank lines are skipped and each line is posted in order.
        for (String line : data.split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                uiHandler.post(() -> searchByText(line.trim()));
            }
        }
    }

    /** Waits for the one-time code asked for under tag; its reply opens the flow-request page. */
    private void startOauthFlow(String tag) {
        addPendingTag(tag);
        showLoading();
    }

    /** A restored hung order is hung back in place: the hang button says "update". */
    private void updateHangState() {
        hangBtn.setText(AppState.sellingManager.state.products.isEmpty() ? R.string.get_hang : R.string.hang_update);
    }

    /** The counted basket is dropped: it was counted against stock that is fetched again. */
    private void resetSaleState() {
        AppState.sellingManager.basket.clear();
    }

    /** The list shows the mode just entered. */
    private void refreshModeViews() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        updateRfidIcon();
    }

    public static MainSearchFragment newInstance() {
        return new MainSearchFragment();
    }

    /**
     * Single item after the bar menu. Collapsed, it hides its view and takes no width; expanded,
     * it shows the select button and a tap opens the discount rule picker.
     */
    private class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {
        private boolean expanded = false;

        class PromotionViewHolder extends RecyclerView.ViewHolder {

            ImageButton selectButton;

            PromotionViewHolder(View itemView) {
                super(itemView);
                selectButton = itemView.findViewById(R.id.promotion_select_ib);
            }
        }

        @Override
        public void onBindViewHolder(final PromotionViewHolder promotionViewHolder, int position) {
            // The listener is cleared first, so a collapsed bind leaves no earlier click action
            // behind.
            promotionViewHolder.itemView.setOnClickListener(null);
            if (expanded) {
                promotionViewHolder.itemView.setVisibility(View.VISIBLE);
                promotionViewHolder.selectButton.setVisibility(View.VISIBLE);
                promotionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DiscountRulesSelectFragment().show(MainSearchFragment.this);
                    }
                });
            } else {
                promotionViewHolder.selectButton.setVisibility(View.GONE);
                promotionViewHolder.itemView.setVisibility(View.GONE);
            }
            // Width follows visibility, so a gone item takes no space in the bar.
            MainSearchFragment.this.adjustWidthByVisibility(promotionViewHolder.itemView);
        }

        private void setExpanded(boolean expanded) {
            // Only a real change rebinds item 0.
            if (this.expanded == expanded)
                return;
            this.expanded = expanded;
            notifyItemChanged(0);
        }

        @Override
        public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PromotionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_menu_promotion, parent, false));
        }

        /**
         * Always one item; its visibility, not the count, hides it.
         */
        @Override
        public int getItemCount() {
            return 1;
        }
    }
}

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

import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;

import rfid.DefaultRfidReader;
import rfid.RfidReader;

import app.settings.AppSettings2;

import app.belrero.SyncStateUtil;

/**
 * Main sale-screen fragment that holds the keyword search box, the cart list with its totals, and
 * the RFID reader indicator.
 */
public class MainSearchFragment extends BaseFragment {

    public static String modeArgKey = "mode";

    private int currentMode;
    public boolean scanEnabled = false;

    private SearchCartHelper cartHelper;
    private SearchSaleProductAdapter saleAdapter;
    private ProductSearchAdapter productAdapter;
    private SearchLabelAdapter dataLoader;
    private SearchSaleListAdapter cartAdapter;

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
    @BindView(R.id.keyword_et)
    EditText keywordEt;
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
    @BindView(R.id.symbol_tv)
    TextView symbolTv;
    @BindView(R.id.subtotal_tv)
    TextView subtotalTv;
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
    @BindView(R.id.correct_stock_btn)
    Button correctStockBtn;
    @BindView(R.id.clear_hang_ll)
    LinearLayout clearHangLl;
    @BindView(R.id.clear_btn)
    Button clearBtn;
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
    @BindView(R.id.exchange_btn)
    Button exchangeBtn;
    @BindView(R.id.scan_mode_ib)
    ImageButton scanModeIb;
    @BindView(R.id.net_state_ib)
    ImageButton netStateIb;
    @BindView(R.id.tv_kuan)
    TextView tvKuan;
    @BindView(R.id.tv_zone)
    TextView tvZone;
    @BindView(R.id.tv_jian)
    TextView tvJian;
    @BindView(R.id.mode_no_code_ib)
    ImageButton modeNoCodeIb;
    @BindView(R.id.mode_no_barcode_ib)
    ImageButton mode_no_barcode_ib;
    @BindView(R.id.mode_no_barcode_line)
    View mode_no_barcode_line;
    @BindView(R.id.main_bar_ll)
    LinearLayout mainBarLl;
    @BindView(R.id.menu_rv)
    RecyclerView menu_rv;
    BarMenuAdapter barMenuAdapter;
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
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.flow_in_header_ll)
    LinearLayout flow_in_header_ll;
    @BindView(R.id.flow_in_supplier_tv)
    TextView flow_in_supplier_tv;
    @BindView(R.id.print_label_iv)
    ImageView print_label_iv;

    @BindView(R.id.ivRfidRead)
    ImageView ivRfidRead;

    @BindView(R.id.main_search_bottom_ll)
    LinearLayout mainSearchBottomLl;
    @BindView(R.id.pro_ll)
    LinearLayout proLl;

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

    @BindView(R.id.trace_code_tv)
    TextView trace_code_tv;
    @BindView(R.id.flow_in_last_price_tv)
    TextView flow_in_last_price_tv;
    @BindView(R.id.flow_in_subtotal_tv)
    TextView flow_in_subtotal_tv;

    private BaseAdapter listAdapter;
    private int pendingCount;
    private int lastClickedId = -1;
    private SyncProductSN pendingProductSn = null;
    private List<PassProduct> passProducts;
    public List<CheckedPassProduct> checkedPassProducts;

    private QuickProductView quickProductView;

    private boolean isPayFragmentShown() {
        // getActivity() returns null once the fragment is detached, and instanceof is false for
        // null, so a detached fragment reports no pay screen.
        if (!(getActivity() instanceof BaseActivity)) {
            return false;
        }

        // Only the activity's top fragment is checked, so a PayFragment lower in the stack does
        // not count.
        if (((BaseActivity) getActivity()).topFragment instanceof PayFragment) {
            return true;
        }

        return false;
    }

    private boolean historyTicketLoaded;

    // Marks the history ticket as loaded and resets the selling data before going back to the customer login
    private void restoreCustomerState() {
        // Set the flag before navigating so it is already true for anything goToCustomerLogin
        // triggers.
        historyTicketLoaded = true;
        SellingData sellingData = AppState.sellingManager.sellingData;
        sellingData.overrideData = null;
        // This copies the reference, so activeData and baseData become the same object until
        // activeData is reassigned.
        sellingData.activeData = sellingData.baseData;
        goToCustomerLogin();
    }

    private SideCustomerLoginFragment sideLoginFragment;
    private SideCustomerFullInfoFragment sideFullInfoFragment;

    private List<Fragment> sideFragments;

    private int currentPage2;

    private void updateRfidIcon() {
        RfidReader reader = AppState.rfidReader;
        float alpha = 0.4f;
        // The null check must come first because isConnected is called on the reader. A missing or
        // disconnected reader shows the icon dimmed at 0.4, and a connected one shows it at full
        // opacity.
        if (reader != null && reader.isConnected()) {
            alpha = 1f;
        }
        ivRfidRead.setAlpha(alpha);
    }

    AlphaAnimation flashAnim;

    private void openStoreStockSearch() {
        hideLoading();
        // Input is re-enabled here along with hiding the loading indicator.
        keywordEt.setEnabled(true);
        showToast(R.string.get_stock_ok);
        // The query time is recorded when the stock result arrives, before the stock screen opens.
        SyncStateUtil.lastStockQueryTime = System.currentTimeMillis();
        SearchStoreStockFragment searchStoreStockFragment = FragmentFactory.createSearchStoreStockFragment(); //查看门店库存界面
        ((BaseActivity) getActivity()).showFragment(searchStoreStockFragment);
    }

    //金额更新
    private void updateAmount(BigDecimal all, BigDecimal discount) {
        // This is the number of entries in the item list, not a total of their quantities.
        qtyTv.setText("" + AppState.sellingManager.items.size());
        subtotalTv.setText(NumberUtil2.format(all));
        // The discount is masked only when the permission is missing and the sale mode is 4.
        // Either condition failing shows the formatted value.
        if (!AppState.hasAuthority(1487215197754462327L) && AppState.sellingManager.mode == 4) {
            discountTv.setText("**");
        } else {
            discountTv.setText(NumberUtil2.format(discount));
        }
    }

    private int selectedPosition = -1;
    private List<SdkProduct> products;
    private boolean flowInMode;

    private KeyboardHelper keyboardHelper;

    private AppointmentPaymentHelper productPointCache;

    private boolean inputLocked = false;

    private Animation shakeAnimation;

    private long lastActionTime;
    private long lastEventTime = -1L;

    private int currentPage = 1;

    private int lastIndex = 0;
    private SimpleWarningDialogFragment warningDialog;

    private int quantityStep = 1;

    private AtomicInteger searchCount = new AtomicInteger(0);
    private AtomicInteger loadCount = new AtomicInteger(0);
    /**
     * 32 is only the starting capacity, and the builder grows past it as needed.
     */
    private StringBuilder inputBuffer = new StringBuilder(32);

    SaleManager saleManager = SaleManager.getInstance();

    private PopupWindow popupWindow;

    /**
     * This holds the box-type setting last applied by refreshSearchMode and is compared against
     * the configured value to decide whether scanner setup runs again.
     */
    private String keyword = "";

    // A space typed into the empty keyword box is swallowed and handed to the activity
    private InputFilter spaceInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only a single space typed while the box is still empty is diverted. Once any text is
            // present, spaces pass through unchanged. Returning an empty sequence drops the typed
            // character, and returning the source keeps it.
            if (source.toString().equals(" ") && MainSearchFragment.this.keywordEt.length() == 0) {
                ((MainActivity) MainSearchFragment.this.requireActivity()).onSpaceKeyInput();
                source = "";
            }
            return source;
        }
    };

    private ActivityEventBus.ErrorListener errorListener = new ActivityEventBus.ErrorListener() {
        @Override
        public void error(String msg) {
        }
    };

    {
        // This runs before any constructor body and uses the application context, so the animation
        // loads without the fragment being attached.
        shakeAnimation = AnimationUtils.loadAnimation(ManagerApp.getInstance(), R.anim.shake);
    }

    private void refreshSearchMode() {
        int identifyMode = AppConfig.identifyMode;
        // Other identifyMode values return without touching the reader or the RFID icon, which
        // keeps whatever visibility it had.
        if (identifyMode == 2 || identifyMode == 0) {
            RfidReader reader = AppState.rfidReader;
            boolean readerMissing = reader == null || reader instanceof DefaultRfidReader;

            if (AppSettings2.getSelfSaleIdentificationBoxType() == 1) {
                // && binds tighter than ||, so setup is redone when any one of these holds: the
                // stored keyword differs from the configured setting, the reader reports available
                // but not open, or no real reader is installed. When the setting is unchanged and
                // a real reader is open, nothing is redone.
                if (!TextUtils.equals(AppConfig.boxType1Setting, keyword)
                        || RfidUtil.isAvailable() && !AppState.rfidReader.isOpen()
                        || readerMissing) {
                    // Store the applied setting before initScanHandler so the next refresh with
                    // the same setting skips setup.
                    keyword = AppConfig.boxType1Setting;
                    initScanHandler();
                    ivRfidRead.setVisibility(View.VISIBLE);
                }
            } else if (AppSettings2.getSelfSaleIdentificationBoxType() == 2) {
                if (!TextUtils.equals(AppConfig.boxType2Setting, keyword)
                        || RfidUtil.isAvailable() && !AppState.rfidReader.isOpen()
                        || readerMissing) {
                    keyword = AppConfig.boxType2Setting;
                    initScanHandler();
                    ivRfidRead.setVisibility(View.VISIBLE);
                }
            } else {
                releaseRfidReader();
                ivRfidRead.setVisibility(View.GONE);
            }
        }
    }

}

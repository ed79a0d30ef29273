package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import cart.CartCleaner;
import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.ProductLabelJob;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ConnectStateFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintAccordingTimeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.CheckModelSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.FlowInSettingFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SalesModelHeaderFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import app.settings.ManagerHangReceipt;
import app.settings.OperateLogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import flowsearch.CartHelper;
import app.flowsearch.ShoppingCardSelector;
import app.flowsearch.ProductSearchAdapter;
import app.flowsearch.SearchSaleListAdapter;
import app.flowsearch.SearchSaleProductAdapter;

import app.db.CaseProductDao;
import app.belrero.CaseUnpackHelper;
import hanglog.HangLogger;
import help.HelpGuide;
import keyboard.KeyboardHelper;
import logger.AppLogger;
import promotion.PromotionRecommend;
import rfid.RfidReader;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.AppConfig2;

/**
 * Search-screen fragment of the main activity. Every bound button goes through the single onClick
 * below, and most actions read or change the shared state in AppState.sellingManager rather than
 * fields of this fragment.
 */
public class MainSearchFragment extends BaseFragment {

    private int currentMode = -1;
    private List<SdkProduct> products;
    private List<PassProduct> passProducts;
    private SearchSaleListAdapter cartAdapter;
    private ProductSearchAdapter dataLoader;
    private SearchSaleProductAdapter productAdapter;
    private List<Fragment> sideFragments;
    private SideCustomerLoginFragment sideLoginFragment;
    private KeyboardHelper keyboardHelper;

    private int currentPage = 1;
    private int pageOffset = 0;
    private SimpleWarningDialogFragment warningDialog;
    private int pendingCount;
    private int selectedIndex;
    private int scrollPosition;
    private String keyword = "";

    private PopupWindow popupWindow;

    private StringBuilder stringBuilder = new StringBuilder(32);

    Animation shakeAnimation = android.view.animation.AnimationUtils.loadAnimation(ManagerApp.getInstance(), R.anim.shake);

    @BindView(R.id.exchange_btn)
    Button exchangeBtn;

    @BindView(R.id.mode_tv)
    TextView modeTv;
    @BindView(R.id.setting_tv)
    TextView setting_tv;
    @BindView(R.id.time_filter_gb_ll)
    LinearLayout timeFilterGbLl;
    @BindView(R.id.time_filter_selected_tv)
    TextView timeFilterSelectedTv;
    @BindView(R.id.time_filter_unselect_tv)
    TextView timeFilterUnselectTv;

    @BindView(R.id.scan_mode_rl)
    RelativeLayout scan_mode_rl;
    @BindView(R.id.mode_no_code_ib)
    ImageButton modeNoCodeIb;
    @BindView(R.id.keyword_et)
    EditText keywordEt;
    @BindView(R.id.mode_no_barcode_ib)
    ImageButton mode_no_barcode_ib;
    private CartHelper cartHelper;

    @BindView(R.id.ivRfidRead)
    ImageView ivRfidRead;

    private int quantityStep = 1;
    private AtomicInteger packPending = new AtomicInteger(0);
    private AtomicInteger completedCount = new AtomicInteger(0);


    /**
     * One handler for all listed view ids. A click is dropped before dispatch if it repeats too
     * fast or arrives while a scan key is down, so every branch below runs at most once per real
     * tap.
     */
    @OnClick({R.id.clear_btn, R.id.mode_tv, R.id.promotion_recommend_tv, R.id.search_ib, R.id.scan_mode_ib, R.id.next_step_tv,
            R.id.checkout_ll, R.id.hang_btn, R.id.help_tv, R.id.net_state_ib, R.id.setting_tv, R.id.exchange_btn, R.id.mode_no_code_ib, R.id.label_print_ll,
            R.id.customer_rl, R.id.coupon_ll,R.id.clear_ib,R.id.scan_mode_rl,R.id.mode_no_barcode_ib,R.id.correct_stock_btn,R.id.time_filter_ll,R.id.ivRfidRead})
    public void onClick(View view) {
        // Dropped clicks are logged with the view they came from, so ignored taps can be traced.
        if (ClickGuard.isFastDoubleClick()) {
            AppLogger.getInstance().log(tag + "onClick isFastDoubleClick" + ClickGuard.describe(view));
            return;
        } else if (ClickGuard.isFlagOn("isScanKeyDown")) {
            AppLogger.getInstance().log(tag + "onClick isScanKeyDown" + ClickGuard.describe(view));
            return;
        }
        switch (view.getId()) {
            case R.id.checkout_ll:
                // Only one quantity check runs. The trace-code check replaces the SN check when
                // both the config flag and the feature are on. Checkout is blocked while a product
                // fails, and the warning names the product the check returns.
                if (AppConfig.traceCodeCheck && FeatureSwitch.traceCodeSupported()) {
                    Product tProduct = SellingManager.findTraceCodeQtyError();
                    if (tProduct == null) {
                        ((MainActivity) getActivity()).goCheckout();
                    } else {
                        WarningDialogFragment.ofMessage(getString(R.string.product_trace_code_qty_error, tProduct.getSdkProduct().getName())).showFrom(this);
                    }
                } else {
                    Product tProduct = SellingManager.findSnQtyError();
                    if (tProduct == null) {
                        ((MainActivity) getActivity()).goCheckout();
                    } else {
                        WarningDialogFragment.ofMessage(getString(R.string.product_sn_qty_error, tProduct.getSdkProduct().getName())).showFrom(this);
                    }
                }
                break;
            case R.id.clear_btn:
                // The confirmation only appears when the sale list or the basket holds something;
                // with both empty the button does nothing, and RFID reading is left as it is.
                if (AppState.sellingManager.saleData.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    BaseDialogFragment fragment = WarningDialogFragment.withTitle(R.string.warning, R.string.clear_product_warning);
                    fragment.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {

                        }

                        @Override
                        public void onPositive(Intent intent) {
                            // In sale mode 1, a cashier without this permission id must pass the
                            // auth dialog first. Cancelling it leaves the cart untouched. Both
                            // paths run the same three steps in the same order: record the clear,
                            // reset the customer, then clean the cart.
                            if (AppState.sellingManager.saleMode == 1 && !AppState.hasAuthority(1533391464052506157L)) {
                                AuthDialogFragment nFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                                nFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                                    @Override
                                    public void onAuthSuccess(SdkCashier cashier) {
                                        OperateLogUtil.recordClear();
                                        resetCustomerInfo(tag + " clear_btn doPositiveClick 1");
                                        CartCleaner.afterClear(((MainActivity) requireActivity()));
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                nFragment.showFrom(MainSearchFragment.this);
                            } else {
                                OperateLogUtil.recordClear();
                                resetCustomerInfo(tag + " clear_btn doPositiveClick 2");
                                CartCleaner.afterClear(((MainActivity) requireActivity()));
                            }
                        }
                    });
                    fragment.showFrom(this);
                    // Reading stops as soon as the dialog is shown, before the user answers, so it
                    // stays stopped even if the clear is cancelled.
                    stopRfidReading(false);
                }
                break;
            case R.id.clear_ib:
                keywordEt.setText("");
                break;
            case R.id.correct_stock_btn:
                // The two flags are checked before the lists are loaded. Flags set but both lists
                // empty gives the "stock not enough" toast; neither flag set gives the correction
                // error toast.
                boolean needPack = CaseProductDao.getInstance().hasNeedPack();
                boolean needUnpack = CaseProductDao.getInstance().hasNeedUnpack();

                if (needPack || needUnpack) {
                    List<SdkCaseProductItemForRetail> needPacks = CaseProductDao.getInstance().getNeedPacks();
                    List<SdkCaseProductItemForRetail> needUnPacks = CaseProductDao.getInstance().getNeedUnpacks();
                    if (!needPacks.isEmpty() || !needUnPacks.isEmpty()) {
                        // One loading indicator covers both batches. Each batch gets its own
                        // counter, set to the batch size, and its own request tag, so responses
                        // from pack and unpack calls can be told apart.
                        showLoading(getString(R.string.correcting_stock));

                        if (!needPacks.isEmpty()) {
                            packPending = new AtomicInteger(needPacks.size());
                            // This local shadows the field; this.tag is the fragment's base tag,
                            // and the local extends it for this batch.
                            String tag = this.tag + "packProduct";
                            addPendingTag(tag);

                            for (SdkCaseProductItemForRetail needPack1 : needPacks) {
                                // The stock value is passed as an absolute value, so a stock of -3
                                // asks to pack 3.
                                CaseUnpackHelper.pack(needPack1.getCaseProductUid(), needPack1.getProductStock().abs(), tag);
                            }
                        }
                        if (!needUnPacks.isEmpty()) {
                            completedCount = new AtomicInteger(needUnPacks.size());

                            String tag = this.tag + "unpackProduct";
                            addPendingTag(tag);

                            for (SdkCaseProductItemForRetail needUnPack : needUnPacks) {
                                SdkCaseProductRequest request = new SdkCaseProductRequest();
                                // Each unpack request gets a fresh uid, so several requests in one
                                // batch never share one. The minimum item stock is fixed at zero
                                // for this adjustment.
                                request.setUnPackUid(NumberUtil2.generateUid());
                                request.setCaseItemProductUid(needUnPack.getCaseItemProductUid());
                                request.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
                                request.setOperateType("ADJUST_BEFORE_STOCKTAKING");
                                CaseUnpackHelper.unpack(request, tag);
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
                // Coupon and customer changes are refused while appointments are loaded; return
                // leaves the handler at once.
                if (AppState.sellingManager.appointmentsLoaded) {
                    ManagerApp.getInstance().showToast(R.string.appointment_cant_modify);
                    return;
                }
                // Sale mode 2 under the restriction switch gets a warning instead of the coupon
                // screen.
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
                if (AppState.sellingManager.saleData.customer != null) {
                    ShoppingCardSelector.openCustomerDetail((BaseActivity) getActivity(), AppState.sellingManager.saleData.customer);
                } else {
                    ShoppingCardSelector.openCustomerSearch((BaseActivity) getActivity());
                }
                break;
            case R.id.exchange_btn:
                // Toggle between exchange and refund
                AppState.sellingManager.checkoutStarted ^= true;
                // The labels and the button colour are set from the new flag value, so the view
                // matches the flag after every tap.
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
                // Three cases: products in the sale list hang the bill; only basket items does
                // nothing here; both empty opens the hang list or panel in sale mode 1.
                if (AppState.sellingManager.saleData.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    if (AppState.sellingManager.saleData.products.size() > 0) {
                        // 挂单
                        if (AppState.sellingManager.modified) {// 当前单据已经挂单
                            // A bill that is already hung can only be hung again in quick search
                            // mode, which updates the stored receipt. Otherwise a warning is
                            // shown. Either way, the return below keeps hangOrder from running a
                            // second time.
                            if (isQuickSearchMode()) {
                                // 重复挂单, 也是修改当前已存在订单信息, 避免生成很多挂单记录
                                HangReceipt hangReceipt = null;
                                if (CollectionUtil.hasItems(AppState.sellingManager.hangReceipts)) {
                                    hangReceipt = AppState.sellingManager.hangReceipts.get(0);
                                }
                                boolean recordLog = false;
                                if (AppConfig.hangLogSwitch == 1) {
                                    recordLog = true;
                                }
                                if (recordLog) {
                                    HangLogger.logHangStart(hangReceipt, AppState.sellingManager.saleData.products.size(), AppState.sellingManager.saleData.amount, "main_search");
                                }


                                // The receipt gets its own list. Later adds to or removes from the
                                // sale list do not change it, though the product objects are
                                // shared.
                                List<Product> hangProducts = new ArrayList<>();
                                hangProducts.addAll(AppState.sellingManager.saleData.products);
                                if (CollectionUtil.hasItems(hangProducts)) {
                                    Map<Long, List<Long>> pendingDeletedProductUids = AppState.deletedHangItemUids;
                                    // When deleted hang items are pending, the reload has to take
                                    // them into account; otherwise a plain reload is done.
                                    if (pendingDeletedProductUids != null && pendingDeletedProductUids.size() > 0) {
                                        ManagerHangReceipt.reloadWithDeleted(AppState.sellingManager.hangReceipts);
                                    } else {
                                        ManagerHangReceipt.reload(AppState.sellingManager.hangReceipts, true);
                                    }
                                    if (CollectionUtil.hasItems(AppState.sellingManager.hangReceipts)) {
                                        HangReceipt hangReceipt2 = AppState.sellingManager.hangReceipts.get(0);
                                        long hangReceiptUid = hangReceipt2.getUid();

                                        for (Product hp : hangProducts) {
                                            hp.setHangReceiptUid(hangReceiptUid);
                                            // Items that already have a hang item uid keep it, so
                                            // stored lines keep their identity; only items with 0
                                            // get a new uid.
                                            if (hp.getHangItemUid() == 0) {
                                                hp.setHangItemUid(NumberUtil2.generateUid());
                                            }
                                        }
                                        hangReceipt2.setProducts(hangProducts);
                                        hangReceipt2.setAmount(AppState.sellingManager.saleData.amount);
                                        hangReceipt2.setSdkCustomer(AppState.sellingManager.saleData.customer);
                                        hangReceipt2.setExpectedRule(AppState.sellingManager.saleData.expectedRule);
                                        ManagerHangReceipt.update(hangReceipt2);
                                        if (recordLog) {
                                            HangLogger.logHangResult(hangReceipt2, "main_search", "success", null);
                                        }
                                        // The customer is reset only after a successful update.
                                        // The failure paths keep it.
                                        resetCustomerInfo(tag + " hang_btn");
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

                        // While selling callbacks are still pending, the hang is skipped silently.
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
                // Label printing needs at least one basket item and a label printer at index 0.
                // Each missing condition is reported with its own toast.
                if (AppState.sellingManager.basket.size() <= 0) {
                    showToast(R.string.label_print_selected_product);
                    return;
                }
                if (!AppConfig2.printerManager.hasPrinter(ProductLabelJob.class, 0)) {
                    showToast(R.string.set_label_printer_first);
                    return;
                }
                Intent intent = new Intent(getActivity(), PopupLabelPrintNumActivity.class);
                // The result comes back through onActivityResult with this same request code.
                startActivityForResult(intent, 4399);
                break;

            case R.id.next_step_tv:
                ((MainActivity) getActivity()).goCheckout();
                break;

            case R.id.mode_no_barcode_ib:
                GlobalState.openQuickProduct(MainSearchFragment.this, modeNoCodeIb, ManagerApp.getInstance().getString(R.string.no_barcode_quick));
                break;
            case R.id.mode_no_code_ib:
                GlobalState.openQuickProduct(MainSearchFragment.this, modeNoCodeIb, ManagerApp.getInstance().getString(R.string.no_code_product));
                break;
            case R.id.mode_tv:
                // In sale mode 8, the time filter view is reset and the basket and the time filter
                // products are cleared first. The check below then only finds items in the sale
                // list.
                if (AppState.sellingManager.saleMode == 8) {
                    timeFilterGbLl.setActivated(false);
                    timeFilterUnselectTv.setVisibility(View.VISIBLE);
                    timeFilterSelectedTv.setVisibility(View.GONE);
                    AppState.sellingManager.basket.clear();
                    AppState.timeFilterProducts.clear();
                }
                if (AppState.sellingManager.saleData.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    // While items remain, the mode can only be left from sale mode 3 with the
                    // check not yet finished. Then the check is finished and the summary texts are
                    // refreshed.
                    if (AppState.sellingManager.saleMode != 3 || AppState.sellingManager.checkFinished) {
                        showToast(R.string.finish_progress_first);
                        return;
                    }
                    ((MainActivity) getActivity()).finishCheck();
                    updateSummaryTexts();
                } else {
                    // With an empty cart the mode goes back to 1; a quantity step other than 1
                    // also triggers a back press.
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
                // A blank keyword runs no search, but the keyboard is still hidden.
                if (!StringUtil.isBlank(condition)) {
                    AppLogger.getInstance().log(tag + "search_ib:" + condition);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    // Input the activity handles as a command clears the field and is not searched
                    // as a product.
                    if (mainActivity != null && mainActivity.handleSearchCommand(condition)) {
                        keywordEt.setText("");
                        ClickGuard.hideKeyboard(keywordEt);
                        return;
                    }
                    submitSearch(condition);

                }
                ClickGuard.hideKeyboard(keywordEt);

                break;
            case R.id.setting_tv:
                // Which settings screen opens depends on the sale mode; modes not listed open
                // nothing.
                if (AppState.sellingManager.saleMode == 1
                        || AppState.sellingManager.saleMode == 2
                        || AppState.sellingManager.saleMode == 6) {
                    SettingFragment salesModelHeaderFragment = new SalesModelHeaderFragment();

                    salesModelHeaderFragment.setStateCallback(new SettingFragment.StateCallback() {
                        @Override
                        public void onChanged() {
                            // The callback can run after the fragment has lost its activity, so
                            // the adapter is rebuilt only while one is attached.
                            if (getActivity() != null) {
                                cartAdapter = new SearchSaleListAdapter(((MainActivity) requireActivity()), AppState.sellingManager.saleData.products);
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
                    // Check settings are locked while the basket holds items.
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
                if (ClickGuard.isFastDoubleClick()) {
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
                // A tap stops reading if it counts as on, otherwise starts it.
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

}

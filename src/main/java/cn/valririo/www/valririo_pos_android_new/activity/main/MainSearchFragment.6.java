package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.belrero.SalesDataService;
import app.db.PassProductRepository;
import app.flowsearch.ProductSearchAdapter;
import app.flowsearch.SearchSaleListAdapter;
import app.flowsearch.TraceLogger;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import cn.valririo.www.util.KeyUtil;
import logging.AppLog;
import prefs.AppPreferences;
import logger.AppLogger;
import report.EventPoster;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PrivilegeCardKt;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCustomer;

import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;

import java.math.BigDecimal;

/**
 * Search and cart page. It shows the customer panel, the scan mode, a blinking network indicator
 * and the sale list, and routes hardware keys to list selection, search, checkout and quantity
 * changes.
 */
public class MainSearchFragment extends BaseFragment {

    public static String modeArgKey = "mode";

    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @BindView(R.id.coupon_tv)
    TextView couponTv;
    @BindView(R.id.login_tv)
    TextView loginTv;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @BindView(R.id.symbol_tv)
    TextView symbolTv;
    @BindView(R.id.net_state_ib)
    ImageButton netStateIb;
    @BindView(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @BindView(R.id.scan_mode_tv)
    TextView scan_mode_tv;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;

    private int currentPage = 1;
    private int currentPage2;
    private SideCustomerFullInfoFragment sideFullInfoFragment;
    /**
     * 购物车合计界面弹窗
     */
    private PopupWindow popupWindow;

    private int mode = 1;

    private int keywordInputType;
    private AlphaAnimation fadeAnimation;

    private AppointmentPaymentHelper cartPresenter;

    private ProductSearchAdapter dataLoader;
    private SearchSaleListAdapter saleListAdapter;
    private long lastScanTime = -1L;
    private StringBuilder scanBuffer = new StringBuilder(32);

    Animation shakeAnimation = AnimationUtils.loadAnimation(ManagerApp.getContext(), R.anim.shake);

    private String keyword = "";

    @BindView(R.id.keyword_et)
    EditText keywordEt;

    @BindView(R.id.sale_ls)
    ListView saleLs;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ButterKnife.bind(this, rootView = inflater.inflate(R.layout.fragment_main_search_new2, container, false));
        setupBaseView();
        if (getArguments() != null) {
            // Without the argument, mode keeps its default of 1.
            mode = getArguments().getInt(modeArgKey, mode);
        }
        symbolTv.setText(CurrencyConfig.symbol);
        SearchFragmentHelper.attach(this);
        setupMenuAdapters();
        saleLs.setOnItemClickListener(new CartMenuClickListener());
        saleLs.setOnKeyListener(new SaleListKeyListener());
        saleLs.setItemsCanFocus(true);
        keywordEt.setFilters(new InputFilter[]{spaceFilter});
        disableSoftInput();
        keywordEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick("MainSearchFragmentKeywordEt")) {
                    return;
                }
                ClickGuard.showSoftInput(keywordEt);
            }
        });
        keywordEt.setOnKeyListener(new ActivityOnKey());
        ClickGuard.setOnModeChangeListener(scanMode -> updateScanModeButton(scanMode));
        customerSideVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AppLog.info("onPageSelected position = " + position);
                if (position == 0) {
                    // Read before clearSellingState runs, so the check sees whether a customer was
                    // set before the clear. Only then is the sale marked changed and recalculated.
                    boolean hadCustomer = AppState.sellingManager.state.customer != null;
                    clearSellingState();
                    if (hadCustomer) {
                        SellingManager sellingManager = AppState.sellingManager;
                        sellingManager.basketChanged = true;
                        sellingManager.cancelled = true;
                        sellingManager.recalcSale();
                        AppState.sellingManager.refreshSale();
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
        // Any flowOutMode other than 1 is reset to 0 and stored as manual scan mode. A value of 2,
        // for example, ends up as 0.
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
        // The adapter receives the selling state's product list itself, so later changes to that
        // list are seen by the adapter.
        saleListAdapter = new SearchSaleListAdapter((MainActivity) requireActivity(), AppState.sellingManager.state.products);
        refreshInfoViews();
        updateBarMenu();
        // switchMode runs only when the argument asks for a mode other than the default 1.
        int startMode = mode;
        if (startMode != 1) {
            switchMode(startMode);
        }
        return rootView;
    }

    private class CartMenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
            AppLog.info("MainSearchFragment saleLs onItemClick position = " + position);

            if (ClickGuard.isFastClick()) {
                return;
            }

            final SellingManager sellingManager = AppState.sellingManager;
            // While appointments are loaded, basket lines cannot be edited.
            if (sellingManager.appointmentsLoaded) {
                ManagerApp.getContext().showToast(R.string.appointment_cant_modify);
                return;
            }

            int currentSaleMode = sellingManager.saleMode;
            // Here position indexes state.products. In other modes it indexes basket, guarded by
            // the size check below.
            if (SellingManager.isCurrentModeAllowed()) {
                final Product product = AppState.sellingManager.state.products.get(position);

                // 退换货时，按当前方向限制可修改的商品
                if (AppState.sellingManager.isWholesaleMode()) {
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
                current.basketChanged = true;
                current.cancelled = true;
                if (product.getTicketItemPackage() != null) {
                    ((MainActivity) getActivity()).addPackageProduct(product, product.getGroupPosition(), product.getTicketItemPackage().getName(), product.getGroupIndex(), 0);
                } else {
                    ((MainActivity) getActivity()).addProduct(product, product.getGroupIndex());
                }

            } else if (position < AppState.sellingManager.basket.size()) {
                // Modes 3, 7 and 4/5/9 each go to their own handler. Any other mode ignores the
                // click.
                if (currentSaleMode == 3) {
                    ((MainActivity) getActivity()).refundItemClick(AppState.sellingManager.basket.get(position), position);
                }
                if (currentSaleMode == 7) {
                    ((MainActivity) getActivity()).exchangeItemClick(AppState.sellingManager.basket.get(position), position);
                }
                if (currentSaleMode == 5 || currentSaleMode == 4 || currentSaleMode == 9) {
                    ((MainActivity) getActivity()).purchaseItemClick(AppState.sellingManager.basket.get(position), position);
                }
            }
        }
    }

    private class SaleListKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                TraceLogger.trace(logTag,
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
                // Only ACTION_DOWN triggers checkout, so one press starts it once. Returning true
                // consumes the key.
                onClick(checkoutLl);
                return true;
            }
            return false;
        }
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        int type = customerEvent.getType();
        AppLogger.getInstance().log("MainSearchFragment onCustomerEvent type = " + type);

        if (type == 0) {
            // While the side panel is shown, type 0 is handled by the panel alone, unless the
            // feature switch is on and appointments are loaded. In that case the panel is hidden
            // and the compact customer views are filled instead.
            if (AppConfig.customerSideShown) {
                if (!FeatureSwitch.isEnabled() || !AppState.sellingManager.appointmentsLoaded) {
                    // On page 1, the state is restored only when the current customer differs from
                    // savedCustomer, and the panel is refreshed either way. On any other page it
                    // is always restored.
                    if (customerSideVp.getCurrentItem() == 1) {
                        if (!AppState.sellingManager.state.customer.equals(AppState.sellingManager.state.savedCustomer)) {
                            restoreCustomerState();
                        }
                        sideFullInfoFragment.refresh();
                    } else {
                        restoreCustomerState();
                    }
                    // This return, and the ones below for type 1, skip the customer-display post
                    // at the end of the method.
                    return;
                } else {
                    customerSideVp.setVisibility(View.GONE);
                }
            }
            SellingData state = AppState.sellingManager.state;
            SdkCustomer customer = state.customer;
            int counpilCounts = SalesDataService.countCoupons(state.customerUid);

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
                // With appointments loaded, the sale is only redisplayed. The recalculation,
                // coupon reset and cleanup below are skipped.
                if (AppState.sellingManager.appointmentsLoaded) {
                    showSellingData();
                    return;
                } else {
                    // refreshSale runs last, after recalculation and after coupon, privilege card
                    // and pass product data are cleared, so the refreshed sale no longer carries
                    // the removed customer's data.
                    AppState.sellingManager.basketChanged = true;
                    AppState.sellingManager.cancelled = true;
                    AppState.sellingManager.recalcSale();
                    resetCoupon();
                    PrivilegeCardKt.clearPrivilegeCardData();
                    PassProductRepository.getInstance().clear();
                    AppState.sellingManager.refreshSale();
                }
            }
        } else if (type == 7) {
            SdkCustomer newCustomer = customerEvent.getSdkCustomer();
            SdkCustomer oldCustomer = AppState.sellingManager.state.customer;
            // The stored customer is replaced only when it equals the incoming one, so an update
            // for a different customer never switches the sale's customer. savedCustomer follows
            // the same rule below.
            if (oldCustomer != null) {
                if (oldCustomer.equals(newCustomer)) {
                    AppState.sellingManager.state.customer = newCustomer;
                }
                showCustomerInfo(AppState.sellingManager.state.customer);
            }

            SdkCustomer savedCustomer = AppState.sellingManager.state.savedCustomer;
            if (savedCustomer != null && savedCustomer.equals(newCustomer)) {
                AppState.sellingManager.state.savedCustomer = newCustomer;
                if (customerSideVp.getCurrentItem() == 1) {
                    sideFullInfoFragment.updateCustomer(newCustomer);
                }
            }
        }

        // 与副屏交互
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
        // Types 1 and 9 clear the customer on the customer display. Types 0 and 7 send the current
        // customer, if any. Other types post an event with no customer set.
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
        // The same event goes to both the Otto bus and EventPoster.
        BusProvider.getInstance().post(clientDisplayEvent);
        EventPoster.post(clientDisplayEvent);
    }

    @Override
    public void onDestroyView() {
        // This is a global flag, so it is reset here and the next view starts with the side panel
        // marked as not shown.
        AppConfig.customerSideShown = false;
        releaseRfidReader();
        super.onDestroyView();
    }

    @Subscribe
    public void onDeviceEvent(DeviceEvent deviceEvent) {
        AppLog.info("onDeviceEvent = " + deviceEvent.getDevice() + ", type = " + deviceEvent.getType());
        // Device events are ignored while the fragment is stopped.
        if (stopped) {
            return;
        }

        // MainActivity gets the event first. When it reports the event handled, the network icon
        // is left alone.
        if (((MainActivity) getActivity()).handleDeviceEvent(deviceEvent)) {
            return;
        }

        final int netState = MainActivity.getNetState();
        // currentPage holds the last network state shown, not a page. It starts at 1, the
        // hidden-icon state, so a first event that reports 1 changes nothing and returns here.
        if (currentPage == netState) {
            return;
        }

        AppLogger.getInstance().logEvent(deviceEvent, currentPage);

        // Updated before the UI runnable is posted, so a repeated event with the same state
        // arriving before the runnable runs returns early instead of posting again.
        currentPage = netState;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the activity finishes or the fragment is removed,
                // when the views must not be touched.
                if (getActivity() == null || getActivity().isFinishing() || isRemoving()) {
                    return;
                }

                // State 1 hides the icon. State 5 blinks every 1000 ms and state 3 every 500 ms.
                // Any other value leaves the icon as it was. Both blinking states share one
                // fadeAnimation and change only its duration. With REVERSE repeat, one full blink
                // at 500 ms is 500 ms fading out plus 500 ms fading back in.
                if (currentPage == 1) {
                    netStateIb.clearAnimation();
                    netStateIb.setVisibility(View.INVISIBLE);
                } else if (currentPage == 5) {
                    netStateIb.clearAnimation();
                    netStateIb.setImageResource(R.drawable.ic_wifi_inner_white);

                    if (fadeAnimation == null) {
                        fadeAnimation = new AlphaAnimation(1f, 0f);
                        fadeAnimation.setDuration(1000);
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible returns focus to the keyword field. Becoming hidden runs
        // handleInvisible.
        if (!hidden) {
            AppLog.info("onHiddenChanged requestFocus");
            focusKeywordInput();
        } else {
            handleInvisible();
        }
    }

    private class ActivityOnKey implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                TraceLogger.trace(logTag,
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
            // While loading, every key is consumed, including text input.
            if (isLoading) {
                return true;
            }
            // Key-up is consumed so that each press acts only on key-down.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
            MainActivity mainActivity = (MainActivity) requireActivity();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    AppLogger.getInstance().log(logTag, "按压键盘上箭头");
                    // getSelectedItemPosition gives -1 when nothing is selected, so up does
                    // nothing then. Down moves from -1 to 0; with 3 items and nothing selected it
                    // selects item 0. The selection is posted so that it runs after the key event
                    // finishes.
                    final int index = saleLs.getSelectedItemPosition();
                    if (index > 0) {
                        saleLs.post(new Runnable() {
                            @Override
                            public void run() {
                                saleLs.setSelection(index - 1);
                            }
                        });
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    AppLogger.getInstance().log(logTag, "按压键盘下箭头");
                    final int index2 = saleLs.getSelectedItemPosition();

                    // Stops at the last item. With an empty list, getCount() - 1 is -1 and the -1
                    // position fails the check.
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
                    preSearchKeywords(KeyUtil.handleKey(event, keywordEt.isFocused()));
                    return true;
                // 62 is KeyEvent.KEYCODE_SPACE. It is forwarded to the activity instead of being
                // typed.
                case 62:
                    AppLogger.getInstance().log(logTag, "按压键盘空格");
                    getActivity().onKeyDown(keyCode, event);
                    return true;
                // 157 and 156 are the numpad plus and minus keys. They are consumed even when the
                // quantity cannot be edited.
                case 157:
                    if (mainActivity.canEditQuantity()) {
                        AppLogger.getInstance().log(logTag, "快捷键增加商品数量keyCode：", keyCode);
                        mainActivity.increaseQuantity();
                    }
                    return true;
                case 156:
                    if (mainActivity.canEditQuantity()) {
                        AppLogger.getInstance().log(logTag, "快捷键减少商品数量keyCode：", keyCode);
                        mainActivity.decreaseQuantity();
                    }
                    return true;
                default:
                    break;
            }

            // Unhandled keys return false so the EditText still receives normal typing.
            return false;
        }
    }
}

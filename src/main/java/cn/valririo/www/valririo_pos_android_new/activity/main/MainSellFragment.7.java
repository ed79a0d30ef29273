package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.valririo.www.hardware.printer.oject.PackageLabelJob;
import cn.valririo.www.hardware.printer.oject.ProductLabelJob2;
import cn.valririo.www.hardware.printer.oject.ProductLabelJobTemplate;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LockScreenFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintAccordingTimeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintNumActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.PackageLabelText;
import cn.valririo.www.vo.SdkCashier;

import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;
import app.settings.OperateLogUtil;

import delegate.SaleDelegate;
import java.util.ArrayList;
import java.util.List;

import navigation.ActivityNavigator;

import event.ActivityEventBus;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import app.flowsearch.ScaleStatusHolder;
import app.flowsearch.SaleItemListener;
import app.flowsearch.ShoppingCardSelector;
import app.db.PrintHelper;
import logger.AppLogger;
import hanglog.HangLogger;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cart.CartCleaner;

public class MainSellFragment extends BaseFragment {
    public static String modeKey = "mode";
    private SaleItemListener productListener;
    private SaleDelegate saleDelegate;
    private List<PassProduct> passProducts;
    AiCollectView aiCollectView;
    AiMultiCollectView aiMultiCollectView;
    private SideCustomerFullInfoFragment sideCustomerFragment;
    private List<Fragment> fragments;
    @BindView(R.id.create_adjust_price_list_tv)
    TextView create_adjust_price_list_tv;
    @BindView(R.id.package_print_bottom_ll)
    LinearLayout package_print_bottom_ll;
    @BindView(R.id.save_tv)
    TextView save_tv;
    private SearchFragment searchFragment;
    ScaleStatusHolder scaleStatusHolder;
    LabelPrintProductAdapter labelPrintProductAdapter;
    private boolean customerLoggedIn;
    private int advertisementDisplayIndex;
    PrintHelper mainPrint;
    private int mainPrintNum;
    private ActivityEventBus.Callback eventBusCallback;

    /**
     * A single handler serves every bound view. Taps are filtered by the double-click and scan-key
     * guards before dispatching on the view id.
     */
    @OnClick({2131365223, 2131363889, 2131363177, 2131362976, 2131362677, 2131366627, 2131363408, 2131367512, 2131364552,
            2131361986, 2131365462, 2131366551, 2131363005, 2131364602, 2131363411, 2131363410, 2131363407})
    public void onClick(View view) {
        // Repeated taps inside the guard window are logged and dropped.
        if (ClickGuard.isFastDoubleClick()) {
            AppLogger.getInstance().debug(tag + "onClick isFastDoubleClick" + ClickGuard.describe(view));
            return;
        }
        // Clicks that arrive while the "isScanKeyDown" key state is down are logged and dropped.
        if (ClickGuard.isKeyDown("isScanKeyDown")) {
            AppLogger.getInstance().debug(tag + "onClick isScanKeyDown" + ClickGuard.describe(view));
            return;
        }
        switch (view.getId()) {
            case R.id.create_adjust_price_list_tv:
                // Any other fragment currently shown is backed out of before the adjust price list
                // opens.
                if (currentFragment != null && !(currentFragment instanceof MainSellFragment)) {
                    onBackPressed5();
                }
                ActivityNavigator.openAdjustPriceList(getActivity());
                break;
            case R.id.fun2_btn:
                // Bulk mode in saleMode 3 turns this button into zero recovery of the basket
                // instead of hanging the order.
                if (AppState.sellingManager.saleMode == 3
                        && AppState.sellingManager.bulkMode) {
                    if (CollectionUtil.isNotEmpty(AppState.sellingManager.basket)) {
                        BaseDialogFragment bf = WarningDialogFragment.newInstance(R.string.check_zero_recovery_warning);
                        bf.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirm(Intent intent) {
                                // With auth or fingerprint enabled in bulk mode, confirming goes
                                // back to login. Nothing is submitted and changed is not set.
                                if ((FeatureSwitch.isAuthEnabled() || FeatureSwitch.isFingerprintEnabled()) && AppState.sellingManager.bulkMode) {
                                    ((MainActivity) getActivity()).returnToLogin();
                                    return;
                                }

                                // The changed flag is set before the zero recovery is submitted.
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
                    if (AppState.sellingManager.state.products.size() > 0) {
                        // A modified order updates its existing hang receipt in place instead of
                        // opening the hang dialog. canHangOrder() must allow it first.
                        if (AppState.sellingManager.modified) {
                            //修改单据

                            if (canHangOrder()) {
                                // The first receipt is captured before the release or remove step,
                                // so the hang log still names it even if hangReceipts is emptied
                                // by that step.
                                HangReceipt inputReceipt = null;
                                if (CollectionUtil.isNotEmpty(AppState.sellingManager.hangReceipts)) {
                                    inputReceipt = AppState.sellingManager.hangReceipts.get(0);
                                }
                                // Hang logging happens only when autoPrintLabel is 1. The start
                                // record and every result record share this flag.
                                boolean shouldLog = AppConfig.autoPrintLabel == 1;
                                if (shouldLog) {
                                    HangLogger.logHangStart(inputReceipt, AppState.sellingManager.state.products.size(), AppState.sellingManager.state.totalAmount, "main_sell");
                                }
                                // This is a new list, but the Product objects are the cart's own
                                // instances, so the hang uid setters below also change the items
                                // in sellingManager.state.products.
                                List<Product> products = new ArrayList<>();
                                products.addAll(AppState.sellingManager.state.products);

                                if (CollectionUtil.isNotEmpty(products)) {
                                    // When promotionMap has entries, the existing receipts only
                                    // have their tables released. Otherwise the receipts are
                                    // removed outright. Either way, only the first receipt is
                                    // added back below.
                                    if (AppState.promotionMap != null && AppState.promotionMap.size() > 0) {
                                        ManagerHangReceipt.releaseTablesOf(AppState.sellingManager.hangReceipts);
                                    } else {
                                        ManagerHangReceipt.removeHangReceipts(AppState.sellingManager.hangReceipts, true);
                                    }

                                    // An empty hangReceipts here only logs "no_hang_receipt". No
                                    // toast is shown and the cart is left as it is.
                                    if (CollectionUtil.isNotEmpty(AppState.sellingManager.hangReceipts)) {
                                        HangReceipt hangReceipt = AppState.sellingManager.hangReceipts.get(0);

                                        long hangReceiptUid = hangReceipt.getUid();
                                        for (Product product : products) {
                                            product.setHangReceiptUid(hangReceiptUid);
                                            // A hangItemUid of 0 means the item has no hang item
                                            // uid yet, so a fresh one is assigned. Items that
                                            // already have a non-zero uid keep it.
                                            if (product.getHangItemUid() == 0) {
                                                // hang item 里面的数据为空
                                                product.setHangItemUid(NumberUtil2.nextUid());
                                            }
                                        }
                                        hangReceipt.setProducts(products);
                                        hangReceipt.setAmount(AppState.sellingManager.state.totalAmount);

                                        hangReceipt.setSdkCustomer(AppState.sellingManager.state.customer);
                                        hangReceipt.setExpectedRule(AppState.sellingManager.state.expectedRule);

                                        // This re-adds the updated receipt after its old entries
                                        // were released or removed above. Reordering these steps
                                        // would have the remove step act on the freshly added
                                        // data.
                                        ManagerHangReceipt.addHangReceiptToTables(hangReceipt);

                                        if (shouldLog) {
                                            HangLogger.logHangResult(hangReceipt, "main_sell", "success", null);
                                        }
                                        logAction(tag + " " + "fun2_btn");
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
                            // The button is ignored while sellingManager callbacks are pending, so
                            // hanging cannot run in the middle of an update.
                            if (SellingManager.callbacksPending) {
                                return;
                            }
                            Appointment appointment = AppState.sellingManager.state.appointment;
                            // Appointments of type 1 cannot be held.
                            if (appointment != null && appointment.getAppointmentType() == 1) {
                                showToast(R.string.bill_can_not_hold);
                                return;
                            }

                            // A pending self-service ticket shows its own hang dialog in place of
                            // the normal one.
                            if (AppState.sellingManager.state.pendingTicket != null) {
                                showSelfServiceOrderHangDialog();
                                return;
                            }

                            ((MainActivity) getActivity()).openHangDialog();
                        }
                    } else {
                        // With no products, the empty-cart handling is given 1.
                        handleEmptyCart(1);
                    }
                }
                break;
            case R.id.label_print_bottom_ll:
                // Label printing needs a non-empty basket and a ready label printer. The chosen
                // count comes back under request code 4399.
                if (AppState.sellingManager.basket.size() <= 0) {
                    showToast(R.string.label_print_selected_product);
                    return;
                }
                if (!AppConfig2.printerManager.isDeviceReady(ProductLabelJobTemplate.class, 0L)) {
                    showToast(R.string.set_label_printer_first);
                    return;
                }
                Intent i6 = new Intent(getActivity(), PopupLabelPrintNumActivity.class);
                startActivityForResult(i6, 4399);
                break;

            case R.id.coupon_ll:
                // In deviceMode 4 the coupon button does nothing.
                if (AppConfig.deviceMode != 4) {
                    ShoppingCardSelector.select((BaseActivity) requireActivity(), 0, null, "");
                }
                break;

            case R.id.customer_rl:
                // The current customer is reselected only when one is set and deviceMode is not 4.
                // Otherwise the customer list opens.
                if (AppState.sellingManager.state.customer != null && AppConfig.deviceMode != 4) {
                    ShoppingCardSelector.selectCustomer((BaseActivity) getActivity(), AppState.sellingManager.state.customer);
                } else {
                    ShoppingCardSelector.openCustomerList((BaseActivity) getActivity());
                }
                break;

            case R.id.num_fun:
                // With products or basket items present, this button confirms and clears the cart.
                // An empty cart in saleMode 1 opens the number function. Any other mode does
                // nothing.
                if (AppState.sellingManager.state.products.size() > 0 || AppState.sellingManager.basket.size() > 0) {
                    final WarningDialogFragment warning = WarningDialogFragment.newInstance(
                            R.string.warning, R.string.clear_product_warning);
                    warning.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirm(Intent intent) {
                            // The confirmation dialog is dismissed first, so the auth dialog or
                            // lock screen is not stacked on top of it.
                            warning.dismissAllowingStateLoss();

                            // Only saleMode 1 requires the permission check. If the cashier
                            // cancels authorisation, doClear() never runs and the cart is kept.
                            if (AppState.sellingManager.saleMode == 1 && !AppState.hasAuthority(1533391464052506157L)) {
                                AuthDialogFragment authDialog = AuthDialogFragment.newInstance(1533391464052506157L);
                                authDialog.setAuthListener(new AuthDialogFragment.AuthListener() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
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

                            // The counter is incremented and persisted before the limit check, so
                            // this clear counts toward the limit. For example, with a maximum of
                            // 3, the fourth clear shows the lock screen.
                            AppConfig.clearCount++;
                            AppSettings2.setClearShoppingCarCurTimes(AppConfig.clearCount);

                            if (AppState.sellingManager.saleMode == 1
                                    && (FeatureSwitch.isLockScreenEnabled() || FeatureSwitch.isPasswordRequired() || FeatureSwitch.isTimedLock())
                                    && AppSettings2.isClearShoppingCarWarnNotification()) {
                                int maxShoppingCarClearTimes = AppSettings2.getClearShoppingCarMaxTimes();
                                // On the click that exceeds the limit, the lock screen is shown
                                // instead of cleanCart(), so the cart is not cleared by that
                                // click.
                                if (AppConfig.clearCount > maxShoppingCarClearTimes) {
                                    //提示用户锁屏
                                    BaseDialogFragment bf = new LockScreenFragment();
                                    bf.setCallback(new BaseDialogFragment.DialogCallback() {
                                        @Override
                                        public void onConfirm(Intent intent) {
                                            // Confirming the lock screen resets the clear counter
                                            // to 0 and persists it. Cancel and dismiss leave the
                                            // count unchanged.
                                            AppConfig.clearCount = 0;
                                            logAction(tag + " doClear() 1");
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
                            logAction(tag + " doClear() 2");
                            CartCleaner.clear((MainActivity) requireActivity());
                        }
                    });
                    warning.show(this);
                } else if (AppState.sellingManager.saleMode == 1) {
                    if (SellingManager.callbacksPending) {
                        return;
                    }

                    Appointment appointment = AppState.sellingManager.state.appointment;
                    if (appointment != null && appointment.getAppointmentType() == 1) {
                        showToast(R.string.bill_can_not_hold);
                        return;
                    }

                    // deviceMode 0 and 1 use the number function, and mode 3 uses the alternate
                    // one. Other modes get no action.
                    if (AppConfig.deviceMode == 0 || AppConfig.deviceMode == 1) {
                        ((MainActivity) getActivity()).openNumFunction();
                    } else if (AppConfig.deviceMode == 3) {
                        ((MainActivity) getActivity()).openNumFunctionAlt();
                    }
                }

                break;

            case R.id.package_print_bottom_ll:
                // Each click prints only basket.get(0) and then removes it, so repeated clicks
                // work through the basket one entry at a time.
                if (CollectionUtil.isEmpty(AppState.sellingManager.basket)) {
                    showToast(R.string.select_product_first);
                    return;
                }

                if (!AppConfig2.printerManager.isDeviceReady(PackageLabelJob.class, 0L)) {
                    BaseDialogFragment bf = WarningDialogFragment.newInstance(R.string.set_label_printer_first);
                    bf.setCallback(new BaseDialogFragment.DialogCallback() {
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

                if (AppConfig.labelMode != null) {
                    //模板
                    for (PackageLabelText t : AppConfig.labelMode.getPackageLabelTexts()) {
                        // Only the first enabled text containing the scale barcode placeholder is
                        // checked. The break after it ends the loop, not the switch.
                        if (t.getEnable() && t.getParameter().contains("#{电子秤条码}")) {
                            // The compare uses >=, so an amount exactly equal to MAX_AMOUNT is
                            // already rejected.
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

                    // The job receives a clone of labelMode, not the shared AppConfig instance. If
                    // cloning throws, no job is submitted, but the first item is still removed
                    // below.
                    try {
                        PackageLabelJob job = new PackageLabelJob(AppConfig.labelMode.clone(), AppState.sellingManager.basket.get(0));
                        AppConfig2.printerManager.submitJob(job);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                    // The entry is removed right after submission, whether or not the printer has
                    // finished.
                    AppState.sellingManager.basket.remove(0);

                    logAction(tag + " " + "package_print_bottom_ll 1");
                } else if (AppConfig.labelTemplate != null) {
                    ProductLabelJob2 productLabelJob = new ProductLabelJob2(AppState.sellingManager.basket.get(0));
                    AppConfig2.printerManager.submitJob(productLabelJob);

                    AppState.sellingManager.basket.remove(0);

                    logAction(tag + " " + "package_print_bottom_ll 2");
                } else {
                    BaseDialogFragment bf = WarningDialogFragment.newInstance(R.string.choose_package_label_mode_first);
                    bf.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onConfirm(Intent intent) {
                            ActivityNavigator.openPackageLabelSettings(getActivity());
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
                ((MainActivity) getActivity()).openScanPay();
                break;

            case R.id.time_filter_bottom_ll:
                // The time-based label result comes back under request code 1130.
                startActivityForResult(new Intent(getActivity(), PopupLabelPrintAccordingTimeActivity.class), 1130);
                break;

            case R.id.aicloud_camera:

                setAiCameraVisible(false);
                break;


            case R.id.last_ticket_print_iv:

                TicketPrinter.print(this);
                break;

            case R.id.detial_amount_tv:
            case R.id.detial_quantity_tv:
            case R.id.detial_type_quantity_tv:
                // The amount detail opens only in saleMode 9. In other modes these three views do
                // nothing.
                if (AppState.sellingManager.saleMode == 9) {
                    ((MainActivity) getActivity()).openAmountDetail();
                }
                break;

            case R.id.detial_list_btn:
                ((MainActivity) getActivity()).openCheckoutPage();
                break;

            case R.id.checkout_ll:

                // A pending self-service ticket blocks checkout and shows its hang dialog instead.
                if (AppState.sellingManager.state.pendingTicket != null) {
                    showSelfServiceOrderHangDialog();
                    return;
                }

                // Checkout opens only when ClickGuard is not locked, the activity reports
                // checkoutReady, and no callbacks are pending. Otherwise the tap is silently
                // ignored.
                if (!ClickGuard.isLocked()
                        && ((MainActivity) getActivity()).checkoutReady && !SellingManager.callbacksPending) {
                    ((MainActivity) getActivity()).openCheckoutPage();
                }
                break;

            default:
                break;
        }
    }

}

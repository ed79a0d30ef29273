package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;
import app.flowsearch.PackageLabelAdapter;
import app.flowsearch.ScaleStatusHolder;
import telvarix.TelvaRixConfig;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.MarkNoSameDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.adjust_price.MainAdjustProductPriceCursorAdapter;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DeviceConfig;
import cn.valririo.www.view.AppFragmentPageAdapter;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkGuider;
import db.ProductTable;
import delegate.FlowSaleDelegate;
import delegate.RetailSaleDelegate;
import delegate.SaleDelegate;
import delegate.TableSaleDelegate;
import event.ActivityEventBus;
import logging.AppLog;
import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;
import app.settings.OperateLogUtil;
import serial.ServerUrlProvider;
import command.SelectionUtil;
import app.checkout.SellingData;
import app.checkout.SellingManager;

import java.util.ArrayList;
import java.util.List;

public class MainSellFragment extends BaseFragment {
    private MainAdjustProductPriceCursorAdapter adjustPriceAdapter;
    private SaleDelegate currentMode;
    public List<CheckedPassProduct> checkedPassProducts;
    AiCollectView aiCollectView;
    AiMultiCollectView aiMultiCollectView;
    AiDetectView aiDetectView;
    private SideCustomerLoginFragment sideCustomerLoginFragment;
    private SideCustomerFullInfoFragment sideCustomerFragment;
    private List<Fragment> fragments;
    @BindView(R.id.ai_content_ll)
    LinearLayout aiContentLl;
    @BindView(R.id.aicloud_camera)
    ImageView aicloudCamera;
    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.bottom_fun_dv)
    View bottomFunDv;
    @BindView(R.id.checkout_action_tv)
    TextView checkoutActionTv;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @BindView(R.id.coupon_iv)
    ImageView couponIv;
    @BindView(R.id.coupon_tv)
    TextView couponTv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl;
    @BindView(R.id.customer_login_ll)
    LinearLayout customerLoginLl;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    @BindView(R.id.num_fun)
    Button fun1Btn;
    @BindView(R.id.fun2_btn)
    Button fun2Btn;
    @BindView(R.id.reset_dv)
    View funDv;
    @BindView(R.id.label_print_gb_ll)
    LinearLayout labelPrintGbLl;
    @BindView(R.id.label_print_selected_tv)
    TextView labelPrintSelectedTv;
    @BindView(R.id.label_print_unselect_tv)
    TextView labelPrintUnselectTv;
    SellFragment sellFragment;
    @BindView(R.id.sale_list_ll)
    LinearLayout saleListLl;
    ScaleStatusHolder productAdapter;
    @BindView(R.id.weight_module_layout)
    WeightModuleLayout weightModuleLayout;
    AppointmentPaymentHelper cartAdapter;
    LabelPrintProductAdapter labelPrintAdapter;
    private PackageLabelAdapter checkoutAdapter;
    private int carIndex;
    private boolean customerLoggedIn;
    long lastRefreshMillis;
    private int currentMode2;
    private ActivityEventBus.Listener eventListener;

    /**
     * Applies the layout for a sale mode. Modes 0 and 1 share one layout, and 3 and 4 share
     * another. Labels are rewritten only when moving into a different group, so every branch
     * compares against the previous mode in currentMode2.
     */
    public void switchMode(int mode) {
        AppLog.i("reloadCategoryProduct currentFragment = " + currentFragment);
        // The delegate is told of the change before currentMode2 is overwritten, so it receives
        // both the old and the new mode.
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
                // Moving between 3 and 4 in either direction skips this block, so fun1Btn keeps
                // the text it already had.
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
            if (currentMode2 != 0 && currentMode2 != 1) {
                fun1Btn.setText(R.string.get_hang);
                bottomFunDv.setVisibility(View.VISIBLE);
                // customerLoggedIn holds the result of the last updateSideCustomerPanel call. The
                // coupon row is shown here only when the side panel is not in use.
                if (!customerLoggedIn) {
                    customerCouponLl.setVisibility(View.VISIBLE);
                }
            }

            // Mode 0 always shows "pay". Mode 1 shows "pay" only when directPay is set and
            // workMode is 1.
            if (mode != 0 && (!AppConfig.directPay || AppConfig.workMode != 1)) {
                checkoutActionTv.setText(R.string.checkout);
            } else {
                checkoutActionTv.setText(R.string.pay);
            }
        }

        // The camera get-hang button (fun2Btn) is offered only in mode 0, outside workMode 3, and
        // only on devices with a camera.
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

        // This must stay after all the comparisons above. Each of them reads the previous mode.
        currentMode2 = mode;

        // This runs after the mode-specific visibility changes. When the side panel is used, it
        // hides the coupon row and bottom bar again.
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
        // On compact or portrait layouts this method only ever hides the AI row. Showing it is
        // left to sellFragment, and only while that fragment is current.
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
     * string is only inserted into the dialog text. string1 is the mark number that is reused or
     * handed on. Work modes other than 0, 1 and 3 show nothing.
     */
    public void showRepeatMarkNoDialog(String string, final String string1) {
        int workMode = AppConfig.workMode;
        if (workMode != 0 && workMode != 1) {
            if (workMode == 3) {
                WarningDialogFragment fragment = WarningDialogFragment.newInstance(R.string.markno_repeat_warning);
                fragment.setSingleButton(true);
                fragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onConfirm(Intent intent) {
                        // The warning has a single button. Confirming it replays the checkout
                        // click.
                        onClick(checkoutLl);
                    }
                });
                fragment.show(this);
            }
            return;
        }

        BaseDialogFragment fragment = MarkNoSameDialogFragment.newInstance(getString(R.string.markno_repeat, string));
        fragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onNeutral() {
                // Both buttons ignore rapid repeat taps, so one mark number is not handed on or
                // hung twice.
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // The mark number is parked on MainActivity before fun2Btn is clicked, so the
                // camera get-hang flow can pick it up.
                MainActivity.pendingMarkNo = string1;
                fun2Btn.performClick();
            }

            @Override
            public void onConfirm(Intent intent) {
                if (ClickGuard.isFastClick()) {
                    return;
                }

                SellingData state = AppState.sellingManager.state;
                state.markNo = string1;
                // The receipt-level guider is appended to every product's guider list and then
                // cleared. This keeps it from being attached again on a later pass.
                if (state.guider != null) {
                    for (Product product : state.products) {
                        List<SdkGuider> sdkGuiders = product.getSdkGuiders();

                        // A product with no guider list gets a new one, which setSdkGuiders then
                        // stores.
                        if (sdkGuiders == null) {
                            sdkGuiders = new ArrayList<>();
                        }

                        sdkGuiders.add(AppState.sellingManager.state.guider);
                        product.setSdkGuiders(sdkGuiders);
                    }

                    AppState.sellingManager.state.guider = null;
                }

                // workMode 0 hangs the receipt locally. Every other mode that reaches this point
                // uses the host's automatic hang.
                if (AppConfig.workMode == 0) {
                    SellingManager sellingManager = AppState.sellingManager;
                    ManagerHangReceipt.hangReceiptLocally(sellingManager.hangReceipt, sellingManager.state, true);
                    OperateLogUtil.logAddCartToReceipt(AppState.sellingManager.hangReceipt);
                    logOperation(logTag + " showSameTableNo");
                } else {
                    ManagerHangReceipt.hangHostOrderAuto();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        fragment.show(this);
    }

    public void refreshSaleView(boolean createNewReceipt, boolean clearCustomer, String loseReason) {
        FragmentActivity activity = requireActivity();
        // Popups are dismissed only when the host is MainActivity. Any other host is left
        // untouched.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).dismissPopups();
        }

        // Detection restarts only in sale mode 1, when the AI content is not hidden. The camera
        // icon is hidden while detection runs.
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

        // Coupon display is reset on every refresh. Customer fields are cleared only when
        // clearCustomer is true.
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
        // The selling list is cleared before any adapter or label below is refreshed, so those
        // views read the emptied state.
        AppState.sellingManager.clearSellingList(clearCustomer, createNewReceipt, loseReason, Boolean.TRUE, true);
        ServerUrlProvider.getInstance().clear();
        ActivityEventBus.request(null, AppState.sellingManager.state.sdkCustomer, eventListener);

        int sp = AppState.sellingManager.saleMode;

        if (SellingManager.isSellingMode()) {
            refreshSellingData(true);
            // A reset in sale mode 6 falls back to mode 1.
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

            // This shows the empty count followed by lastRefreshMillis. For example, if
            // lastRefreshMillis is 12, the text is "0/12".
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

            // Only mode 9 has the label-print selection row. It is returned to the unselected
            // state.
            if (sp == 9) {
                labelPrintGbLl.setActivated(false);
                labelPrintUnselectTv.setVisibility(View.VISIBLE);
                labelPrintSelectedTv.setVisibility(View.GONE);
            }
        }

        if (customerSideVp.getVisibility() == View.VISIBLE) {
            resetSideCustomer();
        }

        // The scale function is reset only while the weight module is on screen.
        if (weightModuleLayout.getVisibility() == View.VISIBLE) {
            weightModuleLayout.setScaleFun(0);
        }

        if (isViewActive()) {
            SelectionUtil.update(this);
        }

        // The delegate refresh runs last, after every view above has been reset.
        currentMode.refresh();
    }

    public void setupAdjustPriceAdapter() {
        if (currentFragment == sellFragment) {
            sellFragment.onCartChanged();
        }
        // Every product row is queried into a cursor adapter. The reference is kept in
        // adjustPriceAdapter.
        setSaleListAdapter(adjustPriceAdapter = new MainAdjustProductPriceCursorAdapter(getActivity(), ProductTable.getInstance().queryAll(), true));
        setupAdjustPriceSideBtns();
    }

    // Shows or hides the side customer panel and resizes the sale list accordingly
    public void updateSideCustomerPanel() {
        // On a single screen the side panel is never used unless forceSideCustomer is set.
        // customerLoggedIn is then kept false, so switchMode treats the panel as absent.
        if (DeviceConfig.isSingleScreen() && !AppConfig.forceSideCustomer) {
            customerLoggedIn = false;
            return;
        }

        // The assignment stores whether the side panel is supported for this screen type.
        if (customerLoggedIn = AppConfig.isSideCustomerSupported(ClickGuard.getScreenType(getActivity()))) {
            // The panel is already shown, so the layout has already been applied.
            if (customerSideVp.getVisibility() == View.VISIBLE) {
                return;
            }
            customerCouponLl.setVisibility(View.GONE);
            bottomFunDv.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = saleListLl.getLayoutParams();
            layoutParams.width = getDimensionPx(R.dimen.main_left_width_face_detect);
            saleListLl.setLayoutParams(layoutParams);
            // Both side fragments are created once and reused. Only the list and adapter are
            // rebuilt each time the panel is shown.
            if (sideCustomerLoginFragment == null) {
                sideCustomerLoginFragment = SideCustomerLoginFragment.newInstance();
            }
            if (sideCustomerFragment == null) {
                sideCustomerFragment = SideCustomerFullInfoFragment.newInstance();
            }
            (fragments = new ArrayList<>(2)).add(sideCustomerLoginFragment);
            fragments.add(sideCustomerFragment);
            customerSideVp.setAdapter(new AppFragmentPageAdapter(getChildFragmentManager(), fragments));
            // Swiping is disabled, so pages change only from code.
            customerSideVp.setScrollable(false);
            customerSideVp.setVisibility(View.VISIBLE);
        } else {
            SideCustomerLoginFragment fragment = sideCustomerLoginFragment;
            if (fragment != null) {
                // The login fragment is released even when the panel is already hidden.
                fragment.release();
            }
            if (customerSideVp.getVisibility() == View.GONE) {
                return;
            }
            customerSideVp.setAdapter(null);
            fragments.clear();
            fragments = null;
            customerSideVp.setVisibility(View.GONE);
            int workMode = AppConfig.workMode;
            // In workModes 3 and 4 the coupon row stays hidden after the panel closes.
            if (workMode != 3 && workMode != 4) {
                customerCouponLl.setVisibility(View.VISIBLE);
            }
            bottomFunDv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = saleListLl.getLayoutParams();
            layoutParams.width = getDimensionPx(R.dimen.main_left_width);
            saleListLl.setLayoutParams(layoutParams);
        }
    }

    public void refreshProductList() {
        if (currentFragment == sellFragment) {
            sellFragment.onCartChanged();
        }
        productAdapter.notifyDataSetChanged();

        // The text is the basket size followed by lastRefreshMillis. For example, 3 items with
        // lastRefreshMillis 12 gives "3/12".
        amountTv.setText(AppState.sellingManager.basket.size() + "/" + lastRefreshMillis);

        // An empty basket leaves fun1Btn with whatever text it already had.
        if (AppState.sellingManager.basket.size() > 0) {
            fun1Btn.setText(getString(R.string.clear));
        }
    }

    public void notifyModeChanged() {
        SaleDelegate delegate = currentMode;
        // Only these three delegate types receive the new sale mode. Any other delegate is left
        // unchanged.
        if (delegate instanceof FlowSaleDelegate) {
            ((FlowSaleDelegate) delegate).updateSaleMode(AppState.sellingManager.saleMode);
        } else if (delegate instanceof RetailSaleDelegate) {
            ((RetailSaleDelegate) delegate).updateSaleMode(AppState.sellingManager.saleMode);
        } else if (delegate instanceof TableSaleDelegate) {
            ((TableSaleDelegate) delegate).updateSaleMode(AppState.sellingManager.saleMode);
        }
    }

    public void refreshFlowList() {
        if (currentFragment == sellFragment) {
            sellFragment.onCartChanged();
        }
        cartAdapter.notifyDataSetChanged();

        refreshCartView();

        // The button label follows the basket. It reads "clear" when the basket has items and the
        // empty-flow text otherwise.
        if (AppState.sellingManager.basket.size() > 0) {
            fun1Btn.setText(R.string.clear);
        } else {
            fun1Btn.setText(R.string.flow_car_empty);
        }
    }

    /**
     * Returns the login fragment's result only when the side panel is visible and showing its
     * login page. Otherwise it returns 0.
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
}

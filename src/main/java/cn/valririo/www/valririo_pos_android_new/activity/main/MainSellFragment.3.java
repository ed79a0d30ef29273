package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import app.checkout.SellingData;
import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;

import app.flowsearch.ScaleStatusHolder;
import app.flowsearch.SaleListAdapter;
import app.flowsearch.SaleCountUtil;

import app.product.TemplateJsonUtil;
import java.util.List;

import delegate.SaleDelegate;
import delegate.FlowSaleDelegate;
import salemode.SingleSaleDelegate;
import salemode.MultiSaleDelegate;

import telvarix.TelvaRixConfig;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import logging.AppLog;
import resource.ResourceHelper;
import app.db.ProductDao2;

public class MainSellFragment extends BaseFragment {

    private boolean isProductLoading;
    private boolean isCustomerLoading;

    private int activeIndex;
    private SaleDelegate currentMode;
    private List<Fragment> fragments;
    private BaseAdapter saleAdapter;
    private SideCustomerLoginFragment sideCustomerLoginFragment;
    SellFragment sellFragment;

    @BindView(R.id.sale_ls)
    public ListView saleLs;
    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.weight_module_layout)
    WeightModuleLayout weightModuleLayout;

    @BindView(R.id.aicloud_camera)
    ImageView aicloudCamera;
    @BindView(R.id.ai_content_ll)
    LinearLayout aiContentLl;
    AiCollectView aiCollectView;
    AiMultiCollectView aiMultiCollectView;
    AiDetectView aiDetectView;
    private Runnable aiDetectRetryTask;

    private int carIndex;
    @BindView(R.id.customer_login_ll)
    LinearLayout customerLoginLl;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;
    ScaleStatusHolder productAdapter;
    SaleListAdapter cartAdapter;
    private List<PassProduct> passProducts;
    public List<CheckedPassProduct> checkedPassProducts;
    long lastRefreshTime;
    private int labelPrintNum;
    LabelPrintProductAdapter labelPrintAdapter;

    @Override
    public boolean onBackPressed5() {
        // The host activity gets the first chance to consume back, then the visible child
        // fragment. Only after both decline does this fragment decide based on mode and back
        // stack.
        if (((MainActivity) getActivity()).consumeBackPress()) {
            return true;
        }
        if (currentFragment.onBackPressed5()) {
            return true;
        }
        FragmentManager fm = getChildFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        AppLog.i("MainSellFragment backStackEntryCount = " + backStackEntryCount);
        // In mode 13 with free printing on, back at the root entry goes through the exit flow
        // instead of returning false to the host.
        if ((AppState.sellingManager.mode == 13) && (backStackEntryCount == 1) && (FeatureSwitch.isRestaurantFreePrint() || FeatureSwitch.isRetailShopFreePrint())) {
            handleBackOrExit();
            return true;
        }
        // Kiosk and self-checkout always take the exit flow and never pop the child back stack.
        if (AppConfig.isKioskMode() || AppConfig.isSelfCheckoutMode()) {
            handleBackOrExit();
            return true;
        }

        // With only the root entry left, returning false lets the caller handle back.
        if (backStackEntryCount == 1) {
            return false;
        }
        boolean popRet = fm.popBackStackImmediate();
        AppLog.i("MainSellFragment popResult = " + popRet);
        // After the pop, currentFragment is read again from the container so it no longer points
        // at the popped fragment.
        currentFragment = (BaseFragment) fm.findFragmentById(R.id.content_ll);
        AppLog.i("MainSellFragment onBackPressed222 currentFragment = " + currentFragment);
        // A product reload held back while the customer flow was open runs once the sell fragment
        // is visible again. The flag is cleared first so it runs only once.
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

    @Override
    public void refreshModeAndList() {
        currentMode.refresh();
        refreshSellState();
    }

    public void reloadPassProductCategory() {
        AppLog.i("reloadPassProductCategoryProduct currentFragment = " + currentFragment);
        // The pass products are always queried again, even when the sell screen is not shown. Only
        // the visible list reload below depends on screen state.
        AppState.sellingManager.passProducts = ProductDao2.getInstance().queryPassProducts();
        if (resumed && isAttachedSafe() && currentFragment == sellFragment) {
            SdkCategoryOption curCategoryOption = sellFragment.getCurrentCategoryOption();
            // -997 marks the pass-product category
            if (curCategoryOption != null && curCategoryOption.getSdkCategory().getUid() == -997) {
                sellFragment.reloadProducts(false, curCategoryOption.getSdkCategory());
            }
        }
    }

    public void updateSellFragment(boolean isRefresh) {
        // Nothing is reloaded unless the fragment is resumed, attached and showing the sell
        // fragment. true forces a full reload, false only refreshes the loaded products.
        if (resumed && isAttachedSafe() && currentFragment == sellFragment) {
            if (isRefresh) {
                sellFragment.reloadProducts(true, null);
            } else {
                sellFragment.refreshProducts();
            }
        }
    }

    public void requestModeRefresh() {
        activeIndex = 1;
        currentMode.refresh();
    }

    /**
     * Replaces the sale list adapter, closing the cursor of the previous one.
     * @param saleAdapter the new adapter
     */
    public void setSaleAdapter(BaseAdapter saleAdapter) {
        // The old adapter's cursor is closed before the list is given the new adapter. Non-cursor
        // adapters are simply dropped.
        if (this.saleAdapter != null) {
            if (this.saleAdapter instanceof CursorAdapter && ((CursorAdapter) this.saleAdapter).getCursor() != null) {
                ((CursorAdapter) this.saleAdapter).getCursor().close();
            }
            this.saleAdapter = null;
        }
        saleLs.setAdapter(saleAdapter);
        this.saleAdapter = saleAdapter;
    }

    public void notifySaleChanged(int event) {
        // Event codes pick which adapter to notify: 3 is the product list, 7 and 4/5/9 the cart, 8
        // label printing. Any code, known or not, still ends in refreshSellState.
        if (event == 3) {
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
            int itemSize = SaleCountUtil.countItems(AppState.sellingManager.modeItems);
            amountTv.setText(itemSize + "/" + lastRefreshTime);
        } else if (event == 7) {
            if (cartAdapter != null) {
                cartAdapter.notifyDataSetChanged();
            }
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.modeItems.size(), NumberUtil2.formatQuantity(AppState.sellingManager.getTotalQuantity())));
        } else if (event == 8) {
            if (labelPrintAdapter != null) {
                labelPrintAdapter.notifyDataSetChanged();
            }
        } else if (event == 5 || event == 4 || event == 9) {
            if (cartAdapter != null) {
                cartAdapter.notifyDataSetChanged();
            }
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.modeItems.size(), NumberUtil2.formatQuantity(AppState.sellingManager.getTotalQuantity())));
            refreshSubtotal();
        }
        refreshSellState();
    }

    public void clearCustomerState() {
        // Requests are cancelled by tag, logTag plus a suffix, so these strings must match the
        // tags used when the requests were queued.
        ManagerApp.getRequestQueue().cancelAll(logTag + "searchCustomers");
        ManagerApp.getRequestQueue().cancelAll(logTag + "customerAttachedInfo");
        ManagerApp.getRequestQueue().cancelAll(logTag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
        checkedPassProducts = null;
        // Every customer-derived field is nulled together so no part of the previous customer's
        // data is left on the sale.
        SellingData f1 = AppState.sellingManager.sellingData;
        f1.customer = null;
        f1.customerAttachedInfo = null;
        f1.customerPassProducts = null;
        f1.customerCoupons = null;
        f1.customerPromotions = null;
        f1.customerCardRule = null;
        f1.customerTags = null;
        f1.customerDiscount = null;
        if (sideCustomerLoginFragment != null) {
            sideCustomerLoginFragment.resetCustomer();
        }
    }

    public void updateAiViews() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).refreshAiState();
        }

        // Views whose feature was switched off are released first, so at most one AI view is
        // started below.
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

        // Only one AI mode is started per call. Priority is detect, then collect, then
        // multi-collect.
        if (TelvaRixConfig.isDetectEnabled()) {
            if (AppConfig.isKioskMode() || AppConfig.isSelfCheckoutMode() || AppConfig.isStandaloneMode()) {
                // This return also skips the visibility update at the end of the method.
                return;
            }
            if (aiDetectView == null) {
                // the detect view is created later by the retry task
                aiContentLl.removeCallbacks(aiDetectRetryTask);
                aiContentLl.postDelayed(aiDetectRetryTask, 1500L);
            } else {
                aiDetectView.startDetect();
            }
        } else if (TelvaRixConfig.isCollectEnabled()) {
            if (aiCollectView == null) {
                // The container is emptied first so the new collect view is its only child.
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
            // start is called both for a new view and for an existing one.
            aiMultiCollectView.start();
        }
        // Hidden mode removes the children as well as hiding the container. Otherwise the AI area
        // shows only in mode 1.
        if (TelvaRixConfig.isAiViewHidden()) {
            aiContentLl.setVisibility(View.GONE);
            aiContentLl.removeAllViews();
        } else {
            aiContentLl.setVisibility(AppState.sellingManager.mode == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * sdkCustomer must not be null. The login prompt is hidden in favour of the customer details.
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
        if (currentMode instanceof SingleSaleDelegate) {
            ((SingleSaleDelegate) currentMode).setModeTitle(title);
        } else if (currentMode instanceof MultiSaleDelegate) {
            ((MultiSaleDelegate) currentMode).setModeTitle(title);
        }
    }

    public void restoreSaleListSelection() {
        saleLs.requestFocusFromTouch();
        // A pending position from MainActivity is used once and reset to -1, so later calls fall
        // back to the stored last position.
        if (requireActivity() instanceof MainActivity && ((MainActivity) requireActivity()).backToTypePosition > -1) {
            int back2TypePosition = ((MainActivity) requireActivity()).backToTypePosition;
            saleLs.setSelection(back2TypePosition);
            ((MainActivity) requireActivity()).backToTypePosition = -1;
        } else {
            int lastPosition = TemplateJsonUtil.getLastPosition();
            saleLs.setSelection(lastPosition);
        }
    }

    public void updateWeightBarVisibility() {
        // With weighing disabled the bar is left as it is. It shows only for weight modes 0 and 1,
        // and then only in scale mode or mode 10.
        if (AppConfig.isWeighingEnabled()) {
            int weightMode = AppConfig.weightMode;
            if (weightMode != 0 && weightMode != 1) {
                weightModuleLayout.setWeightBarVisibility(View.GONE);
            } else if (!SellingManager.isScaleMode() && AppState.sellingManager.mode != 10) {
                weightModuleLayout.setWeightBarVisibility(View.GONE);
            } else {
                weightModuleLayout.setWeightBarVisibility(View.VISIBLE);
            }
        }
    }

    public void handleBackOrExit() {
        // Mode 8 clears its items before the emptiness check below, so that check looks only at
        // saleProducts.
        if (AppState.sellingManager.mode == 8) {
            AppState.sellingManager.modeItems.clear();
            AppState.cachedItems.clear();
        }
        // Mode 9 always leaves, whatever items remain.
        if (AppState.sellingManager.mode == 9) {
            ((MainActivity) getActivity()).leaveCurrentMode();
        } else if (AppState.sellingManager.sellingData.saleProducts.size() > 0 || AppState.sellingManager.modeItems.size() > 0) {
            // With items present, each mode asks before leaving. Modes without a dialog show a
            // toast and stay.
            if (AppState.sellingManager.mode == 3 && !AppState.sellingManager.confirmed) {
                ((MainActivity) getActivity()).showUnfinishedSaleDialog();
            } else if (AppState.sellingManager.mode == 13) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.back_to_exit);
                // The negative button is labelled quit, so leaving happens in onNegative and the
                // positive button just dismisses.
                warningDialogFragment.setNegativeText(getString(R.string.quit));
                warningDialogFragment.setPositiveText(getString(R.string.no_quit));
                warningDialogFragment.showFrom(this);
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onNegative() {
                        ((MainActivity) requireActivity()).clearCurrentSale();
                        if (FeatureSwitch.isRestaurantFreePrint() || FeatureSwitch.isRetailShopFreePrint()) {
                            // An open search screen is closed with an extra back before mode 1 is
                            // set and the main back is taken.
                            if (currentFragment != null && currentFragment instanceof SearchFragment) {
                                requireActivity().onBackPressed();
                            }
                            // Mode is set to 1 before onBackPressed so the back handling already
                            // sees sell mode.
                            AppState.sellingManager.mode = 1;
                            requireActivity().onBackPressed();
                            SaleEvent event = new SaleEvent();
                            event.setType(1);
                            BusProvider.getInstance().post(event);
                        } else {
                            logPageAction(logTag + " backToSellMode");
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
            } else if (AppState.sellingManager.mode == 10) {
                BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.pint_no_finish);
                dialogFragment.showFrom(this);
                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(@Nullable Intent intent) {
                        logPageAction(logTag + " SellingMrg.MODE_PACKAGE_PRINT");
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
            // Nothing is pending, so the confirmed flag is reset before leaving.
            AppState.sellingManager.confirmed = false;
            // Outside standalone, kiosk and self-checkout, and when carIndex is not 1, the mode is
            // reset to 1 and the activity handles back. Standalone closes the activity; the rest
            // switch to mode 1 in place.
            if (!AppConfig.isStandaloneMode() && !AppConfig.isKioskMode() && !AppConfig.isSelfCheckoutMode() && carIndex != 1) {
                if (carIndex == 13 && (FeatureSwitch.isRestaurantFreePrint() || FeatureSwitch.isRetailShopFreePrint())) {
                    if (currentFragment != null && currentFragment instanceof SearchFragment) {
                        requireActivity().onBackPressed();
                    }
                    SaleEvent event = new SaleEvent();
                    event.setType(1);
                    BusProvider.getInstance().post(event);
                }
                AppState.sellingManager.mode = 1;
                getActivity().onBackPressed();
            } else if (AppConfig.isStandaloneMode()) {
                AppState.sellingManager.mode = 1;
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
}

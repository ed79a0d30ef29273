package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import app.checkout.SellingData;
import app.checkout.SellingManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.new_design.BarMenuAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.main.quick_product.QuickProductView;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowRequestModeSelectDialog;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import app.product.TemplateJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.grantland.widget.AutofitTextView;
import app.belrero.SyncStateUtil;

import session.SessionStore;

import app.flowsearch.SearchSaleListAdapter;
import adapter.CartAdapter;
import app.flowsearch.ProductSearchAdapter;
import app.flowsearch.SearchSaleProductAdapter;
import app.flowsearch.SearchLabelAdapter;
import app.db.ProductStockCache;

import event.ActivityEventBus;
import app.cache.TempCache;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;
import logger.AppLogger;
import f2.MessageCenterComm;
import resource.ResourceHelper;
import app.stock.StoreStockFragmentFactory;

public class MainSearchFragment extends BaseFragment {
    @BindView(R.id.amount_tv)
    AutofitTextView amountTv;
    @BindView(R.id.keyword_ll)
    LinearLayout keyword_ll;//搜索信息
    @BindView(R.id.keyword_et)
    EditText keywordEt;
    @BindView(R.id.print_label_iv)
    ImageView print_label_iv;
    @BindView(R.id.sale_ls)
    ListView saleLs;
    @BindView(R.id.clear_btn)
    Button clearBtn;
    @BindView(R.id.hang_btn)
    Button hangBtn;
    @BindView(R.id.hang_dv)
    View hangDv;
    @BindView(R.id.cart_rl)
    LinearLayout cartRl;
    @BindView(R.id.quick_cash_fl)
    FrameLayout quick_cash_fl;
    @BindView(R.id.quick_cash_dv)
    View quick_cash_dv;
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

    @BindView(R.id.customer_coupon_ll)
    LinearLayout customerCouponLl;

    @BindView(R.id.coupon_iv)
    ImageView couponIv;

    @BindView(R.id.login_tv)
    TextView loginTv;

    @BindView(R.id.label_print_tv)
    AutofitTextView labelPrintTv;

    @BindView(R.id.checkout_action_tv)
    TextView checkoutActionTv;

    @BindView(R.id.clear_hang_ll)
    LinearLayout clearHangLl;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.promotion_recommend_tv)
    public TextView promotionRecommendTv;


    private BaseAdapter listAdapter;
    private SimpleWarningDialogFragment warningDialog;

    public List<CheckedPassProduct> checkedPassProducts;

    private SearchSaleListAdapter cartAdapter;

    private CartAdapter cartHelper;

    private SearchSaleProductAdapter productAdapter;
    private ProductSearchAdapter dataLoader;
    private List<SdkProduct> products;

    private int lastClickedId = -1;
    private int lastIndex;
    private long lastActionTime;
    private AtomicInteger completedCount = new AtomicInteger(0);
    private StringBuilder keywordBuilder = new StringBuilder(32);
    private int currentMode = 0;
    private SideCustomerLoginFragment sideLoginFragment;
    private PromotionAdapter productAdapter2;
    private boolean inputLocked;
    ProductStockCache stockCache = ProductStockCache.getInstance();

    BarMenuAdapter barMenuAdapter;
    private QuickProductView quickProductView;
    /**
     * Errors from the customer query are ignored.
     */
    private ActivityEventBus.ErrorCallback errorListener = new ActivityEventBus.ErrorCallback() {
        @Override
        public void error(String s) {
        }
    };

    /**
     * Swiping off page 0 is undone first, and swiping is locked again. Only when already on page 0
     * does back clear the selling state.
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
     * Five minutes is 5 * 60 * 1000 = 300000 ms since SyncStateUtil.lastSyncTime. Past that, sync
     * state and the stock cache are dropped, mode returns to 0 and stock reloads. Otherwise the
     * store stock fragment is opened, which assumes the host is a BaseActivity.
     */
    public void resetOnIdleTimeout() {
        //超时了
        boolean timeout = System.currentTimeMillis() - SyncStateUtil.lastSyncTime > 5 * 60 * 1000;
        if (timeout) {
            hideProgress();
            SyncStateUtil.clear();
            stockCache.clearCache();
            currentMode = 0;
            updateStock();
        } else {
            SearchStoreStockFragment fragment = StoreStockFragmentFactory.create();
            ((BaseActivity) getActivity()).showFragment(fragment);
        }
    }

    /**
     * Coupons are expanded only in sale mode 1 with at least one coupon.
     */
    public void updateSideCustomerState() {
        boolean state = AppState.sellingManager.saleMode == 1
                && CollectionUtil.isNotEmpty(AppState.sellingManager.state.coupons);
        if (productAdapter2 != null) {
            productAdapter2.setExpanded(state);
        }
    }

    /**
     * Back is offered in a fixed order: the host activity first, then the current child fragment,
     * then this fragment's own child back stack. A count of 1 or less returns false so the root
     * entry is never popped and the host handles back instead. After a pop, currentFragment is
     * read again from content_ll so the next back press goes to the fragment now showing.
     */
    @Override
    public boolean onBackPressed4() {
        if (((MainActivity) getActivity()).onBackHandled()) {
            return true;
        } else if (currentFragment != null && currentFragment.onBackPressed4()) {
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

    @Override
    public void onResume2() {
        super.onResume2();
        focusKeywordInput();
    }

    /**
     * Runs on the UI thread. It does nothing once the fragment has no activity. Item 1 shows the
     * unread count, or clears the badge at zero.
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
     * Saves the first visible row, the pixel offset of its top below the list padding, and that
     * row's selling uid (0 if no product). A row at top 20 with padding 8 stores 12. An empty list
     * saves nothing and leaves inputLocked unchanged.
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

    private SearchLabelAdapter saleAdapter;

    public void focusKeywordInput2() {
        disableSoftInput();
        keywordEt.requestFocus();
        ClickGuard.showSoftInput(keywordEt);
    }

    /**
     * MainActivity.pendingSelection is used once and reset to -1. Without it, the template's
     * stored position is used.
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
                saleLs.setSelection(TemplateJsonUtil.getSelectedPosition());
            }
        } else {
            saleLs.setSelection(TemplateJsonUtil.getSelectedPosition());
        }
    }

    /**
     * In-flight customer requests are cancelled before the fields are nulled, so a late reply
     * cannot refill a session just cleared. The tags must match those used when the requests were
     * queued.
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
            sideLoginFragment.resetView();
        }
    }

    /**
     * Only the first line of the field text is searched.
     */
    public void searchByKeyword() {
        String keywords = keywordEt.getText().toString();
        AppLogger.getInstance().info(tagPrefix + "searchKeywords:" + keywords);

        submitSearch(SellingManager.takeFirstLine(keywords));
    }

    public void showCustomerInfo2(SdkCustomer customer) {
        loginTv.setVisibility(View.GONE);
        customerNameTv.setText(ResourceHelper.getString(R.string.name) + ": " + customer.getName());
        customerBalanceTv.setText(ResourceHelper.getString(R.string.main_customer_balance, CurrencyConfig.symbol + NumberUtil2.format(customer.getMoney())));
        customerPointTv.setText(ResourceHelper.getString(R.string.main_customer_point, NumberUtil2.format(customer.getPoint())));
        customerUsePointTv.setText("使用积分: 0");
    }

    /**
     * mode picks the adapter to refresh. 3 uses cartHelper plus the summary. 7, 4 and 5 use
     * productAdapter, and 9 uses dataLoader. 4, 5 and 9 also recalculate totals. 8 uses the label
     * adapter. For example, 3 basket lines totalling quantity 5 give subtotal_info with 3 and "5".
     */
    public void refreshCartUi(int mode) {
        focusKeywordInput();
        clearBtn.setText(R.string.clear);
        hangDv.setVisibility(View.GONE);
        hangBtn.setVisibility(View.GONE);

        // Clear and checkout are enabled only when the basket has at least one line. Mode 8 below
        // hides clear again even then.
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
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), "" + AppState.sellingManager.getTotalQuantity()));
        } else if (mode == 5 || mode == 4 || mode == 9) {
            if (mode == 9) {
                dataLoader.notifyDataSetChanged();
            } else {
                productAdapter.notifyDataSetChanged();
            }
            amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), "" + AppState.sellingManager.getTotalQuantity()));
            recalcTotals();
        } else if (mode == 8) {
            clearBtn.setVisibility(View.GONE);
            saleAdapter.notifyDataSetChanged();
        }

        // Scrolls to the last row so the newest item is in view.
        saleLs.setSelection(saleLs.getCount() - 1);
        ((MainActivity) getActivity()).refreshSaleState();
    }

    /**
     * -1 means no sale mode has been applied yet.
     */
    private int selectedPosition = -1;

    /**
     * selectedPosition holds the previous saleMode, so menu items 1 and 202 and the coupon row
     * change only on leaving the other group. Going to 0 or 1 acts unless the previous mode was 0
     * or 1. Going elsewhere acts unless the previous mode was 3 or 4. The initial -1 makes the
     * first call always act. The coupon row is touched only while customerCouponEnabled is false.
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

    public void clearKeywordFocus() {
        disableSoftInput();
        keywordEt.clearFocus();
    }

    /**
     * listAdapter always points at whatever the sale list currently shows.
     */
    public void setSaleAdapter(BaseAdapter adapter) {
        if (listAdapter != null) {
            listAdapter = null;
        }
        saleLs.setAdapter(adapter);
        listAdapter = adapter;
    }

    /**
     * Clears the displayed customer and shows the login prompt. If the current mode is not
     * allowed, checkout is disabled and the subtotal shows zero lines and quantity "0". Otherwise
     * the selling data is shown again, and modes 6 and 13 fall back to mode 1.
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

        // The side pager is shown only when it is hidden and coupons, side customer support and
        // the selling manager's flag all hold.
        if (AppConfig.customerCouponEnabled && FeatureSwitch.isSideCustomerSupported()
                && AppState.sellingManager.sideCustomerEnabled && customerSideVp.getVisibility() == View.GONE) {
            customerSideVp.setVisibility(View.VISIBLE);
        }
        promotionRecommendTv.setVisibility(View.INVISIBLE);
        AppState.sellingManager.showNotice(true, tag);
        ActivityEventBus.queryCustomer(null, AppState.sellingManager.state.customerUid, errorListener);

        int saleMode = AppState.sellingManager.saleMode;
        if (!SellingManager.isCurrentModeAllowed()) {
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

                    recalcTotals();

                    print_label_iv.setActivated(false);
                    labelPrintTv.setText(R.string.label_print_name);
                } else {
                    productAdapter.notifyDataSetChanged();
                    amountTv.setText(getString(R.string.subtotal_info, 0, "0"));
                    recalcTotals();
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
        // goSideBack clears the whole selling state when the side pager is already on page 0, not
        // only the side view.
        if (customerSideVp.getVisibility() == View.VISIBLE) {
            goSideBack();
        }

        // The temp cache is cleared and RFID reading stopped only after the customer views are
        // reset. updateSideCustomerState runs last so coupon expansion reflects the cleared
        // customer.
        TempCache.getCache().clear();
        stopRfidReading(true);
        updateSideCustomerState();
    }

    /**
     * The buffered keyword and the visible text are emptied together so the next input starts from
     * nothing.
     */
    public void clearKeywordInput() {
        if (keywordBuilder.length() > 0) {
            keywordBuilder.delete(0, keywordBuilder.length());
        }
        keywordEt.setText("");
    }

    /**
     * Acts only while the quick cash panel is visible. Its child views are removed and widths are
     * restored from dimens. The keyword width is restored only when layoutRatio is not -1.0F.
     */
    void restoreCartLayout() {
        if (quick_cash_dv.getVisibility() == View.VISIBLE) {
            quick_cash_dv.setVisibility(View.GONE);
            quick_cash_fl.setVisibility(View.GONE);
            quick_cash_fl.removeAllViews();
            if (ManagerApp.layoutRatio != -1.0F) {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) keyword_ll.getLayoutParams();
                lp1.width = getDimension(R.dimen.main_search_keyword_ll_width);
                keyword_ll.setLayoutParams(lp1);
            }

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) cartRl.getLayoutParams();
            lp2.width = getDimension(R.dimen.main_search_cart_ll_width);
            cartRl.setLayoutParams(lp2);
        }
    }

    /**
     * Each request code branch returns, so only one branch handles a result.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12350) {
            if (resultCode == 9870) {
                BaseDialogFragment dialog = new PopFlowRequestModeSelectDialog();
                dialog.bindFragment(MainSearchFragment.this);
                // The confirm step saves the token under the same tag that starts the OAuth flow.
                // The alternative falls back to mode 5.
                dialog.setDialogCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm(@Nullable Intent data) {
                        hideProgress();
                        final String tag = tagPrefix + "template-flow-request-oauth-token";
                        SessionStore.saveToken(tag);
                        startOauthFlow(tag);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onAlternative() {
                        switchMode(5);
                    }
                });
            } else if (resultCode == 9871) {
                switchMode(5);
                // Pending items move into the basket and are then cleared, so a repeated result
                // cannot add them twice.
                AppState.sellingManager.basket.addAll(AppState.sellingManager.state.pendingItems);
                AppState.sellingManager.state.pendingItems.clear();
                refreshCartUi(5);
                amountTv.setText(getString(R.string.subtotal_info, AppState.sellingManager.basket.size(), "" + AppState.sellingManager.getTotalQuantity()));
                if (AppState.sellingManager.basket.size() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }

            return;
        }

        if (requestCode == 12358) {
            if (resultCode == 0) {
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

                // A returned value equal to the "choose time" label means no time was picked, so
                // the filter is shown inactive. Any other value is shown and the list switches to
                // the label adapter over the basket.
                String date = data.getStringExtra("date");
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
                // -1 means the extra was absent, and a generic caption is shown instead of a
                // count.
                int num = data.getIntExtra("num", -1);
                print_label_iv.setActivated(true);

                if (num != -1) {
                    labelPrintTv.setText(getString(R.string.label_print_num_show, num));
                } else {
                    labelPrintTv.setText(getString(R.string.label_print_flow_in_num));
                }
            }

            return;
        }

        // -1 is the value of Activity.RESULT_OK.
        if (requestCode == 6669 && resultCode == -1) {
            Bundle extras = data.getExtras();
            ArrayList<String> selectedIds = extras.getStringArrayList("selectedIds");
            quickProductView.setSelectedIds(selectedIds);
        }
    }
}

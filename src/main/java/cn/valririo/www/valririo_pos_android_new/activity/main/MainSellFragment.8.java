package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import bugreport.BugReporter;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PrivilegeCardKt;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerFullInfoFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.adjust_price.MainAdjustProductPriceCursorAdapter;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.db.DatabaseHelper;
import app.db.PassProductRepository;
import app.db.PromotionComboGroupTable;
import db.PromotionComboProductTable;

import delegate.SaleDelegate;

import java.util.List;

import logging.AppLog;

import sale.CacheStore;
import app.flowsearch.SaleItemListener;
import app.flowsearch.ShoppingCardSelector;

import app.checkout.SellingData;

import app.belrero.SalesDataService;

import logger.AppLogger;
import clientdisplay.ClientDisplayHelper;

public class MainSellFragment extends BaseFragment {
    public static String MODE_KEY = "mode";
    public List<CheckedPassProduct> checkedPassProducts;

    @BindView(R.id.sale_ls)
    public ListView saleLs;
    CacheStore productAdapter;
    LabelPrintProductAdapter labelPrintAdapter;
    private MainAdjustProductPriceCursorAdapter adjustPriceAdapter;
    private BaseAdapter saleAdapter;
    private SaleDelegate currentMode;
    private SaleItemListener productListener;
    @BindView(R.id.amount_tv)
    TextView amountTv;
    @BindView(R.id.checkout_ll)
    LinearLayout checkoutLl;
    @BindView(R.id.weight_module_layout)
    WeightModuleLayout weightModuleLayout;
    @BindView(R.id.main_title_rl)
    RelativeLayout mainTitleRl;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    @BindView(R.id.customer_login_ll)
    LinearLayout customerLoginLl;
    @BindView(R.id.coupon_ll)
    LinearLayout couponLl;
    @BindView(R.id.coupon_tv)
    TextView couponTv;
    @BindView(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @BindView(R.id.customer_name_tv)
    TextView customerNameTv;
    @BindView(R.id.customer_point_tv)
    TextView customerPointTv;
    @BindView(R.id.customer_use_point_tv)
    TextView customerUsePointTv;

    private int carIndex;

    private int activeIndex;
    private boolean customerLoggedIn;
    private SideCustomerFullInfoFragment sideCustomerFragment;


    private List<Fragment> fragments;
    AiCollectView aiCollectView;
    AiMultiCollectView aiMultiCollectView;
    AiDetectView aiDetectView;
    private int currentMode2;
    private int loadStep;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_sell, container, false);

        ButterKnife.bind(this, rootView);
        initSaleList();
        if (getArguments() != null) {
            // A missing key gives mode 1. With no arguments at all, carIndex keeps its field
            // default of 0.
            carIndex = getArguments().getInt(MODE_KEY, 1);
        }
        //--设置text  0.00
        amountTv.setText(CurrencyConfig.symbol + "0.00");
        updateScanPayVisibility();
        productListener = new SaleItemDelListener(this);
        // 点击销售列表
        saleLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                //--不可快速点击
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // saleMode decides what a tap means. Modes 1, 2, 13 and 6 use group products by
                // position, 12 uses the adjust-price row id, and the remaining modes use basket
                // entries by position.
                int saleMode = AppState.current.saleMode;
                if (saleMode == 1 || saleMode == 2 || saleMode == 13 || saleMode == 6) {
                    // While selling-data callbacks are still pending, taps in these modes are
                    // dropped so the list is not acted on mid-update.
                    if (SellingData.callbacksPending) {
                        return;
                    }
                    // The list may have been refreshed since the tap, so a position past the last
                    // group product is reported and ignored. For example, with 3 items, i = 3
                    // gives 2 < 3 and returns.
                    if (AppState.current.groupProducts.size() - 1 < i) {
                        BugReporter.report("\u9500\u552e\u5217\u8868\u5df2\u7ecf\u5237\u65b0\uff0c\u70b9\u51fb\u7684\u5546\u54c1\u4f4d\u7f6e\u6570\u7ec4\u8d8a\u754c");
                        return;
                    }
                    // 获取点击的组商品/商品
                    GroupProduct groupProduct = AppState.current.groupProducts.get(i);
                    Product product = groupProduct.getMainProduct();
                    if (product == null) {
                        // 组合商品处理
                        if (groupProduct.getGroupType().equals("PROMOTION_COMBO")) {
                            Long groupUid = groupProduct.getGroupUid();
                            // 优先从内存中查找
                            SdkPromotionComboGroup comboGroup = null;
                            // Combo groups already held in AppState are searched first. The table
                            // is queried only when no uid matches.
                            for (SdkPromotionComboGroup group : AppState.current.comboGroups) {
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
                            groupProduct.getGroupQty();
                            // Combo products are looked up by the group's rule uid, not by the
                            // group uid, and the uid is passed as a string selection argument.
                            long ruleUid = PromotionComboGroupTable.getInstance().getRuleUid(groupUid);
                            List productList = PromotionComboProductTable.getInstance().queryList("promotionRuleUid=?", new String[] {ruleUid + ""});
                            // An empty product list stops here with a toast, so the selection
                            // screen never opens with no choices.
                            if (productList.size() == 0) {
                                showToast(R.string.combo_product_not_exist);
                                return;
                            }
                            AppLog.i("comboGroup = " + comboGroup);
                            // 更新组合商品并启动选择页面
                            AppState.current.state.comboProducts = productList;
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
                    // Basket-based modes index AppState.current.basket, so a position at or past
                    // its size is ignored.
                    if (i >= AppState.current.basket.size()) {
                        return;
                    }
                    if (saleMode == 3) {
                        // In mode 3 with sellType 1, an item whose product has noStock 1 cannot be
                        // edited.
                        if (AppConfig.sellType == 1 && AppState.current.basket.get(i).getSdkProduct().getNoStock() == 1) {
                            return;
                        }
                        ((MainActivity) getActivity()).editProductItem(AppState.current.basket.get(i), i);
                    } else if (saleMode == 7) {
                        ((MainActivity) getActivity()).showWeightDialog(AppState.current.basket.get(i), i);
                    } else if (saleMode == 8) {
                        ((MainActivity) getActivity()).showPriceDialog(AppState.current.basket.get(i), i);
                    } else if (saleMode == 5 || saleMode == 4 || saleMode == 9) {
                        ((MainActivity) getActivity()).showDiscountDialog(AppState.current.basket.get(i), i);
                    }
                }
            }
        });
        saleLs.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A space key-down works like tapping checkout, unless PayFragment is already
                // current. The key is consumed only in that case.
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
                if (position == 0) {
                    // Whether a customer is logged in is read before clearSellingData runs, so the
                    // decision to refresh the sale uses the state from before clearing.
                    boolean hasSdkCustomer = (AppState.current.state.loginCustomer != null);
                    clearSellingData();
                    //=================销售数据刷新===============
                    if (hasSdkCustomer) {
                        AppState.current.refreshSale();
                    }
                }
                // Records the page last selected in the customer pager.
                loadStep = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mainTitleRl.removeAllViews();
        // The weight module layout is shown only when a weight module exists and FeatureSwitch is
        // off. Otherwise the default title is used.
        if (AppConfig.hasWeightModule() && !FeatureSwitch.isEnabled()) {

            showStandardTitle();
            weightModuleLayout.setVisibility(View.VISIBLE);
            weightModuleLayout.setActivity((MainActivity) getActivity());
        } else {
            initDefaultTitle();
        }

        currentMode2 = -1;
        switchMode(AppConfig.startMode);

        saleLs.setItemsCanFocus(true);

        setupViews();

        if ("jpJiYong".equals(AppConfig.companyCode)) {
            couponLl.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        int type = event.getType();
        AppLogger.getInstance().log("MainSellFragment onCustomerEvent type = " + type);
        // When customerLoggedIn is set, types 0 and 1 return early, so no client display event is
        // posted for them.
        if (type == 0) {
            if (customerLoggedIn) {
                // On page 1 the customer view is rebuilt only when the logged-in customer differs
                // from the side customer. The side fragment is refreshed either way.
                if (customerSideVp.getCurrentItem() == 1) {
                    //判断是否是同一个用户
                    if (AppState.current.state.loginCustomer != null && !AppState.current.state.loginCustomer.equals(AppState.current.state.sideCustomer)) {
                        refreshCustomerView();
                    }
                    sideCustomerFragment.refresh();
                } else {
                    refreshCustomerView();
                }
                return;
            } else {
                SdkCustomer sdkCustomer = AppState.current.state.loginCustomer;// 使用AppState中的sdkCustomer
                int coupenCount = SalesDataService.countCoupons(AppState.current.state.customerCoupons);
                // The coupon count text is set even when it is zero, but the badge is shown only
                // for a positive count.
                if (coupenCount > 0) {
                    couponTv.setText(coupenCount + "");
                    couponTv.setVisibility(View.VISIBLE);
                } else {
                    couponTv.setText(coupenCount + "");
                    couponTv.setVisibility(View.GONE);
                }
                customerLoginLl.setVisibility(View.GONE);
                showCustomer(sdkCustomer);
                // The shopping card selector opens only for a login made by adding a customer
                // while sellType is 5. It falls back to the default selector when no customer is
                // logged in.
                if (event.isLoginByCustomerAdd() && AppConfig.sellType == 5) {
                    if (AppState.current.state.loginCustomer != null) {
                        ShoppingCardSelector.selectWithCustomer((BaseActivity) getActivity(),AppState.current.state.loginCustomer);
                    } else {
                        ShoppingCardSelector.selectDefault((BaseActivity) getActivity());
                    }
                }

            }
        } else if (type == 1) {
            if (customerLoggedIn) {
                if (customerSideVp.getCurrentItem() == 1) {
                    sideCustomerFragment.refresh();
                }
                return;
            } else {
                // All customer fields are blanked, and privilege card and pass product data are
                // cleared before refreshSale runs, so the refresh sees no customer data.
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
                AppState.current.refreshSale();
            }
        } else if (type == 7) {
            SdkCustomer sdkCustomer = event.getSdkCustomer();
            if (AppState.current.state.loginCustomer != null) {
                // The stored instance is replaced only when the event's customer equals it, so an
                // update for another customer never overwrites it. showCustomer still runs for any
                // logged-in customer.
                if (AppState.current.state.loginCustomer.equals(sdkCustomer)) {
                    AppState.current.state.loginCustomer = sdkCustomer;
                }
                showCustomer(AppState.current.state.loginCustomer);
            }
            // The side customer is updated the same way. Its fragment is told only while page 1 is
            // showing.
            if (AppState.current.state.sideCustomer != null && AppState.current.state.sideCustomer.equals(sdkCustomer)) {
                AppState.current.state.sideCustomer = sdkCustomer;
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
            // Shopping cards are stored only when they belong to the logged-in customer.
            if (AppState.current.state.loginCustomer != null && AppState.current.state.loginCustomer.equals(sdkCustomer)) {
                AppState.current.state.shoppingCards = event.getSdkShoppingCards();
            }
        } else if (type == 10) {
            ((MainActivity) getActivity()).finishPending = false;
        }

        // Types 1 and 9 clear the client display customer. Types 0 and 7 send a copy of the
        // logged-in customer, or null when there is none. Other types post the event with the
        // customer left unset.
        ClientDisplayEvent commandEvent = new ClientDisplayEvent(1);

        if (type == 1 || type == 9) {
            commandEvent.setCDCustomer(null);
        } else if (type == 0 || type == 7) {
            SdkCustomer sdkCustomer = AppState.current.state.loginCustomer;
            if (sdkCustomer != null) {
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(sdkCustomer.getUid());
                cdCustomer.setName(sdkCustomer.getName());
                cdCustomer.setMoney(sdkCustomer.getMoney());
                cdCustomer.setPoint(sdkCustomer.getPoint());
                cdCustomer.setNumber(sdkCustomer.getNumber());
                cdCustomer.setPhotoPath(sdkCustomer.getPhotoPath());
                // The category name is copied only when the customer has a category.
                if (sdkCustomer.getSdkCustomerCategory() != null) {
                    cdCustomer.setCustomerCategoryName(sdkCustomer.getSdkCustomerCategory().getName());
                }
                commandEvent.setCDCustomer(cdCustomer);
            } else {
                commandEvent.setCDCustomer(null);
            }
        }

        // The same event goes to the bus and to ClientDisplayHelper.
        BusProvider.getInstance().i(commandEvent);
        ClientDisplayHelper.post(commandEvent);
    }

    @Override
    public void onDestroyView() {
        // The AI views are released and nulled so a later view creation starts fresh.
        // weightModuleLayout is released but the field is kept.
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
        if (saleAdapter != null) {
            // Only a cursor-backed adapter owns a cursor, and it is closed before the adapter
            // reference is dropped. super.onDestroyView runs last, after this cleanup.
            if (saleAdapter instanceof CursorAdapter) {
                CursorAdapter cursorAdapter = (CursorAdapter) saleAdapter;
                DatabaseHelper.closeCursor(cursorAdapter.getCursor());
            }
            saleAdapter = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        AppLog.i("onDeviceEvent = " + event);
        // 先交给MainActivity处理
        if (((MainActivity) requireActivity()).handleDeviceEvent(event)) return;

        int mode = MainActivity.getDisplayMode();
        // Only a change of display mode is logged and forwarded. The old activeIndex is logged
        // before it is overwritten.
        if (activeIndex == mode) {
            return;
        }
        AppLogger.getInstance().logDeviceEvent(event, activeIndex);

        activeIndex = mode;
        if (currentMode != null) {
            currentMode.onModeChanged(mode);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            handleHidden();
        } else {
            // 显示的时候需要刷新页签
            SdkCustomer sdkCustomer = AppState.current.state.loginCustomer;
            // The coupon badge is refreshed only when a customer is logged in. With none logged
            // in, the view is left as it was.
            if (sdkCustomer == null) {
                return;
            }
            int coupenCount = SalesDataService.countCoupons(AppState.current.state.customerCoupons);
            if (coupenCount > 0) {
                couponTv.setText(coupenCount + "");
                couponTv.setVisibility(View.VISIBLE);
            } else {
                couponTv.setText(coupenCount + "");
                couponTv.setVisibility(View.GONE);
            }
        }
    }


}

package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import com.squareup.otto.Subscribe;

import app.checkout.SellingData;
import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProductItem;
import cn.leapad.valririo.sync.entity.SyncProductSN;
import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerBaby;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.UsePromotionRuleDiscountTime;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTime;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PrivilegeCardKt;
import cn.valririo.www.valririo_pos_android_new.activity.main.new_design.BarMenuAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.main.quick_product.QuickProductView;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.CustomerTagUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.HangMarkUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import app.db.CustomerPassItemRepository;
import app.db.PassProductRepository;
import app.db.PrintHelper;
import app.db.ProductDao2;
import dao.ProductSnDao;

import logger.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import logging.AppLog;

import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;

import navigation.ActivityNavigator;

import api.ApiRequest;

import product.StockDialog;

import cn.valririo.www.hardware.printer.oject.AppointmentPaymentHelper;
import app.display.CartDisplay;

import search.SearchHelper;

import app.belrero.SalesDataService;
import app.belrero.SyncStateUtil;

import session.SessionStore;

public class MainSearchFragment extends BaseFragment {

    private SearchHelper searchHelper;
    private int itemOffset;
    private AppointmentPaymentHelper cartPresenter;
    BarMenuAdapter barMenuAdapter;
    private ProductListAdapter productListAdapter;
    private QuickProductView quickProductView;
    private List<PassProduct> passProducts;
    public List<CheckedPassProduct> checkedPassProducts;

    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;

    private SideCustomerLoginFragment sideLoginFragment;
    // 获取历史流水
    private boolean isHistoryTicketQueried;
    private int currentType;
    private List<SdkProduct> searchedProducts;
    private SyncProductSN snCache = null;
    public boolean needRefresh = false;
    /**
     * These count the pack and unpack requests still waiting for a reply. The fragment shows
     * success once both are zero.
     */
    private AtomicInteger packProductCount = new AtomicInteger(0);
    private AtomicInteger unpackProductCount = new AtomicInteger(0);
    private StringBuilder stringBuilder = new StringBuilder(32);
    private int currentPage = 1;
    /**
     * The id of the last stock on the previous full page, 0 before paging starts.
     */
    private int lastStockId = 0;
    PrintHelper stockCache = PrintHelper.getInstance();
    Animation shakeAnimation = AnimationUtils.loadAnimation(ManagerApp.getContext(), R.anim.shake);
    private int selectedIndex = -1;
    private boolean isLoading = false;
    private ApiRequest.ErrorListener errorListener = new ApiRequest.ErrorListener() {
        @Override
        public void error(String message) {}
    };

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        AppLog.info("onHttpRespond tag = " + tag);

        // Only tags this fragment registered are handled. Replies meant for other screens return
        // here.
        if (!pendingTags.contains(tag)) {
            return;
        }

        // Pack and unpack replies are counted before the success check, so every reply lowers its
        // counter. Loading is hidden and the message shown only once both counters reach zero.
        if (tag.equals(tagPrefix + "packProduct")) {
            //打包商品
            packProductCount.decrementAndGet();
            if (packProductCount.get() == 0 && unpackProductCount.get() == 0) {
                hideLoading();
                showToast(getString(R.string.correct_stock_success));
            }
            return;
        }

        if (tag.equals(tagPrefix + "unpackProduct")) {
            //解包商品
            unpackProductCount.decrementAndGet();

            if (packProductCount.get() == 0 && unpackProductCount.get() == 0) {
                hideLoading();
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
                    // Remember the last id of this full page before asking for the next one.
                    lastStockId = productStocks[productStocks.length - 1].getId();
                    updateStock();
                    return;
                }

                // Flush only after the last, short page has been saved, so all pages go out
                // together.
                stockCache.flushStocks();

                // Products still pending are fetched first. The queryProductsByUids handler then
                // does the reset and the rebuild.
                if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                    sendRequest(tagPrefix + "queryProductsByUids");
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
                    updateStock();
                    return;
                }

                stockCache.flushStocks();

                if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                    sendRequest(tagPrefix + "queryProductsByUids");
                } else {
                    SyncStateUtil.reset();
                    rebuildSaleAdapter();
                }
                return;
            }

            // In mode 1 the stocks are saved off the UI thread. The paging decision is posted back
            // to uiHandler so updateStock and the views run on the UI thread.
            if (tag.equals(tagPrefix + "update-stock") && AppState.sellingManager.saleMode == 1) {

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
                                    updateStock();
                                    return;
                                }

                                stockCache.flushStocks();

                                if (SyncStateUtil.queryPendingProducts(tagPrefix)) {
                                    sendRequest(tagPrefix + "queryProductsByUids");
                                } else {
                                    SyncStateUtil.reset();
                                    // Mode 1 ends by opening the store stock search instead of
                                    // rebuilding the sale adapter.
                                    openStoreStockSearch();
                                }
                            }
                        });

                    }

                }).start();

                return;
            }

            // The product list is stored first. The screen is finished only when no more products
            // are pending.
            if (tag.endsWith("queryProductsByUids")) {
                SdkProduct[] sdkProducts = (SdkProduct[]) respondData.getResult();

                // 更新商品信息到数据库
                final ProductDao2 productDao = ProductDao2.getInstance();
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
                hideLoading();
                SdkCustomer sdkCustomer = (SdkCustomer) respondData.getResult();

                if (sdkCustomer != null) {
                    if (sdkCustomer.getEnable() == 0) {
                        showToast(R.string.customer_disable);
                        clearCustomerSession();
                        return;
                    }

                    String expiryDate = sdkCustomer.getExpiryDate();
                    // This is a string comparison, so it orders correctly only when the expiry
                    // date and today share the same zero-padded format.
                    if (!StringUtil.isEmpty(expiryDate) && expiryDate.compareTo(DateUtil.getToday()) < 0) {
                        showToast(R.string.customer_expired);
                        clearCustomerSession();
                        return;
                    }

                    SellingData sellingData = AppState.sellingManager.state;
                    sellingData.customer = sdkCustomer;

                    // The login screen needs three replies that can arrive in any order: this
                    // customer search, the attached info (which sets customerTags) and the history
                    // tickets (which sets isHistoryTicketQueried). Each of those handlers opens
                    // the login only when the other two have already landed.
                    if (sellingData.customerTags != null
                            && isHistoryTicketQueried) {
                        goToCustomerLogin();
                    }
                }

                return;
            }

            if (tag.equals(tagPrefix + "customerAttachedInfo")) {
                hideLoading();

                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) respondData.getResult();

                // 次卡处理
                List<SyncCustomerPassProduct> customerPassProducts = customerAttachedInfo.getPassProducts();
                final CustomerPassItemRepository customerPassItemRepository = CustomerPassItemRepository.getInstance();
                // Pass items are always cleared, but the pass product store is cleared only when
                // new pass products arrive.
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
                            customerPassItemRepository.saveAll(passProductItems);
                        }
                    }
                    // The session is saved after both repositories have been refilled.
                    AppState.saveSession();

                    passProducts = SalesDataService.toPassProducts(passProductArr);
                    SalesDataService.cachePassProducts(passProducts);

                    // 查询次卡是否有效
                    if (AppState.sellingManager.state.customer != null) {
                        // The list is created empty here. It is filled either by the validation
                        // reply or right below, with every card usable when none has a usage
                        // limit.
                        checkedPassProducts = new ArrayList<>(passProducts.size());

                        ArrayList<Long> uidAvailableList = SalesDataService.getLimitedPassProductUids(passProducts);
                        if (CollectionUtil.isNotEmpty(uidAvailableList)) {
                            SalesDataService.validateCustomerPassProducts(tagPrefix, AppState.sellingManager.state.customer.getUid(), uidAvailableList);
                            sendRequest(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");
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
                    SalesDataService.cacheShoppingCards(shoppingCards);
                } else {
                    // Null here keeps the shopping cards already in sellingData. Coupons, pets and
                    // babies follow the same rule, while privilegeCards is always replaced.
                    shoppingCards = null;
                }

                // 优惠券
                List<CustomerCoupon> coupons = customerAttachedInfo.getCustomerCoupons();
                TextUtil.cacheCoupons(coupons);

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
                    sellingData.coupons = coupons;
                }
                if (pets != null) {
                    sellingData.pets = pets;
                }

                if (babies != null) {
                    sellingData.babies = babies;
                }

                sellingData.privilegeCards = privilegeCards;

                if (CollectionUtil.isNotEmpty(privilegeCards)) {
                    PrivilegeCardKt.setPrivilegeCards(privilegeCards);
                }

                List<CustomerTagMapping> customerTags = customerAttachedInfo.getCustomerTagMappings();
                if (customerTags == null) {
                    // An empty list rather than null, so a non-null customerTags tells the search
                    // and history handlers that the attached info has arrived.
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
                    // The discount time is kept only when its customer category matches the
                    // current customer. Otherwise it is cleared. Without a customer, the old value
                    // stays.
                    if (customerDiscountTime != null
                            && customerDiscountTime.getCustomerCategoryUid() == AppState.sellingManager.state.customer.getCustomerCategoryUid()) {
                        AppState.sellingManager.state.customerDiscountTime = customerAttachedInfo.getCustomerDiscountTimeDto();
                    } else {
                        AppState.sellingManager.state.customerDiscountTime = null;
                    }
                }

                if (AppState.sellingManager.state.customer != null && isHistoryTicketQueried) {
                    // A null list means the customer has no pass products, so login may go ahead.
                    // An empty list means validation is still pending, and the
                    // VALIDATE_CUSTOMER_PASS_PRODUCT handler opens the login once it fills the
                    // list.
                    if (checkedPassProducts == null || checkedPassProducts.size() > 0) {
                        goToCustomerLogin();
                    }
                }

                return;
            }

            if (tag.endsWith("history_ticket")) {
                hideLoading();
                isHistoryTicketQueried = true;

                AppState.sellingManager.state.historyTicket = (SdkTicketAdd) respondData.getResult();

                SellingData sellingData = AppState.sellingManager.state;
                if (sellingData.customer != null && sellingData.customerTags != null) {
                    goToCustomerLogin();
                }

                return;
            }

            if (tag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) respondData.getResult();

                // This reuses passProducts and the empty checkedPassProducts set up by the
                // attached-info handler that sent this request.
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

                    checkedPassProducts.add(checkedPassProduct);
                }

                SellingData sellingData = AppState.sellingManager.state;
                sellingData.checkedPassProducts = checkedPassProducts;

                if (sellingData.customer != null && isHistoryTicketQueried) {
                    goToCustomerLogin();
                }

                return;
            }

            if (tag.equals(tagPrefix + "template-flow-request-oauth-token")) {
                hideLoading();

                String accessToken = (String) respondData.getResult();
                String url = SessionStore.buildOauthUrl(accessToken, "/ClientFrame/StockFlow/SelectProductRequestTemplate");

                AppLog.logTagged("devlog", "===oauthUrl==", url);

                ActivityNavigator.openWebPage((BaseActivity) getActivity(), url,
                        getString(R.string.template_flow_request_hint), false);
                return;
            }

            // 查询已使用的促销时间
            if (tag.equals(tagPrefix + "queryUsePromotionTimes")) {
                AppState.sellingManager.state.promotionTimes = (UsePromotionRuleDiscountTime[]) respondData.getResult();
                return;
            }

        } else {
            hideLoading();

            // If the stock update fails, the screen falls back to mode 1 and resets the customer
            // info.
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
                hideLoading();
            }
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        AppLog.info("MainSearchFragment event = " + inputEvent);

        // Input is dropped unless the fragment is resumed, visible and not busy.
        if (!resumed || !visible || busy) {
            return;
        }

        int type = inputEvent.getType();
        int deviceType = inputEvent.getResultType();
        String text = inputEvent.getData();

        AppLogger.getInstance().log(tagPrefix + "onInputEvent " + inputEvent.toString());

        // Type 7 is a scan. Device types 0 and 9 are barcode or QR codes, type 1 is a hang-order
        // mark, and all others are ignored.
        if (type == 7) {
            if (deviceType != 0 && deviceType != 9) {
                if (deviceType == 1) {
                    // 挂单号
                    String key = HangMarkUtil.normalizeMarkNo(text);
                    List<HangReceipt> hangReceipts;
                    // The normalized mark is used only when the feature is on, voucher printing is
                    // on and the key is not empty. Otherwise the raw text is matched as a mark
                    // number.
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
                        // Every matching hang receipt is merged into one, which becomes the only
                        // entry in the list.
                        final HangReceipt hangReceipt = ManagerHangReceipt.mergeHangReceipts(hangReceipts);
                        AppState.sellingManager.hangReceipts = new ArrayList<>();
                        AppState.sellingManager.hangReceipts.add(hangReceipt);

                        ((MainActivity) getActivity()).openHangOrder();
                        applyCustomer(AppState.sellingManager.state.currentCustomer);
                    } else {
                        showToast(getString(R.string.hang_num) + text + getString(R.string.hang_order_not_exist));
                    }
                }
            } else {
                // 二维码/条码
                final MainActivity mainActivity = (MainActivity) getActivity();

                // When URL scanning is on, an http code never reaches the product search, whether
                // or not it was handled.
                if (FeatureSwitch.isUrlScanEnabled()
                        && text.toLowerCase(Locale.ROOT).startsWith("http")) {
                    //barcode 是网址
                    if (handleUrlCode(text)) {
                        BaseFragment fragment = mainActivity.currentFragment;
                        // After a code is handled, the QR scan page on top is closed with a back
                        // press.
                        if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                            getActivity().onBackPressed();
                        }
                    }
                    return;
                }

                if (mainActivity.tryHandleCode(text)) {
                    applyCustomer(AppState.sellingManager.state.currentCustomer);
                    BaseFragment fragment = mainActivity.currentFragment;
                    if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                        getActivity().onBackPressed();
                    }
                    resetSearch();
                    return;
                }

                String barcode = SellingManager.normalizeBarcode(text);
                int searchType = AppState.getSearchType(1);
                List sdkProducts = AppState.sellingManager.searchProducts(barcode, searchType);
                AppLog.info("BarcodeCallback sdkProducts = " + sdkProducts.size());

                // With no product match, the order is: serial number lookup, special code, in-page
                // barcode, external code, and finally "not found".
                if (sdkProducts.size() == 0) {
                    // 按商品序列号查找
                    if (FeatureSwitch.isProductSnEnabled() && (snCache = ProductSnDao.getInstance().findBySn(barcode)) != null) {
                        // The product is queried by the uid bound to the serial number, with query
                        // type 9 and the current sale mode.
                        Cursor cursor = ProductDao2.getInstance().queryProducts("" + snCache.getProductUid(), 9, -999L, AppState.sellingManager.saleMode);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                SdkProduct sdkProduct = ProductDao2.getInstance().readAndClose(cursor, true);
                                // A serial-numbered product is always added with quantity 1 and
                                // its serial attached.
                                Product product = new Product(sdkProduct, BigDecimal.ONE);
                                product.setEnableSn(1);
                                product.setProductSn(snCache.getSn());
                                addSnProduct(product);
                                return;
                            }
                            // The cursor is closed here only when it has no row.
                            cursor.close();
                        }
                    }

                    if (mainActivity.tryHandleSpecialCode(barcode)) {
                        resetSearch();
                        BaseFragment fragment = mainActivity.currentFragment;
                        if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                            getActivity().onBackPressed();
                        }
                        return;
                    }

                    if (!mainActivity.tryHandleBarcodeInPage(barcode)) {
                        if (mainActivity.tryHandleExternalCode(barcode)) {
                            BaseFragment fragment = mainActivity.currentFragment;
                            if (fragment != null && fragment instanceof SearchQrCodeFragment) {
                                getActivity().onBackPressed();
                            }
                            resetSearch();
                        } else {
                            mainActivity.onBarcodeNotFound(barcode);
                        }
                    }
                } else if (sdkProducts.size() == 1) {
                    SdkProduct sdkProduct = (SdkProduct) sdkProducts.get(0);
                    // The quantity starts at the product's minimum sell quantity.
                    Product product = new Product(sdkProduct, sdkProduct.getSellMiniQty());
                    SellingManager sellingManager = AppState.sellingManager;
                    int saleMode = sellingManager.saleMode;
                    // Modes 1 and 2 check stock before adding. Mode 8 opens the detail page with
                    // no quantity. Modes 9, 4 and 5 add straight to the cart. All other modes add
                    // to the sale list.
                    if (saleMode != 1 && saleMode != 2) {
                        if (saleMode == 8) {
                            getActivity().onBackPressed();
                            product.setQty(null);
                            ((MainActivity) getActivity()).openProductDetail(product, -1);
                        } else if (saleMode != 9 && saleMode != 4 && saleMode != 5) {
                            // In unlocked mode 3, add mode 1 merges the product at once. Add mode
                            // 0 opens the quantity editor on the existing line and its index, or
                            // on the new product with index -1.
                            if (saleMode == 3 && !sellingManager.locked) {
                                int addMode = AppConfig.stockCheckAddMode;
                                if (addMode == 1) {
                                    AppState.sellingManager.addOrMergeProduct(product);
                                    refreshSaleList(saleMode);
                                } else if (addMode == 0) {
                                    int indexOf = AppState.sellingManager.checkProducts.indexOf(product);
                                    Product existingProduct = indexOf > -1 ? AppState.sellingManager.checkProducts.get(indexOf) : product;
                                    ((MainActivity) getActivity()).openProductQtyEditor(existingProduct, indexOf);
                                }
                            } else {
                                sellingManager.addOrMergeProduct(product);
                                refreshSaleList(saleMode);
                            }
                        } else {
                            ((MainActivity) getActivity()).addToCart(product, true);
                        }
                    } else if (!sellingManager.hasEnoughStock(product)) {
                        // When stock is short, the dialog may still let the product be added. The
                        // message is shown only when tryAdd refuses.
                        if (!new StockDialog((BaseActivity) getActivity(), new StockDialog.OnAddListener() {
                            @Override
                            public void onAdd(Product addedProduct) {
                                ((MainActivity) MainSearchFragment.this.getActivity()).beforeAddProduct(addedProduct);
                                ((MainActivity) MainSearchFragment.this.getActivity()).addToCart(addedProduct, true);
                            }
                        }).tryAdd(product, sdkProduct.getSellMiniQty())) {
                            showToast(R.string.stock_not_enough);
                        }
                    } else {
                        ((MainActivity) getActivity()).beforeAddProduct(product);
                        ((MainActivity) getActivity()).addToCart(product, true);
                    }
                } else if (sdkProducts.size() > 1) {
                    ((MainActivity) getActivity()).showProductSelector(barcode, sdkProducts);
                }
            }

        } else if (inputEvent.getType() == 8) {
            AppLog.info("TYPE_CUSTOMER_UID");
            // A customer uid is handled only when the side login panel is visible, nobody is
            // logged in and no customer is selected yet.
            if (customerSideVp.getVisibility() == View.VISIBLE && !sideLoginFragment.isLoggedIn()) {
                SellingData sellingData = AppState.sellingManager.state;
                if (sellingData.customer == null) {
                    sellingData.customer = null;
                    sellingData.consumeStatistics = null;

                    //  开始查找会员，先清空历史流水
                    sellingData.historyTicket = null;
                    isHistoryTicketQueried = false;

                    String searchCustomerTag = tagPrefix + "searchCustomers";
                    // Long.parseLong throws NumberFormatException on data that is not a plain
                    // number.
                    long uid = Long.parseLong(inputEvent.getData());

                    SalesDataService.searchCustomers("" + uid, searchCustomerTag);
                    sendRequest(searchCustomerTag);

                    SalesDataService.queryCustomerAttachedInfo(tagPrefix, uid, true);
                    sendRequest(tagPrefix + "customerAttachedInfo");

                    // 获取顾客历史流水
                    SalesDataService.queryHistoryTickets(uid, DateUtil.getDateOffset(-30), DateUtil.getToday(), tagPrefix);
                    sendRequest(tagPrefix + "history_ticket");

                    if (SalesDataService.needQueryPromotion(tagPrefix + "queryUsePromotionTimes", uid)) {
                        sendRequest(tagPrefix + "queryUsePromotionTimes");
                    } else {
                        // An empty array, rather than null, marks the promotion times as known
                        // when no query is needed.
                        AppState.sellingManager.state.promotionTimes = new UsePromotionRuleDiscountTime[0];
                    }
                }
            }
        } else if (inputEvent.getType() == 9) {
            // RFID reads are ignored while the pay screen is on top, and any RFID warning dialog
            // is dismissed.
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
                        productUid = 0L;
                    }
                }

                // A positive uid adds the product on a background thread. A zero uid releases the
                // click guard, stops reading and warns with the uid parsed from the tag. A
                // negative uid is passed to cartPresenter only in mode 2.
                if (productUid > 0L) {
                    ClickGuard.lock();
                    ClickGuard.unlock();
                    AsyncTaskRunner.runOnBackground(() -> addRfidProduct(uhfRfidProductBinding));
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
                // With RFID disabled, the raw text is processed on a background thread. Empty text
                // is ignored.
                if (!TextUtils.isEmpty(text)) {
                    ClickGuard.lock();
                    ClickGuard.unlock();
                    // text may be reassigned above, so it is not effectively final. The lambda
                    // needs this final copy.
                    final String rfidData = text;
                    AsyncTaskRunner.runOnBackground(() -> handleRfidData(rfidData));
                }
            }
        }
    }
}

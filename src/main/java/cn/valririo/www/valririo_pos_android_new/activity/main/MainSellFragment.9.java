package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import app.checkout.SellingData;
import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProduct;
import cn.leapad.valririo.sync.entity.SyncCustomerPassProductItem;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerBaby;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.UsePromotionRuleDiscountTime;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTime;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiMultiCollectView;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PrivilegeCardKt;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.adjust_price.MainAdjustProductPriceCursorAdapter;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.CustomerTagUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.HangMarkUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.view.ScrollControlViewPager;
import cn.valririo.www.vo.CustomerPrivilegeCardDto;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import app.settings.AppSettings2;
import app.settings.ManagerHangReceipt;

import delegate.SaleDelegate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

import navigation.ActivityNavigator;

import event.ActivityEventBus;

import cn.valririo.www.app.AppState;

import app.belrero.SyncStateUtil;
import app.belrero.SalesDataService;

import session.SessionStore;

import app.flowsearch.ScaleStatusHolder;
import app.db.ProductDao2;
import data.FileCache;
import app.db.PassProductRepository;
import app.db.CustomerPassItemRepository;
import app.db.PrintHelper;

import com.squareup.otto.Subscribe;

import logger.AppLogger;

/**
 * This handles bus events for the selling screen: stock paging, customer lookup and its attached
 * data, hang receipt recall, scans, label print progress and product changes.
 */
public class MainSellFragment extends BaseFragment {
    public static String MODE_KEY = "mode";
    ScaleStatusHolder productAdapter;
    LabelPrintProductAdapter labelPrintAdapter;
    private MainAdjustProductPriceCursorAdapter adjustPriceAdapter;
    private SideCustomerLoginFragment sideCustomerLoginFragment;
    private WeightSearchFragment weightSearchFragment;
    private SaleDelegate currentMode;
    private List<Fragment> fragments;
    private int activeIndex;
    @BindView(R.id.customer_side_vp)
    ScrollControlViewPager customerSideVp;
    /**
     * Despite its name, this holds the last stock id of a full 1000-row page for the next paging
     * request.
     */
    private int labelPrintNum;
    private boolean isCustomerLoading;
    private boolean isProductLoading;
    private boolean isInitialized;
    /**
     * This is set by the history_ticket response and reset before each new customer lookup. It is
     * one of the three conditions for onCustomerInfoLoaded.
     */
    private boolean hasLoadHistoryTicket;
    private int loadStep;
    /**
     * This is filled from attached info or its validation, and is null when the customer has no
     * pass products.
     */
    public List<CheckedPassProduct> checkedPassProducts;
    private List<PassProduct> passProducts;
    AiDetectView aiDetectView;
    AiMultiCollectView aiMultiCollectView;
    private int carIndex;
    long lastRefreshMillis;
    PrintHelper priceHelper;
    private ActivityEventBus.Listener eventListener;

    @Subscribe
    public void onHttpRespond(ApiRespondData httpRespond) {
        final String tag = httpRespond.getTag();
        AppLog.i("onHttpRespond data = " + tag);
        // Only tags registered with addPendingTag are handled, and responses to any other request
        // on the bus are ignored.
        if (!pendingTags.contains(tag)) {
            return;
        }
        if (httpRespond.isSuccess()) {
            if (tag.equals(fragmentTag + "update-stock") && AppState.current.mode == 3) {
                // Stock handling runs on a worker thread. Modes 3, 8 and 1 share the paging logic
                // and differ only in the final refresh.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProductStock[] productStocks = (ProductStock[]) httpRespond.getResult();
                        AppLog.i("productStocks.size = " + productStocks.length);
                        priceHelper.updateStocks(productStocks);
                        // 返回满1000条时继续分页拉取库存
                        if (productStocks.length == 1000) {
                            labelPrintNum = productStocks[productStocks.length - 1].getId();
                            onStockUpdated();
                        } else {
                            priceHelper.finishStockUpdate();
                            // While product uids are pending, the refresh is deferred. The
                            // queryProductsByUids handler refreshes once no uids remain.
                            if (SyncStateUtil.hasPendingUids(fragmentTag)) {
                                addPendingTag(fragmentTag + "queryProductsByUids");
                            } else {
                                // Modes 3 and 8 drop the cached productStocks file before
                                // refreshing. At the same point, mode 1 instead clears the sync
                                // state and refreshes the retail list.
                                if (FileCache.contains("productStocks")) {
                                    FileCache.remove("productStocks");
                                }
                                refreshProducts();
                            }
                        }
                    }
                }).start();
            } else if (tag.equals(fragmentTag + "update-stock") && AppState.current.mode == 8) {
                // 得到最新的商品库存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProductStock[] productStocks = (ProductStock[]) httpRespond.getResult();
                        AppLog.i("productStocks.size = " + productStocks.length);
                        priceHelper.updateStocks(productStocks);
                        if (productStocks.length == 1000) {
                            labelPrintNum = productStocks[productStocks.length - 1].getId();
                            onStockUpdated();
                        } else {
                            priceHelper.finishStockUpdate();
                            if (SyncStateUtil.hasPendingUids(fragmentTag)) {
                                addPendingTag(fragmentTag + "queryProductsByUids");
                            } else {
                                if (FileCache.contains("productStocks")) {
                                    FileCache.remove("productStocks");
                                }
                                refreshProducts();
                            }
                        }
                    }
                }).start();
            } else if (tag.equals(fragmentTag + "update-stock") && AppState.current.mode == 1) {
                // 得到最新的商品库存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ProductStock[] productStocks = (ProductStock[]) httpRespond.getResult();
                        AppLog.i("productStocks.size = " + productStocks.length);
                        priceHelper.updateStocks(productStocks);
                        if (productStocks.length == 1000) {
                            labelPrintNum = productStocks[productStocks.length - 1].getId();
                            onStockUpdated();
                        } else {
                            priceHelper.finishStockUpdate();
                            if (SyncStateUtil.hasPendingUids(fragmentTag)) {
                                addPendingTag(fragmentTag + "queryProductsByUids");
                            } else {
                                SyncStateUtil.clear();
                                refreshRetailProducts();
                            }
                        }
                    }
                }).start();
            } else if (tag.endsWith("queryProductsByUids")) {
                final SdkProduct[] sdkProducts = (SdkProduct[]) httpRespond.getResult();
                ProductDao2.getInstance().saveProducts(sdkProducts, 0, false);
                // Each uid batch is saved as it arrives, but the sync state is cleared and the
                // list refreshed only after the last batch. Mode 1 refreshes the retail list, and
                // every other mode refreshes the regular one.
                if (!SyncStateUtil.hasPendingUids(fragmentTag)) {
                    SyncStateUtil.clear();
                    if (AppState.current.mode == 1) {
                        refreshRetailProducts();
                    } else {
                        refreshProducts();
                    }
                }
            } else if (tag.equals(fragmentTag + "searchCustomers")) {
                final SdkCustomer loadHangCustomer = (SdkCustomer) httpRespond.getResult();
                if (loadHangCustomer != null) {
                    // An enable value of 0 marks a disabled customer.
                    if (loadHangCustomer.getEnable() == 0) {
                        showToast(R.string.customer_disable);
                        onCustomerSearchFail();
                    } else {
                        String expiryDate = loadHangCustomer.getExpiryDate();
                        // Expiry is compared as text against now, which orders correctly only when
                        // both strings share one fixed-width date-time layout. A null or empty
                        // expiry date means the customer never expires.
                        if (!StringUtil.isNullOrEmpty(expiryDate) && expiryDate.compareTo(DateUtil.nowDateTimeStr()) < 0) {
                            showToast(R.string.customer_expired);
                            onCustomerSearchFail();
                        } else {
                            AppState.current.sellingData.recommendedMember = loadHangCustomer;
                            AppLog.i("TAG_SEARCH recommendedMember = " + AppState.current.sellingData.recommendedMember + ", customerTagMappings = " + AppState.current.sellingData.customerTagMappings + ", hasLoadHistoryTicket = " + hasLoadHistoryTicket);
                            // onCustomerInfoLoaded needs three results: the member from
                            // searchCustomers, a non-null customerTagMappings from
                            // customerAttachedInfo, and hasLoadHistoryTicket from history_ticket.
                            // Each of the three handlers checks the other two, so whichever
                            // response arrives last fires it, in any arrival order.
                            if (AppState.current.sellingData.recommendedMember != null) {
                                if (AppState.current.sellingData.customerTagMappings != null && hasLoadHistoryTicket) {
                                    onCustomerInfoLoaded();
                                }
                            } else {
                                onCustomerSearchFail();
                            }
                        }
                    }
                } else {
                    onCustomerSearchFail();
                }
            } else if (tag.equals(fragmentTag + "customerAttachedInfo")) {
                final CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) httpRespond.getResult();
                final List<SyncCustomerPassProduct> passProducts = customerAttachedInfo.getPassProducts();
                // Pass items are cleared on every attached-info response, even when there are no
                // pass products. Pass products themselves are cleared only when a non-empty list
                // replaces them.
                CustomerPassItemRepository.getInstance().clear();
                if (CollectionUtil.isNotEmpty(passProducts)) {
                    SyncCustomerPassProduct[] syncCustomerPassProduct = new SyncCustomerPassProduct[passProducts.size()];
                    PassProductRepository.getInstance().clear();
                    for (int i = 0; i < passProducts.size(); i++) {
                        syncCustomerPassProduct[i] = passProducts.get(i);
                        PassProductRepository.getInstance().insert(syncCustomerPassProduct[i]);

                        final List<SyncCustomerPassProductItem> syncCustomerPassProductItems = syncCustomerPassProduct[i].getCustomerPassProductItems();
                        if (CollectionUtil.isNotEmpty(syncCustomerPassProductItems)) {
                            CustomerPassItemRepository.getInstance().insertAll(syncCustomerPassProductItems);
                        }
                    }
                    AppState.reloadPassProducts();
                    this.passProducts = SalesDataService.toPassProducts(syncCustomerPassProduct);
                    SalesDataService.cachePassProducts(this.passProducts);

                    if (AppState.current.sellingData.recommendedMember != null) {
                        // checkedPassProducts starts empty here. When validation is requested, the
                        // VALIDATE_CUSTOMER_PASS_PRODUCT handler appends to this list and reads
                        // this.passProducts, so both must be set before that response is handled.
                        checkedPassProducts = new ArrayList<>(this.passProducts.size());
                        ArrayList<Long> validatePassProducts = SalesDataService.getValidateUids(this.passProducts);
                        if (CollectionUtil.isNotEmpty(validatePassProducts)) {
                            SalesDataService.validateCustomerPassProducts(fragmentTag, AppState.current.sellingData.recommendedMember.getUid(), validatePassProducts);
                            addPendingTag(fragmentTag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        } else {
                            for (PassProduct p : this.passProducts) {
                                CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                                checkedPassProduct.setPassProduct(p);
                                checkedPassProduct.setCanUse(1);
                                checkedPassProducts.add(checkedPassProduct);
                            }
                            AppState.current.sellingData.ownPassProducts = checkedPassProducts;
                        }
                    }
                } else {
                    checkedPassProducts = null;
                }

                List sdkShoppingCards = customerAttachedInfo.getSdkShoppingCards();
                AppLog.i("sdkShoppingCards.szie = " + sdkShoppingCards);
                if (CollectionUtil.isNotEmpty(sdkShoppingCards)) {
                    SalesDataService.prepareShoppingCards(sdkShoppingCards);
                } else {
                    sdkShoppingCards = null;
                }

                List<CustomerCoupon> customerCoupons = customerAttachedInfo.getCustomerCoupons();
                TextUtil.prepareCoupons(customerCoupons);
                List<CustomerPets> customerPets = customerAttachedInfo.getCustomerPets();
                List<CustomerBaby> customerBabies = customerAttachedInfo.getCustomerBabies();
                List<CustomerPrivilegeCardDto> customerPrivilegeCards = customerAttachedInfo.getPrivilegeCards();

                SellingData sellingData = AppState.current.sellingData;
                // This is the same list object the validation handler later appends to.
                sellingData.ownPassProducts = checkedPassProducts;
                // Shopping cards, coupons, pets and babies overwrite only when present, so a null
                // keeps the earlier value. Privilege cards always overwrite, null included.
                if (sdkShoppingCards != null) {
                    sellingData.shoppingCards = sdkShoppingCards;
                }
                if (customerCoupons != null) {
                    sellingData.customerCoupons = customerCoupons;
                }
                if (customerPets != null) {
                    sellingData.customerPets = customerPets;
                }
                if (customerBabies != null) {
                    sellingData.customerBabies = customerBabies;
                }
                sellingData.privilegeCards = customerPrivilegeCards;
                if (CollectionUtil.isNotEmpty(customerPrivilegeCards)) {
                    PrivilegeCardKt.cachePrivilegeCards(customerPrivilegeCards);
                }

                List<CustomerTagMapping> customerTagMappings = customerAttachedInfo.getCustomerTagMappings();
                // Replacing null with an empty list matters, because a non-null
                // customerTagMappings is what the searchCustomers and history_ticket handlers read
                // as a sign that attached info has arrived.
                if (customerTagMappings == null) {
                    customerTagMappings = new ArrayList<>(0);
                } else {
                    CustomerTagUtil.prepare(customerTagMappings);
                }
                SellingData sellingData2 = AppState.current.sellingData;
                sellingData2.customerTagMappings = customerTagMappings;
                sellingData2.consumeStatistics = customerAttachedInfo.getConsumeStatistics();

                CustomerDiscountTime customerDiscountTime = customerAttachedInfo.getCustomerDiscountTimeDto();
                if (AppState.current.sellingData.recommendedMember != null) {
                    // 设置用户单独设置的折扣时间信息
                    if (customerDiscountTime != null && customerDiscountTime.getCustomerCategoryUid() == AppState.current.sellingData.recommendedMember.getCustomerCategoryUid()) {
                        AppState.current.sellingData.customerDiscountTime = customerAttachedInfo.getCustomerDiscountTimeDto();
                    } else {
                        AppState.current.sellingData.customerDiscountTime = null;
                    }

                    // 获取顾客的剩余补贴
                    if (customerAttachedInfo.getSubsidyAmountStatitis() != null && CollectionUtil.isNotEmpty(customerAttachedInfo.getSubsidyAmountStatitis().subsidyAmountStatitis)) {
                        // Only the first statistics entry supplies the remaining subsidy.
                        BigDecimal totalRemainsSubsidyAmount = customerAttachedInfo.getSubsidyAmountStatitis().subsidyAmountStatitis.get(0).totalRemainsSubsidyAmount;
                        AppState.current.sellingData.recommendedMember.setSubsidyBalance(totalRemainsSubsidyAmount);
                    }
                }
                AppLog.i("TAG_ATTACHED_INFO recommendedMember = " + AppState.current.sellingData.recommendedMember + ", hasLoadHistoryTicket = " + hasLoadHistoryTicket + ", ownPassProducts = " + checkedPassProducts);
                if (AppState.current.sellingData.recommendedMember != null && hasLoadHistoryTicket) {
                    onCustomerInfoLoaded();
                }
            } else if (tag.endsWith("history_ticket")) {
                // The flag is set before the check below so the other two handlers also see the
                // ticket as loaded.
                hasLoadHistoryTicket = true;
                SdkTicketAdd historyTicket = (SdkTicketAdd) httpRespond.getResult();
                AppState.current.sellingData.historyTicket = historyTicket;
                AppLog.i("TAG_HISTORY_TICKET recommendedMember = " + AppState.current.sellingData.recommendedMember + ", customerTagMappings = " + AppState.current.sellingData.customerTagMappings);
                if (AppState.current.sellingData.recommendedMember != null && AppState.current.sellingData.customerTagMappings != null) {
                    onCustomerInfoLoaded();
                }
            } else if (tag.equals(fragmentTag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                final ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) httpRespond.getResult();
                for (PassProduct p : passProducts) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(p);
                    // Usage limit type 0 means unlimited, so the pass is usable outright. A
                    // limited pass takes canUse and its count data from the validation entry with
                    // the same customer pass product uid. If no entry matches, these stay unset.
                    if (p.getUsageLimitType() != 0) {
                        // 套餐限制使用
                        for (ValidateCustomerPassProduct vcpp : validateCustomerPassProducts) {
                            if (vcpp.getCustomerPassproductUid() == p.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(vcpp.getCanUse());
                                checkedPassProduct.setCountStartTime(vcpp.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(vcpp.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        // 套餐不限制使用次数
                        checkedPassProduct.setCanUse(1);
                    }
                    checkedPassProducts.add(checkedPassProduct);
                }
                AppState.current.sellingData.ownPassProducts = checkedPassProducts;
                AppLog.i("TAG_VALIDATE_CUSTOMER_PASS_PRODUCT recommendedMember = " + AppState.current.sellingData.recommendedMember + ", hasLoadHistoryTicket = " + hasLoadHistoryTicket);
                if (AppState.current.sellingData.recommendedMember != null && hasLoadHistoryTicket) {
                    onCustomerInfoLoaded();
                }
            } else if (tag.equals(fragmentTag + "template-flow-request-oauth-token")) {
                dismissLoading();
                String authCode = (String) (httpRespond.getResult());
                // 拼接完整的redirectUrl
                String oauthUrl = SessionStore.buildOauthUrl(authCode, "/ClientFrame/StockFlow/SelectProductRequestTemplate");
                AppLog.logTagged("devlog", "===oauthUrl==", oauthUrl);
                ActivityNavigator.startWebActivity((BaseActivity) getActivity(), oauthUrl, getString(R.string.template_flow_request_hint), false);
            } else if (tag.equals(fragmentTag + "queryUsePromotionTimes")) {
                AppState.current.sellingData.usePromotionTimes = (UsePromotionRuleDiscountTime[]) httpRespond.getResult();
            }
        } else {
            if (tag.equals(fragmentTag + "template-flow-request-oauth-token")) {
                dismissLoading();
            }
            // A failed stock update ends paging the same way a product change does, by marking a
            // refresh and calling switchMode2(1).
            if (tag.equals(fragmentTag + "update-stock")) {
                markRefresh(fragmentTag + " " + tag);
                switchMode2(1);
            }
            // Any failure among the customer requests ends the customer load through
            // onCustomerSearchFail.
            if (tag.equals(fragmentTag + "searchCustomers") || tag.equals(fragmentTag + "customerAttachedInfo") || tag.equals(fragmentTag + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                onCustomerSearchFail();
            }
            // A failed uid query clears the sync state, as the success path does after the last
            // batch.
            if (tag.endsWith("queryProductsByUids")) {
                SyncStateUtil.clear();
                dismissLoading();
            }

            // The server error is shown for every failed tag, after any tag-specific cleanup.
            showToast(httpRespond.getAllErrorMessage());
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        int type = event.getType();
        int resultType = event.getResultType();
        String data = event.getData();

        AppLogger.getInstance().log(fragmentTag + "onInputEvent " + event.toString());
        // Type 7 input is used only while this fragment is visible.
        if (type == 7) {
            if (!isVisible()) {
                return;
            }
            // Result types 0 and 9 queue only non-empty data, but the queue is drained even when
            // the data is empty.
            if (resultType == 0 || resultType == 9) {
                if (!TextUtils.isEmpty(data)) {
                    SellingManager.pendingMessages.offer(data);
                }
                ((MainActivity) getActivity()).handleScanQueue();
            } else if (resultType == 1) {
                List<HangReceipt> hangReceipts;
                String hangNum = HangMarkUtil.parseMark(data);
                // The parsed mark is used only when the mark feature and voucher printing are both
                // on and parsing yields text. data is then replaced, so the not-found toast shows
                // the parsed mark.
                if (FeatureSwitch.isHangMarkEnabled() && AppSettings2.isHangOrderVoucherPrint() && !TextUtils.isEmpty(hangNum)) {
                    hangReceipts = ManagerHangReceipt.findHangReceiptsByMark(hangNum);
                    data = hangNum;
                } else {
                    HangReceipt findRh = new HangReceipt();
                    findRh.setMarkNO(data);
                    hangReceipts = ManagerHangReceipt.findSameHangReceipts(findRh);
                }
                if (hangReceipts == null || hangReceipts.size() == 0) {
                    showToast(getString(R.string.hang_num) + data + getString(R.string.hang_order_not_exist));
                } else {
                    // Several receipts under one mark are merged into one, and the current list is
                    // replaced by that single receipt before restoring.
                    HangReceipt hangReceipt = ManagerHangReceipt.mergeHangReceipts(hangReceipts);
                    AppState.current.hangReceipts = new ArrayList<>();
                    AppState.current.hangReceipts.add(hangReceipt);
                    ((MainActivity) getActivity()).restoreHangReceipts();
                    loginCustomer(AppState.current.sellingData.loginMember);
                }
            }
        } else if (event.getType() == 8) {
            AppLog.i("TYPE_CUSTOMER_UID");
            // A customer uid is acted on only while the customer pane is visible, no loading is
            // shown and no member is set yet.
            if (customerSideVp.getVisibility() == View.VISIBLE && !sideCustomerLoginFragment.isLoadingShown()) {
                if (AppState.current.sellingData.recommendedMember == null) {
                    AppState.current.sellingData.recommendedMember = null;
                    AppState.current.sellingData.consumeStatistics = null;
                    AppState.current.sellingData.historyTicket = null;
                    // This is reset so the three-way completion check waits for the new history
                    // ticket.
                    hasLoadHistoryTicket = false;
                    String tag = fragmentTag + "searchCustomers";
                    // Long.parseLong throws NumberFormatException on non-numeric data.
                    long customerUid = Long.parseLong(event.getData());
                    SalesDataService.searchCustomers(customerUid + "", tag);
                    addPendingTag(tag);

                    SalesDataService.queryCustomerAttachedInfo(fragmentTag, customerUid, true);
                    addPendingTag(fragmentTag + "customerAttachedInfo");

                    // The history covers the last 30 days up to now.
                    SalesDataService.queryHistoryTicket(customerUid, DateUtil.dateTimeStrOffsetDays(-30), DateUtil.nowDateTimeStr(), fragmentTag);
                    addPendingTag(fragmentTag + "history_ticket");
                    if (SalesDataService.queryUsePromotionTimes(fragmentTag + "queryUsePromotionTimes", customerUid)) {
                        addPendingTag(fragmentTag + "queryUsePromotionTimes");
                    } else {
                        // When no promotion-times request is sent, an empty array stands for no
                        // usage and nothing is waited on.
                        AppState.current.sellingData.usePromotionTimes = new UsePromotionRuleDiscountTime[0];
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment the user actually sees runs onVisiblePause.
        if (getUserVisibleHint() && !isHidden()) {
            onVisiblePause();
        }
    }

    @Subscribe
    public void onPrintEvent(PrintEvent printEvent) {
        if (AppState.current.mode == 8) {
            // 更新商品标签打印任务
            if (printEvent.getType() == 0) {
                // indexOf relies on PrintEvent equality, so an event for the same task replaces
                // its entry instead of being added again.
                int index = AppState.labelPrintEvents.indexOf(printEvent);
                if (index > -1) {
                    AppState.labelPrintEvents.set(index, printEvent);
                } else {
                    AppState.labelPrintEvents.add(printEvent);
                }
                // The adapter is notified through runOnUiThread, and it is checked for null since
                // the label list may not exist.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (labelPrintAdapter != null) {
                            labelPrintAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onProductOperation(ProductOperationEvent productOperationEvent) {
        int type = productOperationEvent.getType();
        int result = productOperationEvent.getResult();
        // Product operation types 1, 2 and 4 act only on result 1, while type 5 reloads categories
        // whatever the result.
        if (type == 1 && result == 1) {
            markRefresh(fragmentTag + " onProductOperation 1");
            switchMode2(1);
        }
        if (type == 2 && result == 1) {
            markRefresh(fragmentTag + " onProductOperation 2");
            switchMode2(1);
        }

        if (type == 4 && result == 1) {
            markRefresh(fragmentTag + " onProductOperation 4");
            switchMode2(1);
        }

        if (type == 5) {
            reloadCategoryProduct(false, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is passed on to the current mode delegate.
        currentMode.resume();
    }
}

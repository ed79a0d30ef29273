package app.checkout;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.ShoppingCard;
import cn.leapad.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.db.NoBarcodeProductTable;
import app.db.ProductDao2;
import app.db.PromotionComboGroupTable;
import logging.AppLog;
import res.StringRes2;
import app.settings.CategoryHelper;
import tags.ProductTagSource;
import logger.AppLogger;

public class SellingManager implements Serializable {

    /**
     * Static, so one list is shared by every SellingManager.
     */
    public static List<Product> pendingProducts = new LinkedList<>();

    // true while a calculation started by nextSequence() is outstanding
    public static volatile boolean callbacksPending = false;

    String remark;

    // running discount calculation task
    transient volatile DiscountRecalcTask cacheStore;

    private long hangUid;
    public HangReceipt hangReceipt;
    public BigDecimal payableAmount;
    private int memberDiscountSet;
    private int memberDiscount;
    private BigDecimal cachedDiscount;
    public List<SdkShoppingCard> savedShoppingCards;
    private ShoppingCard savedShoppingCard;
    public List<SdkPromotionComboGroup> comboGroups;
    public List<SdkTicketPayment> payments;
    public int saleMode = 1;
    /**
     * Transient fields are not serialized. After deserialization, calculator and cacheStore are
     * null, because their initializers do not run.
     */
    public transient PromotionEngine calculator = PromotionEngine.getInstance();
    public SellingData state = new SellingData();
    public String quantityText = "0";
    public boolean modified = false;
    public boolean hasChanged = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public long ticketUid = -1L;
    public long createdAt = 0L;
    public boolean enabled = true;
    public List<Product> productList = new ArrayList<>();
    public boolean appointmentsLoaded = false;
    public boolean discountApplied = false;
    public boolean checkoutStarted = false;
    public boolean basketChanged = false;
    public boolean cancelled = false;
    public boolean combineDisabled = false;
    public long appointmentUid = -1L;
    public BigDecimal pendingDiscount = BigDecimal.ZERO;
    public boolean isSelfService = false;
    public boolean hidden = false;
    public boolean exempt = false;
    public volatile String note = "";
    private BigDecimal subtotal;
    /**
     * The chained assignment starts both subtotal and discountTotal at zero.
     */
    private BigDecimal discountTotal = subtotal = BigDecimal.ZERO;
    public List<Product> basket = new LinkedList<>();

    // incremented whenever a calculation is started or cancelled
    private long counter = 0L;

    // sequence number of the latest calculation
    private volatile long sequenceNo = 0L;

    private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();

    public void applyAppointment(Appointment appointment) {
        // a prepaid deposit becomes a payment of the ticket
        if (appointment.getPrepayAount().compareTo(BigDecimal.ZERO) > 0) {
            SdkTicketPayment payment = new SdkTicketPayment();
            payment.setAmount(appointment.getPrepayAount());
            payment.setPayMethod("预定金");
            payment.setName("预定金");
            payment.setPayMethodCode(54);
            state.prepayPayment = payment;
        }

        appointmentsLoaded = true;
        state.appointment = appointment;
        // Empty remarks keep the existing remark instead of clearing it.
        if (!TextUtils.isEmpty(appointment.getRemarks())) {
            state.remark = appointment.getRemarks();
        }
    }

    /**
     * Business types 0 and 2 are never in order mode, nor is type 1 in saleMode 3 while bulkMode
     * is on. Otherwise modes 7 and 3 count as order mode, and 5, 9 and 4 count only when the
     * business type is not 1.
     */
    public boolean isOrderMode() {
        int kt = AppConfig.businessType;
        if (kt == 0 || kt == 2 || (kt == 1 && saleMode == 3 && AppState.sellingManager.bulkMode)) {
            return false;
        }
        return saleMode == 7
                || saleMode == 3
                || AppConfig.businessType != 1 && (
                saleMode == 5
                        || saleMode == 9
                        || saleMode == 4
        );
    }

    /**
     * Synchronized so that counter and sequenceNo always move together. cancelCalculation also
     * increments the same counter, so a number handed out here never equals sequenceNo again once
     * a cancel has happened.
     */
    synchronized long nextSequence() {
        sequenceNo = ++counter;
        callbacksPending = true;
        return sequenceNo;
    }

    /**
     * Builds the cashier category list, adding the special combo (-998), pass product (-997)
     * and quick cash (-994) categories when needCombo is set.
     */
    public List<SdkCategoryOption> buildCategoryOptions(boolean needCombo,
                                                        boolean splitCategories,
                                                        boolean includeAll,
                                                        long categoryUid,
                                                        boolean combinedMode) {
        List<SdkCategoryOption> options = new LinkedList<SdkCategoryOption>();

        if (needCombo) {
            List<Long> combgroupCatUids = new ArrayList<>(1);
            if (categoryUid != -1L) {
                combgroupCatUids.add(categoryUid);
            }
            // With categoryUid -1 the list stays empty. Filtering is applied only in combinedMode.
            comboGroups = loadSortedComboGroups(true, 0L, combgroupCatUids, combinedMode);
            loadComboCategories();

            boolean hasNormalOrCombo = comboGroups.size() > 0
                    || !AppState.combosOnSale.isEmpty();

            boolean needExclusive;
            // In combinedMode, a second filtered query with no group uid decides whether the combo
            // category appears. Otherwise any combo group or any combo on sale is enough.
            if (combinedMode && hasNormalOrCombo) {
                needExclusive = CollectionUtil.isNotEmpty(loadSortedComboGroups(true, null, combgroupCatUids, true));
            } else {
                needExclusive = hasNormalOrCombo;
            }

            if (needExclusive) {
                SdkCategory comboCategory = new SdkCategory(-998L);
                comboCategory.setEnable(1);
                comboCategory.setName(ManagerApp.getInstance().getString(StringRes2.combo_ctg));

                SdkCategoryOption comboOption = new SdkCategoryOption();
                comboOption.setSdkCategory(comboCategory);
                comboOption.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
                comboOption.seteShopDisplayName(ManagerApp.getInstance().getString(StringRes2.combo_ctg));
                comboOption.setHideFromClient(false);
                comboOption.setCategoryOrder(-1);
                comboOption.setHideFromEShop(false);
                comboOption.setCategoryUid(-998L);

                // Because quick cash is also inserted at index 0 later, the final order is: quick
                // cash, combo, pass products, then tags or categories.
                options.add(0, comboOption);
            }

            // productList is replaced here and read by hasPassProduct. With saleMode 2 it keeps
            // its previous contents.
            if (saleMode != 2) {
                productList = ProductDao2.getInstance().queryPassProducts();
                if (productList.size() > 0) {
                    SdkCategory passCategory = new SdkCategory(-997L);
                    passCategory.setEnable(1);
                    passCategory.setName(ManagerApp.getInstance().getString(StringRes2.pay_type_pass_product));

                    SdkCategoryOption passOption = new SdkCategoryOption();
                    passOption.setSdkCategory(passCategory);
                    passOption.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
                    passOption.seteShopDisplayName(ManagerApp.getInstance().getString(StringRes2.pay_type_pass_product));
                    passOption.setHideFromClient(false);
                    passOption.setCategoryOrder(-1);
                    passOption.setHideFromEShop(false);
                    passOption.setCategoryUid(-997L);

                    options.add(passOption);
                }
            }

            if (FeatureSwitch.isQuickCashEnabled() && !NoBarcodeProductTable.getInstance().query(null, null).isEmpty()) {
                SdkCategory quickCategory = new SdkCategory(-994L);
                quickCategory.setEnable(1);
                quickCategory.setName(ManagerApp.getInstance().getString(StringRes2.quick_cash_product));

                SdkCategoryOption quickOption = new SdkCategoryOption();
                quickOption.setSdkCategory(quickCategory);
                quickOption.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
                quickOption.seteShopDisplayName(ManagerApp.getInstance().getString(StringRes2.quick_cash_product));
                quickOption.setHideFromClient(false);
                quickOption.setCategoryOrder(-1);
                quickOption.setHideFromEShop(false);
                quickOption.setCategoryUid(-994L);

                options.add(0, quickOption);
            }
        }

        // product tags replace the normal categories when enabled
        if (ProductTagSource.INSTANCE.isEnabled() && needCombo) {
            List<SdkProductTag> tags = ProductTagSource.INSTANCE.getTags();
            if (tags.size() > 0) {
                for (SdkProductTag tag : tags) {
                    SdkCategoryOption tagOption = ProductTagSource.INSTANCE.toCategoryOption(tag);
                    options.add(tagOption);
                }
            }
        } else {
            List<SdkCategoryOption> categoryItems = getCategoryOptions(splitCategories, includeAll, categoryUid);
            options.addAll(categoryItems);
        }

        return options;
    }

    public void applyCurrentCustomerDiscount() {
        // The flag is set even when there is no customer, in which case the default discount
        // applies.
        state.useCustomerDiscount = true;
        SdkCustomer customer = state.customer;
        if (customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            // A category with a nonzero uid takes precedence over the customer's own discount.
            if (category != null && category.getUid() != 0) {
                state.customerDiscount = category.getDiscount();
            } else {
                state.customerDiscount = state.customer.getDiscount();
            }
        } else {
            state.customerDiscount = NumberUtil2.DEFAULT_DISCOUNT;
        }
    }

    public boolean hasPassProduct(PassProduct product) {
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.productList)) {
            for (Product p : AppState.sellingManager.productList) {
                if (p.getPromotionPassProductUid() == product.getUid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads combo groups ordered by rule sort value, then rule id; groups without a rule go last.
     */
    public List<SdkPromotionComboGroup> loadSortedComboGroups(boolean enabledOnly, Long groupUid, List<Long> categoryUids,
                                                              boolean filter) {
        List<SdkPromotionComboGroup> groups = PromotionComboGroupTable.getInstance()
                .queryComboGroups(enabledOnly, groupUid, categoryUids);
        if (CollectionUtil.isNotEmpty(groups)) {
            Collections.sort(groups, new Comparator<SdkPromotionComboGroup>() {
                @Override
                public int compare(SdkPromotionComboGroup lhs, SdkPromotionComboGroup rhs) {
                    if (lhs.getSdkPromotionRule() == null) {
                        return rhs.getSdkPromotionRule() == null ? 0 : 1;
                    }
                    if (rhs.getSdkPromotionRule() == null) {
                        return -1;
                    } else {
                        Integer leftSort = lhs.getSdkPromotionRule().getSortValue();
                        Integer rightSort = rhs.getSdkPromotionRule().getSortValue();
                        if (leftSort == null) {
                            if (rightSort == null) {
                                long leftId = lhs.getSdkPromotionRule().getId();
                                long rightId = rhs.getSdkPromotionRule().getId();

                                return leftId < rightId ? -1 : leftId > rightId ? 1 : 0;
                            } else {
                                return 1;
                            }
                        } else if (rightSort == null) {
                            return -1;
                        } else {
                            return leftSort - rightSort;
                        }
                    }
                }
            });
        }
        // Filtering happens after sorting and does not change the relative order.
        return filter
                ? CategoryHelper.getInstance().filterComboGroups(groups) : groups;
    }

    public boolean isWholesaleMode() {
        return saleMode == 2 && FeatureSwitch.isWholesaleEnabled();
    }

    /**
     * Only the first product with the group index is selected, using its position in
     * state.products.
     */
    public boolean selectProductByGroup(Product product, int groupIndex) {
        int length = state.products.size();
        for (int i = 0; i < length; i++) {
            Product p = state.products.get(i);
            if (p.getGroupIndex() == groupIndex) {
                return selectProduct(product, i);
            }
        }

        return false;
    }

    public boolean selectProductByGroupPos(Product product, int index, int i3) {
        AppLog.i("setGroupProduct groupIndex = " + index + ", position = " + i3);
        int length = state.products.size();
        for (int i = 0; i < length; i++) {
            Product p = state.products.get(i);
            AppLog.i("product groupIndex = " + p.getGroupIndex() + ", groupPosition = " + p.getGroupPosition());
            if (p.getGroupIndex() == index && p.getGroupPosition() == i3) {
                return selectProduct(product, i);
            }
        }

        return false;
    }

    /**
     * Groups the basket's combo items by their groupBatchUid, merging duplicate items of the same
     * combo instance into one.
     */
    public List<ComboPackageGroup> buildComboGroups(List<BasketItem> basketItems) {
        List<ComboPackageGroup> result = new ArrayList<>();

        // Douyin coupons get diagnostic logging and do not merge items without a businessUid
        final boolean isDouYinCoupon = hasThirdPartyCoupon(state.coupons);

        if (isDouYinCoupon) {
            AppLogger.getInstance().log("套餐诊断-抖音券计算开始，商品数="
                    + basketItems.size() + ", shoppingCarCombined=" + AppConfig.shoppingCarCombined);
        }

        // key: groupBatchUid, value: the items of the same combo instance
        Map<Long, List<BasketItem>> groupItemMap = new LinkedHashMap<>();

        Iterator<BasketItem> iterator = basketItems.iterator();
        while (iterator.hasNext()) {
            BasketItem basketItem = iterator.next();
            // only combo items are grouped
            if (basketItem.getPropertyBag().getProperty("combo_group_package") != null) {
                // Every combo item must carry a combo_group_batch_uid. A missing value fails on
                // unboxing. Values of zero or less leave the item ungrouped and still in the list.
                long groupBatchUid = (long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
                if (groupBatchUid <= 0) {
                    continue;
                }

                if (groupItemMap.containsKey(groupBatchUid)) {
                    // When shoppingCarCombined is set, the item's batch uid is reset to 0 after it
                    // has been read, and only combo_group_batch_uid_keep still holds it. Calling
                    // this again on the same items therefore skips them at the check above.
                    if (AppConfig.shoppingCarCombined) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0L);
                    }

                    List<BasketItem> basketList = groupItemMap.get(groupBatchUid);
                    boolean found = false;
                    for (BasketItem basketItem2 : basketList) {
                        // Items already in a group are expected to carry
                        // combo_group_batch_uid_keep. A missing value fails on unboxing.
                        long originalGroupBatchUid = (long) basketItem2.getPropertyBag().getProperty("combo_group_batch_uid_keep");

                        Long itemBizInstanceUid = basketItem2.getPropertyBag().getProperty("businessUid", Long.class);
                        Long currentBizInstanceUid = basketItem.getPropertyBag().getProperty("businessUid", Long.class);

                        // null and 0 both mean "no business instance"
                        boolean instanceUidMatch = Objects.equals(itemBizInstanceUid, currentBizInstanceUid)
                                || !((itemBizInstanceUid != null && itemBizInstanceUid != 0L)
                                || (currentBizInstanceUid != null && currentBizInstanceUid != 0L));
                        // With a third-party coupon, the case where both uids are missing is
                        // refused. Only items sharing the same nonzero businessUid can then merge.
                        if (instanceUidMatch && isDouYinCoupon
                                && (itemBizInstanceUid == null || itemBizInstanceUid == 0L)
                                && (currentBizInstanceUid == null || currentBizInstanceUid == 0L)) {
                            AppLogger.getInstance().log("套餐诊断-抖音套餐businessUid丢失，已阻止合并，groupBatchUid="
                                    + groupBatchUid + ", itemProductUid=" + basketItem2.getProductUid()
                                    + ", basketProductUid=" + basketItem.getProductUid() + ", matchKeyMatched="
                                    + basketItem2.getMatchKey().equals(basketItem.getMatchKey()));
                            instanceUidMatch = false;
                        }

                        // merge when batch uid, match key and business instance agree
                        if (groupBatchUid == originalGroupBatchUid && basketItem2.getMatchKey().equals(basketItem.getMatchKey())
                                && instanceUidMatch) {
                            basketItem2.setQuantity(basketItem2.getQuantity().add(basketItem.getQuantity()));
                            iterator.remove();
                            found = true;
                            break;
                        }
                    }
                    // An item with no mergeable partner stays a separate entry in the same group.
                    if (!found) {
                        groupItemMap.get(groupBatchUid).add(basketItem);
                    }
                } else {
                    List<BasketItem> basketList = new ArrayList<>();
                    if (AppConfig.shoppingCarCombined) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0L);
                    }
                    basketList.add(basketItem);
                    groupItemMap.put(groupBatchUid, basketList);
                }
            }
        }

        // LinkedHashMap keeps groups in the order their first item appeared in the basket.
        for (List<BasketItem> basketList : groupItemMap.values()) {
            ComboPackageGroup comboPackageGroup = new ComboPackageGroup();
            Object tag = basketList.get(0).getPropertyBag().getProperty("combo_group_package");

            if (tag == null) {
                continue;
            }

            // Groups whose package tag is neither type produce no ComboPackageGroup.
            if (tag instanceof TicketItemPackage) {
                TicketItemPackage ticketItem = (TicketItemPackage) tag;
                BigDecimal qty = ticketItem.getQty();
                comboPackageGroup.setPromotionRuleUid(ticketItem.getGroupPromotionRuleUid());
                comboPackageGroup.setBasketItems(basketList);
                // intValue() drops any fraction of the package quantity, for example 2.5 becomes
                // 2.
                comboPackageGroup.setQuantity(qty.intValue());
                comboPackageGroup.setCombineSelect(ticketItem.isCombineSelect());
                result.add(comboPackageGroup);
            } else if (!combineDisabled && tag instanceof TicketItemStandardPackage) {
                TicketItemStandardPackage standardPackage = (TicketItemStandardPackage) tag;
                BigDecimal qty = standardPackage.getQty();
                comboPackageGroup.setPromotionRuleUid(standardPackage.getPromotionRuleUid());
                comboPackageGroup.setBasketItems(basketList);
                comboPackageGroup.setQuantity(qty.intValue());
                result.add(comboPackageGroup);
            }
        }
        return result;
    }

    /**
     * Cancels the running calculation and runs the queued actions outside the lock.
     */
    public void cancelCalculation() {
        AsyncTask<?, ?, ?> task;
        List<Runnable> actions;
        synchronized (this) {
            task = this.cacheStore;
            this.cacheStore = null;
            // Any sequence number returned earlier by nextSequence no longer matches sequenceNo
            // after this line.
            sequenceNo = ++counter;
            callbacksPending = false;
            // The actions are copied before the shared list is cleared, so clearing it cannot
            // empty the list iterated below.
            actions = new ArrayList<>(getPendingActions());
            getPendingActions().clear();
        }
        if (task != null) {
            // With true, the task may be interrupted even if it is already running.
            task.cancel(true);
        }
        for (Runnable runnable : actions) {
            runnable.run();
        }
    }

    /**
     * An empty basket gives zero. Negative quantities reduce the total.
     */
    public BigDecimal getBasketQty() {
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : basket) {
            total = total.add(product.getQty());
        }
        return total;
    }

    public AddProductResult checkQuantityWithOptions(Product product, BigDecimal quantity,
                                                     AddProductResult.AddProductOptions options) {
        // The stock check receives both the change and the target quantity. For example, a target
        // of 5 with 3 already in the basket passes 2 and 5.
        return checkLinkedStock(options, product.getSdkProduct(), quantity.subtract(product.getQty()), product.getTags(),
                quantity, null, product);
    }

    /**
     * Shows a message and returns true when the current account may not sell in the current mode.
     */
    public boolean isSaleForbidden() {
        // The master-account check runs first, so its message wins when both checks apply.
        if (isCurrentSaleMode() && AppState.loginAccount.getIsMaster()) {
            ManagerApp.getInstance().showToast(StringRes2.manager_account_can_not_sale);
            return true;
        }
        if (isCurrentSaleMode() && !AppConfig.saleAllowed) {
            ManagerApp.getInstance().showToast(StringRes2.account_can_not_sale);
            return true;
        }
        return false;
    }

    /**
     * Quantity of the product in the selling list, counting products contained in cases.
     */
    public BigDecimal getSellingQty(SdkProduct product) {
        BigDecimal total = BigDecimal.ZERO;
        for (Product sellingProduct : state.stockProducts) {
            List<Product> caseProducts = sellingProduct.getSdkProduct().getCaseProducts();
            if (CollectionUtil.isNotEmpty(caseProducts)) {
                for (Product caseProduct : caseProducts) {
                    if (caseProduct.getSdkProduct().equals(product)) {
                        total = total.add(caseProduct.getQty().multiply(sellingProduct.getQty()));
                        // Only the first matching entry inside one case is counted.
                        break;
                    }
                }
                continue;
            }
            if (product.equals(sellingProduct.getSdkProduct())) {
                total = total.add(sellingProduct.getQty());
            }
        }
        return total;
    }

    /**
     * A positive balanceWipeType always disables halving. Self-service with wipe rights allows
     * mode 0, mode 2 or a missing ext. Everyone else needs mode 2.
     */
    public boolean isWipeHalveAllowed(SyncUserOptionExt ext) {
        if (AppConfig.balanceWipeType > 0) {
            return false;
        }
        if (isSelfService && AppState.canWipeBalance()) {
            if (ext == null) {
                return true;
            }
            return ext.getBalanceWipeHalveMode() == 0 || ext.getBalanceWipeHalveMode() == 2;
        }
        return ext != null && ext.getBalanceWipeHalveMode() == 2;
    }

    public boolean needsAttributeSelection(SdkProduct product) {
        // Attribute selection is asked for only in attributeMode 4.
        if (AppConfig.attributeMode != 4) {
            return false;
        }
        return product.getAttributePackages().size() > 0;
    }

    /**
     * The first matching current price wins and overwrites the product's sell price in place.
     */
    public boolean applyCurrentPrice(SdkProduct product) {
        for (SdkCurrentPrice price : currentPrices) {
            if (price.getProductUid() == product.getUid()) {
                product.setSellPrice(price.getCurrentPrice());
                return true;
            }
        }
        return false;
    }

    public static String buildDefaultAttributeText(SdkProduct product) {
        return buildAttributeText(product, false);
    }

    public static boolean isSpecialBusinessType() {
        int type = AppConfig.businessType;
        return type == 1 || type == 3 || type == 6 || type == 7 || type == 8;
    }

    public static String buildDefaultAttributeText2(SdkProduct product) {
        return buildAttributeText2(product, true);
    }

    public static CopyOnWriteArrayList<GroupProduct> buildGroupProductsForCurrent(DiscountResult result, List<Product> products) {
        SellingManager manager = AppState.sellingManager;
        return buildGroupProducts(result, products, manager.state, manager.calculator);
    }

    public static boolean isExtraSaleMode(int mode) {
        return AppConfig.extraSaleModesEnabled && (mode == 9 || mode == 5);
    }

    public static void setCurrentCustomerDiscount(SdkCustomer customer) {
        applyCustomerDiscount(AppState.sellingManager.state, customer);
    }

    public static boolean isCurrentWholesaleSaleMode() {
        return AppState.sellingManager.saleMode == 2;
    }

    /**
     * Outside wholesale mode every quantity matches. A zero quantity counts as non-negative.
     */
    private boolean matchesQtySign(Product product, boolean negative) {
        if (!isWholesaleMode()) {
            return true;
        }
        boolean isNegative = product.getQty().signum() < 0;
        return isNegative == negative;
    }

    public static boolean isCurrentSaleMode() {
        return isSaleMode(AppState.sellingManager.saleMode);
    }

    public static boolean isSaleMode(int mode) {
        return mode == 1 || mode == 2 || mode == 6 || mode == 13;
    }

    public void clearSaleWith(boolean force) {
        clearSaleForUid(force, -1L);
    }

    public boolean hasEnoughStock(Product product) {
        return checkProductStock(product.getSdkProduct(), product.getQty()).isResult();
    }

    public void clearSaleForUid(boolean force, long uid) {
        clearSaleFull(force, uid, false);
    }

    public boolean hasEnoughStockFor(SdkProduct product, BigDecimal quantity) {
        return checkProductStock(product, quantity).isResult();
    }

    public ProductStockCheckResult checkProductStock(SdkProduct product, BigDecimal quantity) {
        return checkStock(product, quantity, null);
    }

    public void clearSaleWithFlag(boolean force, boolean flag) {
        clearSaleFull(force, -1L, flag);
    }

    public List<SdkCategoryOption> getAllCategoryOptions(boolean showAll, boolean forEShop) {
        return getCategoryOptions(showAll, forEShop, -1L);
    }

    public void clearSellingListWithMessage(boolean silent, String message) {
        clearSellingList(silent, true, message, Boolean.TRUE, true);
    }

    public void refreshSelling() {
        refresh();
    }

    public List<Product> getGroupedProducts() {
        return buildGroupedProducts(new LinkedList<>(state.products));
    }

    public void removeGroupItemAt(int index) {
        removeGroupItem(index, true);
    }

    public void deselectItem(int index) {
        deselectItemAt(index, true);
    }

    public void restoreProductPrices() {
        restoreOriginalPrices(state.products);
    }

    public void refresh() {
        delayRecalculate(true);
    }

    public void refreshQuietly() {
        delayRecalculate(false);
    }

    public void reverseTicketItems(boolean flag, Ticket ticket, List<SdkTicketItem> items) {
        reverseTicket(flag, ticket, items, null, null);
    }

    public boolean addOneProduct(Product product) {
        return addProduct(product, false, true);
    }

    public List<SdkProduct> searchProducts(String keyword, int limit) {
        return ProductDao2.getInstance().searchProducts(keyword, limit, 0, AppState.sellingManager.saleMode);
    }

    public boolean isHiddenOrExempt() {
        return hidden || exempt;
    }

    public List<SdkCategoryOption> loadCategoryOptions(boolean needCombo, boolean splitCategories, boolean includeAll) {
        return loadCategoryOptionsIn(needCombo, splitCategories, includeAll, -1L);
    }

    public List<SdkCategoryOption> loadCategoryOptionsIn(boolean needCombo, boolean splitCategories, boolean includeAll,
                                                         long categoryUid) {
        return buildCategoryOptions(needCombo, splitCategories, includeAll, categoryUid, false);
    }

    public List<SdkPromotionComboGroup> loadComboGroups(boolean enabledOnly, Long groupUid, List<Long> categoryUids) {
        return loadSortedComboGroups(enabledOnly, groupUid, categoryUids, false);
    }

    public void setSessionId(long value) {
        hangUid = value;
    }

    public long getSessionId() {
        return hangUid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AddProductResult checkQuantity(Product product, BigDecimal quantity) {
        return checkQuantityWithOptions(product, quantity, null);
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void clearSale() {
        clearSaleWith(true);
    }

    public boolean selectProduct(Product product, int index) {
        return addProductAt(product, index, true, true);
    }
}

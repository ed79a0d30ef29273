package app.checkout;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.util.NumberUtil;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.ShoppingCard;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductBatchPrice;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;

import marketing.MarketingHub;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.AppLog;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.db.ProductDao2;
import app.db.ProductPriceManager;
import app.db.CategoryRepository;
import res.R;
import thread.ThreadPool;
import app.display.CartDisplay;
import logger.AppLogger;

/**
 * Holds the basket for the current sale, derives grouped lines, totals and discounts from it, and
 * can park and restore the sale. Fields marked transient are left out when the instance is
 * serialized.
 */
public class SellingManager implements Serializable {

    // ──────────────────── Field Declarations ────────────────────
    public static List<Long> sharedUids = new ArrayList<>();
    transient volatile DiscountRecalcTask cacheStore;
    public HangReceipt hangReceipt;
    public List<HangReceipt> hangReceipts;
    private int hangCount;
    private int memberDiscount;
    private int memberDiscountSet;
    private BigDecimal cachedDiscount;
    public List<SdkShoppingCard> savedShoppingCards;
    private ShoppingCard savedShoppingCard;
    public int saleMode = 1;

    public List<Product> productList;
    public boolean dirtyFlag = false;
    @Nullable
    public Product currentProduct2;

    // ──────────────────── Discount / Calculator ────────────────────
    public transient PromotionEngine calculator = PromotionEngine.getInstance();
    public SellingData state = new SellingData();
    public boolean modified = false;
    public boolean hasChanged = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean appointmentsLoaded = false;
    public boolean positiveSale = false;
    public boolean basketChanged = false;
    public boolean cancelled = false;
    public boolean suspended = false;
    public volatile String operationTag = "";
    private BigDecimal subtotal;
    /**
     * Both itemCount and subtotal start at zero.
     */
    private BigDecimal itemCount = subtotal = BigDecimal.ZERO;
    public List<Product> pendingProducts = new LinkedList<>();
    public LinkedHashMap<String, Product> productsByKey = new LinkedHashMap<>();
    private List<Product> savedProducts = new ArrayList<>();
    public SdkCustomer savedCustomer = null;
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();

    /**
     * Counts units of sdkProduct across the basket. A direct line adds its own qty. A case line
     * adds case qty × line qty, so a case of 6 on a line of 2 adds 12.
     */
    public BigDecimal sumProductQty(SdkProduct sdkProduct) {
        BigDecimal sum = BigDecimal.ZERO;

        for (Product product : state.products) {
            SdkProduct itemSdkProduct = product.getSdkProduct();
            if (itemSdkProduct.equals(sdkProduct)) {
                sum = sum.add(product.getQty());
                continue;
            }
            List<Product> caseProducts = itemSdkProduct
                    .getCaseProducts();
            if (CollectionUtil.isNotEmpty(caseProducts)) {
                for (Product caseProduct : caseProducts) {
                    if (caseProduct.getSdkProduct().equals(sdkProduct)) {
                        sum = sum
                                .add(caseProduct.getQty().multiply(product.getQty()));
                        break;
                    }
                }
            }
            // This loop walks the queried product's own case items, not those of the basket line.
            // It counts only when the line is the case product and that case product's attribute9
            // is "5".
            List<SdkCaseProductItemForRetail> subProducts = sdkProduct.getCaseProductItems();
            if (CollectionUtil.isNotEmpty(subProducts)) {
                for (SdkCaseProductItemForRetail subProduct : subProducts) {
                    if (subProduct.getCaseItemProductUid() == sdkProduct.getUid() && product.getSdkProduct().getUid() == subProduct.getCaseProductUid()) {
                        SdkProduct caseSdkProduct = ProductDao2.getInstance().getProduct(subProduct.getCaseProductUid());
                        if (caseSdkProduct != null) {
                            if ("5".equals(caseSdkProduct.getAttribute9())) {
                                sum = sum.add(product.getQty().multiply(subProduct.getCaseItemProductQuantity()));
                            }
                        }
                        break;
                    }
                }
            }
        }
        return sum;
    }

    public static volatile boolean callbacksPending = false;

    /**
     * A retainIndex above -1 removes the existing line first, so the split lines replace it.
     */
    public void splitByBatch(Product baseProduct, List<SdkProductBatch> batches, int retainIndex) {
        if (retainIndex > -1) {
            state.products.remove(retainIndex);
        }
        List<Product> toAdd = new ArrayList<Product>();
        // In wholesale mode the direction follows positiveSale; otherwise saleMode 2 means refund.
        boolean isRefund = AppState.sellingManager.isWholesaleMode() ? !AppState.sellingManager.positiveSale : saleMode == 2;
        if (AppConfig.groupBatchesByPrice && !baseProduct.getSdkProduct().isWeighting()) {
            // One line per batch price, holding all batches with that price
            Map<BigDecimal, List<SdkProductBatch>> priceGroups = new LinkedHashMap<BigDecimal, List<SdkProductBatch>>();
            if (CollectionUtil.isNotEmpty(batches)) {
                for (SdkProductBatch batch : batches) {
                    BigDecimal batchPrice = BigDecimal.ZERO;
                    SdkProductBatchPrice price = ProductPriceManager.getInstance().getBatchPrice(baseProduct.getSdkProduct(), batch.getProductBatch());
                    if (price != null && price.getBatchPrice() != null) {
                        batchPrice = price.getBatchPrice();
                    }
                    List<SdkProductBatch> groupBatches = priceGroups.get(batchPrice);
                    if (groupBatches == null) {
                        groupBatches = new ArrayList<SdkProductBatch>();
                    }
                    groupBatches.add(batch);
                    priceGroups.put(batchPrice, groupBatches);
                }
            }
            Iterator<Map.Entry<BigDecimal, List<SdkProductBatch>>> iter = priceGroups.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<BigDecimal, List<SdkProductBatch>> entry = iter.next();
                BigDecimal totalQty = BigDecimal.ZERO;
                List<SdkProductBatch> group = entry.getValue();
                List<SdkProductBatch> positiveBatches = new ArrayList<SdkProductBatch>(group.size());
                for (SdkProductBatch batch : group) {
                    // Only positive batches are kept and summed. For example, 3 and 2 at 5.00 plus
                    // 4 at 6.00 give two lines with qty 5 and 4, or -5 and -4 on a refund.
                    if (batch.getQty().signum() > 0) {
                        positiveBatches.add(batch);
                    }
                }
                for (SdkProductBatch batch : positiveBatches) {
                    totalQty = totalQty.add(batch.getQty());
                }
                if (totalQty.signum() <= 0) {
                    continue;
                }
                Product newProduct = baseProduct.deepCopy();
                if (isRefund) {
                    totalQty = totalQty.negate();
                }
                newProduct.setQty(totalQty);
                newProduct.setProductBatches(positiveBatches);
                newProduct.setDisableMergeAndSplit(1);
                toAdd.add(newProduct);
            }
        } else {
            for (int i = 0; i < batches.size(); ++i) {
                SdkProductBatch batch = batches.get(i);
                Product newProduct = baseProduct.deepCopy();
                BigDecimal qty;
                BigDecimal batchQty = qty = batch.getQty();
                if (isRefund) {
                    qty = qty.negate();
                }
                newProduct.setQty(qty);
                List<SdkProductBatch> batchList = Arrays.asList(batch);
                newProduct.setProductBatches(batchList);
                newProduct.setDisableMergeAndSplit(1);
                newProduct.setBatchAddUid(NumberUtil.createUid());
                // A batch with qty zero or less yields no line, even though a copy was already
                // built.
                if (batchQty.signum() <= 0) {
                    continue;
                }
                toAdd.add(newProduct);
            }
        }
        // When no batch produced a line, the basket is still marked changed and refreshed, so the
        // removed retainIndex line stays gone.
        if (CollectionUtil.isNotEmpty(toAdd)) {
            AppState.sellingManager.addProducts(toAdd);
        } else {
            SellingManager mgr = AppState.sellingManager;
            mgr.basketChanged = true;
            mgr.cancelled = true;
            splitNegativeProducts();
            AppState.sellingManager.refreshSale();
        }
    }

    /**
     * Applies only in wholesale mode when mixed signs are disallowed, and not while callbacks are
     * pending. The basket then keeps one sign only.
     */
    public void splitNegativeProducts() {
        if (!AppConfig.mixedSignAllowed && isWholesaleMode()) {
            if (!callbacksPending) {
                // Keep either the positive lines or the (sign-flipped) negative lines
                state.negativeProducts.clear();
                state.positiveProducts.clear();
                for (Product product : state.products) {
                    if (product.getQty().signum() < 0) {
                        state.negativeProducts.add(product);
                        continue;
                    }
                    state.positiveProducts.add(product);
                }
                state.products.clear();
                // After a change the positive lines are kept. Otherwise the negative lines are
                // kept with qty and amount flipped. For example, +2 and -3 give [2] or [3].
                if (basketChanged) {
                    state.products.addAll(state.positiveProducts);
                } else {
                    for (Product product : state.negativeProducts) {
                        product.setQty(product.getQty().negate());
                        if (product.getAmount() != null) {
                            product.setAmount(product.getAmount().negate());
                        }
                    }
                    state.products.addAll(state.negativeProducts);
                }
            }
        }
    }

    public void deleteGroup(int groupIndex, boolean reorder) {
        AppLog.info("delGroup = " + groupIndex);
        List<Integer> delIndexes = new ArrayList<Integer>();
        for (int i = state.products.size() - 1; i > -1; --i) {
            if (state.products.get(i).getGroupIndex() != groupIndex) continue;
            delIndexes.add(i);
        }
        AppLog.info("delGroup delPositions = " + delIndexes.size());
        if (delIndexes.size() > 0) {
            // Index 0 holds the highest position, so this is the last line of the group. Its
            // promotion decides which expected match is dropped.
            currentProduct2 = state.products.get(delIndexes.get(0));
            long promotionUid = currentProduct2.getPromotionUid();
            state.expectMatches.removeExpectMatch(promotionUid);
            // The indexes were collected from high to low, so each removal leaves the remaining
            // indexes valid. intValue() makes this call List.remove(int), not remove(Object).
            for (Integer idx : delIndexes) {
                state.products.remove(idx.intValue());
            }
            if (reorder) {
                mergeSameProducts();
                refreshSale();
            }
        }
    }

    public long findPassProductUid(long productUid) {
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.passProducts)) {
            for (Product product : AppState.sellingManager.passProducts) {
                if (productUid != product.getSdkProduct().getUid()) continue;
                return product.getPromotionPassProductUid();
            }
        }
        // Returns 0 when there are no pass products or none matches.
        return 0L;
    }

    /**
     * Synchronized so the async task and direct callers never compute from the same state at once.
     * It works on a copy of the basket.
     */
    public synchronized void recalculateDiscount(boolean forceRecalc) {
        productList = new LinkedList<Product>(state.products);
        // An empty basket clears the group list and returns without touching discountResult or the
        // totals.
        if (productList.size() == 0) {
            groupProducts.clear();
            return;
        }
        if (!isCurrentModeAllowed()) {
            // When the mode is not allowed, calculatedProducts mirrors the basket without any
            // discount.
            state.calculatedProducts.clear();
            state.calculatedProducts.addAll(productList);
            return;
        }
        state.discountResult = calculator.calculate(productList, state.customer, state.calculateOptions, forceRecalc);
        subtotal = state.discountResult.getTotalAmountWithoutPassDiscount();
        if (appointmentsLoaded) {
            BigDecimal tipAmount = BigDecimal.ZERO;
            if (state.prepayment != null) {
                tipAmount = state.prepayment.getAmount();
            }
            // With appointments loaded, the prepayment goes to the surcharge calculation as its
            // tip amount. Otherwise it is subtracted directly, so 100 with 20 prepaid gives 80.
            subtotal = SurchargeCalculator.calculate(subtotal, tipAmount, state.surchargeConfig);
        } else if (state.prepayment != null) {
            subtotal = subtotal.subtract(state.prepayment.getAmount());
        }
        AppLog.log("chl", "===point ===  " + NumberUtil2.format(state.discountResult.getCustomerRewardPoint()));
        if (state.customer != null) {
            state.appliedCustomerPoint = state.discountResult.getAppliedCustomerPoint();
            state.appliedMoneyFromPoint = state.discountResult.getAppliedMoneyFromCustomerPoint();
        } else {
            // Points are zeroed without a customer, so stale values from an earlier customer do
            // not remain.
            state.appliedCustomerPoint = BigDecimal.ZERO;
            state.appliedMoneyFromPoint = BigDecimal.ZERO;
        }
    }

    /**
     * Lowers every line of the group by qty ÷ factor, rounded HALF_UP at 9 decimals. For example,
     * qty 6 with factor 3 becomes 4. The division runs for every line before the group check, so
     * factor must be non-zero.
     */
    public void scaleGroupQty(int groupIndex, BigDecimal factor) {
        AppLog.info("delGroup = " + groupIndex);
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = state.products.size() - 1; i > -1; --i) {
            Product product = state.products.get(i);
            BigDecimal scaledQty = product.getQty().divide(factor, 9, RoundingMode.HALF_UP);
            if (product.getGroupIndex() != groupIndex) continue;
            product.setQty(product.getQty().subtract(scaledQty));
        }
        refreshSale();
    }

    public BigDecimal getNetAmount() {
        BigDecimal result = state.totalAmount;
        BigDecimal discountOffset = getTotalDiscountOffset();
        if (discountOffset.signum() != 0) {
            result = result.subtract(discountOffset);
        }
        return result;
    }

    /**
     * Returns an empty list for null or empty input, and null when the current mode is not allowed
     * or the running task was cancelled. Relies on subtotal having been set by recalculateDiscount
     * beforehand.
     */
    public List<Product> buildGroupedProducts(List<Product> products) {
        int size = products == null ? 0 : products.size();
        AppLog.info("sallingData.salingPlus.size() = " + size);
        List<Product> resultList = new LinkedList<Product>();
        if (products == null || products.size() == 0) {
            return resultList;
        }
        if (!isCurrentModeAllowed()) {
            return null;
        }
        CopyOnWriteArrayList<GroupProduct> groups = buildGroupProducts(state.discountResult, new LinkedList<Product>(products), state, calculator);
        // Cancellation is checked both before and after the loop, so a cancelled run never
        // publishes groupProducts or totals.
        if (cacheStore != null && cacheStore.isCancelled()) {
            return null;
        }
        BigDecimal totalDiscount = BigDecimal.ZERO;
        itemCount = totalDiscount;
        int gpSize = groups.size();
        int gpIdx = 0;
        while (gpIdx < gpSize) {
            GroupProduct gp = groups.get(gpIdx);
            Product mainProduct = gp.getMainProduct();
            if (mainProduct != null) {
                mainProduct.setGroupIndex(gpIdx);
                mainProduct.setGroupPosition(0);
                resultList.add(mainProduct);
                // A weighed line counts as one item whatever its quantity. For example, 2.35 kg
                // adds 1, while 3 boxes add 3.
                if (mainProduct.getSdkProduct() != null && mainProduct.getSdkProduct().isWeighting()) {
                    itemCount = itemCount.add(BigDecimal.ONE);
                } else {
                    itemCount = itemCount.add(mainProduct.getQty());
                }
                BigDecimal passDiscount = mainProduct.getPassProductAmount();
                if (passDiscount != null && passDiscount.compareTo(BigDecimal.ZERO) != 0) {
                    totalDiscount = totalDiscount.add(passDiscount);
                }
            } else {
                List<Product> groupProductList = gp.getGroupProducts();
                long batchUid = NumberUtil2.nextUid();
                long packageUid = NumberUtil2.nextUid();
                // All lines of one group share the same packageUid, and the same batchUid unless a
                // negation happens mid-group.
                for (int pi = 0; pi < groupProductList.size(); ++pi) {
                    Product product = groupProductList.get(pi);
                    Long groupUid2 = gp.getGroupUid();
                    long productBatchUid = product.getGroupBatchUId();
                    // Once negated, batchUid stays negative for the rest of this group, because
                    // later lines fail batchUid > 0.
                    if (productBatchUid <= 0 && batchUid > 0) {
                        batchUid = -batchUid;
                    }
                    product.setGroupIndex(gpIdx);
                    product.setGroupPosition(pi);
                    product.setGroupUid(groupUid2);
                    product.setGroupBatchUId(batchUid);
                    if (gp.getGroupType().equals("PROMOTION_GROUP")) {
                        TicketItemStandardPackage tisp = new TicketItemStandardPackage();
                        tisp.setName(ManagerApp.getInstance().getString(R.string.standard_package_combo));
                        tisp.setQty(gp.getGroupQty());
                        tisp.setUid(packageUid);
                        tisp.setGroupBatchUId(batchUid);
                        tisp.setPrice(gp.getGroupSubtotal());
                        tisp.setSellPrice(gp.getGroupOriginalPrice());
                        product.setTicketItemStandardPackage(tisp);
                    } else {
                        String tag = "" + packageUid;
                        TicketItemPackage tip = TicketItemPackage.createTicketItemPackage(gp.getPromotionComboGroup(), gp.getGroupQty(), tag, gp.getGroupSubtotal());
                        tip.setGroupBatchUId(batchUid);
                        if (!CollectionUtil.isEmpty(product.getTags())) {
                            BigDecimal attributePrice = BigDecimal.ZERO;
                            for (SdkProductAttribute attr : product.getTags()) {
                                // Each attribute value is parsed as a number and charged per unit.
                                // For example, value "2" on qty 3 adds 6.
                                attributePrice = attributePrice.add(new BigDecimal(attr.getAttributeValue()).multiply(product.getQty()));
                            }
                            tip.setAttributeTotalAmount(attributePrice);
                        }
                        product.setTicketItemPackage(tip);
                    }
                    Long productBatchUidBoxed = productBatchUid;
                    this.updateCouponBatchUid(batchUid, groupUid2, productBatchUidBoxed, product);
                    resultList.add(product);
                    if (product.getSdkProduct() != null && product.getSdkProduct().isWeighting()) {
                        itemCount = itemCount.add(BigDecimal.ONE);
                    } else {
                        itemCount = itemCount.add(product.getQty());
                    }
                    BigDecimal passDiscount = product.getPassProductAmount();
                    if (passDiscount != null && passDiscount.compareTo(BigDecimal.ZERO) != 0) {
                        totalDiscount = totalDiscount.add(passDiscount);
                    }
                }
            }
            ++gpIdx;
        }
        if (cacheStore != null && cacheStore.isCancelled()) {
            return null;
        }
        groupProducts = groups;
        // The total is the discounted subtotal minus every pass-product amount collected above.
        state.totalAmount = subtotal.subtract(totalDiscount);
        state.totalQty = itemCount;
        state.passProductAmount = totalDiscount;
        MarketingHub.merger.sync(state.products, resultList);
        return resultList;
    }

    /**
     * Only the first line found in the group is removed.
     */
    public void removeGroupItem(int groupIndex, boolean removeFromProduct) {
        int size = state.products.size();
        for (int i = 0; i < size; ++i) {
            if (state.products.get(i).getGroupIndex() != groupIndex) continue;
            deselectItemAt(i, removeFromProduct);
            break;
        }
    }

    public void removeCurrentPrice(SdkProduct sdkProduct) {
        if (sdkProduct == null) {
            return;
        }
        if (!CollectionUtil.isNotEmpty(currentPrices)) {
            return;
        }
        int i = 0;
        // Removes only the first current price for this product.
        while (i < currentPrices.size()) {
            if (currentPrices.get(i).getProductUid() == sdkProduct.getUid()) {
                currentPrices.remove(i);
                break;
            }
            ++i;
        }
    }

    public SdkProduct findProductByUid(long productUid) {
        SdkProduct sdkProduct = ProductDao2.getInstance().loadProduct(productUid);
        if (sdkProduct != null) {
            return sdkProduct;
        }
        return null;
    }

    /**
     * The order matters: remove the line, mark the change, settle signs, drop its current price,
     * merge, then refresh. The display is told about the removed line last.
     */
    public void deselectItemAt(int index, boolean fromDisplay) {
        currentProduct2 = state.products.get(index);
        state.products.remove(index);
        basketChanged = true;
        cancelled = true;
        splitNegativeProducts();
        if (fromDisplay) {
            removeCurrentPrice(currentProduct2.getSdkProduct());
        }
        mergeSameProducts();
        refreshSale();
        CartDisplay.updateProduct(currentProduct2, true);
    }

    public boolean allowZero = false;

    public SdkCategoryOption createFastSearchCategory() {
        // The category and the option carry the same fixed uid. Order -1 places the option before
        // others.
        SdkCategory sdkCategory = new SdkCategory(-995L);
        sdkCategory.setEnable(1);
        String name = ManagerApp.getInstance().getString(R.string.fast_search);
        sdkCategory.setName(name);
        SdkCategoryOption option = new SdkCategoryOption();
        option.setSdkCategory(sdkCategory);
        option.setDiscount(NumberUtil2.DEFAULT_DISCOUNT);
        option.seteShopDisplayName(name);
        option.setHideFromClient(false);
        option.setCategoryOrder(-1);
        option.setHideFromEShop(false);
        option.setCategoryUid(-995L);
        return option;
    }

    /**
     * Returns a copy, so callers can change it without affecting the repository result.
     */
    public List<SdkCategoryOption> loadCategoryOptions(long parentUid, boolean reverse) {
        LinkedList temp = new LinkedList();
        CategoryRepository categoryRepository = CategoryRepository.getInstance();
        List<SdkCategoryOption> list = categoryRepository.queryCategoryOptions(parentUid, reverse, false);
        temp.addAll(list);
        return temp;
    }

    /**
     * Cancels any running discount task and takes a new session id under the instance lock. An
     * older run that finishes late then fails isSessionCurrent, so it can neither replace the
     * basket nor reach its callback.
     */
    public void recalculateDiscountAsync(final SelectionUtil callback) {
        AsyncTask task;
        final long sessionId;
        synchronized (this) {
            task = cacheStore;
            cacheStore = null;
            sessionId = nextSequence();
        }
        if (task != null) {
            task.cancel(true);
        }
        ThreadPool.getInstance().execute(new Runnable(){

            @Override
            public void run() {
                List<Product> productList = null;
                try {
                    // Runs on a pool thread, so the result is written back to state.products only
                    // when the session is still current. A null reordered list leaves the basket
                    // untouched.
                    AppState.sellingManager.recalculateDiscount(true);
                    productList = AppState.sellingManager.getReorderedProducts();
                    if (AppState.sellingManager.isSessionCurrent(sessionId) && productList != null) {
                        AppState.sellingManager.logMutation("delayRecaculateDiscount(listener) beforeReplace");
                        AppState.sellingManager.state.products.clear();
                        AppState.sellingManager.state.products.addAll(productList);
                        AppState.sellingManager.state.resultProducts.clear();
                        AppState.sellingManager.state.resultProducts.addAll(productList);
                    }
                }
                finally {
                    // Pending callbacks run for this session even if the recalculation throws.
                    AppState.sellingManager.runPendingCallbacks(sessionId);
                }
                if (AppState.sellingManager.isSessionCurrent(sessionId)) {
                    // The callback is skipped for superseded sessions, and it may receive null.
                    callback.onResult(productList);
                }
            }
        });
    }

    /**
     * Returns null when the feature switch is on, the mode is not allowed, or the stock-below-zero
     * option is not 1. Otherwise returns the lines that lack stock.
     */
    public List<Product> getStockBelowZeroProducts() {
        if (FeatureSwitch.isOn()) {
            return null;
        }
        if (!isCurrentModeAllowed()) {
            return null;
        }
        SyncUserOption userOption = AppState.userOption;
        if (userOption == null || userOption.getStockBelowZero() != 1) {
            return null;
        }
        ArrayList<Product> stockBelowZeroList = new ArrayList<Product>(state.calculatedProducts.size() * 3 / 2);
        for (Product product : state.calculatedProducts) {
            // Case lines are expanded into their component products. Equal products are merged
            // into deep copies, so calculated lines are not changed.
            List<Product> caseProducts = product.getSdkProduct().getCaseProducts();
            if (CollectionUtil.isEmpty(caseProducts)) {
                int position = stockBelowZeroList.indexOf(product);
                if (position > -1) {
                    Product existingProduct = stockBelowZeroList.get(position);
                    existingProduct.setQty(existingProduct.getQty().add(product.getQty()));
                    continue;
                }
                stockBelowZeroList.add(product.deepCopy());
                continue;
            }
            for (Product caseProduct : caseProducts) {
                int position = stockBelowZeroList.indexOf(caseProduct);
                if (position > -1) {
                    Product existingProduct = stockBelowZeroList.get(position);
                    existingProduct.setQty(existingProduct.getQty().add(caseProduct.getQty()));
                    continue;
                }
                stockBelowZeroList.add(caseProduct.deepCopy());
            }
        }
        // Iterates backwards so removals do not shift entries not yet checked.
        int j = stockBelowZeroList.size() - 1;
        while (j >= 0) {
            if (this.hasStockForProduct(stockBelowZeroList.get(j))) {
                stockBelowZeroList.remove(j);
            }
            --j;
        }
        return stockBelowZeroList;
    }

    public boolean hidden = false;

    public boolean exempt = false;

    /**
     * Moves the parked products, customer and cards back into state, then empties the parked
     * fields so a second restore brings back nothing.
     */
    public void restoreSellingState() {
        AppLogger.getInstance().write("SellingMrg restoreSellingState");
        state.products.clear();
        state.resultProducts.clear();
        if (savedProducts.size() > 0) {
            for (Product p : savedProducts) {
                state.products.add(p);
            }
            savedProducts.clear();
        }
        state.customer = savedCustomer;
        state.hangCount = hangCount;
        state.pending = false;
        state.memberDiscount = memberDiscount;
        state.appliedCustomerPoint = cachedDiscount;
        state.memberDiscountSet = memberDiscountSet;
        state.shoppingCards = savedShoppingCards;
        cachedDiscount = BigDecimal.ZERO;
        state.shoppingCard = savedShoppingCard;
        savedProducts = new ArrayList<Product>();
        savedCustomer = null;
        cachedDiscount = null;
        savedShoppingCards = null;
        // The event is posted with the restored basket before the display refresh.
        BusProvider.getInstance().post(new CaculateEvent(state.products));
        refreshSaleDisplay();
    }

    public void addDisabledUid(long uid) {
        // Keeps disabledUids free of duplicates.
        boolean hasUid = state.disabledUids.contains(uid);
        if (!hasUid) {
            state.disabledUids.add(uid);
        }
    }

    /**
     * Builds a single payment that carries the whole total. Rounding is included only once a
     * discount result exists.
     */
    public String buildThirdPayOrderJson(String paymentName) {
        ThirdPayOrderInfo info = new ThirdPayOrderInfo();
        info.setTicketStoreAppIdOrAccount(AppState.loginUser.getAccount());
        info.setDateTime(DateUtil.currentDateTime());
        info.setTotalAmount(state.totalAmount);
        info.setExternalOrderNo("" + AppState.sellingManager.orderUid);
        DiscountResult discountResult = state.discountResult;
        if (discountResult != null) {
            info.setRounding(discountResult.getRounding());
        }
        info.setTicketType("SELL");
        info.setDiscount(state.discount);
        List<ThirdPayOrderInfo.ThirdPayment> payments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment payment = info.new ThirdPayment();
        payment.setAmount(state.totalAmount);
        payment.setName(paymentName);
        payments.add(payment);
        info.setThirdPayments(payments);
        List<ThirdPayOrderInfo.ThirdProductItem> items = new ArrayList<>(state.resultProducts.size());
        for (Product product : state.resultProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem item = info.new ThirdProductItem();
            item.setName(sdkProduct.getName());
            item.setSellPrice(sdkProduct.getSellPrice());
            item.setQuantity(product.getQty());
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (CollectionUtil.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail detail : discountDetails) {
                    // Customer discounts set their own rate and flag. Any other detail overwrites
                    // item discount, so the last such detail wins.
                    if (detail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        item.setCustomerDiscount(detail.getDiscountRate());
                        item.setIsCustomerDiscount(BigDecimal.ONE);
                        continue;
                    }
                    item.setDiscount(detail.getDiscountRate());
                }
            }
            item.setTotalAmount(product.getAmount());
            item.setProductUid(sdkProduct.getUid());
            List<SdkProductAttribute> tags = product.getTags();
            if (CollectionUtil.isNotEmpty(tags)) {
                List<ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute> attributes = new ArrayList<>(tags.size());
                for (SdkProductAttribute tag : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute thirdAttribute = item.new ThirdProductAttribute();
                    thirdAttribute.setName(tag.getAttributeName());
                    thirdAttribute.setValue(tag.getAttributeValue());
                    attributes.add(thirdAttribute);
                }
                item.setThirdProductAttributes(attributes);
            }
            items.add(item);
        }
        info.setThirdProductItems(items);
        return JsonUtil.getGson().toJson(info);
    }

}

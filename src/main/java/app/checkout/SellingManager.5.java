package app.checkout;

import androidx.annotation.Nullable;
import cn.leapad.valririo.checkout.vo.ExpectedMatchingRule;
import cn.leapad.valririo.sync.entity.SyncProductLimitStockSetting;
import cn.leapad.valririo.sync.entity.SyncPromotionComboCategory;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtils;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;
import cn.valririo.www.vo.SdkTicketPayment;

import app.settings.AppSettings2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import app.pendingorder.StockChecker;

import cn.valririo.www.app.AppState;
import cn.valririo.www.app.AppConfig;

import ticket.CouponCache;
import data.ComboCategoryDao;
import app.db.ProductDao2;
import data.ProductLimitSettingDao;
import data.CategoryStockDao;
import app.db.CaseProductDao;
import data.ProductTagDao;
import app.db.CategoryDao;
import app.db.CategoryRepository;
import logging.AppLog;
import logger.AppLogger;
import tracking.EventReporter;
import validation.ProductMatcher;
import display.DisplayController;
import tags.ProductTagSource;
import cart.CartCache;
import app.settings.OperateLogUtil;

public class SellingManager implements Serializable {
    public static List<Product> sharedProducts = new LinkedList<>();
    public static Queue<String> pendingMessages = new ConcurrentLinkedQueue<>();
    private StockChecker stockChecker;
    public Product currentProduct;
    public HashMap<Long, List<Product>> SAVEPRODUCTDISPLAYLIST;
    public HangReceipt hangReceipt;
    public List<HangReceipt> hangReceipts;
    private int hangCount;
    @Nullable
    public Product currentProduct2;
    public Product lastProduct;
    public int selectedIndex;
    public List<SdkTicketPayment> payments;
    public int saleMode = 1;
    public CartDetail state = new CartDetail();
    public boolean modified = false;
    public long orderUid = 0L;
    public String memo = "";
    public boolean hasChanged = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean loadedFromTicket = false;
    public boolean closed = false;
    public long selectedUid = -1L;
    public long createdAt = 0L;
    public boolean discountApplied = false;
    public boolean cancelled = false;
    public boolean appointmentsLoaded = false;
    public boolean checkoutStarted = false;
    public boolean basketChanged = false;
    public boolean memberApplied = false;
    public boolean printRequested = false;
    public BigDecimal pendingDiscount = BigDecimal.ZERO;
    public boolean syncPending = false;
    public boolean allowZero = false;
    public boolean hidden = false;
    public boolean exempt = false;
    public volatile String note = "";
    public List<Product> basket = new LinkedList<>();
    private long lastActionTime = 0L;
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    private List<SdkProduct> cachedSdkProducts = new ArrayList<>();

    public void resetCachedLists() {
        state.cachedPromotions = null;
        state.cachedGifts = null;
        state.cachedCoupons = null;
    }

    /**
     * Clears only the cart lines and the discount total, and replaces removedProducts with a new
     * list. Unlike clearSellingList, it leaves sharedProducts, payments and customer data
     * untouched.
     */
    public void clearShoppingCart() {
        AppLogger.getInstance().info("SellingMrg clearShoppingCardList");
        state.products.clear();
        state.tempProducts.clear();
        basket.clear();
        state.removedProducts = new LinkedList<>();
        state.discountTotal = BigDecimal.ZERO;
        state.memberDiscount = NumberUtil2.FULL_DISCOUNT;
        DisplayController.send("cls", null, null);

        ClientDisplayEvent data = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(data);
        EventReporter.report(data);
    }

    /**
     * Starts from a passing result, and every early return below means the sale is allowed. It
     * only turns false when a shortage is found. Quantities in assignedQtyMap are taken off the
     * stock before comparing.
     */
    public ProductStockCheckResult checkStockWithAssigned(SdkProduct sdkProduct, BigDecimal countQty, Map<Long, BigDecimal> assignedQtyMap) {
        ProductStockCheckResult productStockCheckResult = new ProductStockCheckResult(true);
        if (isRecalcAllowed()) {
            return productStockCheckResult;
        }
        if (stockChecker == null) {
            stockChecker = new StockChecker();
        }

        // Timed products are never stock-checked.
        if (sdkProduct.isTimeProduct()) {
            return productStockCheckResult;
        }

        // these two reserved product uids are never stock-checked
        if (sdkProduct.getUid() == 999912388869479999L || sdkProduct.getUid() == 88881238886947888L
                || StringUtil.isEmpty(sdkProduct.getBarcode())) {
            return productStockCheckResult;
        }

        boolean takeawaySelling = false;
        boolean skipStockBelowZero = false;
        SyncUserOption syncUserOption = AppState.userOption;
        // With the stock-below-zero option missing or 0, a product that has already been unpacked
        // passes with no check. A case item product sets skipStockBelowZero, which makes the check
        // at the condition below run even though the store option is off.
        if ((syncUserOption == null || syncUserOption.getStockBelowZero() == 0)) {
            if (sdkProduct.isHasCased()) {
                AppLogger.getInstance().warn("未开启库存小于0禁售的情况，拆包一次之后就不校验库存");
                return productStockCheckResult;
            }
            if (AppConfig.caseProductEnabled
                    && CaseProductDao.getInstance().exists("caseItemProductUid=?", new String[]{"" + sdkProduct.getUid()})
                    && !AppConfig.caseItemStockIgnored) {
                skipStockBelowZero = true;
            }
        } else if (AppConfig.caseProductEnabled && "5".equals(sdkProduct.getAttribute9())) {
            takeawaySelling = CaseProductDao.getInstance().exists("caseProductUid=?", new String[]{"" + sdkProduct.getUid()});
        }

        // A sellState 1 row forces the check. It also keeps the product from being checked through
        // its case products, and it affects noStock handling below.
        boolean sellStateRestricted = false;
        if (!skipStockBelowZero && (AppConfig.sellStateMode == 1 || FeatureSwitch.isChainMode())
                && CategoryDao.getInstance().exists("productUid=? AND sellState=?", new String[]{"" + sdkProduct.getUid(), "1"})) {
            skipStockBelowZero = true;
            sellStateRestricted = true;
        }

        if (AppConfig.limitStockEnabled || FeatureSwitch.isFranchiseMode()) {
            if (AppState.userOption != null && AppState.userOption.getStockBelowZero() == 1) {
                if (FeatureSwitch.isDirectMode() || FeatureSwitch.isChainMode() || FeatureSwitch.isFranchiseMode()) {
                    SyncProductLimitStockSetting syncProductLimitStockSetting = ProductLimitSettingDao.INSTANCE.getSetting();

                    if (syncProductLimitStockSetting != null) {
                        // Scope type comes from the limit-stock setting. includeAll 1 gives 0, any
                        // categoryNum above 0 gives 1, and anything else gives 2. With no setting,
                        // the checks go on as usual.
                        int sellScopeSettingBastType;
                        if (syncProductLimitStockSetting.getIsIncludeAll() == 1) {
                            sellScopeSettingBastType = 0;
                        } else if (syncProductLimitStockSetting.getCategoryNum() > 0) {
                            sellScopeSettingBastType = 1;
                        } else {
                            sellScopeSettingBastType = 2;
                        }

                        boolean hasRightsToSell = false;
                        // 0 allows every product not excluded. 1 needs an included category and no
                        // product exclusion. 2 allows only explicitly included products.
                        switch (sellScopeSettingBastType) {
                            case 0:
                                if (CategoryStockDao.INSTANCE.findExcludedProduct(String.valueOf(sdkProduct.getUid())) == null) {
                                    hasRightsToSell = true;
                                }
                                break;

                            case 1:
                                if (CategoryStockDao.INSTANCE.findIncludedCategory(String.valueOf(sdkProduct.getCategoryUid())) != null &&
                                        CategoryStockDao.INSTANCE.findExcludedProduct(String.valueOf(sdkProduct.getUid())) == null) {
                                    hasRightsToSell = true;
                                }
                                break;

                            case 2:
                                if (CategoryStockDao.INSTANCE.findIncludedProduct(String.valueOf(sdkProduct.getUid())) != null) {
                                    hasRightsToSell = true;
                                }
                                break;
                        }

                        // A product outside the sell scope is not stock-checked at all, so it
                        // passes.
                        if (!hasRightsToSell) {
                            return productStockCheckResult;
                        }
                    }
                }
            }
        }

        // Only these sale modes are checked. Mode 2 needs wholesaleStockCheck, and modes 14 and 4
        // need extendedStockCheck. Any other mode passes.
        if (!(saleMode == 1 || saleMode == 6 ||
                (saleMode == 2 && AppState.storeConfig.wholesaleStockCheck) || ((saleMode == 14 || saleMode == 4) && AppConfig.extendedStockCheck))) {
            return productStockCheckResult;
        }

        // The quantity check runs only if one of these holds. With the store option at 1 it always
        // runs. Otherwise it needs attribute9 "1" or "3", forceStockCheck, or skipStockBelowZero
        // set above.
        if ((AppState.userOption != null && AppState.userOption.getStockBelowZero() == 1)
                || "1".equals(sdkProduct.getAttribute9())
                || "3".equals(sdkProduct.getAttribute9())
                || AppConfig.forceStockCheck
                || skipStockBelowZero) {

            List<Product> caseProducts = null;
            BigDecimal currentProductQty = sumProductQty(sdkProduct);
            // Sell-state restricted products are checked as themselves, never through their case
            // products.
            if (!sellStateRestricted) {
                caseProducts = sdkProduct.getCaseProducts();
            }

            if (CollectionUtils.isNotEmpty(caseProducts)) {
                for (Product childProduct : caseProducts) {
                    SdkProduct childSdkProduct = childProduct.getSdkProduct();
                    // Need is units per case times countQty plus what the cart already holds of
                    // the child. With 6 per case, countQty 2 and 3 in the cart, need is 15. Stock
                    // 20 with 4 assigned leaves 16, so it passes. The loop goes on after a
                    // shortage so every short child is collected.
                    BigDecimal neededChildQty = childProduct.getQty().multiply(countQty).add(countProductQty(childSdkProduct));

                    BigDecimal assignedChildQty = getQtyOrStock(childSdkProduct.getUid(), assignedQtyMap);
                    boolean enoughChildStock = neededChildQty.compareTo(childSdkProduct.getStockWhenSellCheck().subtract(assignedChildQty)) <= 0;
                    if (!enoughChildStock) {
                        TextUtil.recordShortage(sdkProduct, assignedChildQty);
                        productStockCheckResult.setResult(false);
                        productStockCheckResult.addCaseProduct(childSdkProduct);
                    }
                }
            } else if (takeawaySelling) {//散卖
                SdkCaseProductItemForRetail sdkCaseProductItemForRetail = CaseProductDao.getInstance().getRetailItem(sdkProduct.getUid());
                if (sdkCaseProductItemForRetail != null) {
                    SdkProduct caseSdkProduct = ProductDao2.getInstance().queryFirst("uid=?", new String[]{"" + sdkCaseProductItemForRetail.getCaseItemProductUid()});
                    // The retail item points to one case item product. Need is its quantity per
                    // unit times countQty plus the case item quantity already in the cart, against
                    // that product's stock minus its assigned quantity.
                    BigDecimal addItemQty = sdkCaseProductItemForRetail.getCaseItemProductQuantity().multiply(countQty);

                    BigDecimal needCaseItemQty = addItemQty.add(countCaseItemQty(caseSdkProduct));
                    BigDecimal assignedCaseQty = getQtyOrStock(caseSdkProduct.getUid(), assignedQtyMap);
                    boolean enoughCaseItemStock = needCaseItemQty.compareTo(caseSdkProduct.getStockWhenSellCheck().subtract(assignedCaseQty)) <= 0;
                    if (!enoughCaseItemStock) {
                        TextUtil.recordShortage(sdkProduct, assignedCaseQty);
                        productStockCheckResult.setResult(false);
                        productStockCheckResult.addCaseProduct(caseSdkProduct);
                    }
                }
            } else {
                // Combo candidates are never compared by quantity. The check passes if at least
                // one enabled candidate is either noStock or has stock above zero, and it returns
                // here either way.
                List<SdkProduct> assignedCandidates = sdkProduct.getCombSdkProducts();
                if (CollectionUtils.isNotEmpty(assignedCandidates)) {
                    boolean hasInStock = false;
                    for (SdkProduct p : assignedCandidates) {
                        if (p.getEnable() == 1 && (p.getNoStock() == 1 || p.getStockWhenSellCheck().signum() > 0)) {
                            hasInStock = true;
                            break;
                        }
                    }
                    if (!hasInStock) {
                        productStockCheckResult.setResult(false);
                    }
                    return productStockCheckResult;
                }

                // A noStock product passes unless it is sell-state restricted. Restricted with
                // sellStateStockCheck off, it fails outright. Restricted with sellStateStockCheck
                // on, it falls through to the quantity compare.
                if (sdkProduct.getNoStock() == 1 && (!AppConfig.sellStateStockCheck || !sellStateRestricted)) {
                    if (sellStateRestricted) {
                        productStockCheckResult.setResult(false);
                    }
                    return productStockCheckResult;
                }

                currentProductQty = currentProductQty.add(countQty);
                BigDecimal assignedQtyToCheck = sdkProduct.getStockWhenSellCheck();
                // A missing sell-check stock fails the check rather than reaching the compare
                // below.
                if(assignedQtyToCheck == null){
                    productStockCheckResult.setResult(false);
                    return productStockCheckResult;
                }

                BigDecimal assignedSdkQty = getQtyOrStock(sdkProduct.getUid(), assignedQtyMap);
                // Stock minus the quantity already assigned elsewhere must cover the cart quantity
                // plus this addition. With 4 in the cart, countQty 2, stock 10 and 3 assigned: 6
                // <= 7 passes. Adding 4 instead gives 8 > 7, which fails.
                if (currentProductQty.compareTo(sdkProduct.getStockWhenSellCheck().subtract(assignedSdkQty)) > 0) {
                    TextUtil.recordShortage(sdkProduct, assignedSdkQty);
                    productStockCheckResult.setResult(false);
                }
            }
        }

        return productStockCheckResult;
    }

    /**
     * Replaces AppState.comboCategoryOptions with a new list on every call. Only enabled combos
     * that are not hidden from the client are kept.
     */
    public void loadComboCategories() {
        AppLog.i("loadComboCategory");
        List<SyncPromotionComboCategory> comboCategories = ComboCategoryDao.INSTANCE.query("enable=1 AND (hideFromClient IS NULL OR hideFromClient=0)", null);
        AppState.comboCategoryOptions = new ArrayList<>(comboCategories.size());
        Iterator<SyncPromotionComboCategory> iterator = comboCategories.iterator();

        while(iterator.hasNext()) {
            SyncPromotionComboCategory comboCategory = iterator.next();
            SdkCategory sdkCategory = TextUtil.toSdkCategory(comboCategory);
            AppState.comboCategoryOptions.add(TextUtil.toCategoryOption(sdkCategory));
        }

    }

    /**
     * Only in wholesale mode, unless the split is disabled. Both lists are rebuilt from deep
     * copies. Negative lines go to returnProducts with qty and amount made positive, and zero or
     * positive lines go to saleProducts. state.products itself is not changed.
     */
    public void splitReturnProducts() {
        if (!AppConfig.disableReturnSplit && this.isWholesaleMode()) {
            this.state.returnProducts.clear();
            this.state.saleProducts.clear();
            Iterator<Product> iterator = this.state.products.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    Product product = iterator.next();
                    Product copy = product.deepCopy();
                    if (copy.getQty().compareTo(BigDecimal.ZERO) < 0) {
                        copy.setQty(product.getQty().negate());
                        copy.setAmount(product.getAmount().negate());
                        this.state.returnProducts.add(copy);
                    } else {
                        this.state.saleProducts.add(copy);
                    }
                }

                return;
            }
        }
    }

    /**
     * The main product is checked first, and a failure there returns at once. Linked products are
     * checked only when availableQty is above 0. A null or non-positive value skips them.
     */
    public AddProductResult checkLinkedStock(AddProductResult.AddProductOptions addProductOptions, SdkProduct sdkProduct, BigDecimal countQty, List<SdkProductAttribute> selectedAttributes,
                                             BigDecimal availableQty, List<Product> comboProducts, Product... additionalProducts) {
        AddProductResult addProductResult = new AddProductResult(checkStock(sdkProduct, countQty), addProductOptions );
        if (!addProductResult.isResult()) {
            return addProductResult;
        } else if (isRecalcAllowed()) {
            return addProductResult;
        } else if (availableQty != null && availableQty.signum() > 0) {
            // Linked quantities gather tag quantities from the cart, the combo products, the extra
            // products and the selected attributes into one map.
            Map<Long, BigDecimal> linkedStockMap = collectTagQuantities(state.products, comboProducts, additionalProducts);
            Map<Long, BigDecimal> productTagQtyMap = MapMerger.attributeQuantities(selectedAttributes, availableQty);
            MapMerger.mergeInto(linkedStockMap, productTagQtyMap);
            Map<Long, BigDecimal> additionalQtyMap = sumQtyByProductUid(additionalProducts);
            Map<Long, BigDecimal> comboQtyMap = sumQtyByProduct(comboProducts);
            ProductDao2 productDao = ProductDao2.getInstance();
            Iterator<Map.Entry<Long, BigDecimal>> iterator = linkedStockMap.entrySet().iterator();

            SdkProduct linkedProduct;
            // Stops at the first linked product that is short and records it with its check
            // quantity. Uids with no product row are skipped.
            do {
                if (!iterator.hasNext()) {
                    return addProductResult;
                }

                Map.Entry<Long, BigDecimal> entry = iterator.next();
                linkedProduct = productDao.findByUid(entry.getKey());
                if (linkedProduct == null) {
                    continue;
                }

                if (addProductOptions != null) {
                    addProductOptions.onCheck(linkedProduct);
                }

                BigDecimal checkQty = MapMerger.computeCheckQty(entry.getKey(), entry.getValue(), sdkProduct.getUid(), availableQty, comboQtyMap, additionalQtyMap);
                ProductStockCheckResult linkedResult = this.checkStock(linkedProduct, checkQty);
                if (!linkedResult.isResult()) {
                    addProductResult.setResult(false);
                    addProductResult.addCaseProduct(linkedProduct);
                    addProductResult.setShortage(linkedProduct, checkQty);
                    return addProductResult;
                }
            } while(true);
        } else {
            return addProductResult;
        }
    }

    public void removeProduct(SdkProduct sdkProduct, boolean removeAll) {
        BigDecimal qtyPerClick = AppState.getQtyPerClick(sdkProduct);
        Product targetProduct = new Product(sdkProduct, qtyPerClick);
        targetProduct.setShowBarcode(sdkProduct.getFirstPartBarcode());
        List<Product> basket = this.state.products;

        int foundIndex = -1;
        int firstIndex = -1;
        for (int index = 0; index < basket.size(); ++index) {
            Product current = basket.get(index);
            // && binds tighter than ||, so the barcode-contains test applies only when the target
            // isHasMore. isSameProduct matches on its own.
            if (targetProduct.isHasMore() && current.getSdkProduct().getBarcode().contains(targetProduct.getShowBarcode()) || current.isSameProduct(targetProduct)) {

                // The first matching line with no remarks and no tags is preferred. Failing that,
                // the first matching line of any kind is kept.
                if (StringUtil.isEmpty(current.getRemarks()) && (current.getTags() == null || current.getTags().size() == 0)) {
                    foundIndex = index;
                    AppLog.i("GGGGG delPosition = " + foundIndex);
                    break;
                } else if (firstIndex == -1) {
                    firstIndex = index;
                    AppLog.i("GGGGG firstPosition = " + firstIndex);
                }
            }

        }

        // without a plain matching line, fall back to the first matching one
        if (foundIndex == -1 && firstIndex != -1) {
            foundIndex = firstIndex;
        }
        AppLog.i("GGGGGG delPosition = " + foundIndex);
        if (foundIndex != -1) {
            Product targetBasketItem = basket.get(foundIndex);
            AppLog.i("GGGGGG delProduct = " + targetBasketItem.getQty());

            // The whole line goes only when no pending quantity is set and the product is timed or
            // weighed, or the line holds no more than one click's quantity. Otherwise it is
            // reduced.
            if (pendingDiscount.compareTo(BigDecimal.ZERO) == 0 && (sdkProduct.isTimeProduct() || targetBasketItem.getQty().compareTo(qtyPerClick) <= 0 || sdkProduct.isWeighting())) {
                basket.remove(foundIndex);
                // removeAll only decides whether the product's current price is dropped as well.
                if (removeAll) {
                    this.removeCurrentPrice(targetBasketItem.getSdkProduct());
                }

                OperateLogUtil.logProductRemoval(targetBasketItem.getSdkProduct().getName(), targetBasketItem.getQty(), true, targetBasketItem);
            } else {
                BigDecimal removeQty;
                // A pending quantity is used once and reset to zero before validation, so a
                // rejected reduction still consumes it.
                if (pendingDiscount.compareTo(BigDecimal.ZERO) != 0) {
                    removeQty = pendingDiscount;
                    pendingDiscount = BigDecimal.ZERO;
                } else {
                    removeQty = qtyPerClick;
                }

                // With qty 5 and 1 per click, the line drops to 4.
                BigDecimal newQty = targetBasketItem.getQty().subtract(removeQty);

                // Validation runs on a deep copy, so a rejected quantity leaves the cart line
                // untouched.
                Product updatedProduct = targetBasketItem.deepCopy();
                updatedProduct.setQty(newQty);
                if (!ProductMatcher.checkQty(updatedProduct, allowZero)) {
                    // This return also skips refreshSale.
                    return;
                }

                OperateLogUtil.logProductRemoval(targetBasketItem.getSdkProduct().getName(), removeQty, false, targetBasketItem);
                targetBasketItem.setQty(newQty);
                basket.set(foundIndex, targetBasketItem);
                trimProductBatches(targetBasketItem);
            }
        }

        this.refreshSale();
    }

    public void resetPending() {
        this.discountApplied = false;
        this.state.manualDiscount = null;
        this.state.manualDiscountType = null;
        this.state.manualDiscountAmount = null;
        this.state.manualDiscountRemark = null;
        this.cancelled = false;
    }

    public void resetSellingData() {
        this.state.customer = null;
        this.state.customerCard = null;
        this.state.customerLevel = null;
        this.state.customerTags = null;
        this.state.guider = null;
        this.state.guiders = null;
        this.state.customerCoupon = null;
        this.state.passProduct = null;
        this.state.passProductCard = null;
        this.state.passProductPayment = null;
        this.state.shoppingCard = null;
        this.state.shoppingCardPayment = null;
        this.state.shoppingCardUsage = null;
        this.state.prepaidCard = null;
        this.state.giftCard = null;
        this.state.priceType = 0;
        this.state.priceLocked = false;
        this.state.pointMode = 0;
        this.state.pointUsed = 0;
    }

    /**
     * note is volatile, so the last mutation trace written here can be read from other threads.
     */
    public void logMutation(String fromTag) {
        String trace = ClickGuard.stackTrace();
        this.note = fromTag + ", size=" + this.state.products.size() + ", trace=" + trace;
        AppLogger.getInstance().logValues("SellingMrg salingPlus mutate", fromTag, "size=", this.state.products.size());
    }

    /**
     * Unlike clearShoppingCart, this clears removedProducts in place and also clears appliedRules,
     * but it leaves the member discount as it is.
     */
    public void clearPassProducts() {
        AppLogger.getInstance().info("SellingMrg clearPassProductList");
        this.state.products.clear();
        this.state.tempProducts.clear();
        this.basket.clear();
        this.state.removedProducts.clear();
        this.state.discountTotal = BigDecimal.ZERO;
        this.state.appliedRules.clear();
        DisplayController.send("cls", null, null);
        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        EventReporter.report(event);
    }

    /**
     * A parentUid of -1 means all categories.
     */
    public List<SdkCategoryOption> getCategoryOptions(boolean enabledOnly, boolean includeChildren, long parentUid) {
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        if (parentUid != -1L) {
            categoryOptions.addAll(CategoryRepository.getInstance().queryByParent(enabledOnly, includeChildren, parentUid));
        } else {
            categoryOptions.addAll(CategoryRepository.getInstance().queryAll(enabledOnly, includeChildren));
        }

        if (FeatureSwitch.isSellScopeEnabled() && AppConfig.sellScopeType != null && isCurrentModeAllowed()) {
            int sellScopeType = AppConfig.sellScopeType;
            switch(sellScopeType) {
                // Scope type 1 keeps only options contained in the sell category list, so the
                // match depends on SdkCategoryOption equality. An empty list leaves the options
                // unfiltered.
                case 1:
                    List<SdkCategoryOption> sellCategories = AppSettings2.getSellCategoryList();
                    if (CollectionUtils.isNotEmpty(sellCategories)) {
                        Iterator<SdkCategoryOption> iterator = categoryOptions.iterator();

                        while(iterator.hasNext()) {
                            SdkCategoryOption option = iterator.next();
                            if (!sellCategories.contains(option)) {
                                iterator.remove();
                            }
                        }
                    }
                    break;
                // Scope type 2 discards the queried categories and lists tag options in their
                // place, but only when tag groups are configured.
                case 2:
                    List<SdkProductTagGroup> tagGroups = AppSettings2.getSellScopeProductTagGroupList();
                    if (CollectionUtils.isNotEmpty(tagGroups)) {
                        categoryOptions.clear();
                        for (SdkProductTag tag : ProductTagDao.getInstance().queryByGroups(tagGroups)) {
                            categoryOptions.add(ProductTagSource.INSTANCE.toCategoryOption(tag));
                        }
                    }
            }
        }

        return categoryOptions;
    }

    /**
     * Mutates and returns the shared AppState.categoryOptionMap. It is rebuilt only when
     * allowCached is true or the map is empty.
     */
    public Map<Long, List<SdkCategoryOption>> getFilteredCategories(boolean allowCached, boolean includeInactive, boolean excludeHidden, List<SdkCategoryOption> allCategoryOptions) {
        Map<Long, List<SdkCategoryOption>> childrenByParent = AppState.categoryOptionMap;
        if (allowCached || childrenByParent.isEmpty()) {
            Iterator<SdkCategoryOption> iterator = allCategoryOptions.iterator();
            while(iterator.hasNext()) {
                SdkCategoryOption option = iterator.next();
                collectCategoryOptions(childrenByParent, option, includeInactive, excludeHidden);

                List<SdkCategoryOption> children = childrenByParent.get(option.getCategoryUid());
                filterCategoryOptions(childrenByParent, iterator, option, children);
            }

            // combo categories are kept under a reserved parent key
            if (!AppState.comboCategoryOptions.isEmpty()) {
                // Combo categories are stored under -998 only when there are some, so an empty
                // list leaves no stale entry.
                childrenByParent.put(-998L, AppState.comboCategoryOptions);
            } else {
                childrenByParent.remove(-998L);
            }
        }

        return childrenByParent;
    }

    /**
     * resetMode must not be null: unboxing a null Boolean throws.
     */
    public void clearSellingList(boolean resetHelpers, boolean requestDisplayClear, String sourceTag, Boolean resetMode, boolean removeComboGroups) {
        AppLogger.getInstance().info(sourceTag + " clearSellingList");
        // Logged before anything is cleared so the recorded size is the pre-clear size.
        logMutation("clearSellingList fromTag=" + sourceTag + " beforeClear");
        this.modified = false;
        this.loadedFromTicket = false;
        this.closed = false;
        this.state.products.clear();

        this.state.tempProducts.clear();
        this.resetTotals();
        this.basket.clear();
        // sharedProducts is static, so clearing it here affects every instance.
        sharedProducts.clear();
        this.state.removedProducts.clear();
        this.state.extraProducts.clear();

        this.hangReceipt = null;
        this.state.totalAmount = this.state.payAmount = BigDecimal.ZERO;
        this.state.tableNumber = "0";
        this.orderUid = 0L;
        this.memo = "";
        this.hasChanged = false;
        // Current prices survive unless removeComboGroups is set.
        if (removeComboGroups) {
            this.currentPrices.clear();
        }

        // Customer, card and guider data, the member discount and the AppState cache are reset
        // only when resetHelpers is true.
        if (resetHelpers) {
            this.resetSellingData();
            this.state.memberDiscount = NumberUtil2.FULL_DISCOUNT;
            AppState.clearCache();
        }

        this.currentProduct2 = null;
        this.state.ticket = null;
        this.state.roundingAmount = this.state.changeAmount = BigDecimal.ZERO;
        this.lastProduct = null;
        this.selectedIndex = -1;
        this.state.priceType = 0;
        this.state.priceLocked = false;
        this.state.usePoints = false;
        this.state.pointMode = 0;
        this.state.pointUsed = 0;
        this.state.discountTotal = this.state.pointAmount = BigDecimal.ZERO;
        this.state.guider = null;
        this.state.guiders = null;
        this.state.discount = NumberUtil2.FULL_DISCOUNT;
        this.state.remark = null;
        this.state.tableNumber = "0";
        this.state.deliveryInfo = null;
        this.createdAt = 0L;
        this.payments = new ArrayList<>(2);
        this.state.promotionResult = null;
        this.groupProducts.clear();
        this.state.discountResults.clear();
        this.state.expectedMatchingRule = new ExpectedMatchingRule();
        if (resetMode) {
            this.state.orderType = 0;
        }

        this.state.orderSource = null;
        this.resetPending();
        this.state.appliedRules.clear();
        this.state.appointment = null;
        this.state.appointmentProducts = null;
        this.hangReceipts = null;
        this.state.webOrder = null;
        this.state.webOrderItems = null;
        this.state.returnMode = false;
        this.state.startTime = 0L;
        this.state.endTime = 0L;
        this.state.tableInfo = null;
        this.state.selectedTables.clear();
        this.cancelPending();
        this.state.relatedTicket = null;
        this.state.groupBuyCode = null;
        this.state.groupBuyCoupon = null;
        this.state.groupBuyOrder = null;
        this.state.groupBuyInfo = null;
        CartCache.selectedItems.clear();
        CartCache.selectedGroups.clear();
        this.state.bundleProducts.clear();
        this.state.bundleRules.clear();
        this.state.thirdPartyOrder = null;
        this.state.thirdPartyPayment = null;
        this.state.thirdPartyCustomer = null;
        this.state.thirdPartyCoupon = null;
        this.state.thirdPartyRemark = null;
        this.state.thirdPartySource = null;

        for(Product product: this.state.products) {
            product.setBusinessUid(null);
        }

        this.state.scanCode = null;
        this.state.scanResult = null;
        this.state.scanPayment = null;
        if (this.state.paymethods != null) {
            this.state.paymethods.clear();
        }
        this.resetCachedLists();
        // pendingMessages is static as well, so this clears it for every instance.
        pendingMessages.clear();
        this.state.printCount = 0;
        // Only the "cls" command is optional. The ClientDisplayEvent below is always posted and
        // reported.
        if (requestDisplayClear) {
            DisplayController.send("cls", null, null);
        }

        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        EventReporter.report(event);
        RequestLogger.INSTANCE.setRequest(null);
        this.state.shoppingCard = null;
        this.state.passProductPayment = null;
        this.state.shoppingCardPayment = null;
        this.state.shoppingCardUsage = null;
        CouponCache.setCoupons(null);
        CouponCache.setSelectedCoupon(null);
        this.state.serviceStartTime = 0L;
        this.state.depositUsed = false;
        this.state.depositAmount = this.state.depositBalance = BigDecimal.ZERO;
        this.hidden = false;
        this.exempt = false;
        this.state.verifyCode = null;
        this.state.usedCoupons.clear();
    }

}

package app.checkout;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.leapad.valririo.checkout.domain.PassProduct;
import cn.leapad.valririo.checkout.util.NumberUtil;
import cn.leapad.valririo.checkout.vo.AdditionalPriceItem;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountCompositeGroup;
import cn.leapad.valririo.checkout.vo.DiscountModelType;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.leapad.valririo.checkout.vo.ExpectedMatchingBindItem;
import cn.leapad.valririo.checkout.vo.NormalBasketItem;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.mo.SdkSchemeCommission.CommissionForManual;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import app.order.tag.CouponFlow;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.valririo.www.app.AppState;
import res.StringRes2;
import validation.ProductMatcher;

public class SellingManager implements Serializable {
    /**
     * Volatile so a flag set on one thread is seen by others.
     */
    public static volatile boolean callbacksPending = false;

    public static List<Long> discountedIds = new ArrayList<>();
    public static Queue<String> pendingMessages = new ConcurrentLinkedQueue<>();
    static boolean dirty = false;

    private BigDecimal cachedDiscount;

    @Nullable
    public Product currentProduct2;

    public Product lastProduct;

    public int saleMode = 1;
    public SellingData state = new SellingData();
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean enabled = true;

    public boolean basketChanged = false;

    public boolean cancelled = false;
    public boolean allowZero = false;
    public boolean needsRefresh = false;

    public List<Product> basket = new LinkedList<>();

    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    private List<SdkProduct> sdkProducts = new ArrayList<>();
    private List<Long> couponUids = new ArrayList<>();

    public CouponFlow couponFlow = new CouponFlow();


    /**
     * Combo and promotion-group discounts build shared groups; any other product is wrapped alone.
     */
    private static GroupProduct groupProductFor(Map<Long, SdkPromotionComboGroup> promotionComboGroupMap, Map<String, GroupProduct> groupProductsMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        if (discountCompositeGroup != null) {
            DiscountModelType discountModelType = discountCompositeGroup.getDiscountModel().getDiscountModelType();
            if (discountModelType == DiscountModelType.PROMOTION_COMBO) {
                return buildComboGroupProduct(promotionComboGroupMap, groupProductsMap, product, discountCompositeGroup);
            }
            if (discountModelType == DiscountModelType.PROMOTION_GROUP) {
                return buildPromotionGroupProduct(groupProductsMap, product, discountCompositeGroup);
            }
        }
        return wrapInGroup(product);
    }

    // Returns the newly created group, or null when the product joined an existing one
    private static GroupProduct buildPromotionGroupProduct(Map<String, GroupProduct> groupProductsMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        GroupProduct groupProduct;
        String modelKey = discountCompositeGroup.getDiscountModel().getModelKey();
        // A missing or "0" model key falls back to the product's group batch uid, so products of
        // the same batch share one group.
        if (modelKey == null || "0".equals(modelKey)) {
            modelKey = String.valueOf(product.getGroupBatchUId());
        }
        GroupProduct groupProduct2 = groupProductsMap.get(modelKey);
        if (groupProduct2 == null) {
            groupProduct = new GroupProduct();
            groupProduct.setGroupUid(0L);
            groupProduct.setGroupName(ManagerApp.getInstance().getString(StringRes2.standard_package_combo));
            groupProduct.setPromotionComboGroup(null);
            groupProduct.setGroupType("PROMOTION_GROUP");
            groupProduct.setGroupQty(new BigDecimal(discountCompositeGroup.getExpectedQuantity()));
            groupProduct.setGroupSubtotal(discountCompositeGroup.getTotalMoney(null, null));
            // Only the first expected rule item is read; an empty rule list throws, and the
            // original price stays unset when its bind dict is empty.
            Set<ExpectedMatchingBindItem> keySet = ((ExpectedMatchedRuleItem) discountCompositeGroup.getExpectedRuleItems().get(0)).getBindItemDict().keySet();
            if (keySet.iterator().hasNext()) {
                groupProduct.setGroupOriginalPrice(keySet.iterator().next().getExpectPrice());
            }
            groupProductsMap.put(modelKey, groupProduct);
            groupProduct.getGroupProducts().add(product);

        } else {
            // Joining an existing group returns null, so callers must not wrap the product again.
            groupProduct2.getGroupProducts().add(product);
            groupProduct = null;
        }
        return groupProduct;
    }

    private List<String> traceCodesOf(Product item, Boolean negate) {
        List<Product> others = new ArrayList<>();
        for (Product other : AppState.sellingManager.state.products) {
            // A null negate takes matching lines of either quantity sign.
            if (other.isSameProduct(item) && (negate == null || matchesQtySign(other, negate))) {
                others.add(other);
            }
        }
        if (CollectionUtil.isNotEmpty(others)) {
            List<String> codes = new ArrayList<>();
            for (Product other : others) {
                if (CollectionUtil.isNotEmpty(other.getTraceCodeList())) {
                    for (String code : other.getTraceCodeList()) {
                        // Trace codes are deduplicated across all matching lines, keeping
                        // first-seen order.
                        if (!codes.contains(code)) {
                            codes.add(code);
                        }
                    }
                }
            }
            return codes;
        } else {
            return new ArrayList<>();
        }
    }

    // True when target has the same selling uid and uid as one of the given products
    private static boolean containsProduct(Product target, Product... toExclude) {
        // A null varargs array excludes nothing; null entries in it are skipped.
        if (toExclude == null) {
            return false;
        }
        for (Product ex : toExclude) {
            if (ex != null && ex.getSellingUid() == target.getSellingUid()
                    && ex.getUid() == target.getUid()) {
                return true;
            }
        }
        return false;
    }

    private static void copyAuxiliaryQuantity(Product target, BasketItem basket) {
        BigDecimal auxiliaryQuantity = (BigDecimal) basket.getPropertyBag().getProperty("auxiliaryQuantity");
        Long auxiliaryProductUnitUid = (Long) basket.getPropertyBag().getProperty("auxiliaryProductUnitUid");
        target.setAuxiliaryQuantity(auxiliaryQuantity);
        target.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
    }

    private static Map<Long, BigDecimal> collectTagQuantities(List<Product> standalone, List<Product> grouped, Product... exclude) {
        // LinkedHashMap keeps tag totals in first-seen order, standalone products before grouped
        // ones.
        Map<Long, BigDecimal> result = new LinkedHashMap<>();
        for (Product p : standalone) {
            if (!containsProduct(p, exclude)) {
                PriceAllocator.merge(result, PriceAllocator.tagQuantity(p.getTags(), p.getQty()));
            }
        }
        if (grouped != null) {
            for (Product p : grouped) {
                if (!containsProduct(p, exclude)) {
                    PriceAllocator.merge(result, PriceAllocator.tagQuantity(p.getTags(), p.getQty()));
                }
            }
        }
        return result;
    }

    private static void applyDiscountDetails(Product product, BasketItem source) {
        List<DiscountComposite> composites = source.groupDiscountComposites();
        // With no discount composites the product's existing details are left untouched, not
        // cleared.
        if (CollectionUtil.isNotEmpty(composites)) {
            List<SdkDiscountDetail> details = new ArrayList<>(composites.size());
            for (DiscountComposite composite : composites) {
                SdkDiscountDetail detail = new SdkDiscountDetail();
                detail.setDiscountAmount(composite.getDiscountPrice());
                detail.setDiscountTotalAmount(composite.getDiscountMoney());
                detail.setCredentialAmount(composite.getCredentialPrice());
                detail.setCredentialTotalAmount(composite.getCredentialMoney());
                detail.setDiscountRate(composite.getDiscount());
                detail.setDiscountType(composite.getDiscountType().name());
                if (composite.getPromotionRuleUid() != null) {
                    detail.setDiscountRuleUid(composite.getPromotionRuleUid());
                }
                if (composite.getPromotionRuleUserId() != null) {
                    // The rule user id is narrowed to int.
                    detail.setPromotionRuleUserId(composite.getPromotionRuleUserId().intValue());
                }
                detail.setCustomerPrivilegeCardItemId(composite.getCustomerPrivilegeCardItemId());
                details.add(detail);
            }
            product.setDiscountDetails(details);
        }
    }

    public static void applyExtPrice(Product target, BasketItem source) {
        ProductExtPrice extPrice = new ProductExtPrice();
        extPrice.setTotalOriginalTaxPrice(BigDecimal.ZERO);
        // Without tax data, the with-tax and without-tax totals are both the plain original total
        // and the tax is zero.
        extPrice.setTotalOriginalPriceWithTax(source.getTotalOriginalPrice(null, null, null));
        extPrice.setTotalOriginalPriceWithoutTax(source.getTotalOriginalPrice(null, null, null));
        extPrice.setOriginalSellPrice(target.getOriginalSellPrice());
        target.setProductExtPrice(extPrice);
    }

    public static String buildProductName(SdkProduct sdkProduct) {
        if (FeatureSwitch.isShopDisplayNameEnabled()) {
            return buildShopDisplayName(sdkProduct);
        } else {
            StringBuilder builder = new StringBuilder(16);
            return builder.append(TextUtil.nullToEmpty(sdkProduct.getName())).append(wrapInParentheses(TextUtil.nullToEmpty(sdkProduct.getAttribute6()))).toString();
        }
    }

    private static void applyCustomerPassCost(Product target, BasketItem source, DiscountCompositeGroup composite) {
        DiscountCompositeGroup group = source.getAppliedCustomerPassProductGroup();
        if (group == null) {
            return;
        }
        SdkCustomerPassProductCost cost = new SdkCustomerPassProductCost();
        cost.setUid(group.getDiscountModel().getPromotionRuleConfiguration().getCustomerPassProduct().getUid());

        List<DiscountType> types = target.getDiscountTypes();
        // Combo discounts count uses from the composite group, 0 when there is none; otherwise the
        // basket quantity is truncated, e.g. 2.5 becomes 2.
        if (types != null && types.contains(DiscountType.PROMOTION_COMBO)) {
            cost.setUseTime(composite == null ? 0 : composite.getUseCount());
        } else {
            cost.setUseTime(source.getQuantity().intValue());
        }
        target.setSdkCustomerPassProductCost(cost);
    }

    public static String buildShopDisplayName(SdkProduct sdkProduct) {
        StringBuilder builder = new StringBuilder(16);
        // An empty or null shop display name falls back to the product name.
        if (!TextUtils.isEmpty(sdkProduct.getRShopDisplayName())) {
            builder.append(sdkProduct.getRShopDisplayName());
        } else {
            builder.append(TextUtil.nullToEmpty(sdkProduct.getName()));
        }
        return builder.append(wrapInParentheses(TextUtil.nullToEmpty(sdkProduct.getAttribute6()))).toString();
    }

    private static void applyProductSn(Product target, BasketItem source) {
        String productSn = (String) source.getPropertyBag().getProperty("product_sn");
        if (StringUtil.isNotEmpty(productSn)) {
            target.setEnableSn(1);
            target.setProductSn(productSn);
            // A line with a serial number is kept out of merging and splitting so it stays a
            // single item.
            target.setDisableMergeAndSplit(1);
        }
    }

    private static void applyTags(Product target, NormalBasketItem source) {
        List<SdkProductAttribute> rawTags = (List) source.getPropertyBag().getProperty("tags");
        List<SdkProductAttribute> result = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(rawTags)) {
            for (AdditionalPriceItem priceItem : source.getAdditionalPriceItems()) {
                // Each additional price key must parse as a long tag uid, otherwise
                // NumberFormatException is thrown.
                long tagUid = Long.parseLong(priceItem.getKey());
                for (SdkProductAttribute rawTag : rawTags) {
                    if (rawTag.getUid() == tagUid) {
                        // Per-unit tag price is the item's total extra money for this key divided
                        // by the price item's quantity, kept to 2 places HALF_UP, e.g. 10 / 3 =
                        // 3.33; a zero quantity throws ArithmeticException.
                        BigDecimal perUnit = source.getTotalAdditionalMoney(null, null, priceItem.getKey()).divide(priceItem.getQuantity(), 2, RoundingMode.HALF_UP);
                        // The raw tag from the property bag is changed in place before the deep
                        // copy, so the bag sees the new value too.
                        rawTag.setAttributeValue(NumberUtil.numberToString(perUnit));
                        result.add(rawTag.deepCopy());
                        break;
                    }
                }
            }
        }
        // Tags are rebuilt only from matched additional price items, in their order; with no raw
        // tags the target gets an empty list, replacing any tags it had.
        target.setTags(result);
    }

    // Copies the first manual commission of each guider, keyed by guider uid
    private static HashMap<Long, CommissionForManual> buildCommissionMap(List<SdkSaleGuider> guiders) {
        boolean hasGuiders = CollectionUtil.isNotEmpty(guiders);
        HashMap<Long, CommissionForManual> result = null;
        // Callers get null, never an empty map, both when there are no guiders and when no guider
        // has a manual commission.
        if (!hasGuiders) {
            return null;
        }
        HashMap<Long, CommissionForManual> map = new HashMap<>();
        for (SdkSaleGuider guider : guiders) {
            // Guiders with uid 0 are skipped; a repeated guider uid overwrites the earlier entry.
            if (guider != null && guider.getGuiderUid() != 0L && CollectionUtil.isNotEmpty(guider.getSdkSchemeCommissions())) {
                for (SdkSchemeCommission commission : guider.getSdkSchemeCommissions()) {
                    if (commission != null && commission.hasCommissionForManual()) {
                        CommissionForManual source = commission.getCommissionForManual();
                        // A null manual commission ends the search for this guider instead of
                        // trying later schemes.
                        if (source == null) {
                            break;
                        }
                        CommissionForManual copy = new CommissionForManual();
                        copy.setPerformancePercent(source.getPerformancePercent());
                        copy.setPerformanceAmount(source.getPerformanceAmount());
                        copy.setCommionPercent(source.getCommionPercent());
                        copy.setCommionAmount(source.getCommionAmount());
                        map.put(guider.getGuiderUid(), copy);
                        break;
                    }
                }
            }
        }
        if (!map.isEmpty()) {
            return map;
        }
        return result;
    }

    public static Product findSerialProduct() {
        if (FeatureSwitch.isSerialSearchEnabled()) {
            for (Product product : AppState.sellingManager.state.basketProducts) {
                // Returns the first serial-numbered line whose quantity is above one; null when
                // serial search is off or none match.
                if (StringUtil.isNotEmpty(product.getProductSn()) && product.getQty().compareTo(BigDecimal.ONE) > 0) {
                    return product;
                }
            }
        }
        return null;
    }

    public static String currentMarkNo() {
        String markNo = AppState.sellingManager.state.markNo;
        // No mark number yet (null or "0") yields a freshly built ticket number on each call; it
        // is not stored in the state.
        if (markNo == null || markNo.equals("0")) {
            return TicketSnUtil.build();
        }
        logging.AppLog.debug("chl", "markNo == " + AppState.sellingManager.state.markNo);
        return AppState.sellingManager.state.markNo;
    }

    public boolean addProduct(Product product, int pos, boolean afterLog, boolean allowSkipMerge) {
        // A product the matcher rejects is left out and nothing in the sale state changes.
        if (!ProductMatcher.matches(product, allowZero)) {
            return false;
        }
        trimProductBatches(product);
        if (allowSkipMerge) {
            product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        }
        currentProduct2 = product;
        logging.AppLog.info("QQQQQ pos = " + pos);

        List<Product> cartItems = state.products;
        // A non-negative pos replaces the line at that index and must be a valid index; otherwise
        // the product is inserted at the top or appended per config.
        if (pos > -1) {
            cartItems.set(pos, product);
        } else if (cn.valririo.www.app.AppConfig.insertAtTop) {
            cartItems.add(0, product);
        } else {
            cartItems.add(product);
        }
        // Total quantity sums absolute values so return lines still count, e.g. quantities 3 and
        // -1 give 4.
        state.totalQty = BigDecimal.ZERO;
        for (Product cartItem : cartItems) {
            state.totalQty = state.totalQty.add(cartItem.getQty().abs());
        }
        basketChanged = true;
        cancelled = true;

        // Recalculation runs before merging so the merge and refresh see updated prices.
        recalculate();
        if (afterLog) {
            mergeSameProducts();
            refreshSale();
        }
        return true;
    }

    public BigDecimal getTotalDiscountOffset() {
        if (!CollectionUtil.isNotEmpty(state.basketProducts) || state.discountResult == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (DiscountCompositeGroup group : state.discountResult.getTotalFinalOffset()) {
            // Third-party discounts are excluded from this offset.
            if (group.getDiscountModel().getDiscountModelType() == DiscountModelType.THIRD_DISCOUNT) {
                continue;
            }
            total = total.add(group.getTotalFinaOffsetMoney());
        }
        // A zero sum of any scale is returned as BigDecimal.ZERO, e.g. 0.00 becomes 0.
        if (total == null || total.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return total;
    }

    public List<PassProduct> getUsablePassProducts(SdkProduct sdkProduct) {
        List<PassProduct> matched = new ArrayList<>(4);
        if (state.customer != null) {
            List<CheckedPassProduct> passProducts = state.checkedPassProducts;
            if (passProducts != null && passProducts.size() > 0) {
                for (CheckedPassProduct checked : passProducts) {
                    PassProduct passProduct = checked.getPassProduct();
                    String expireDate = passProduct.getExpireDate();

                    // The expiry date is compared as a string, which orders dates only when both
                    // sides use the same fixed-width format; an empty expiry never expires, and
                    // sale mode 2 never gets pass products.
                    if (passProduct.getProductUid() == sdkProduct.getUid() && passProduct.getEnable() == 1
                            && (StringUtil.isEmpty(expireDate) || expireDate.compareTo(DateUtil.today()) >= 0)
                            && this.saleMode != 2 && passProduct.getAvailableTimes() >= 1
                            && checked.getCanUse() == 1) {
                        // Usage limit type 0 is unlimited; otherwise uses since the count start
                        // must stay below the limit, e.g. limit 3 and 2 used still matches.
                        if (passProduct.getUsageLimitType().intValue() == 0) {
                            matched.add(passProduct);
                        } else if (checked.getUseTimesFromCountStartTime() < passProduct.getUsageLimitTimes().intValue()) {
                            matched.add(passProduct);
                        }
                    }

                }
            }
        }

        return matched;
    }

    public void clearSaleFull(boolean fromDidi, long customerUid, boolean changeCustomer) {
        logging.AppLog.info("loadCategory");
        boolean discountableMode = isCurrentModeAllowed();
        // Sale modes 12, 9, 7 and 4 count as special types for building category options.
        boolean isSpecialType = AppState.sellingManager.saleMode == 12 || AppState.sellingManager.saleMode == 9 || AppState.sellingManager.saleMode == 7 || AppState.sellingManager.saleMode == 4;
        List<SdkCategoryOption> categoryOptions = buildCategoryOptions(discountableMode, discountableMode, isSpecialType, customerUid, changeCustomer);
        AppState.discountCategories = getFilteredCategories(fromDidi, discountableMode, isSpecialType, categoryOptions);
        // Options are filtered against discount categories only on a customer change with the
        // category helper enabled.
        if (changeCustomer && app.settings.CategoryHelper.getInstance().isEnabled()) {
            filterCategoryOptions(categoryOptions, AppState.discountCategories);
        }
        AppState.categoryOptions = categoryOptions;
    }

}

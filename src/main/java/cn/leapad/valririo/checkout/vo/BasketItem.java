/*
 * Models one basket line for the discount engine. A line's money is its unit price, with its
 * additional price items unless the subject type is Goods, times its quantity, minus the discount
 * money of each composite not excluded by type or model, rounded half up to two places. Tax, price
 * after discount and discount percentage are all derived from that figure. The composite list is
 * changed by addDiscountComposite and clearDiscountComposites and read by every total, so totals
 * reflect whatever has been added so far. groupDiscountComposites and
 * getMasterDiscountCompositeGroup read the same list without changing it.
 */
package cn.leapad.valririo.checkout.vo;

import cn.leapad.valririo.checkout.domain.PromotionRuleConfiguration;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cart line as the discount engine sees it: unit price and quantity, plus the discounts put on it.
 * Money is the original price times quantity less the discount money of its composites, at 2 places.
 */
public abstract class BasketItem {
    /**
     * Default for manualDiscount, and the factor used to turn tax rates and discount shares into
     * and out of percentages.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private Long productUid;
    private Long categoryUid;
    /**
     * Starts empty, but the setter may replace it with null.
     */
    private List<Long> tagUids = new ArrayList<>();
    private Long batchUid;
    private String matchKey;
    /**
     * Zero defaults let the money methods run before anything is set; a null quantity makes them
     * throw.
     */
    private BigDecimal quantity = BigDecimal.ZERO;
    private BigDecimal originalPrice = BigDecimal.ZERO;
    /**
     * A percentage: 6 means six per hundred of the discounted money.
     */
    private BigDecimal taxRate = BigDecimal.ZERO;
    private BigDecimal manualDiscount = HUNDRED;
    private boolean discountable = true;
    private PropertyBag propertyBag = new PropertyBag();
    /**
     * The getter hands out this live list, so composites added through it also count in the
     * totals.
     */
    private List<DiscountComposite> discountComposites = new ArrayList<>();
    private List<AdditionalPriceItem> additionalPriceItems = new ArrayList<>();
    private List<Long> mergeBatchUids;
    private Integer disableMergeAndSplit;
    private boolean scaleWeighing;
    private BigDecimal performancePercent;
    private BigDecimal performanceAmount;
    private BigDecimal commionPercent;
    private BigDecimal commionAmount;
    private DiscountCompositeGroup appliedCustomerPassProductGroup;

    public void addDiscountComposite(DiscountComposite composite) {
        discountComposites.add(composite);
    }

    public void clearDiscountComposites() {
        // A new list replaces the old one, so a list obtained earlier through the getter keeps the
        // old composites.
        discountComposites = new ArrayList<>();
    }

    /**
     * A null excludeType or excludeModel turns that test off. When excludeModel is given, a
     * grouped composite's discount model must not be null.
     */
    private static boolean excluded(DiscountComposite c, DiscountType excludeType, DiscountModelType excludeModel) {
        if (excludeType != null && c.getDiscountType() == excludeType) {
            return true;
        }
        return excludeModel != null && c.getDiscountCompositeGroup() != null
                && c.getDiscountCompositeGroup().getDiscountModel().getDiscountModelType() == excludeModel;
    }

    /** Additional money per unit of the items with this key (all keys when null). */
    private BigDecimal additionalPerUnit(String key) {
        // Adds price times quantity over the matching items. A price of 2.00 with quantity 3, plus
        // a price of 1.50 with no quantity, gives 6.00 + 1.50 = 7.50 per unit of the line.
        BigDecimal total = BigDecimal.ZERO;
        for (AdditionalPriceItem item : additionalPriceItems) {
            if (key == null || key.equals(item.getKey())) {
                BigDecimal qty = item.getQuantity() == null ? BigDecimal.ONE : item.getQuantity();
                total = total.add(item.getPrice() == null ? BigDecimal.ZERO : item.getPrice().multiply(qty));
            }
        }
        return total;
    }

    /** Unit price before discounts; Goods leaves out the additional prices (flavours, add-ons). */
    public BigDecimal getTotalOriginalPrice(DiscountType excludeType, DiscountModelType excludeModel, SubjectType subjectType) {
        BigDecimal price = originalPrice == null ? BigDecimal.ZERO : originalPrice;
        // Only Goods leaves out the additions; any other subject type, null included, adds all
        // keys. The exclude arguments do not affect the price. With 10.00 and 7.50 in additions,
        // the price is 10.00 for Goods and 17.50 otherwise.
        return subjectType == SubjectType.Goods ? price : price.add(additionalPerUnit(null));
    }

    public BigDecimal getTotalOriginalMoney(DiscountType excludeType, DiscountModelType excludeModel, SubjectType subjectType) {
        // Rounded after multiplying: price 3.00 times quantity 0.333 gives 0.999, which becomes
        // 1.00.
        return getTotalOriginalPrice(excludeType, excludeModel, subjectType).multiply(quantity).setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getTotalAdditionalMoney(DiscountType excludeType, DiscountModelType excludeModel, String key) {
        // A null key adds up all keys; a key no item has gives 0.00. The exclude arguments are not
        // used.
        return additionalPerUnit(key).multiply(quantity).setScale(2, RoundingMode.HALF_UP);
    }

    /** Money after the discounts, leaving out those of the excluded type or model. */
    public BigDecimal getTotalMoney(DiscountType excludeType, DiscountModelType excludeModel, SubjectType subjectType) {
        BigDecimal money = getTotalOriginalMoney(excludeType, excludeModel, subjectType);
        for (DiscountComposite c : discountComposites) {
            // Composites with null money are skipped. The result has no floor, so large discounts
            // can make it negative. From 20.00 with composites of 2.50 and 1.00 the result is
            // 16.50; excluding the 1.00 gives 17.50.
            if (!excluded(c, excludeType, excludeModel) && c.getDiscountMoney() != null) {
                money = money.subtract(c.getDiscountMoney());
            }
        }
        return money.setScale(2, RoundingMode.HALF_UP);
    }

    public BigDecimal getTotalTaxMoney(DiscountType excludeType, DiscountModelType excludeModel, SubjectType subjectType) {
        if (taxRate == null || taxRate.signum() == 0) {
            return BigDecimal.ZERO;
        }
        // Tax is taken on the discounted money: 16.50 at rate 6 gives 0.99, rounded half up to two
        // places.
        return getTotalMoney(excludeType, excludeModel, subjectType).multiply(taxRate).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    public BigDecimal getSellMoneyAfterDiscount() {
        // Nothing is excluded, and a null subject type means additional prices are included.
        return getTotalMoney(null, null, null);
    }

    public BigDecimal getSellMoneyAfterDiscountWithTax() {
        return getSellMoneyAfterDiscount().add(getTotalTaxMoney(null, null, null));
    }

    public BigDecimal getSellPriceAfterDiscount() {
        if (quantity == null || quantity.signum() == 0) {
            // A zero or null quantity gives the undiscounted unit price instead of dividing by
            // zero.
            return getTotalOriginalPrice(null, null, null);
        }
        // 16.50 over quantity 3 gives 5.50.
        return getSellMoneyAfterDiscount().divide(quantity, 2, RoundingMode.HALF_UP);
    }

    /** Money after discounts as a percentage of the original money: 8.00 of 10.00 is 80. */
    public BigDecimal getDiscount() {
        BigDecimal original = getTotalOriginalMoney(null, null, null);
        if (original.signum() == 0) {
            // A line with no original money counts as undiscounted, which also avoids dividing by
            // zero.
            return HUNDRED;
        }
        // 16.50 of 20.00 gives 82.50.
        return getSellMoneyAfterDiscount().multiply(HUNDRED).divide(original, 2, RoundingMode.HALF_UP);
    }

    public List<DiscountType> getDiscountTypes() {
        List<DiscountType> types = new ArrayList<>();
        for (DiscountComposite c : discountComposites) {
            // Keeps first-seen order without duplicates and skips composites with no type.
            if (c.getDiscountType() != null && !types.contains(c.getDiscountType())) {
                types.add(c.getDiscountType());
            }
        }
        if (types.isEmpty()) {
            // A line with no typed composite reports NONE, so the list is never empty.
            types.add(DiscountType.NONE);
        }
        return types;
    }

    /** The composites merged per group and discount type, amounts added up. */
    public List<DiscountComposite> groupDiscountComposites() {
        Map<String, DiscountComposite> merged = new LinkedHashMap<>();
        for (DiscountComposite c : discountComposites) {
            // Groups are told apart by object identity, not equals. Composites with no group all
            // get identity hash 0, so they merge per type.
            String key = System.identityHashCode(c.getDiscountCompositeGroup()) + "|" + c.getDiscountType();
            DiscountComposite m = merged.get(key);
            if (m == null) {
                // The first composite for a key sets the descriptive fields; later ones only add
                // to the amounts.
                m = new DiscountComposite(c.getDiscountCompositeGroup(), this, false);
                m.setDiscountType(c.getDiscountType());
                m.setSubjectType(c.getSubjectType());
                m.setCalculateType(c.getCalculateType());
                m.setDiscountMode(c.getDiscountMode());
                m.setQuantity(c.getQuantity());
                m.setDiscount(c.getDiscount());
                // Amounts start at zero so the sums below can add each composite, null counting as
                // zero.
                m.setDiscountPrice(BigDecimal.ZERO);
                m.setDiscountMoney(BigDecimal.ZERO);
                m.setCustomerPrivilegeCardItemId(c.getCustomerPrivilegeCardItemId());
                merged.put(key, m);
            }
            m.setDiscountPrice(m.getDiscountPrice().add(c.getDiscountPrice() == null ? BigDecimal.ZERO : c.getDiscountPrice()));
            m.setDiscountMoney(m.getDiscountMoney().add(c.getDiscountMoney() == null ? BigDecimal.ZERO : c.getDiscountMoney()));
            // Credential price and money are overwritten, so the merged entry keeps the last
            // composite's values.
            m.setCredentialPrice(c.getCredentialPrice());
            m.setCredentialMoney(c.getCredentialMoney());
            m.setUseCount(m.getUseCount() + c.getUseCount());
        }
        // A new list in first-seen key order; this line's own composites are not changed.
        return new ArrayList<>(merged.values());
    }

    /** The group of the first promotion-type discount (combo, group, product promotion), else the first group. */
    public DiscountCompositeGroup getMasterDiscountCompositeGroup() {
        DiscountCompositeGroup first = null;
        for (DiscountComposite c : discountComposites) {
            DiscountCompositeGroup g = c.getDiscountCompositeGroup();
            if (g == null) {
                continue;
            }
            // Every grouped composite must have a non-null discount model here.
            DiscountModelType type = g.getDiscountModel().getDiscountModelType();
            if (type == DiscountModelType.PROMOTION_COMBO || type == DiscountModelType.PROMOTION_GROUP
                    || type == DiscountModelType.PROMOTION_PRODUCT_DISCOUNT) {
                // The first promotion-type group wins at once, even over a fallback group found
                // earlier.
                return g;
            }
            // Otherwise the first group that carries a promotion rule; member, manual and pay-method groups have none.
            PromotionRuleConfiguration configuration = g.getDiscountModel().getPromotionRuleConfiguration();
            // Only the first such group is kept as the fallback; null is returned when no
            // composite qualifies.
            if (first == null && configuration != null && configuration.getPromotionRule() != null) {
                first = g;
            }
        }
        return first;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public List<Long> getTagUids() {
        return tagUids;
    }

    public void setTagUids(List<Long> tagUids) {
        this.tagUids = tagUids;
    }

    public Long getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(Long batchUid) {
        this.batchUid = batchUid;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        // Must not be null for the money methods, which multiply by it.
        this.quantity = quantity;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        // A null price is read as zero by the price methods.
        this.originalPrice = originalPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        // A null or zero rate gives zero tax.
        this.taxRate = taxRate;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public boolean isDiscountable() {
        return discountable;
    }

    public void setDiscountable(boolean discountable) {
        this.discountable = discountable;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public void setPropertyBag(PropertyBag propertyBag) {
        this.propertyBag = propertyBag;
    }

    public List<AdditionalPriceItem> getAdditionalPriceItems() {
        return additionalPriceItems;
    }

    public void setAdditionalPriceItems(List<AdditionalPriceItem> additionalPriceItems) {
        // Must not be null: additionalPerUnit iterates it on every price call.
        this.additionalPriceItems = additionalPriceItems;
    }

    public List<Long> getMergeBatchUids() {
        return mergeBatchUids;
    }

    public void setMergeBatchUids(List<Long> mergeBatchUids) {
        this.mergeBatchUids = mergeBatchUids;
    }

    public Integer getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(Integer disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public BigDecimal getPerformancePercent() {
        return performancePercent;
    }

    public void setPerformancePercent(BigDecimal performancePercent) {
        this.performancePercent = performancePercent;
    }

    public BigDecimal getPerformanceAmount() {
        return performanceAmount;
    }

    public void setPerformanceAmount(BigDecimal performanceAmount) {
        this.performanceAmount = performanceAmount;
    }

    public BigDecimal getCommionPercent() {
        return commionPercent;
    }

    public void setCommionPercent(BigDecimal commionPercent) {
        this.commionPercent = commionPercent;
    }

    public BigDecimal getCommionAmount() {
        return commionAmount;
    }

    public void setCommionAmount(BigDecimal commionAmount) {
        this.commionAmount = commionAmount;
    }

    public DiscountCompositeGroup getAppliedCustomerPassProductGroup() {
        return appliedCustomerPassProductGroup;
    }

    public void setAppliedCustomerPassProductGroup(DiscountCompositeGroup appliedCustomerPassProductGroup) {
        // Only stored and returned here; no method in this class reads it.
        this.appliedCustomerPassProductGroup = appliedCustomerPassProductGroup;
    }

    public List<DiscountComposite> getDiscountComposites() {
        return discountComposites;
    }
}

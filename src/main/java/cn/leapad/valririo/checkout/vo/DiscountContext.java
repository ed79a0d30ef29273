/*
 * Input bag for one discount calculation, filled through setters and read by the engine.
 * Collections and the rate start empty or zero and the clock starts at creation time, so an
 * unfilled context still gives empty or zero values. Only setPaymethods turns null into an empty
 * list; the other setters store null as given, so their getters can return null afterwards.
 */
package cn.leapad.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup;

/**
 * Everything one calculation needs: the basket, the rules in force, the member's discounts, the pay
 * methods chosen and the rounding. Discounts are percentages of the price (90 = 10% off).
 */
public class DiscountContext {
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long userId;
    /**
     * Taken when the context is built; set it to calculate as of another moment.
     */
    private Date now = new Date();
    private List<BasketItem> basketItems = new ArrayList<>();
    private List<PromotionProductDiscountGroup> promotionRules = new ArrayList<>();
    private Long customerUid;
    private BigDecimal customerDiscount;
    /**
     * Keyed by product category uid; a HashMap, so it reads null for a category with no entry.
     */
    private Map<Long, BigDecimal> customerCategoryDiscounts = new HashMap<>();
    private List<Paymethod> paymethods = new ArrayList<>();
    /**
     * Starts as NONE rather than null.
     */
    private RoundingType roundingType = RoundingType.NONE;
    /**
     * Starts at zero rather than null.
     */
    private BigDecimal serviceFeeRate = BigDecimal.ZERO;
    /** The promotion coupons the sale uses: the rules bound to one of them apply. */
    private List<Long> promotionCouponUids = new ArrayList<>();

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getNow() {
        return now;
    }

    public void setNow(Date now) {
        this.now = now;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public List<PromotionProductDiscountGroup> getPromotionRules() {
        return promotionRules;
    }

    public void setPromotionRules(List<PromotionProductDiscountGroup> promotionRules) {
        this.promotionRules = promotionRules;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    /** The member category's discount per product category uid; it wins over customerDiscount. */
    public Map<Long, BigDecimal> getCustomerCategoryDiscounts() {
        return customerCategoryDiscounts;
    }

    public void setCustomerCategoryDiscounts(Map<Long, BigDecimal> customerCategoryDiscounts) {
        this.customerCategoryDiscounts = customerCategoryDiscounts;
    }

    public List<Paymethod> getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(List<Paymethod> paymethods) {
        // Turns null into a new empty list, so getPaymethods never returns null.
        this.paymethods = paymethods == null ? new ArrayList<Paymethod>() : paymethods;
    }

    public RoundingType getRoundingType() {
        return roundingType;
    }

    public void setRoundingType(RoundingType roundingType) {
        this.roundingType = roundingType;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public List<Long> getPromotionCouponUids() {
        return promotionCouponUids;
    }

    public void setPromotionCouponUids(List<Long> promotionCouponUids) {
        this.promotionCouponUids = promotionCouponUids;
    }
}

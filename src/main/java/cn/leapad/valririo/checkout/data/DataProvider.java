package cn.leapad.valririo.checkout.data;

import java.util.List;

import cn.leapad.valririo.checkout.data.android.PromotionQuery;
import cn.leapad.valririo.checkout.domain.PromotionCoupon;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule;

/** Where the engine reads the store's promotion rules from. */
public interface DataProvider {
    /** Drops cached rules; with force the cache is dropped even when it is still fresh. */
    void clearCacheIfNeed(boolean force);

    List<PromotionProductDiscountGroup> getPromotionProductDiscounts(PromotionQuery query);

    List<PromotionCoupon> getPromotionCoupons(PromotionQuery query);

    PromotionProductSelectionRule getPromotionProductSelectionRule(long ruleUid, int userId);
}

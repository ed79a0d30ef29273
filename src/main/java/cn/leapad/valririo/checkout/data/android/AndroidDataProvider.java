package cn.leapad.valririo.checkout.data.android;

import android.database.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.db.DatabaseHelper;
import app.db.PromotionCouponTable;
import cn.leapad.valririo.checkout.data.DataProvider;
import cn.leapad.valririo.checkout.domain.PromotionCoupon;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.valririo.www.vo.SdkPromotionCoupon;

/** Reads the promotion rules from the local tables the sync layer fills, keeping what it read until the cache goes stale. */
public class AndroidDataProvider implements DataProvider {
    private static final long CACHE_MILLIS = 5 * 60 * 1000L;

    private final Map<String, List<PromotionCoupon>> coupons = new HashMap<>();
    private final Map<String, PromotionProductSelectionRule> selectionRules = new HashMap<>();
    private long cachedAt = System.currentTimeMillis();

    @Override
    public synchronized void clearCacheIfNeed(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - cachedAt > CACHE_MILLIS) {
            coupons.clear();
            selectionRules.clear();
            cachedAt = now;
        }
    }

    /** No local table holds per-product discount rows yet, so the store has none to offer. */
    @Override
    public List<PromotionProductDiscountGroup> getPromotionProductDiscounts(PromotionQuery query) {
        return new ArrayList<>();
    }

    @Override
    public synchronized List<PromotionCoupon> getPromotionCoupons(PromotionQuery query) {
        String key = String.valueOf(query.getPromotionCouponUids());
        List<PromotionCoupon> cached = coupons.get(key);
        if (cached == null) {
            cached = new ArrayList<>();
            for (SdkPromotionCoupon row : PromotionCouponTable.getInstance().queryCoupons(null, null, null)) {
                if (query.getPromotionCouponUids() != null && !query.getPromotionCouponUids().contains(row.getUid())) {
                    continue;
                }
                PromotionCoupon coupon = new PromotionCoupon();
                coupon.setUid(row.getUid());
                coupon.setEnable(row.getEnable());
                coupon.setName(row.getName());
                coupon.setDescription(row.getDescription());
                coupon.setCouponTemplate(row.getCouponTemplate());
                cached.add(coupon);
            }
            coupons.put(key, cached);
        }
        return new ArrayList<>(cached);
    }

    @Override
    public synchronized PromotionProductSelectionRule getPromotionProductSelectionRule(long ruleUid, int userId) {
        String key = ruleUid + "|" + userId;
        if (selectionRules.containsKey(key)) {
            return selectionRules.get(key);
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String[] args = {String.valueOf(ruleUid), String.valueOf(userId)};
        PromotionProductSelectionRule rule = null;
        Cursor c = db.rawQuery("SELECT isIncludeAll FROM productselectionrule WHERE uid=? AND userId=?", args);
        try {
            if (c.moveToFirst()) {
                rule = new PromotionProductSelectionRule();
                rule.setUid(ruleUid);
                rule.setIncludeAll(c.getInt(0) == 1);
            }
        } finally {
            c.close();
        }
        if (rule != null) {
            fillItems(db, rule, args);
        }
        selectionRules.put(key, rule);
        return rule;
    }

    /** Sorts the rule's items (product, category or tag; includeType 1 includes, others except) into its lists. */
    private static void fillItems(SQLiteDatabase db, PromotionProductSelectionRule rule, String[] args) {
        List<Long> inProducts = new ArrayList<>(), exProducts = new ArrayList<>();
        List<Long> inCategories = new ArrayList<>(), exCategories = new ArrayList<>();
        List<Long> inTags = new ArrayList<>(), exTags = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT entityType, entityKey, includeType FROM productselectionruleitem"
                + " WHERE productSelectionRuleUid=? AND userId=?", args);
        try {
            while (c.moveToNext()) {
                String type = c.getString(0) == null ? "" : c.getString(0).toLowerCase(Locale.ROOT);
                boolean include = c.getInt(2) == 1;
                long key = c.getLong(1);
                if (type.contains("categor")) {
                    (include ? inCategories : exCategories).add(key);
                } else if (type.contains("tag")) {
                    (include ? inTags : exTags).add(key);
                } else if (type.contains("product")) {
                    (include ? inProducts : exProducts).add(key);
                }
            }
        } finally {
            c.close();
        }
        rule.setIncludeProductUids(inProducts);
        rule.setExceptProductUids(exProducts);
        rule.setIncludeCategoryUids(inCategories);
        rule.setExceptCategoryUids(exCategories);
        rule.setIncludeTagUids(inTags);
        rule.setExceptTagUids(exTags);
    }
}

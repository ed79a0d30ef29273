/*
 * Implements DataProvider on the local WCDB database. Product discounts are read fresh on each
 * call, by a join of rules and their discount rows, and grouped per rule. Coupon lists and
 * selection rules are kept in two maps, which clearCacheIfNeed empties together when forced or
 * when more than five minutes have passed since construction or the last clearing. Every public
 * method is synchronized on the instance, so the maps and cachedAt share one lock, and the
 * discount read can fill the selection-rule cache under that same lock by reentrancy.
 */
package cn.leapad.valririo.checkout.data.android;

import android.database.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.db.DatabaseHelper;
import app.db.PromotionCouponTable;
import cn.leapad.valririo.checkout.data.DataProvider;
import cn.leapad.valririo.checkout.domain.PromotionCoupon;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscount;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.leapad.valririo.checkout.domain.PromotionRule;
import cn.valririo.www.vo.SdkPromotionCoupon;

/** Reads the promotion rules from the local tables the sync layer fills, keeping what it read until the cache goes stale. */
public class AndroidDataProvider implements DataProvider {
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long CACHE_MILLIS = 5 * 60 * 1000L;

    /**
     * Keyed by the String.valueOf text of the requested uid collection, so a null filter is stored
     * under "null".
     */
    private final Map<String, List<PromotionCoupon>> coupons = new HashMap<>();
    /**
     * Keyed "ruleUid|userId"; a rule that is not found is stored as null, so repeated misses skip
     * the database until the next clearing.
     */
    private final Map<String, PromotionProductSelectionRule> selectionRules = new HashMap<>();
    private long cachedAt = System.currentTimeMillis();

    @Override
    public synchronized void clearCacheIfNeed(boolean force) {
        long now = System.currentTimeMillis();
        // Staleness is only checked here; the getters never read cachedAt, so entries stay until
        // this is called. For example, a call 4 minutes after the last clearing keeps the maps,
        // and one at 6 minutes empties them.
        if (force || now - cachedAt > CACHE_MILLIS) {
            coupons.clear();
            selectionRules.clear();
            cachedAt = now;
        }
    }

    /**
     * The store's promotion rules (promotionrule), each with its product discounts (the rule's items,
     * table promotionProductDiscount as the sync names it): a product, a category, a product
     * selection rule, or with none of them every product. A rule gets the promotion coupon it is bound
     * to (promotionCouponUid), a rule bound to no coupon an empty one (uid 0).
     */
    @Override
    public synchronized List<PromotionProductDiscountGroup> getPromotionProductDiscounts(PromotionQuery query) {
        // A LinkedHashMap keeps groups in the order their rules first appear, which ORDER BY r.id
        // makes rule-id order.
        Map<Long, PromotionProductDiscountGroup> groups = new LinkedHashMap<>();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Without a user id, every user's rules are read, and args is null to match a query with
        // no placeholder.
        String where = query.getUserId() == null ? "" : " WHERE r.userId=?";
        String[] args = query.getUserId() == null ? null : new String[]{String.valueOf(query.getUserId())};
        Cursor c = db.rawQuery("SELECT r.uid, r.userId, r.name, r.enable, r.forCustomer, r.startDatetime, r.endDatetime,"
                + " d.productUid, d.categoryUid, d.discount, d.discountPrice, d.discountType, d.promotionProductSelectionRuleUid, r.promotionCouponUid"
                + " FROM promotionrule r JOIN promotionProductDiscount d ON d.promotionRuleUid=r.uid" + where + " ORDER BY r.id, d.id", args);
        try {
            // Each row is one discount; a rule's first row also builds its group from the rule
            // columns.
            while (c.moveToNext()) {
                long ruleUid = c.getLong(0);
                PromotionProductDiscountGroup group = groups.get(ruleUid);
                if (group == null) {
                    PromotionRule rule = new PromotionRule();
                    rule.setUid(ruleUid);
                    rule.setUserId(c.getLong(1));
                    rule.setName(c.getString(2));
                    rule.setEnable(c.isNull(3) ? null : c.getInt(3));
                    rule.setForCustomer(c.isNull(4) ? null : c.getInt(4));
                    rule.setStartDateTime(parseDate(c.getString(5)));
                    rule.setEndDateTime(parseDate(c.getString(6)));
                    group = new PromotionProductDiscountGroup();
                    group.setPromotionRule(rule);
                    group.setPromotionCoupon(new PromotionCoupon());
                    // Only the uid is set on the coupon here; its other fields stay at their
                    // defaults.
                    group.getPromotionCoupon().setUid(c.getLong(13));
                    group.setPromotionProductDiscounts(new ArrayList<>());
                    groups.put(ruleUid, group);
                }
                PromotionProductDiscount discount = new PromotionProductDiscount();
                discount.setProductUid(c.isNull(7) ? null : c.getLong(7));
                discount.setCategoryUid(c.isNull(8) ? null : c.getLong(8));
                // Decimal columns are read as text so that BigDecimal keeps the stored digits
                // instead of going through a double.
                discount.setDiscount(c.isNull(9) ? null : new BigDecimal(c.getString(9)));
                discount.setDiscountPrice(c.isNull(10) ? null : new BigDecimal(c.getString(10)));
                discount.setDiscountType(c.isNull(11) ? null : c.getInt(11));
                // A uid of 0 or below leaves the discount with no selection rule.
                long selectionRuleUid = c.getLong(12);
                if (selectionRuleUid > 0) {
                    discount.setPromotionProductSelectionRuleUid(selectionRuleUid);
                    // The selection rule is looked up with the rule's user id (column 1, read as
                    // an int), through the selection-rule cache.
                    discount.setPromotionProductSelectionRule(getPromotionProductSelectionRule(selectionRuleUid, c.getInt(1)));
                }
                group.getPromotionProductDiscounts().add(discount);
            }
        } finally {
            // The cursor is closed in finally, so it is freed even when a BigDecimal parse throws.
            c.close();
        }
        // A new list is returned, so callers can change it without touching the map.
        return new ArrayList<>(groups.values());
    }

    private static Date parseDate(String datetime) {
        if (datetime == null || datetime.isEmpty()) {
            return null;
        }
        try {
            // The pattern is "yyyy-MM-dd HH:mm:ss" in the default time zone; with Locale.ROOT,
            // digit parsing does not follow the device language, and empty or unparseable text
            // leaves the rule's start or end null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(datetime);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public synchronized List<PromotionCoupon> getPromotionCoupons(PromotionQuery query) {
        String key = String.valueOf(query.getPromotionCouponUids());
        List<PromotionCoupon> cached = coupons.get(key);
        if (cached == null) {
            cached = new ArrayList<>();
            // All coupons are read and filtered in memory: a null uid set keeps every coupon,
            // otherwise only those whose uid it contains.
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
            // The list is stored even when empty, so a query matching nothing is not run again
            // until the next clearing.
            coupons.put(key, cached);
        }
        // A copy is returned, so callers cannot alter the cached list.
        return new ArrayList<>(cached);
    }

    @Override
    public synchronized PromotionProductSelectionRule getPromotionProductSelectionRule(long ruleUid, int userId) {
        String key = ruleUid + "|" + userId;
        // containsKey is used rather than a null test on get, so a stored null counts as a hit.
        if (selectionRules.containsKey(key)) {
            return selectionRules.get(key);
        }
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        String[] args = {String.valueOf(ruleUid), String.valueOf(userId)};
        PromotionProductSelectionRule rule = null;
        Cursor c = db.rawQuery("SELECT isIncludeAll FROM productselectionrule WHERE uid=? AND userId=?", args);
        try {
            // Only the first row is used; isIncludeAll 1 gives true, and any other value gives
            // false.
            if (c.moveToFirst()) {
                rule = new PromotionProductSelectionRule();
                rule.setUid(ruleUid);
                rule.setIncludeAll(c.getInt(0) == 1);
            }
        } finally {
            c.close();
        }
        if (rule != null) {
            // Items are read with the same uid and userId arguments as the rule.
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
                // A null type becomes "" and matches nothing. The checks run in order category,
                // tag, product, so a type such as "productcategory" lands in the category lists,
                // and rows of any other type are dropped.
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
        // All six lists are always set, empty when the rule has no items of that kind.
        rule.setIncludeProductUids(inProducts);
        rule.setExceptProductUids(exProducts);
        rule.setIncludeCategoryUids(inCategories);
        rule.setExceptCategoryUids(exCategories);
        rule.setIncludeTagUids(inTags);
        rule.setExceptTagUids(exTags);
    }
}

/*
 * Works out promotional sell prices by matching discount groups against products. Rules come from
 * the discount selector, from loadPromotionRules or through filterByTime. querySdkProducts turns
 * the rules into product, category and tag ids for a paged DAO query. applyDiscountGroups then
 * walks the groups in list order, and each discount claims and prices matching products from one
 * shared map, so the earliest matching discount wins. calculateSellPrices reduces the priced
 * products to a uid-to-price map and keeps hand-changed prices as they are. The class has no
 * fields of its own besides the singleton, so callers pass all state (rules, tag maps) into each
 * call.
 */
package app.order.tag;

import cn.leapad.valririo.checkout.data.DataProvider;
import cn.leapad.valririo.checkout.data.DataProviderManager;
import cn.leapad.valririo.checkout.data.android.PromotionQuery;
import cn.leapad.valririo.checkout.discount.rule.promotion.PromotionProductDiscountSelector;
import cn.leapad.valririo.checkout.discount.rule.promotion.PromotionUtils;
import cn.leapad.valririo.checkout.domain.PromotionCoupon;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscount;
import cn.leapad.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.leapad.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.leapad.valririo.checkout.domain.PromotionRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.valririo.www.app.AppState;

import app.db.ProductDao2;
import app.db.ProductTagMappingDao;
import logger.AppLogger;

/**
 * 促销商品选择：根据打折规则计算商品售价
 */
public class PromotionProductSelector {
    /**
     * Eager singleton; the instance holds no per-call data, so any caller can share it.
     */
    private static PromotionProductSelector instance = new PromotionProductSelector();

    public static PromotionProductSelector getInstance(){
        return instance;
    }

    private PromotionProductSelector(){

    }

    /**
     * 获取所有生效中的打折规则
     */
    public List<PromotionProductDiscountGroup> getEffectiveRules(boolean forCustomer) {
        // The rules come straight from PromotionProductDiscountSelector for the current account
        // and this instant; only forCustomer comes from the caller.
        Integer userId = AppState.valririoAccount.getUserId();
        Date now = new Date();

        return PromotionProductDiscountSelector.getInstance().getEffectDiscountRules(userId, now, forCustomer, false);
    }

    /**
     * Uids are gathered in input order, and any duplicates are passed to the DAO unchanged;
     * products with no tag mapping get no key in the result, which matchesTag reads as having no
     * tags.
     */
    public Map<Long, List<Long>> getProductTagMap(List<SdkProduct> sdkProducts) {
        List<Long> productUids = new ArrayList<>(sdkProducts.size());
        for (SdkProduct sp : sdkProducts) {
            productUids.add(sp.getUid());
        }

        return loadProductTags(productUids);
    }

    /**
     * 查出第一个生效的商品
     * @param productUid 指定商品uid，大于0时只查该商品
     * @param excludeCustomerRules 是否排除只针对会员的打折规则
     */
    public Product selectFirstProduct(long productUid, boolean excludeCustomerRules) {

        // The provider cache is cleared, by its own rule for false, before any rule is read, as
        // loadPromotionRules and refreshCache also do.
        DataProviderManager.getDataProvider().clearCacheIfNeed(false);

        Integer userId = AppState.valririoAccount.getUserId();
        Date now = new Date();

        // 所有有效的打折规则
        List<PromotionProductDiscountGroup> discountRules = PromotionProductDiscountSelector.getInstance()
                .getEffectDiscountRules(userId, now, false, false);

        // 过滤只针对会员的打折规则
        if (excludeCustomerRules && discountRules != null && discountRules.size() > 0) {
            // Member-only groups (forCustomer == 1) are first collected and then removed with
            // removeAll, because removing from the list during the for-each would throw
            // ConcurrentModificationException.
            List<PromotionProductDiscountGroup> cr = new ArrayList<>(discountRules.size());
            for (PromotionProductDiscountGroup pdg : discountRules) {
                if (pdg.getPromotionRule().getForCustomer() == 1) {
                    cr.add(pdg);
                }
            }

            // This edits the list returned by the selector in place.
            discountRules.removeAll(cr);
        }

        // 根据打折规则，查询出具体的商品
        List<SdkProduct> sdkProducts = querySdkProducts(discountRules, 0, 1, productUid);

        // 计算出打折后的商品列表
        List<Product> products = getDiscountedProducts(sdkProducts, discountRules);
        // The query used page 0 with size 1, so at most one product is priced; with no matching
        // product the method returns null.
        return products.size() > 0 ? products.get(0) : null;
    } // end: selectFirstProduct

    /**
     * 计算商品的最新售价，如果有手动修改的售价则使用原售价
     * @param sdkProducts 商品列表
     * @param discountRules 打折规则
     */
    public Map<Long, BigDecimal> calculateSellPrices(List<SdkProduct> sdkProducts,
                                                     List<PromotionProductDiscountGroup> discountRules,
                                                     Map<Long, List<Long>> productTagMap) {
        // Keyed by product uid, so if the input lists a uid twice the later Product overwrites the
        // earlier entry.
        Map<Long, BigDecimal> priceMap = new HashMap<>();

        // 计算适用规则后的所有商品
        List<Product> products = applyDiscountGroups(sdkProducts, discountRules, productTagMap);

        for (Product product : products) {
            SdkProduct sp = product.getSdkProduct();
            // A hand-changed sell price always wins over the computed promotional amount.
            BigDecimal price = sp.handChangeSellPrice ? sp.getSellPrice() : product.getAmount();

            // The amount is null when a fixed-price discount carries no discount price; the plain
            // sell price is used then.
            priceMap.put(sp.getUid(), price != null ? price : sp.getSellPrice());

        } // end for

        return priceMap;
    } // end: calculateSellPrices

    /**
     * Tags are loaded from the DAO here, so callers that already hold a tag map should use
     * calculateSellPrices instead; the result has one Product per input, in input order.
     */
    public List<Product> getDiscountedProducts(List<SdkProduct> sdkProducts,
                                               List<PromotionProductDiscountGroup> discountRules) {

        // 计算商品标签
        Map<Long, List<Long>> productTagMap = getProductTagMap(sdkProducts);

        return applyDiscountGroups(sdkProducts, discountRules, productTagMap);
    }

    /**
     * 加载所有打折规则
     */
    public List<PromotionProductDiscountGroup> loadPromotionRules() {
        // Builds the rule list directly from the provider: member-only groups and shopping-card
        // groups are dropped, and coupon-linked groups are kept only if their coupon is found with
        // enable == 0.
        DataProvider provider = DataProviderManager.getDataProvider();

        provider.clearCacheIfNeed(false);

        int userId = AppState.valririoAccount.getUserId();

        PromotionQuery query1 = new PromotionQuery();
        query1.setUserId(userId);
        query1.setWithBase(true);
        query1.setWithPromotionCoupon(true);

        List<PromotionProductDiscountGroup> rules1 = provider.getPromotionProductDiscounts(query1);

        // 收集所有券id
        Set<Long> couponUids = new HashSet<>();
        for (PromotionProductDiscountGroup pg : rules1) {
            // A coupon uid above zero marks a linked coupon; the Set removes repeats so each
            // coupon is requested only once.
            if (pg.getPromotionCoupon().getUid() > 0) {
                couponUids.add(pg.getPromotionCoupon().getUid());
            }
        }

        // 获取所有券id的券列表并且转换为Map
        Map<Long, PromotionCoupon> couponMap = new HashMap<>();
        // The second provider query is skipped when no group links a coupon.
        if (!couponUids.isEmpty()) {
            PromotionQuery query2 = new PromotionQuery();
            query2.setUserId(userId);
            query2.setPromotionCouponUids(couponUids);
            List<PromotionCoupon> coupons = provider.getPromotionCoupons(query2);
            for (PromotionCoupon pc : coupons) {
                // If the provider returns the same coupon uid twice, the later one replaces the
                // earlier.
                couponMap.put(pc.getUid(), pc);
            }
        }

        List<PromotionProductDiscountGroup> rules2 = new ArrayList<>();
        for (PromotionProductDiscountGroup r1 : rules1) {
            PromotionProductDiscountGroup r2 = null;

            // 去掉只针对会员的规则和开通购物卡的规则
            if (r1.getPromotionRule().getForCustomer() != 1 && !r1.isOpenShoppingCard()) {
                long couponUid = r1.getPromotionCoupon().getUid();
                PromotionCoupon coupon = couponMap.get(couponUid);
                // Example: couponUid 0 keeps the group; couponUid 7 found with enable 0 keeps it;
                // enable 1, or uid 7 missing from couponMap, drops it.
                if (couponUid <= 0 || (coupon != null && coupon.getEnable() == 0)) {
                    // 克隆旧规则
                    r2 = (PromotionProductDiscountGroup) r1.clone();

                    // 设置券
                    if (coupon != null) {
                        r2.setPromotionCoupon(coupon.clone());
                    }

                    // 获取打折列表
                    List<PromotionProductDiscount> discounts = new ArrayList<>();
                    for (PromotionProductDiscount diso1 : r1.getPromotionProductDiscounts()) {
                        // Only the five fields below and the selection rule uid are copied into
                        // the fresh discount; any other data on diso1 is not carried over.
                        PromotionProductDiscount diso2 = new PromotionProductDiscount();

                        diso2.setProductUid(diso1.getProductUid());
                        diso2.setCategoryUid(diso1.getCategoryUid());
                        diso2.setDiscount(diso1.getDiscount());
                        diso2.setDiscountPrice(diso1.getDiscountPrice());
                        diso2.setDiscountType(diso1.getDiscountType());

                        // A null or zero rule uid leaves the rule null, which collectDiscount and
                        // applyDiscount both read as covering all products.
                        Long ruleUid = diso1.getPromotionProductSelectionRuleUid();
                        diso2.setPromotionProductSelectionRuleUid(ruleUid);
                        if (ruleUid != null && ruleUid > 0) {
                            // One provider lookup per discount that has a rule, with no reuse
                            // across discounts that share a rule uid.
                            diso2.setPromotionProductSelectionRule(provider.getPromotionProductSelectionRule(ruleUid, userId));
                        }

                        discounts.add(diso2);
                    } // end for

                    r2.setPromotionProductDiscounts(discounts);
                }

            } // end if: not for customer

            // r2 stays null for groups dropped by the filters above, so they never reach the
            // result.
            if (r2 != null) {
                rules2.add(r2);
            }
        } // end for: all rules

        return rules2;
    } // end: loadPromotionRules

    /**
     * 根据打折规则分页查询对应的商品
     *
     * @param productUid 指定商品uid，大于0时只查该商品
     */
    public List<SdkProduct> querySdkProducts(List<PromotionProductDiscountGroup> discountRules,
                                                int pageIndex, int pageSize, long productUid) {
        // With productUid > 0 the selection holds only that product and the rules do not widen the
        // query.
        ProductSelection selection = collectSelection(discountRules, productUid);
        if (selection.isIncludeAll()) {
            // In the include-all case the collected product and category ids are not used; empty
            // lists are passed instead.
            return ProductDao2.getInstance().queryProducts(pageIndex, pageSize, new ArrayList<>(), new ArrayList<>());
        } // end if: open all products

        // These are the selection's own lists, so the tag lookup below adds to them directly;
        // tag-derived uids are appended without a duplicate check.
        List<Long> productUids = selection.getProductUids();
        List<Long> categoryUids = selection.getCategoryUids();
        List<Long> tagUids = selection.getTagUids();

        // 查找标签对应的商品
        productUids.addAll(ProductTagMappingDao.getInstance().queryProductUidsByTagUids(tagUids));

        // When no product or category id was collected (for example every included id was also
        // excepted), the DAO is not called and an empty list comes back.
        if (productUids.isEmpty() && categoryUids.isEmpty()) {
            return new ArrayList<>();
        }

        // 按指定商品和分类查询
        return ProductDao2.getInstance().queryProducts(pageIndex, pageSize, productUids, categoryUids);
    } // end: querySdkProducts

    /**
     * 计算每个商品的价格，按优先级而定
     */
    private List<Product> applyDiscountGroups(List<SdkProduct> sdkProducts,
                                              List<PromotionProductDiscountGroup> discountRules,
                                              Map<Long, List<Long>> productTagMap) {
        // 所有搜索结果
        List<Product> products = new ArrayList<>();

        // 打折映射
        Map<Long, Product> productMap = new HashMap<>();

        // 预设原价
        for (SdkProduct sp : sdkProducts) {
            // Each SdkProduct gets a Product with a preset amount, and the map indexes it by uid;
            // products leave the map once a discount prices them, while the list keeps them all.
            Product product = new Product(sp, BigDecimal.ONE);
            products.add(product);
            productMap.put(sp.getUid(), product);
        }

        // 按打折组的优先级计算商品的售价
        for (PromotionProductDiscountGroup dg : discountRules) {
            // Groups and their discounts are taken in list order, and each priced product is
            // removed from productMap, so later discounts cannot override it. Example: group A
            // prices product 5 directly, group B covers all products; product 5 keeps A's price
            // and the rest get B's.
            for (PromotionProductDiscount d : dg.getPromotionProductDiscounts()) {
                applyDiscount(d, productMap, productTagMap);
                // Once every product has been claimed, the remaining discounts cannot match
                // anything, so both loops stop.
                if (productMap.isEmpty()) {
                    break;
                }
            } // end for

            if (productMap.isEmpty()) {
                break;
            }
        } // end for

        // Returns the full list, including products that no discount matched.
        return products;
    }

    /**
     * 使用一个打折，用来计算商品的售价
     * @param productMap 最终要处理的商品列表
     */
    private void applyDiscount(PromotionProductDiscount discount,
                               Map<Long, Product> productMap,
                               Map<Long, List<Long>> productTagMap) {
        // Three cases are handled: a discount for one product, a discount for all products, and a
        // discount with a selection rule.
        long productUid = discount.getProductUid();
        PromotionProductSelectionRule rule = discount.getPromotionProductSelectionRule();

        // 指定商品
        if (productUid > 0) {
            // remove returns null when the product is not on this page or was already claimed by
            // an earlier discount; setProductAmount ignores null, so such a discount changes
            // nothing.
            Product product = productMap.remove(productUid);
            setProductAmount(discount, product);
            return;
        }

        // 所有商品
        if ((rule == null && (discount.getPromotionProductSelectionRuleUid() == null ||
                discount.getPromotionProductSelectionRuleUid() == 0))
                ||
                (rule != null && rule.getUid() == 0)) {

            // All products count as covered when no rule is attached and its uid is null or 0, or
            // when the loaded rule has uid 0. Keys are copied first because the loop removes
            // entries from the map.
            List<Long> productUids = new ArrayList<>(productMap.keySet());
            for (long pid : productUids) {
                Product product = productMap.remove(pid);
                setProductAmount(discount, product);
            } // end for
            return;
        } // end if: open all products

        // 指定条件
        if (rule == null) {
            // A discount whose rule uid is set but whose rule was not loaded prices nothing.
            return;
        }

        applyRuleDiscount(discount, productMap, productTagMap, rule);
    }

    /**
     * 处理条件下的打折情况
     */
    private void applyRuleDiscount(PromotionProductDiscount discount,
                                   Map<Long, Product> productMap,
                                   Map<Long, List<Long>> productTagMap,
                                   PromotionProductSelectionRule rule) {
        // The rule's id lists are read with contains and no null checks, so all six lists must be
        // non-null.
        boolean isIncludeAll = rule.isIncludeAll();
        List<Long> includeProductUids = rule.getIncludeProductUids();
        List<Long> excludeProductUids = rule.getExceptProductUids();
        List<Long> includeCategoryUids = rule.getIncludeCategoryUids();
        List<Long> excludeCategoryUids = rule.getExceptCategoryUids();
        List<Long> includeTagUids = rule.getIncludeTagUids();
        List<Long> excludeTagUids = rule.getExceptTagUids();

        Set<Long> productUidSet = productMap.keySet();
        // Keys are copied because matched products are removed from productMap during the loop.
        List<Long> productUids = new ArrayList<>(productUidSet);

        // 将打折的商品的售价计算好
        for (long pid : productUids) {
            Product product = productMap.get(pid);
            SdkProduct sp = product.getSdkProduct();
            long sdkProductUid = sp.getUid();
            long cId = sp.getCategoryUid();

            // Exclusions by product, category or tag are checked first and beat every inclusion; a
            // skipped product stays in the map for later discounts.
            if (excludeProductUids.contains(sdkProductUid)) {
                continue;
            }

            if (excludeCategoryUids.contains(cId)) {
                continue;
            }

            if (matchesTag(sdkProductUid, excludeTagUids, productTagMap)) {
                continue;
            }

            // Include-all skips the include lists but still respects the exclusions above.
            // Example: include-all except category 3 leaves category-3 products for later groups.
            if (isIncludeAll) {
                setProductAmount(discount, product);
                productMap.remove(pid);
                continue;
            }

            // Matching order after the exclusions is include-all, then product, then category,
            // then tag; the first hit prices the product and removes it.
            if (includeProductUids.contains(sdkProductUid)) {
                setProductAmount(discount, product);
                productMap.remove(pid);
                continue;
            }

            if (includeCategoryUids.contains(cId)) {
                setProductAmount(discount, product);
                productMap.remove(pid);
                continue;
            }

            if (matchesTag(sdkProductUid, includeTagUids, productTagMap)) {
                setProductAmount(discount, product);
                productMap.remove(pid);
            }
        } // end for
    } // end: applyRuleDiscount

    /**
     * 从打折组中收集要查询的商品、分类和标签
     */
    private ProductSelection collectSelection(List<PromotionProductDiscountGroup> groups, long productUid) {
        ProductSelection productSelection = new ProductSelection();

        // A given productUid short-circuits rule scanning; pricing later still applies the rules
        // to that product.
        if (productUid > 0) {
            productSelection.getProductUids().add(productUid);
            return productSelection;
        }

        // 找出所有商品，或指定分类的商品的uid集合
        for (PromotionProductDiscountGroup dg : groups) {

            // 解析规则
            for (PromotionProductDiscount pd : dg.getPromotionProductDiscounts()) {

                // 加入指定产品或规则
                collectDiscount(pd, productSelection);

                // Once one discount covers all products, no narrower id list can change the query,
                // so scanning stops.
                if (productSelection.isIncludeAll()) {
                    break;
                }
            } // end for: discounts

            if (productSelection.isIncludeAll()) {
                break;
            }

        } // end for

        return productSelection;
    }

    /**
     * Returns true if the product has at least one tag in tagUids; false when the product has no
     * tags or tagUids is empty.
     */
    private boolean matchesTag(long productUid, List<Long> tagUids, Map<Long, List<Long>> productTagMap) {
        List<Long> uidsForProduct = productTagMap.get(productUid);

        if (uidsForProduct != null && !uidsForProduct.isEmpty()) {
            for (Long tuid : uidsForProduct) {
                if (tagUids.contains(tuid)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 将不同的规则组里的产品或分类加入到过滤器中
     */
    private void collectDiscount(PromotionProductDiscount pd, ProductSelection productSelection) {
        // Follows applyDiscount's cases so that the query fetches the products the pricing step
        // may later claim.
        long productUid = pd.getProductUid();
        PromotionProductSelectionRule rule = pd.getPromotionProductSelectionRule();

        // 指定产品
        if (productUid > 0) {
            List<Long> productUids = productSelection.getProductUids();
            if (!productUids.contains(productUid)) {
                productUids.add(productUid);
            }
            return;
        }

        // 所有商品
        if (rule == null) {
            // A null rule with a non-zero uid means the rule was not loaded; it adds nothing, just
            // as applyDiscount prices nothing for it.
            Long ruleUid = pd.getPromotionProductSelectionRuleUid();
            if (ruleUid == null || ruleUid == 0) {
                productSelection.setIncludeAll(true);
            }
            return;
        }
        if (rule.isIncludeAll()) {
            productSelection.setIncludeAll(true);
            return;
        }

        collectRule(rule, productSelection);
    }

    private void collectRule(PromotionProductSelectionRule rule, ProductSelection productSelection) {
        // Merges the rule's include lists, minus its own except lists, into the shared selection.
        // Exceptions across dimensions are left to pricing: with include category 3 except product
        // 9, category 3 is queried, and product 9 comes back but is skipped by applyRuleDiscount.
        applyIncludeAll(rule, productSelection);
        applyIncludeProducts(rule, productSelection);
        applyIncludeCategories(rule, productSelection);
        applyIncludeTags(rule, productSelection);
    }

    private void applyIncludeAll(PromotionProductSelectionRule rule, ProductSelection productSelection) {
        if (rule.isIncludeAll()) {
            productSelection.setIncludeAll(true);
        }
    }

    private void applyIncludeProducts(PromotionProductSelectionRule rule, ProductSelection productSelection) {
        List<Long> includeProductUids = rule.getIncludeProductUids();
        List<Long> excludeProductUids = rule.getExceptProductUids();
        List<Long> productUids = productSelection.getProductUids();

        // 加入指定商品的规则
        for (Long puid : includeProductUids) {
            // An id in both the include and the except list of the same rule is left out of the
            // query.
            if (excludeProductUids.contains(puid)) {
                continue;
            }

            // Linear contains checks keep each id once across all rules.
            if (!productUids.contains(puid)) {
                productUids.add(puid);
            }
        } // end for
    }

    private void applyIncludeCategories(PromotionProductSelectionRule rule, ProductSelection productSelection) {
        List<Long> includeCategoryUids = rule.getIncludeCategoryUids();
        List<Long> excludeCategoryUids = rule.getExceptCategoryUids();
        List<Long> cuids = productSelection.getCategoryUids();

        // 加入指定分类的规则
        for (Long cuid : includeCategoryUids) {
            // Same rule as for products: an excepted category is left out and repeats are skipped.
            if (excludeCategoryUids.contains(cuid)) {
                continue;
            }

            if (!cuids.contains(cuid)) {
                cuids.add(cuid);
            }
        } // end for: include categories
    }

    private void applyIncludeTags(PromotionProductSelectionRule rule, ProductSelection productSelection) {
        List<Long> includeTagUids = rule.getIncludeTagUids();
        List<Long> excludeTagUids = rule.getExceptTagUids();
        List<Long> tagUids = productSelection.getTagUids();

        // 加入指定标签的规则
        for (Long tuid : includeTagUids) {
            // Tag ids collected here are later resolved to product uids by querySdkProducts.
            if (excludeTagUids.contains(tuid)) {
                continue;
            }

            if (!tagUids.contains(tuid)) {
                tagUids.add(tuid);
            }
        } // end for: include tags
    }

    /**
     * 加载商品标签对应关系
     * @param productUids 商品id列表
     */
    private Map<Long, List<Long>> loadProductTags(List<Long> productUids) {
        // Groups mapping rows by product uid; a repeated row adds the same tag uid twice, which
        // matchesTag tolerates.
        Map<Long, List<Long>> uidsMap = new HashMap<>();

        ProductTagMappingDao tagMappingDao = ProductTagMappingDao.getInstance();
        List<SdkProductTagMapping> mappings = tagMappingDao.queryByProductUids(productUids);

        for (SdkProductTagMapping tagMapping : mappings) {
            long productUid = tagMapping.getProductUid();
            long productTagUid = tagMapping.getProductTagUid();
            List<Long> tagUids = uidsMap.get(productUid);
            if (tagUids == null) {
                tagUids = new ArrayList<>();
                uidsMap.put(productUid, tagUids);
            }

            tagUids.add(productTagUid);
        } // end for

        return uidsMap;
    } // end: loadProductTags

    /**
     * 将最新的价格设置到商品实体中
     */
    private void setProductAmount(PromotionProductDiscount discount, Product product) {
        if (product == null) {
            return;
        }

        // Type null or 1 computes sellPrice × discount ÷ NumberUtil2.PERCENT_DIVISOR, rounded
        // half-up to 6 places; any other type takes discountPrice as the amount as it stands, even
        // when it is null.
        Integer discountType = discount.getDiscountType();
        // 折扣类型为空或为1时按折扣率计算，否则使用指定的折扣价
        if (discountType == null || discountType == 1) {
            BigDecimal sellPrice = product.getSdkProduct().getSellPrice().multiply(discount.getDiscount()).divide(NumberUtil2.PERCENT_DIVISOR, 6, BigDecimal.ROUND_HALF_UP);
            product.setAmount(sellPrice);
        } else {
            product.setAmount(discount.getDiscountPrice());
        }

    } // end: setProductAmount

    /**
     * 按规则生效的时间过滤规则
     */
    public List<PromotionProductDiscountGroup> filterByTime(List<PromotionProductDiscountGroup> selectedRules,
                                                             Date now) {
        // Order is kept; a null start or end means no bound on that side.
        List<PromotionProductDiscountGroup> timeRules = new ArrayList<>();
        for (PromotionProductDiscountGroup r : selectedRules) {
            PromotionRule rule = r.getPromotionRule();

            // 检查开始日期
            if (rule.getStartDateTime() != null) {
                // before and after are strict, so a rule whose start or end equals now still
                // passes.
                if (now.before(rule.getStartDateTime())) {
                    continue;
                }
            }

            // 检查结束日期
            if (rule.getEndDateTime() != null) {
                if (now.after(rule.getEndDateTime())) {
                    continue;
                }
            }

            // After the date window, PromotionUtils decides from the cron expression, the excluded
            // times and the cron time ranges whether the rule applies at this instant.
            if (PromotionUtils.canUseRuleAtTheTime(now,
                    rule.getCronExpression(),
                    rule.getExcludeDateTime(),
                    rule.getCronTimeRanges())) {
                timeRules.add(r);
            } // end if
        } // end for

        return timeRules;
    } // end: filterByTime

    public void refreshCache() {
        // Nothing happens, and nothing is logged, when no data provider is available; otherwise
        // the cache is cleared in the order false, true, false, and then the refresh is logged.
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider != null) {
            provider.clearCacheIfNeed(false);

            provider.clearCacheIfNeed(true);

            provider.clearCacheIfNeed(false);

            AppLogger.getInstance().log("PromotionProductSelector refreshCache");
        }
    } // end: refreshCache
}// end class

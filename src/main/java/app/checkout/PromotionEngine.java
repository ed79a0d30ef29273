package app.checkout;

import app.db.CustomerCategoryDiscountDao;
import cn.valririo.www.app.AppState;
import cn.leapad.valririo.checkout.data.DataProvider;
import cn.leapad.valririo.checkout.data.DataProviderManager;
import cn.leapad.valririo.checkout.data.android.PromotionQuery;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.discount.DiscountService;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.checkout.vo.NormalBasketItem;
import cn.leapad.valririo.checkout.vo.PropertyBag;
import cn.leapad.valririo.sync.entity.SyncCustomerCategoryDiscount;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prices cart lines with the discount engine: the lines become basket items, the store's
 * promotion rules, the customer's discount and the sale's coupons go into the DiscountContext, and DiscountService
 * gives the DiscountResult. One engine per calculation mode; each keeps the context of its last run.
 */
public class PromotionEngine {
    private static final Map<Integer, PromotionEngine> engines = new HashMap<>();

    public DiscountContext discountContext = new DiscountContext();
    private volatile boolean needsRecalculation = true;
    private DiscountResult lastResult;
    private List<BasketItem> lastItems;

    private PromotionEngine() {
    }

    public static PromotionEngine getInstance() {
        return getInstance(0);
    }

    public static synchronized PromotionEngine getInstance(int calcMode) {
        PromotionEngine engine = engines.get(calcMode);
        if (engine == null) {
            engine = new PromotionEngine();
            engines.put(calcMode, engine);
        }
        return engine;
    }

    /** The next calculate runs even when the lines are the same as last time (rules or prices changed). */
    public void setNeedsRecalculation(boolean needsRecalculation) {
        this.needsRecalculation = needsRecalculation;
    }

    /**
     * A cart line as a basket item. With a customer, a product that allows member prices starts
     * from its customer price when it has one; the line's manual discount goes along.
     */
    public static BasketItem toBasketItem(Product product, SdkCustomer customer) {
        SdkProduct sdkProduct = product.getSdkProduct();
        NormalBasketItem item = new NormalBasketItem();
        item.setProductUid(sdkProduct.getUid());
        item.setCategoryUid(sdkProduct.getCategoryUid());
        item.setQuantity(product.getQty());
        BigDecimal price = sdkProduct.getSellPrice();
        if (customer != null && sdkProduct.getIsCustomerDiscount() == 1
                && sdkProduct.getCustomerPrice() != null && sdkProduct.getCustomerPrice().signum() > 0) {
            price = sdkProduct.getCustomerPrice();
        }
        item.setOriginalPrice(price == null ? BigDecimal.ZERO : price);
        item.setTaxRate(sdkProduct.getTaxFeeRate());
        item.setManualDiscount(product.getManualDiscount());
        item.setScaleWeighing(sdkProduct.isWeighting());
        item.setDiscountable(true);
        item.setMatchKey(String.valueOf(product.getUid()));
        // The line's batch-add uid is how the priced item finds its cart line again.
        if (product.getBatchAddUid() == null) {
            product.setBatchAddUid(NumberUtil2.generateUid());
        }
        item.setBatchUid(product.getBatchAddUid());
        item.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        // What SellingManager.basketItemToProduct reads back onto the priced line.
        PropertyBag bag = item.getPropertyBag();
        bag.putProperty("uid", product.getUid());
        bag.putProperty("giftParentUid", product.getGiftParentProductUid());
        bag.putProperty("hang_item_uid", product.getHangItemUid());
        bag.putProperty("hang_ticket_uid", product.getHangReceiptUid());
        bag.putProperty("hang_item_flag", product.getFlag());
        bag.putProperty("productBatches", product.getProductBatches());
        bag.putProperty("remarks", product.getRemarks());
        bag.putProperty("sellingUid", product.getSellingUid());
        bag.putProperty("businessUid", product.getBusinessUid());
        bag.putProperty("combo_group_batch_uid_keep", product.getGroupBatchUId());
        return item;
    }

    public DiscountResult calculate(List<Product> products, SdkCustomer customer, boolean force) {
        return calculate(products, customer, null, force);
    }

    /**
     * Prices the lines for the customer (null: no member discount). Without force, an unchanged
     * basket (same products, quantities, prices and customer) gives the last result again.
     */
    public synchronized DiscountResult calculate(List<Product> products, SdkCustomer customer, Object options, boolean force) {
        List<BasketItem> items = new ArrayList<>(products.size());
        for (Product product : products) {
            items.add(toBasketItem(product, customer));
        }
        Long customerUid = customer == null ? null : customer.getUid();
        List<Long> couponUids = couponUids();
        if (!force && !needsRecalculation && lastResult != null && sameItems(items, lastItems) && couponUids.equals(discountContext.getPromotionCouponUids())
                && equalsOrNull(customerUid, discountContext.getCustomerUid()) && discountContext.getRoundingType() == AppState.roundingType) {
            return lastResult;
        }
        DiscountContext context = new DiscountContext();
        context.setBasketItems(items);
        context.setCustomerUid(customerUid);
        context.setPromotionCouponUids(couponUids);
        // the rounding in force (the shop's, or the wipe-zero chosen on the pay screen): what it takes off is the result's rounding
        context.setRoundingType(AppState.roundingType);
        if (customer != null) {
            // A member in a category (uid not 0) gets the category's discount, and its per-product-category rates.
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            boolean inCategory = category != null && category.getUid() != 0;
            context.setCustomerDiscount(inCategory ? category.getDiscount() : customer.getDiscount());
            if (inCategory) {
                context.setCustomerCategoryDiscounts(categoryDiscounts(category.getUid()));
            }
        }
        needsRecalculation = false;
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider != null) {
            PromotionQuery query = new PromotionQuery();
            query.setWithBase(true);
            context.setPromotionRules(provider.getPromotionProductDiscounts(query));
        }
        discountContext = context;
        lastResult = DiscountService.getInstance().calculate(context);
        lastItems = items;
        return lastResult;
    }

    /** The promotion coupons of the sale's coupons in use (SellingManager.addPromotionCoupon); the sale's engine (mode 0) only. */
    private List<Long> couponUids() {
        List<Long> uids = new ArrayList<>();
        List<CustomerPromotionCoupon> coupons = this == engines.get(0) && AppState.sellingManager != null ? AppState.sellingManager.state.promotionCoupons : null;
        for (CustomerPromotionCoupon coupon : coupons == null ? new ArrayList<CustomerPromotionCoupon>() : coupons) {
            if (coupon.getPromotionCoupon() != null) {
                uids.add(coupon.getPromotionCoupon().getUid());
            }
        }
        return uids;
    }

    /** Product category uid to the rate the customer category has for it (table customerCategoryDiscount). */
    private static Map<Long, BigDecimal> categoryDiscounts(long customerCategoryUid) {
        Map<Long, BigDecimal> rates = new HashMap<>();
        for (SyncCustomerCategoryDiscount row : CustomerCategoryDiscountDao.getInstance().queryDiscounts("customerCategoryUid=?", new String[]{String.valueOf(customerCategoryUid)})) {
            rates.put(row.getProductCategoryUid(), row.getDiscount());
        }
        return rates;
    }

    private static boolean sameItems(List<BasketItem> a, List<BasketItem> b) {
        if (b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            BasketItem x = a.get(i), y = b.get(i);
            if (!equalsOrNull(x.getProductUid(), y.getProductUid())
                    || x.getQuantity().compareTo(y.getQuantity()) != 0
                    || x.getOriginalPrice().compareTo(y.getOriginalPrice()) != 0
                    || !equalsOrNull(x.getManualDiscount(), y.getManualDiscount())
                    || !equalsOrNull(x.getBatchUid(), y.getBatchUid())) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalsOrNull(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

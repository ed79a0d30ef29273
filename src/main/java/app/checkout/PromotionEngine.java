package app.checkout;

import cn.leapad.valririo.checkout.data.DataProvider;
import cn.leapad.valririo.checkout.data.DataProviderManager;
import cn.leapad.valririo.checkout.data.android.PromotionQuery;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.discount.DiscountService;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.DiscountContext;
import cn.leapad.valririo.checkout.vo.NormalBasketItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prices cart lines with the discount engine: the lines become basket items, the store's
 * promotion rules and the customer's discount go into the DiscountContext, and DiscountService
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
        item.setBatchUid(product.getBatchAddUid());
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
        if (!force && !needsRecalculation && lastResult != null && sameItems(items, lastItems)
                && equalsOrNull(customerUid, discountContext.getCustomerUid())) {
            return lastResult;
        }
        DiscountContext context = new DiscountContext();
        context.setBasketItems(items);
        context.setCustomerUid(customerUid);
        context.setCustomerDiscount(customer == null ? null : customer.getDiscount());
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider != null) {
            PromotionQuery query = new PromotionQuery();
            query.setWithBase(true);
            context.setPromotionRules(provider.getPromotionProductDiscounts(query));
        }
        discountContext = context;
        lastResult = DiscountService.getInstance().calculate(context);
        lastItems = items;
        needsRecalculation = false;
        return lastResult;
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
                    || !equalsOrNull(x.getManualDiscount(), y.getManualDiscount())) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalsOrNull(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}

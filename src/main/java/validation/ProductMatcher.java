package validation;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

import app.checkout.SellingManager;
import cn.valririo.www.mo.Product;

/** Checks a product before it goes into the cart, and gives each new cart line its own selling uid. */
public class ProductMatcher {

    private static final AtomicLong lastSellingUid = new AtomicLong();

    /** A product joins the cart only with its SdkProduct and a quantity (zero only when allowZero). */
    public static boolean matches(Product product, boolean allowZero) {
        return product != null && product.getSdkProduct() != null && checkQty(product, allowZero);
    }

    public static boolean checkQty(Product product, boolean allowZero) {
        BigDecimal qty = product.getQty();
        if (qty == null) {
            return false;
        }
        return allowZero || qty.signum() != 0;
    }

    /** A line without a selling uid gets a new one, unique within the running app. */
    public static void match(SellingManager manager, Product product) {
        if (product == null || product.getSellingUid() != 0) {
            return;
        }
        long uid = System.currentTimeMillis() * 1000;
        long prev;
        do {
            prev = lastSellingUid.get();
            if (uid <= prev) {
                uid = prev + 1;
            }
        } while (!lastSellingUid.compareAndSet(prev, uid));
        product.setSellingUid(uid);
    }
}

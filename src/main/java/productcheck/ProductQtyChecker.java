package productcheck;

import cn.valririo.www.mo.Product;

/** Rules on changing a sale line's quantity. */
public class ProductQtyChecker {

    /** A weighed line's quantity is its weight: it is not stepped down by one, only removed. */
    public static boolean isQtyLocked(Product product) {
        return product.isScaleWeighing() || product.getSdkProduct().isWeighting();
    }
}

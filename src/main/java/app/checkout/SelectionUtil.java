package app.checkout;

import cn.valririo.www.mo.Product;

import java.util.List;

/**
 * Told the cart's lines once SellingManager.recalculateDiscountAsync has finished (null when the
 * calculation gave no list).
 */
public interface SelectionUtil {
    void onResult(List<Product> products);
}

package productcheck;

import android.text.TextUtils;

import java.math.BigDecimal;

import app.checkout.SellingData;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Rules on changing a sale line's quantity. */
public class ProductQtyChecker {

    /** A weighed line's quantity is its weight: it is not stepped down by one, only removed. */
    public static boolean isQtyLocked(Product product) {
        return product.isScaleWeighing() || product.getSdkProduct().isWeighting();
    }

    /** A line removed by hand is kept in the sale's removed lines. */
    public static void onProductDeleted(BaseActivity activity, Product product) {
        AppState.sellingManager.state.removedProducts.add(product);
    }

    /** A combo ordered by a coupon scan: removing it drops the pending coupon too. True when one was dropped. */
    public static boolean clearGroupCoupon(BaseActivity activity, GroupProduct groupProduct) {
        SellingData state = AppState.sellingManager.state;
        if (groupProduct.getPromotionComboGroup() == null || state.couponCode == null) {
            return false;
        }
        state.couponInfo = null;
        state.couponCode = null;
        return true;
    }

    /** A short number typed that no product has: the new quantity of the last changed line (not a weighed one). True when used. */
    public static boolean intercept(MainActivity activity, String keyword) {
        if (keyword.isEmpty() || keyword.length() > 4 || !TextUtils.isDigitsOnly(keyword) || Integer.parseInt(keyword) == 0 || !activity.canEditQuantity()) {
            return false;
        }
        Product product = AppState.sellingManager.state.products.get(activity.lastChangedPosition);
        if (isQtyLocked(product)) {
            return false;
        }
        product.setQty(new BigDecimal(keyword));
        AppState.sellingManager.basketChanged = true;
        activity.refreshCart();
        return true;
    }
}

package app.belrero;

import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

/**
 * Stock checks the product screens make before changing the cart of the current sale.
 */
public class CartManager {

    /** True when qty of the product can be sold; otherwise tells the cashier the stock is short. */
    public static boolean checkStock(BigDecimal qty, SdkProduct sdkProduct) {
        return hasEnoughStock(qty, sdkProduct, true);
    }

    public static boolean hasEnoughStock(BigDecimal qty, SdkProduct sdkProduct, boolean showMessage) {
        boolean enough = AppState.sellingManager.hasEnoughStockFor(sdkProduct, qty);
        if (!enough && showMessage) {
            ManagerApp.getInstance().showToast(R.string.stock_not_enough);
        }
        return enough;
    }

    /** True when the line's stock allows it into the cart (a check on a copy: the caller adds the line). */
    public static boolean canAdd(Product product) {
        return checkStock(product.getQty(), product.getSdkProduct());
    }
}

package app.product;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;

/** The sale line last opened in the product detail screen, so that the sale list goes back to it. */
public class TemplateJsonUtil {

    /** The line last opened in the product detail screen (null: none). */
    public static Product currentProduct;

    /** Where that line stands in the sale list (0 when it is no longer in it). */
    public static int getLastPosition() {
        if (currentProduct == null || AppState.sellingManager == null) {
            return 0;
        }
        return Math.max(AppState.sellingManager.state.products.indexOf(currentProduct), 0);
    }
}

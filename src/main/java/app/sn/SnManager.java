package app.sn;

import app.db.ProductAttributeManager;
import cn.valririo.www.mo.Product;

/** Serial-number (SN) products. */
public class SnManager {

    /** The line's SN flag is read again from the product's attributes (1: its serial numbers are kept). */
    public static void refreshSn(Product product) {
        product.setEnableSn(ProductAttributeManager.getInstance().isSnEnabled(product.getSdkProduct().getUid()) ? 1 : 0);
    }
}

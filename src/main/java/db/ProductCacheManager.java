package db;

import app.db.ProductDao2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;

/** Keeps the products held in the basket up to date with the product table. */
public class ProductCacheManager {

    private static final ProductCacheManager instance = new ProductCacheManager();

    public static ProductCacheManager getInstance() {
        return instance;
    }

    /** Each basket line's product takes its stock from the table again. */
    public void refresh() {
        for (Product product : AppState.sellingManager.basket) {
            ProductDao2.getInstance().refreshStockProduct(product);
        }
    }
}

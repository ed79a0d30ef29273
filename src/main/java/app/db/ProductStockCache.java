package app.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.mo.ProductStock;

/** Stock pages fetched from the server, held until the last page is in and then written to the product table at once. */
public class ProductStockCache {

    private static final ProductStockCache instance = new ProductStockCache();
    private final List<ProductStock> pending = new ArrayList<>();

    public static ProductStockCache getInstance() {
        return instance;
    }

    public synchronized void saveStocks(ProductStock[] stocks) {
        pending.addAll(Arrays.asList(stocks));
    }

    public synchronized void flushStocks() {
        ProductDao2.getInstance().updateStocks(new ArrayList<>(pending));
        pending.clear();
    }

    /** Pages fetched by a run that is given up are dropped. */
    public synchronized void clear() {
        pending.clear();
    }
}

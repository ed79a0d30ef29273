package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import app.belrero.SyncStateUtil;

/** Refreshes the stock of the products in the stock-take list from the server into the local product table. */
public class StockRefresher {

    private static final StockRefresher INSTANCE = new StockRefresher();

    public static StockRefresher instance() {
        return INSTANCE;
    }

    /** The listed products' server stock is stored; nothing is asked for an empty list. */
    public void refresh() {
        List<Long> uids = new ArrayList<>();
        for (Product product : AppState.sellingManager.basket) {
            uids.add(product.getSdkProduct().getUid());
        }
        if (uids.isEmpty()) {
            return;
        }
        SyncStateUtil.queryStock(uids, (stocks, error) -> {
            if (stocks != null) {
                ProductDao2.getInstance().updateStocks(stocks);
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}

package app.belrero;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.vo.SdkProduct;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** State of the sale screens' stock sync: when it last ran and the products still to fetch. */
public class SyncStateUtil {
    /** Stocks are fetched in pages of this many, after the id of the last stock received. */
    private static final int STOCK_PAGE_SIZE = 1000;
    private static final int UID_BATCH_SIZE = 100;

    public static long lastSyncTime;
    /** Uids of stocked products this device has not stored yet; the stock cache adds them. */
    public static final Set<Long> pendingUids = new LinkedHashSet<>();

    public static void markSynced() {
        lastSyncTime = System.currentTimeMillis();
    }

    public static void reset() {
        pendingUids.clear();
    }

    /** Asks for the stock page after lastId; the answer is posted with tag tagPrefix + "update-stock". */
    public static void fetchStock(String tagPrefix, int lastId) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("lastId", lastId);
        params.put("pageSize", STOCK_PAGE_SIZE);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl("pos/v1/productStock/queryStocksAfterId"),
                params, ProductStock[].class, tagPrefix + "update-stock"));
    }

    /** Asks for the next batch of pending products (tag tagPrefix + "queryProductsByUids"); false when none is pending. */
    public static boolean queryPendingProducts(String tagPrefix) {
        if (pendingUids.isEmpty()) {
            return false;
        }
        List<Long> batch = new ArrayList<>();
        for (Iterator<Long> it = pendingUids.iterator(); it.hasNext() && batch.size() < UID_BATCH_SIZE; ) {
            batch.add(it.next());
            it.remove();
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("productUids", batch);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl("pos/v1/product/queryByUids"),
                params, SdkProduct[].class, tagPrefix + "queryProductsByUids"));
        return true;
    }

    /** The server stock of these products, handed to callback with null, or null with the error text. */
    public static void queryStock(List<Long> productUids, Function2<? super ArrayList<ProductStock>, ? super String, Unit> callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("productUids", productUids);
        ApiRequest<ProductStock[]> request = new ApiRequest<>(ApiConfig.buildUrl("pos/v1/productStock/queryByProductUids"),
                params, ProductStock[].class, "queryStockByProductUids");
        request.setSuccessListener(data -> {
            if (data.isSuccess()) {
                ProductStock[] stocks = data.getResult();
                callback.invoke(stocks == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stocks)), null);
            } else {
                callback.invoke(null, data.getAllErrorMessage());
            }
        });
        ManagerApp.getRequestQueue().add(request);
    }
}

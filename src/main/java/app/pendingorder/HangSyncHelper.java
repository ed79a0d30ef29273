package app.pendingorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.db.SelfServiceOrderTable;
import app.settings.HangOrderApi;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SelfHangOrderItem;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.web_order.Productorder;

/**
 * Keeps the server's copy of hung orders in step for self-ordering tables: only while self orders
 * are on and their sync is not switched off.
 */
public class HangSyncHelper {

    private static boolean isSyncOn() {
        return AppConfig.selfOrderEnabled && !AppConfig.selfOrderSyncDisabled;
    }

    /**
     * Uploads the items of one hang (hangUid, in group groupUid), pageSize items a request, from
     * index start on.
     */
    public static void syncHangItems(String groupUid, String hangUid, int start, int pageSize, List<Product> products) {
        if (!isSyncOn() || products == null || start >= products.size()) {
            return;
        }
        int end = Math.min(products.size(), start + pageSize);
        List<SelfHangOrderItem> items = new ArrayList<>(end - start);
        for (Product product : products.subList(start, end)) {
            SelfHangOrderItem item = new SelfHangOrderItem();
            item.setUId(product.getHangItemUid() != 0 ? product.getHangItemUid() : NumberUtil2.generateUid());
            item.setHangOrderUId(Long.valueOf(hangUid));
            item.setProductUId(product.getSdkProduct().getUid());
            item.setQuantity(product.getQty());
            item.setBarcode(product.getSdkProduct().getBarcode());
            item.setCurrPrice(product.getSdkProduct().getSellPrice());
            items.add(item);
        }
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/saveHangOrderItems");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("groupUid", groupUid);
        params.put("hangOrderUid", hangUid);
        params.put("items", items);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url, params, null, "HangSyncHelper-syncHangItems"));
        syncHangItems(groupUid, hangUid, end, pageSize, products);
    }

    /** Self-service orders that were hung and are now done: their local rows go. */
    public static void removeSelfOrders(List<String> selfOrderNos) {
        if (CollectionUtil.isNotEmpty(selfOrderNos)) {
            SelfServiceOrderTable.getInstance().deleteByOrderNo(selfOrderNos);
        }
    }

    /** Deletes every server hang-order temp of the group. */
    public static void removeHang(String groupUid) {
        HangOrderApi.queryHangOrderTempByGroupUid(Long.parseLong(groupUid)).setSuccessListener(respondData -> {
            SelfHangOrderTemp[] temps = respondData.getResult();
            if (respondData.isSuccess() && temps != null) {
                for (SelfHangOrderTemp temp : temps) {
                    HangOrderApi.deleteHangOrderTemp(temp.getUid(), "HangSyncHelper-removeHang");
                }
            }
        });
    }

    /** Web orders cancelled after they were hung: their self-service rows are removed. */
    public static void syncCancelledOrders(List<Productorder> productorders) {
        if (!isSyncOn() || CollectionUtil.isEmpty(productorders)) {
            return;
        }
        List<String> orderNos = new ArrayList<>(productorders.size());
        for (Productorder productorder : productorders) {
            orderNos.add(productorder.getOrderNo());
        }
        removeSelfOrders(orderNos);
    }
}

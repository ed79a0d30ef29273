package cache;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** Web orders looked up by order number while a history screen is open; emptied when it closes. */
public class OrderCache {

    private static final Map<String, ProductOrderAndItems> orders = new HashMap<>();

    public static synchronized void clear() {
        orders.clear();
    }
}

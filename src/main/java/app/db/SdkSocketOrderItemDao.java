package app.db;

import cn.valririo.www.vo.web_order.SdkSocketOrderItem;

/** Items of the orders that came in over the socket, found by their order id. */
public class SdkSocketOrderItemDao extends RowTable<SdkSocketOrderItem> {

    private static SdkSocketOrderItemDao instance;

    private SdkSocketOrderItemDao() {
        super("socketorderitem", SdkSocketOrderItem.class, "orderid BIGINT(19)", "data TEXT");
    }

    public static synchronized SdkSocketOrderItemDao getInstance() {
        if (instance == null) {
            instance = new SdkSocketOrderItemDao();
        }
        return instance;
    }
}

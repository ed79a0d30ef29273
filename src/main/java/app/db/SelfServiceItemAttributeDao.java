/*
 * Keeps self-service order item attributes as RowTable rows keyed by productOrderItemId, with the
 * whole object as JSON in the data column, and removes them by item id.
 */
package app.db;

import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;

/** Attributes of self-service order items, found by the item id (productOrderItemId). */
public class SelfServiceItemAttributeDao extends RowTable<SyncSelfServiceOrderItemAttribute> {

    private static SelfServiceItemAttributeDao instance;

    private SelfServiceItemAttributeDao() {
        super("selfServiceOrderItemAttribute", SyncSelfServiceOrderItemAttribute.class, "productOrderItemId BIGINT(19)", "data TEXT");
    }

    public static synchronized SelfServiceItemAttributeDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceItemAttributeDao();
        }
        return instance;
    }

    /**
     * Removes every attribute row of the item and returns how many were deleted.
     */
    public int deleteByOrderItemId(Long orderItemId) {
        return delete("productOrderItemId=?", new String[]{String.valueOf(orderItemId)});
    }
}

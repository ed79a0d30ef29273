package app.pendingorder2;

import java.util.List;

import app.db.RowTable;
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;

/** The store coupons used on pending orders, as the host syncs them (table pendingOrderCouponCost, one row a uid). */
public class CouponCostDao extends RowTable<PendingOrderCouponCost> {

    private static CouponCostDao instance;

    private CouponCostDao() {
        super("pendingOrderCouponCost", PendingOrderCouponCost.class, "uid BIGINT(19)", "data TEXT");
    }

    private static synchronized CouponCostDao table() {
        if (instance == null) {
            instance = new CouponCostDao();
            instance.createTable();
        }
        return instance;
    }

    /** A full sync replaces every row; otherwise the deleted uids go and the given costs are written. */
    public static synchronized boolean syncData(boolean isFullSync, List<PendingOrderCouponCost> costs, List<Long> deleteUids) {
        if (isFullSync) {
            table().delete(null, null);
        } else if (deleteUids != null) {
            deleteByUids(deleteUids);
        }
        return costs == null || insertOrUpdateAll(costs);
    }

    public static synchronized void deleteByUids(List<Long> uids) {
        for (Long uid : uids) {
            table().delete("uid=?", new String[]{String.valueOf(uid)});
        }
    }

    public static synchronized boolean insertOrUpdateAll(List<PendingOrderCouponCost> costs) {
        for (PendingOrderCouponCost cost : costs) {
            if (table().saveByKey(cost, "uid") < 0) {
                return false;
            }
        }
        return true;
    }
}

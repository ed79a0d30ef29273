package app.db;

import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.List;

/** The dining tables of the store, by uid; inChargeUserIds lists the cashiers in charge of a table (",1,2,"). */
public class RestaurantTableDao extends RowTable<SdkRestaurantTable> {

    private static RestaurantTableDao instance;

    private RestaurantTableDao() {
        super("restaurantTable", SdkRestaurantTable.class, "uid BIGINT(19)", "restaurantAreaUid BIGINT(19)", "name TEXT", "number TEXT", "enable INT", "inChargeUserIds TEXT", "data TEXT");
    }

    public static synchronized RestaurantTableDao getInstance() {
        if (instance == null) {
            instance = new RestaurantTableDao();
        }
        return instance;
    }

    /** The tables the cashier is in charge of. */
    public List<SdkRestaurantTable> queryInChargeTables(long userId) {
        return query("inChargeUserIds LIKE ?", new String[]{"%," + userId + ",%"});
    }
}

package app.db;

import cn.valririo.www.vo.SdkRestaurantArea;

/** The dining areas of the store; swapTableEnablePrinter=0 keeps table swaps in the area from printing. */
public class RestaurantAreaDao extends RowTable<SdkRestaurantArea> {

    private static RestaurantAreaDao instance;

    private RestaurantAreaDao() {
        super("restaurantArea", SdkRestaurantArea.class, "uid BIGINT(19)", "name TEXT", "seatingFeeName TEXT", "swapTableEnablePrinter INT", "data TEXT");
        // The area's tables live in restaurantTable.
        skippedFields.add("sdkRestaurantTables");
    }

    public static synchronized RestaurantAreaDao getInstance() {
        if (instance == null) {
            instance = new RestaurantAreaDao();
        }
        return instance;
    }
}

package checkout;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.vo.SdkRestaurantTable;

/** The restaurant tables of a checked-out order as receipts show them. */
public class CheckoutTableHelper {

    /** The order's tables, each uid once, in order; an empty list when there are none. */
    public static List<SdkRestaurantTable> getTables(List<SdkRestaurantTable> tables) {
        Map<Long, SdkRestaurantTable> byUid = new LinkedHashMap<>();
        if (tables != null) {
            for (SdkRestaurantTable table : tables) {
                if (table != null && !byUid.containsKey(table.getUid())) {
                    byUid.put(table.getUid(), table);
                }
            }
        }
        return new ArrayList<>(byUid.values());
    }

    /** The tables' names (the full name where known) joined by ","; "" when there are none. */
    public static String getMarkName(List<SdkRestaurantTable> tables) {
        StringBuilder sb = new StringBuilder();
        for (SdkRestaurantTable table : tables) {
            String name = TextUtils.isEmpty(table.getTableFullName()) ? table.getName() : table.getTableFullName();
            if (!TextUtils.isEmpty(name)) {
                sb.append(sb.length() > 0 ? "," : "").append(name);
            }
        }
        return sb.toString();
    }
}

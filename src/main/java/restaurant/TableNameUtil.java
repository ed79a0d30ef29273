package restaurant;

import java.util.List;

import cn.valririo.www.vo.SdkRestaurantTable;

/** Table labels of tickets and receipts. */
public class TableNameUtil {

    /** "name-split" for a split table, else the name ("" for null). */
    public static String formatTableName(String name, String splitName) {
        String n = name == null ? "" : name;
        return splitName == null || splitName.isEmpty() ? n : n + "-" + splitName;
    }

    /** The tables' names joined by ",", or markNo when the ticket has no tables. */
    public static String getTableNames(List<SdkRestaurantTable> tables, String markNo) {
        if (tables == null || tables.isEmpty()) {
            return markNo;
        }
        StringBuilder sb = new StringBuilder();
        for (SdkRestaurantTable t : tables) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(t.getName() == null ? "" : t.getName());
        }
        return sb.toString();
    }
}

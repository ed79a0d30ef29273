package data;

import java.util.List;

import app.db.RowTable;
import cn.valririo.www.hostclient.objects.ProductStockOccupation;

/** How much of each product's stock the open table orders hold, as the host last reported it (one row a product). */
public class ProductStockOccupationTable extends RowTable<ProductStockOccupation> {

    private static ProductStockOccupationTable instance;

    private ProductStockOccupationTable() {
        super("productStockOccupation", ProductStockOccupation.class, "productUid BIGINT(19)", "occupiedQuantity TEXT");
    }

    private static synchronized ProductStockOccupationTable table() {
        if (instance == null) {
            instance = new ProductStockOccupationTable();
            instance.createTable();
        }
        return instance;
    }

    /** Writes each product's occupation over the one stored for it. */
    public static synchronized void saveAll(List<ProductStockOccupation> occupations) {
        for (ProductStockOccupation occupation : occupations) {
            table().saveByKey(occupation, "productUid");
        }
    }

    /** The product's occupation as the host reported it; null when the host reported none. */
    public static synchronized ProductStockOccupation find(long productUid) {
        List<ProductStockOccupation> rows = table().query("productUid=?", new String[]{String.valueOf(productUid)});
        return rows.isEmpty() ? null : rows.get(0);
    }
}

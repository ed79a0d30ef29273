/*
 * Reads a product's nutrients from productNutrient, left-joined with nutrient for name, unit and
 * standard quantity. Each stored per-unit quantity is scaled by the requested amount. Each row is
 * built as a JsonObject and mapped to SdkProductNutrient with Gson. createTable makes
 * productNutrient only and refreshes the held database handle.
 */
package app.db;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import cn.valririo.www.mo.SdkProductNutrient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The nutrients a product holds a unit (table productNutrient, joined with nutrient for the name,
 * unit and daily reference quantity).
 */
public class NutrientRepository {

    private static NutrientRepository instance;

    /**
     * Shared and used only to turn each row's JsonObject into a SdkProductNutrient.
     */
    private static final Gson GSON = new Gson();

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private NutrientRepository() {
    }

    public static synchronized NutrientRepository getInstance() {
        if (instance == null) {
            instance = new NutrientRepository();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(productUid, nutrientUid) allows one row per product and nutrient pair.
        database.execSQL("CREATE TABLE IF NOT EXISTS productNutrient ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "productUid BIGINT(19),"
                + "nutrientUid BIGINT(19),"
                + "quantity decimal(10,5),"
                + "UNIQUE(productUid, nutrientUid));");
        return true;
    }

    /** The product's nutrients for the given quantity of it (per-unit content times quantity). */
    public List<SdkProductNutrient> getProductNutrients(long productUid, BigDecimal quantity) {
        List<SdkProductNutrient> nutrients = new ArrayList<>();
        // LEFT JOIN keeps rows whose nutrientUid has no nutrient row; their name, unit and
        // standard quantity come back null. ORDER BY pn.id follows the autoincrement order of
        // insertion.
        Cursor cursor = database.rawQuery("SELECT pn.nutrientUid, n.name, n.unitName, pn.quantity, n.standardQuantity"
                + " FROM productNutrient pn LEFT JOIN nutrient n ON n.uid=pn.nutrientUid WHERE pn.productUid=? ORDER BY pn.id",
                new String[]{String.valueOf(productUid)});
        try {
            while (cursor.moveToNext()) {
                JsonObject fields = new JsonObject();
                fields.addProperty("nutrientUid", cursor.getLong(0));
                fields.addProperty("nutrientName", cursor.getString(1));
                fields.addProperty("nutrientUnitName", cursor.getString(2));
                // The value is read as a string into BigDecimal to keep its decimal digits; a null
                // column counts as zero.
                BigDecimal perUnit = cursor.isNull(3) ? BigDecimal.ZERO : new BigDecimal(cursor.getString(3));
                // A null quantity counts as one. For example, per-unit 0.25 with quantity 3 gives
                // 0.75, and with null gives 0.25.
                fields.addProperty("quantity", perUnit.multiply(quantity == null ? BigDecimal.ONE : quantity));
                // A null standard quantity is left out of the JSON rather than written as null.
                if (!cursor.isNull(4)) {
                    fields.addProperty("standardQuantity", new BigDecimal(cursor.getString(4)));
                }
                nutrients.add(GSON.fromJson(fields, SdkProductNutrient.class));
            }
        } finally {
            // The finally block closes the cursor even when a BigDecimal parse throws.
            cursor.close();
        }
        return nutrients;
    }
}

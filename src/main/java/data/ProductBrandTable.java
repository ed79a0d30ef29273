/*
 * Finds product brands in the productbrand table, one row per brand uid, through RowTable's query
 * helpers. findByProductUid first looks up the product's common attributes that name a brand, then
 * fetches the brand row by that uid.
 */
package data;

import java.util.List;

import app.db.ProductAttributeManager;
import app.db.RowTable;
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.mo.SdkProductBrand;

/** The store's product brands (table productbrand), one row a brand. */
public class ProductBrandTable extends RowTable<SdkProductBrand> {

    private static ProductBrandTable instance;

    private ProductBrandTable() {
        super("productbrand", SdkProductBrand.class, "uid BIGINT(19)", "name TEXT");
    }

    public static synchronized ProductBrandTable getInstance() {
        if (instance == null) {
            instance = new ProductBrandTable();
        }
        return instance;
    }

    /** The brand its common attributes give the product, or null. */
    public SdkProductBrand findByProductUid(long productUid) {
        // Only attributes with a non-null brandUid come back, so an empty list means no brand is
        // linked.
        List<SyncProductCommonAttribute> attributes = ProductAttributeManager.getInstance().query(
                "productUid=? AND brandUid IS NOT NULL", new String[]{String.valueOf(productUid)});
        if (attributes.isEmpty()) {
            return null;
        }
        // When several attributes match, the first one returned decides which brand is looked up.
        return first("uid=?", new String[]{String.valueOf(attributes.get(0).getBrandUid())});
    }
}

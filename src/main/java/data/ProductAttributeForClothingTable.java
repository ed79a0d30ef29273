package data;

import app.db.RowTable;
import cn.valririo.www.vo.SdkProductAttributeForClothing;

/** The clothing attributes of products (material, origin, safety class, standard, tag price), one row a product. */
public class ProductAttributeForClothingTable extends RowTable<SdkProductAttributeForClothing> {

    private static ProductAttributeForClothingTable instance;

    private ProductAttributeForClothingTable() {
        super("productattributeforclothing", SdkProductAttributeForClothing.class, "productUid BIGINT(19)",
                "material TEXT", "originalPlace TEXT", "sTC TEXT", "performStandard TEXT", "tagPrice DECIMAL(10,5)");
    }

    public static synchronized ProductAttributeForClothingTable getInstance() {
        if (instance == null) {
            instance = new ProductAttributeForClothingTable();
        }
        return instance;
    }
}

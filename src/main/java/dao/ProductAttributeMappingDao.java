/*
 * Keeps product-to-attribute mappings, with uid and productUid as their own columns beside the
 * JSON data, behind one lazily created shared instance.
 */
package dao;

import app.db.RowTable;
import cn.valririo.www.vo.SdkProductAttributeMapping;

/** Which attributes (tags) each product offers. */
public class ProductAttributeMappingDao extends RowTable<SdkProductAttributeMapping> {

    private static ProductAttributeMappingDao instance;

    private ProductAttributeMappingDao() {
        super("productAttributeMapping", SdkProductAttributeMapping.class, "uid BIGINT(19)", "productUid BIGINT(19)", "data TEXT");
    }

    /**
     * Synchronized so that two threads cannot each build an instance.
     */
    public static synchronized ProductAttributeMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductAttributeMappingDao();
        }
        return instance;
    }
}

/*
 * Reads the component rows of composed products from table caseProductItem, the same table and
 * columns that CaseProductDao maps; findByProduct returns every row whose caseProductUid is the
 * given product's uid.
 */
package app.db;

import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/** The components of composed products (recipes, bouquets): caseProductUid is made of caseItemProductQuantity of caseItemProductUid. */
public class CaseItemDao extends RowTable<SdkCaseProductItem> {

    private static CaseItemDao instance;

    private CaseItemDao() {
        super("caseProductItem", SdkCaseProductItem.class, "uid BIGINT(19)", "caseProductUid BIGINT(19)", "caseItemProductUid BIGINT(19)", "caseItemProductUnitUid BIGINT(19)", "caseItemProductQuantity decimal(10,5)");
    }

    /**
     * Created on the first call; synchronized so that concurrent first calls still share one
     * instance.
     */
    public static synchronized CaseItemDao getInstance() {
        if (instance == null) {
            instance = new CaseItemDao();
        }
        return instance;
    }

    public List<SdkCaseProductItem> findByProduct(SdkProduct product) {
        return query("caseProductUid=?", new String[]{String.valueOf(product.getUid())});
    }
}

package app.db;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/**
 * Loose-sale rules of case products (table caseProductItem, as the full load writes it): one of the case product
 * (caseProductUid) is caseItemProductQuantity units of the case item product (caseItemProductUid).
 * productStock is read as the case product's current stock.
 */
public class CaseProductDao extends RowTable<SdkCaseProductItemForRetail> {

    private static CaseProductDao instance;

    private static final String WITH_STOCK = "SELECT r.*, p.stock AS productStock FROM caseProductItem r"
            + " LEFT JOIN product p ON p.uid=r.caseProductUid LEFT JOIN product c ON c.uid=r.caseItemProductUid";

    /** The case item product is short while its case product still has stock: open cases. */
    private static final String NEED_UNPACK = " WHERE c.stock<0 AND p.stock>0";

    /** The case product is short while its items make at least one case: pack them back (a stock of -3 packs 3). */
    private static final String NEED_PACK = " WHERE p.stock<0 AND c.stock>=r.caseItemProductQuantity";

    private CaseProductDao() {
        super("caseProductItem", SdkCaseProductItemForRetail.class, "uid BIGINT(19)", "caseProductUid BIGINT(19)",
                "caseItemProductUid BIGINT(19)", "caseItemProductUnitUid BIGINT(19)", "caseItemProductQuantity decimal(10,5)");
    }

    public static synchronized CaseProductDao getInstance() {
        if (instance == null) {
            instance = new CaseProductDao();
        }
        return instance;
    }

    public SdkCaseProductItemForRetail getRetailItem(long productUid) {
        return first("caseProductUid=?", new String[]{String.valueOf(productUid)});
    }

    /** True when the product is sold loose out of a case product. */
    public boolean hasCaseProductItem(Product product) {
        return exists("caseItemProductUid=?", new String[]{String.valueOf(product.getSdkProduct().getUid())});
    }

    /** True when the product is itself the case of some loose-sold product. */
    public boolean hasBigProduct(SdkProduct sdkProduct) {
        return exists("caseProductUid=?", new String[]{String.valueOf(sdkProduct.getUid())});
    }

    private List<SdkCaseProductItemForRetail> withStock(String where) {
        return rows(database.rawQuery(WITH_STOCK + where, null));
    }

    public List<SdkCaseProductItemForRetail> getNeedUnpacks() {
        return withStock(NEED_UNPACK);
    }

    public List<SdkCaseProductItemForRetail> getNeedPacks() {
        return withStock(NEED_PACK);
    }

    public boolean hasNeedUnpack() {
        return !getNeedUnpacks().isEmpty();
    }

    public boolean hasNeedPack() {
        return !getNeedPacks().isEmpty();
    }
}

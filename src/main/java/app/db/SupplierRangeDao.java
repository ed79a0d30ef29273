/*
 * Records each product's suppliers and buy prices as RowTable rows.
 */
package app.db;

import cn.valririo.www.vo.SdkProductSupplierRange;

/** Which suppliers deliver each product and at what purchase price. */
public class SupplierRangeDao extends RowTable<SdkProductSupplierRange> {

    private static SupplierRangeDao instance;

    private SupplierRangeDao() {
        // With no data column, only these five fields are written and read back; any other field
        // of the row class is lost.
        super("productSupplierRange", SdkProductSupplierRange.class, "productUid BIGINT(19)", "supplierUid BIGINT(19)", "sourceType INT", "buyPrice decimal(10,5)", "lastBuyPrice decimal(10,5)");
    }

    public static synchronized SupplierRangeDao getInstance() {
        if (instance == null) {
            instance = new SupplierRangeDao();
        }
        return instance;
    }
}

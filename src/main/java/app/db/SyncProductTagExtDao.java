package app.db;

import java.math.BigDecimal;

/**
 * Extra data of product tags (table productTagExt), such as the tax rate a tag carries.
 */
public class SyncProductTagExtDao extends RowTable<SyncProductTagExtDao.TagExt> {

    private static SyncProductTagExtDao instance;

    public static class TagExt {
        private long productTagUid;
        private BigDecimal taxPercent;

        public BigDecimal getTaxPercent() {
            return taxPercent;
        }
    }

    private SyncProductTagExtDao() {
        super("productTagExt", TagExt.class, "productTagUid BIGINT(19)", "taxPercent decimal(10,4)");
    }

    public static synchronized SyncProductTagExtDao getInstance() {
        if (instance == null) {
            instance = new SyncProductTagExtDao();
        }
        return instance;
    }
}

/*
 * Stores product-to-tag rows (product uid, tag uid, tag group uid, tag name) through RowTable and
 * answers three lookups: the rows of a set of products, the distinct products holding any of a set
 * of tags, and one product's tag name in one group. The two list lookups build an IN clause with
 * one ? mark per uid from placeholders and bind the uids as text from toArgs, so both helpers must
 * get the same list. A null or empty uid list returns an empty list without touching the database.
 */
package app.db;

import com.tencent.wcdb.Cursor;

import cn.valririo.www.vo.SdkProductTagMapping;

import java.util.ArrayList;
import java.util.List;

/** Which tags (with their group and name) each product carries. */
public class ProductTagMappingDao extends RowTable<SdkProductTagMapping> {

    /**
     * Created on the first getInstance call; the synchronized method keeps a second one from being
     * built.
     */
    private static ProductTagMappingDao instance;

    private ProductTagMappingDao() {
        // RowTable adds the id primary key in front of these four columns.
        super("productTagMapping", SdkProductTagMapping.class, "productUid BIGINT(19)", "productTagUid BIGINT(19)", "productTagGroupUid BIGINT(19)", "productTagName TEXT");
    }

    public static synchronized ProductTagMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductTagMappingDao();
        }
        return instance;
    }

    /**
     * Joins count marks with commas, e.g. 3 gives "?,?,?"; 0 would give an empty IN list, which
     * callers avoid by returning early.
     */
    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }

    /**
     * Keeps list order so each value lines up with its mark, e.g. [7, 12] becomes {"7", "12"}.
     */
    private static String[] toArgs(List<Long> uids) {
        String[] args = new String[uids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(uids.get(i));
        }
        return args;
    }

    public List<SdkProductTagMapping> queryByProductUids(List<Long> productUids) {
        if (productUids == null || productUids.isEmpty()) {
            return new ArrayList<>();
        }
        return query("productUid IN (" + placeholders(productUids.size()) + ")", toArgs(productUids));
    }

    /** The products carrying any of the tags, each once. */
    public List<Long> queryProductUidsByTagUids(List<Long> tagUids) {
        List<Long> productUids = new ArrayList<>();
        if (tagUids == null || tagUids.isEmpty()) {
            return productUids;
        }
        // The leading true asks for DISTINCT rows, so a product matching two of the tags is added
        // once.
        Cursor cursor = database.query(true, tableName, new String[]{"productUid"},
                "productTagUid IN (" + placeholders(tagUids.size()) + ")", toArgs(tagUids), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                productUids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return productUids;
    }

    /** Name of the product's tag in the group, or "" when it has none there. */
    public String getTagValue(long productUid, long groupUid) {
        // Ordering by id with limit "1" picks the earliest stored row when the product has several
        // tags in the group.
        Cursor cursor = database.query(tableName, new String[]{"productTagName"}, "productUid=? AND productTagGroupUid=?",
                new String[]{String.valueOf(productUid), String.valueOf(groupUid)}, null, null, "id", "1");
        try {
            // A NULL name is treated the same as no row and gives "".
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}

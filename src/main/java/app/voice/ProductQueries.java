/*
 * Builds SQLite queries over products for weighing and counting, returning raw cursors that
 * readProducts turns into Product objects a page at a time. Most queries append joinSql, whose
 * inner join on cate keeps only weighing or counting products and whose left join supplies the PLU
 * code. Each projection also returns ct.isCounting so readProducts can set the weighing flag.
 * copyProduct builds a new SdkProduct from another's fields.
 */
package app.voice;

import android.database.Cursor;

import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import app.db.DatabaseHelper;
import app.db.ProductDao2;

public class ProductQueries {
    /**
     * Trailing fragment placed after a table expression; the inner join drops products whose cate
     * row has neither isWeighing nor isCounting set to 1, and the left join keeps products without
     * a productcommonattribute row, giving a null pluCode.
     */
    public static String joinSql = "INNER JOIN cate ct ON (product.uid = ct.productUid AND (ct.isWeighing = 1 OR ct.isCounting = 1))"
            + "LEFT JOIN productcommonattribute ptt ON product.uid=ptt.productUid ";

    /**
     * Returns null for null input; otherwise copies through the long constructor and then sets the
     * fields that constructor does not take.
     */
    public static SdkProduct copyProduct(SdkProduct sp) {
        if (sp == null) {
            return sp;
        }

        SdkProduct spCopy = new SdkProduct(sp.getUid(), sp.getSdkCategory(), sp.getSdkSupplier(), null, sp.getName(), sp.getBarcode(), sp.getBuyPrice(),
                sp.getSellPrice(), sp.getStock(), sp.getMaxStock(), sp.getMinStock(), sp.getPinyin(), sp.getSellPrice2(), sp.getCustomerPrice(),
                sp.getProductionDate(), sp.getShelfLife(), sp.getAttribute1(), sp.getAttribute2(), sp.getAttribute3(), sp.getAttribute4(), sp.getIsPoint(),
                sp.getIsCustomerDiscount(), sp.getIsGift(), sp.getDescription(), sp.getEnable(), sp.getCreatedDatetime(), sp.getUpdatedDatetime());
        spCopy.setCategoryUid(sp.getCategoryUid());
        spCopy.setIsCaseProduct(sp.getIsCaseProduct());
        spCopy.setQuickTick(sp.getQuickTick());
        spCopy.setNoStock(sp.getNoStock());

        spCopy.setAttribute5(sp.getAttribute5());
        spCopy.setAttribute6(sp.getAttribute6());
        spCopy.setAttribute7(sp.getAttribute7());
        spCopy.setAttribute8(sp.getAttribute8());
        spCopy.setAttribute9(sp.getAttribute9());
        spCopy.setAttribute10(sp.getAttribute10());
        spCopy.setBrandUid(sp.getBrandUid());

        return spCopy;
    }
    public static Cursor queryByCategory(long categoryUid) {
        final String sql = "product LEFT JOIN productoption ON product.uid=productoption.productUid " + joinSql;
        // Aliases lp, ps, pb, po and pa expose lowercased pinyin, sell price, barcode, product
        // order and the first non-null of attribute4 and attribute5.
        String[] colums = new String[] {
                "product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"
                , "ptt.pluCode"
                , "ct.isCounting"
        };
        // The left join on productoption lets products without an option row pass, since the
        // hideFromEShop IS NULL test accepts them.
        String where = "product.categoryUid=" + categoryUid
                + " AND product.enable=1 AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) ";
        String[] args = {};
        String orderBy = ProductDao2.getInstance().orderBy(null);

        return DatabaseHelper.getDatabase().query(sql, colums, where, args, null, null, orderBy);
    }

    /**
     * Reads at most count products starting at row start; a null cursor or a start at or past the
     * row count gives an empty list. With 10 rows, start 8 and count 5, rows 8 and 9 are read and
     * two products returned.
     */
    public static List<Product> readProducts(Cursor cursor, int start, int count) {
        List<Product> products = new LinkedList<Product>();

        if (cursor == null || cursor.getCount() <= start) {
            return products;
        }

        cursor.moveToPosition(start);
        while (!cursor.isAfterLast()) {
            SdkProduct sp = ProductDao2.getInstance().readSdkProduct(cursor, true);
            Product pd = new Product(sp, BigDecimal.ONE);
            int columnPluCode = cursor.getColumnIndex("pluCode");
            int ctisCounting = cursor.getColumnIndex("isCounting");
            // Column lookups return -1 when the query did not select that column, so pluCode and
            // isCounting are applied only when present.
            if (columnPluCode > -1) {
                String serial = cursor.getString(columnPluCode);
                pd.setPluCode(serial);
            }
            if (ctisCounting > -1) {
                int isCounting = cursor.getInt(ctisCounting);
                pd.setIsCounting(isCounting);
                // The join keeps weighing and counting products: one not counted is weighed.
                sp.setIsWeighting(isCounting != 1);
            }

            products.add(pd);
            // Breaking before moveToNext leaves the cursor on the last row read.
            if (products.size() >= count) {
                break;
            }

            cursor.moveToNext();
        }

        return products;
    }

    /*
     * 查询所有启用且未在网店隐藏的称重/计数商品
     * @return Cursor
     */
    public static Cursor queryEnabled() {
        final String sql = "product LEFT JOIN productoption ON product.uid=productoption.productUid " + joinSql;
        String[] colums = new String[] {
                "product.*,LOWER(product.pinyin) AS lp, product.sellPrice AS ps,product.barcode AS pb,productoption.productOrder AS po,IFNULL(product.attribute4,product.attribute5) AS pa"
                , "ptt.pluCode"
                , "ct.isCounting"
        };
        String where = "product.enable=1 AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) ";
        String[] args = {};
        String orderBy = ProductDao2.getInstance().orderBy(null);

        return DatabaseHelper.getDatabase().query(sql, colums, where, args, null, null, orderBy);
    }
    /*
     * 按PLU码模糊查询商品
     * @param pattern
     * @param isAllcate 为false时只查询listcategoryUids中的分类
     * @param listcategoryUids
     * @return Cursor
     */
    public static Cursor searchByPluCode(String pattern, boolean isAllcate, List<Long> listcategoryUids) {
        String startPattern = pattern + "%";
        // The pattern is bound as %pattern%, matching anywhere in the PLU code.
        String selectorPattern = "%" + pattern + "%";
        // Here the cate join is a left join and the enable test sits in the product join, so
        // enabled products with a PLU row come back even without a cate row, then with a null
        // isCounting.
        String table = "productcommonattribute INNER JOIN product ON (product.enable = 1 AND product.uid = productcommonattribute.productUid) "
                + "LEFT JOIN cate ct ON productcommonattribute.productUid=ct.productUid";
        String[] products = {
                "product.*"
                , "productcommonattribute.pluCode"
                , "ct.isCounting"
        };
        String whereSql = "pluCode LIKE ?";
        StringBuilder categoryStringBuilder;
        if (!isAllcate) {
            categoryStringBuilder = new StringBuilder(256);

            // Category uids are written as quoted literals, comma separated: uids 3 and 7 give
            // IN('3','7').
            for (long categoryUid : listcategoryUids) {
                categoryStringBuilder.append("'").append(categoryUid).append("'").append(',');
            }
            if (categoryStringBuilder.length() > 0) {
                //把最后的分隔符删掉
                categoryStringBuilder.deleteCharAt(categoryStringBuilder.length() - 1);
            }
            String sString = categoryStringBuilder.toString();
            whereSql += " AND product.categoryUid IN(" + sString + ")";
        }

        String orderBy = null;
        // Results are capped at 300 rows with no ordering.
        String limitCount = "300";
        return DatabaseHelper.getDatabase().query(table, products, whereSql, new String[]{selectorPattern}, null, null, orderBy, limitCount);
    }
    /*
     * 按拼音或名称模糊查询商品
     * @param pattern
     */
    public static Cursor searchByName(String pattern, boolean isAllcate, List<Long> listcategoryUids) {
        String startPattern = pattern + "%";
        String selectorPattern = "%" + pattern + "%";
        // 排序语句直接拼接，单引号需转义
        String orderPinyin = "CASE WHEN pinyin = '" + String.valueOf(pattern).replace("'", "''")
                + "' THEN 0 WHEN pinyin LIKE '" + startPattern.replace("'", "''") + "' THEN 1 ELSE 2 END";
        // Binds enable to 1 and puts %pattern% into both the pinyin and the name test, so a match
        // anywhere in either field is enough.
        String[] args = {"1", selectorPattern, selectorPattern};

        //拼接join sql
        StringBuilder sqlStringBuilder = new StringBuilder(256);
        sqlStringBuilder.append(joinSql);

        //拼接whereSql
        String whereSql = "enable=?"
                + " AND (pinyin LIKE ?"
                + " OR name LIKE ?)";
        StringBuilder categoryStringBuilder;
        if (!isAllcate) {
            categoryStringBuilder = new StringBuilder(256);
            for (long categoryUid : listcategoryUids) {
                categoryStringBuilder.append("'").append(categoryUid).append("'").append(',');
            }
            if (categoryStringBuilder.length() > 0) {
                //把最后的分隔符删掉
                categoryStringBuilder.deleteCharAt(categoryStringBuilder.length() - 1);
            }
            String sString = categoryStringBuilder.toString();
            whereSql += " AND product.categoryUid IN(" + sString + ")";
        }

        // The table is product followed by joinSql, so only weighing or counting products are
        // searched, and results stop at 500 rows.
        String table = "product " + sqlStringBuilder.toString();
        String orderBy = orderPinyin;
        String limitCount = "500";

        String[] projection = {"product.*", "ptt.pluCode", "ct.isCounting"};
        String selection = whereSql;
        String[] selectionArgs = args;
        return DatabaseHelper.getDatabase().query(table, projection, selection, selectionArgs, null, null, orderBy, limitCount);
    }
}

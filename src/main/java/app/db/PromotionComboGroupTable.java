/*
 * Stores the combo groups of promotions and reads them back as SdkPromotionComboGroup objects,
 * each linked to its promotion rule through promotionRuleUid. Most reads join promotionrule and
 * keep only groups whose rule is enabled and active at the current time. queryByCategory and
 * searchCursor also require the rule type to match 'promotioncombo', and they can narrow the
 * result by category, by table or by a name search. Rows from the joins go through fromCursor,
 * which reads the group's columns by position and loads the matching SdkPromotionRule with a
 * separate query. queryList and getRuleUid read the group table alone.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.Nullable;

import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

public class PromotionComboGroupTable extends BaseTable {
    private static PromotionComboGroupTable instance;

    public static synchronized PromotionComboGroupTable getInstance() {
        if (instance == null) {
            instance = new PromotionComboGroupTable();
        }

        return instance;
    }


    private PromotionComboGroupTable() {
        tableName = "promotioncombogroup";
    }


    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        // This column order fixes the positions that fromCursor and queryList read: id is 0, uid
        // is 1, and so on through isSameProductMatchCombo at 17. Reordering the columns breaks
        // both readers.
        String promotionComboGroupCreateSql = "CREATE TABLE IF NOT EXISTS promotioncombogroup (id INTEGER primary key autoincrement," +
                "uid INTEGER," +//套餐id Long
                "userId INTEGER," +
                "promotionRuleUid INTEGER," +//套餐包所处促销信息
                "comboName TEXT," +//套餐名称 String
                "comboPrice DECIMAL(10,5)," +//套餐价格 BigDecimal
                "showInCategory TINYINT(1)," +//是否在类目中显示
                "defaultImagePath TEXT," +//默认图片路径
                "thirdPartySkuCode VARCHAR(255) DEFAULT NULL," +//第三方Sku编码 String
                "couponUsageNum INTEGER," +//可使用的券数量 Integer
                "comboCategoryUid BIGINT(19) DEFAULT NULL," +//套餐分类的类目 Long
                "comboOrder INT(10) DEFAULT NULL," +//排序 Integer
                "openCouponComboPrice TINYINT(1) DEFAULT NULL," +//营销规格的优惠券套餐是否开放优惠券套餐价 Integer(0 不开放， 1 开放)
                "couponComboPrice DECIMAL(10,5) DEFAULT NULL," +//数券是的套餐价格 BigDecimal
                "enableSuperEntire SMALLINT(4) DEFAULT NULL," + //优惠组合是否可与加价购或赠送类的营销规则同类共存 Integer 1 可以 0 不可以
                "allowPosChangePrice TINYINT(1) DEFAULT NULL," +//是否允许收银端改价 Integer
                "notAutoMatchCombo TINYINT(1) DEFAULT NULL," + //优惠组合不参与自动匹配
                "isSameProductMatchCombo TINYINT(1) DEFAULT NULL," + //同一种商品选择多件时不计入同一组的优惠组合
                "UNIQUE(uid));";

        database.execSQL(promotionComboGroupCreateSql);

        createIndexes();

        return true;
    }

    /**
     * Indexes the three columns the shown queries filter on: the rule join, the category filter
     * and the name search.
     */
    public void createIndexes() {
        String promotionRuleUidIdx = "CREATE INDEX IF NOT EXISTS promotioncombogroup_promotionRuleUid ON promotioncombogroup (promotionRuleUid);";
        database.execSQL(promotionRuleUidIdx);

        String comboCategoryUidIdx = "CREATE INDEX IF NOT EXISTS promotioncombogroup_comboCategoryUid ON promotioncombogroup (comboCategoryUid);";
        database.execSQL(comboCategoryUidIdx);

        String comboCategoryNameIdx = "CREATE INDEX IF NOT EXISTS promotioncombogroup_comboName ON promotioncombogroup (comboName);";
        database.execSQL(comboCategoryNameIdx);
    }

    /**
     * Reads columns by position. This also works on joined results, because select * lists the
     * promotioncombogroup columns first, so indexes 0 to 17 belong to the group even when other
     * tables follow. A NULL couponComboPrice becomes "0", so its BigDecimal is zero, while the
     * nullable integer columns stay null.
     */
    public SdkPromotionComboGroup fromCursor(Cursor cursor) {
        long id = cursor.getLong(0);
        long uid = cursor.getLong(1);
        long userId = cursor.getLong(2);
        long promotionRuleUid = cursor.getLong(3);
        String comboName = cursor.getString(4);
        String comboPrice = cursor.getString(5);
        int showInCategory = cursor.getInt(6);
        String defaultImagePath = cursor.getString(7);
        String thirdPartySkuCode = cursor.getString(8);// 第三方商品编码
        Integer couponUsageNum = cursor.isNull(9) ? null : cursor.getInt(9);
        Long comboCategoryUid = cursor.isNull(10) ? null : cursor.getLong(10);// 套餐类目uid
        Integer comboOrder = cursor.isNull(11) ? null : cursor.getInt(11);// 排序
        Integer openCouponComboPrice = cursor.isNull(12) ? null : cursor.getInt(12); // 营销规格的优惠券套餐是否开放优惠券套餐价 0 不开放 1开放
        String couponComboPrice = cursor.isNull(13) ? "0" : cursor.getString(13); // 数券是的套餐价格
        Integer allowPosChangePrice = cursor.isNull(15) ? null : cursor.getInt(15); // 是否允许收银端改价
        Integer notAutoMatchCombo = cursor.isNull(16) ? null : cursor.getInt(16); //优惠组合不参与自动匹配
        Integer isSameProductMatchCombo = cursor.isNull(17) ? null : cursor.getInt(17);//同一种商品选择多件时不计入同一组的优惠组合

        // Runs one more query on the rule table for each row. It keeps the first match, or null if
        // no rule has that uid.
        ArrayList<SdkPromotionRule> matchedRules = PromotionRuleDao.getInstance().query("uid=?", new String[]{"" + promotionRuleUid});
        SdkPromotionRule sdkPromotionRule = null;
        if (matchedRules.size() > 0) {
            sdkPromotionRule = matchedRules.get(0);
        }

        SdkPromotionComboGroup sdkPromotionComboGroup = new SdkPromotionComboGroup();
        sdkPromotionComboGroup.setUid(uid);
        sdkPromotionComboGroup.setPromotionRuleUid(promotionRuleUid);
        sdkPromotionComboGroup.setSdkPromotionRule(sdkPromotionRule);
        sdkPromotionComboGroup.setComboName(comboName);
        sdkPromotionComboGroup.setShowInCategory(showInCategory);
        sdkPromotionComboGroup.setComboPrice(new BigDecimal(comboPrice));
        sdkPromotionComboGroup.setDefaultImagePath(defaultImagePath);
        sdkPromotionComboGroup.setThirdPartySkuCode(thirdPartySkuCode);
        sdkPromotionComboGroup.setCouponUsageNum(couponUsageNum);
        sdkPromotionComboGroup.setComboCategoryUid(comboCategoryUid);
        sdkPromotionComboGroup.setComboOrder(comboOrder);
        sdkPromotionComboGroup.setOpenCouponComboPrice(openCouponComboPrice);
        sdkPromotionComboGroup.setCouponComboPrice(new BigDecimal(couponComboPrice));
        sdkPromotionComboGroup.setAllowPosChangePrice(allowPosChangePrice);
        sdkPromotionComboGroup.setNotAutoMatchCombo(notAutoMatchCombo);
        sdkPromotionComboGroup.setIsSameProductMatchCombo(isSameProductMatchCombo);
        AppLog.i("sdkPromotionRule = " + sdkPromotionRule);
        sdkPromotionComboGroup.setComboPrice(new BigDecimal(comboPrice));
        // comboPriceMax starts out equal to comboPrice, so a combo priced 39.9 gets 39.9 for both
        // values.
        sdkPromotionComboGroup.setComboPriceMax(new BigDecimal(comboPrice));

        return sdkPromotionComboGroup;
    }

    /**
     * Returns groups whose rule is a combo rule that is enabled and active now. If
     * comboCategoryUid is null, no category filter applies. A value of 0 or -998 selects groups
     * with no category (NULL or 0). Any other value must match exactly, so 12 appends "AND
     * pcg.comboCategoryUid=12". When showInCategory is true, groups must also have
     * showInCategory=1.
     */
    public List<SdkPromotionComboGroup> queryByCategory(boolean showInCategory, Long comboCategoryUid, List<Long> tableUidList) {
        List<SdkPromotionComboGroup> sdkPromotionComboGroupList = new ArrayList<>();
        String whereCondition = (showInCategory ? "where pcg.showInCategory=1 AND " : "where ")
                + "pr.type like 'promotioncombo' AND pr.enable=1"
                + " AND pr.startDatetime <= ?"
                + " AND pr.endDatetime >= ? ";
        // Both placeholders are bound to the same current-time string, so a rule counts as active
        // when startDatetime <= now <= endDatetime, compared as text.
        String nowStr = DateUtil.getDateTimeStr();
        String[] strs = new String[]{nowStr, nowStr};
        if (comboCategoryUid != null) {
            if (comboCategoryUid == 0 || comboCategoryUid == -998) {
                whereCondition += " AND (pcg.comboCategoryUid IS NULL OR pcg.comboCategoryUid=0) ";
            } else {
                whereCondition += " AND pcg.comboCategoryUid=" + comboCategoryUid;
            }
        }
        String table = "select * from promotioncombogroup pcg inner join promotionrule pr on pcg.promotionRuleUid = pr.uid ";

        // 按桌台过滤
        if (CollectionUtil.isNotEmpty(tableUidList)) {
            // The left join keeps groups that have no PromotionComboShowTable row (tableUid NULL)
            // and groups listed for one of the given tables. A group listed for tables 5 and 7,
            // with tableUidList [5, 7], joins to two rows, and group by pcg.uid folds them into
            // one. A null or empty list skips this filter.
            table = "select * from promotioncombogroup pcg inner join promotionrule pr on pcg.promotionRuleUid = pr.uid "
                    + " left join PromotionComboShowTable pcst on pcg.uid=pcst.promotionComboGroupUid ";
            whereCondition = whereCondition + " AND (pcst.tableUid IS NULL or pcst.tableUid IN (" + DatabaseHelper.joinIds(tableUidList) + ")) group by pcg.uid";
        }

        String sql = table + whereCondition;

        // The bind order follows the two ? placeholders: the start check first, then the end
        // check.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, strs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    SdkPromotionComboGroup sdkPromotionComboGroup = fromCursor(cursor);

                    sdkPromotionComboGroupList.add(sdkPromotionComboGroup);
                    cursor.moveToNext();
                }
            }


            cursor.close();
        }

        return sdkPromotionComboGroupList;
    }

    /**
     * Returns a group of the given rule only when that rule is enabled and active now; otherwise
     * it returns null. If several groups share the rule, only the first row is read. The rule type
     * is not checked here. The join condition sits in WHERE, which gives the same rows as ON for
     * an inner join.
     */
    public SdkPromotionComboGroup getValidByRuleUid(long ruleUid) {
        SdkPromotionComboGroup sdkPromotionComboGroup = null;

        String nowStr = DateUtil.getDateTimeStr();
        String sql = "select * from promotioncombogroup inner join promotionrule pr where promotionRuleUid = pr.uid AND pr.enable = 1 AND pr.uid=?"
                + " AND pr.startDatetime <= ?"
                + " AND pr.endDatetime >= ? ";

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{ruleUid + "", nowStr, nowStr});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sdkPromotionComboGroup = fromCursor(cursor);
            }

            cursor.close();
        }

        return sdkPromotionComboGroup;
    }

    @Nullable
    public SdkPromotionComboGroup getByUid(long uid) {
        SdkPromotionComboGroup sdkPromotionComboGroup = null;

        String nowStr = DateUtil.getDateTimeStr();
        String sql = "select * from promotioncombogroup pcg inner join promotionrule pr where promotionRuleUid = pr.uid AND pr.enable = 1 AND pcg.uid=?"
                + " AND pr.startDatetime <= ?"
                + " AND pr.endDatetime >= ? ";

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{uid + "", nowStr, nowStr});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sdkPromotionComboGroup = fromCursor(cursor);
            }

            cursor.close();
        }

        return sdkPromotionComboGroup;
    }

    /**
     * 搜索
     */
    public Cursor searchCursor(String searchKeywords, Long tableUid) {
        // The keyword is escaped by TextUtil.escapeSql and wrapped in % on both sides, so "beef"
        // matches any comboName that contains it, such as "Beef noodle combo".
        searchKeywords = "'%" + TextUtil.escapeSql(searchKeywords) + "%'";
        // Groups with no category get no pcc row, so hideFromClient is NULL and they pass. Groups
        // whose category has a non-zero hideFromClient are left out.
        String where = "where pcg.promotionRuleUid = pr.uid"
                + " AND (pcc.hideFromClient is null"
                + " or pcc.hideFromClient=0)"
                + " AND pcg.comboName like " + searchKeywords
                + " AND pr.type like 'promotioncombo' AND pr.enable = 1"
                + " AND pr.startDatetime <= ?"
                + " AND pr.endDatetime >= ?";
        // Adds pcg.uid a second time under the column name _id, alongside all the joined columns.
        String table = "select *, pcg.uid _id from promotioncombogroup pcg inner join promotionrule pr on " +
                "pcg.promotionRuleUid=pr.uid " +
                "left join promotionComboCategory pcc on pcg.comboCategoryUid=pcc.uid ";

        // A null tableUid, or one at or below 0, skips the table filter. Otherwise a group passes
        // if it has no show-table row or has a row for exactly this table.
        if (tableUid != null && tableUid > 0) {
            table = table + " left join PromotionComboShowTable pcst on pcg.uid=pcst.promotionComboGroupUid ";
            where = where + " AND (pcst.tableUid IS NULL or pcst.tableUid=" + tableUid + ")";
        }

        String nowStr = DateUtil.getDateTimeStr();
        String[] strings = new String[]{nowStr, nowStr};

        // The returned cursor is still open, so the caller owns it and must close it.
        return DatabaseHelper.getDatabase().rawQuery(table + where, strings);
    }

    /**
     * Reads promotioncombogroup alone with the given selection and applies no enable or time
     * checks. It sets the same fields as fromCursor except promotionRuleUid and comboPriceMax, and
     * it looks up each row's rule with one extra query.
     */
    public ArrayList<SdkPromotionComboGroup> queryList(String searchKeywords, String[] strAr) {
        ArrayList<SdkPromotionComboGroup> list = new ArrayList<>();
        Cursor cursor = null;
        cursor = database.query(tableName, null, searchKeywords, strAr, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The DAO is fetched once, before the row loop.
                PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();

                while (!cursor.isAfterLast()) {
                    long pk = cursor.getLong(0);
                    long uid = cursor.getLong(1);
                    long userId = cursor.getLong(2);
                    long promotionRuleUid = cursor.getLong(3);
                    String comboName = cursor.getString(4);
                    String comboPrice = cursor.getString(5);
                    int showInCategory = cursor.getInt(6);
                    String defaultImagePath = cursor.getString(7);
                    String thirdPartySku = cursor.getString(8);
                    Integer conponUseNum = cursor.isNull(9) ? null : cursor.getInt(9);
                    Long categoryUid = cursor.isNull(10) ? null : cursor.getLong(10);
                    Integer order = cursor.isNull(11) ? null : cursor.getInt(11);
                    Integer openCouponComboPrice = cursor.isNull(12) ? null : cursor.getInt(12);
                    String couponComboPrice = cursor.isNull(13) ? "0" : cursor.getString(13);
                    Integer allowPosChangePrice = cursor.isNull(15) ? null : cursor.getInt(15);
                    Integer notAutoMatchCombo = cursor.isNull(16) ? null : cursor.getInt(16);
                    Integer isSameProductMatchCombo = cursor.isNull(17) ? null : cursor.getInt(17);

                    SdkPromotionRule sdkPromotionRule = null;
                    ArrayList<SdkPromotionRule> matchedRules = promotionRuleDao.query("uid=?", new String[]{"" + promotionRuleUid});
                    if (matchedRules.size() > 0) {
                        sdkPromotionRule = matchedRules.get(0);
                    }

                    SdkPromotionComboGroup sdkPromotionComboGroup = new SdkPromotionComboGroup();
                    sdkPromotionComboGroup.setUid(uid);
                    sdkPromotionComboGroup.setSdkPromotionRule(sdkPromotionRule);
                    sdkPromotionComboGroup.setComboName(comboName);
                    sdkPromotionComboGroup.setComboPrice(new BigDecimal(comboPrice));
                    sdkPromotionComboGroup.setShowInCategory(showInCategory);
                    sdkPromotionComboGroup.setDefaultImagePath(defaultImagePath);
                    sdkPromotionComboGroup.setThirdPartySkuCode(thirdPartySku);
                    sdkPromotionComboGroup.setCouponUsageNum(conponUseNum);
                    sdkPromotionComboGroup.setComboCategoryUid(categoryUid);
                    sdkPromotionComboGroup.setComboOrder(order);
                    sdkPromotionComboGroup.setOpenCouponComboPrice(openCouponComboPrice);
                    sdkPromotionComboGroup.setCouponComboPrice(new BigDecimal(couponComboPrice));
                    sdkPromotionComboGroup.setAllowPosChangePrice(allowPosChangePrice);
                    sdkPromotionComboGroup.setNotAutoMatchCombo(notAutoMatchCombo);
                    sdkPromotionComboGroup.setIsSameProductMatchCombo(isSameProductMatchCombo);

                    list.add(sdkPromotionComboGroup);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Returns the promotionRuleUid from column 3 of the group with this uid. If no row matches,
     * the result stays -1.
     */
    public long getRuleUid(long groupUid) {
        long ruleUid = -1L;
        Cursor cursor = database.query(tableName, null, "uid=?", new String[]{groupUid + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ruleUid = cursor.getLong(3);
            }

            cursor.close();
        }
        return ruleUid;
    }
}

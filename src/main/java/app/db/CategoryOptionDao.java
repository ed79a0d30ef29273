/*
 * Persists per-category display options in the categoryOption table, one row per category uid:
 * discount, online-shop name and visibility, ordering and client visibility. createTable assigns
 * the inherited database handle, which the other methods then use. saveOption is the write entry
 * point. It checks for a row with the option's category uid and routes to updateOption or
 * insertOption, which build the same column set. queryOptions reads rows back and resolves each
 * stored category uid to a full category through CategoryRepository, with one lookup per row.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 类别的选项dao
 */
public class CategoryOptionDao extends BaseTable{

    /**
     * Lazily created single instance; volatile lets the double-checked locking in getInstance
     * publish a fully constructed object to other threads.
     */
    private static volatile CategoryOptionDao instance = null;

    private CategoryOptionDao() {
        super();
        this.tableName = "categoryOption";
    }

    public static CategoryOptionDao getInstance() {
        if (instance == null) {
            synchronized (CategoryOptionDao.class) {
                if (instance == null) {
                    instance = new CategoryOptionDao();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        // UNIQUE(sdkCategoryUid) allows only one option row per category, which is why writes go
        // through saveOption's existence check instead of a plain insert. discount is TEXT, so the
        // decimal keeps its exact string form.
        String createTableSql = "CREATE TABLE IF NOT EXISTS categoryOption (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sdkCategoryUid INTEGER," +
                "discount TEXT," +
                "eShopDisplayName TEXT," +
                "hideFromEShop INTEGER," +
                "categoryOrder INTEGER DEFAULT 0," +
                "hideFromClient INTEGER DEFAULT 0," +
                "UNIQUE(sdkCategoryUid)" +
                ");";
        database.execSQL(createTableSql);

        // Both indexes use IF NOT EXISTS, so createTable can be called again on an existing table
        // without failing.
        String indexSql = "CREATE INDEX IF NOT EXISTS `categoryOrderIdx` ON `categoryOption` (`categoryOrder`);";
        database.execSQL(indexSql);

        indexSql = "CREATE INDEX IF NOT EXISTS `hideFromClientIdx` ON `categoryOption` (`hideFromClient`);";
        database.execSQL(indexSql);

        return true;
    }

    /**
     * Rewrites every column of the row whose sdkCategoryUid matches the option's category, and
     * changes nothing when no such row exists. getSdkCategory() must not return null, or the
     * getUid call throws NullPointerException. The discount goes through
     * NumberUtil2.valueOrDefault with "100", the same value queryOptions uses when it reads back
     * an empty discount.
     */
    public synchronized void updateOption(SdkCategoryOption option) {
        ContentValues optionCv = new ContentValues();

        optionCv.put("sdkCategoryUid", option.getSdkCategory().getUid());
        optionCv.put("discount", NumberUtil2.valueOrDefault(option.getDiscount(), "100"));
        optionCv.put("eShopDisplayName", option.geteShopDisplayName());
        optionCv.put("hideFromEShop", option.getHideFromEShop());
        optionCv.put("categoryOrder", option.getCategoryOrder());
        optionCv.put("hideFromClient", option.getHideFromClient());

        database.update("categoryOption", optionCv, "sdkCategoryUid=?", new String[]{option.getSdkCategory().getUid() + ""});
    }

    /**
     * Writes a new row with the same column mapping as updateOption. Call it only when the
     * category has no row yet, since a second row for the same sdkCategoryUid conflicts with the
     * unique constraint.
     */
    public synchronized void insertOption(SdkCategoryOption option) {
        ContentValues optionCv = new ContentValues();

        optionCv.put("sdkCategoryUid", option.getSdkCategory().getUid());
        optionCv.put("discount", NumberUtil2.valueOrDefault(option.getDiscount(), "100"));
        optionCv.put("eShopDisplayName", option.geteShopDisplayName());
        optionCv.put("hideFromEShop", option.getHideFromEShop());
        optionCv.put("categoryOrder", option.getCategoryOrder());
        optionCv.put("hideFromClient", option.getHideFromClient());

        database.insert("categoryOption", null, optionCv);
    }

    /**
     * Upserts by category uid. Being synchronized like the two writers, the existence check and
     * the chosen write run as one step with respect to other callers of these methods on the
     * singleton.
     */
    public synchronized void saveOption(SdkCategoryOption option) {
        if(!exists("sdkCategoryUid=?", new String[]{option.getSdkCategory().getUid() + ""})){
            insertOption(option);
        }else{
            updateOption(option);
        }
    }

    /**
     * All columns are selected, so values are read by position in CREATE TABLE order, starting at
     * 1 to skip id. No matching rows give an empty list.
     */
    public List<SdkCategoryOption> queryOptions(String where, String[] args){
        List<SdkCategoryOption> options = new LinkedList<>();

        Cursor cursor = database.query("categoryOption", null, where, args, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                CategoryRepository categoryRepository = CategoryRepository.getInstance();
                while (!cursor.isAfterLast()) {
                    // column 0 is the id
                    int i = 1;

                    long sdkCategoryUid = cursor.getLong(i++);
                    String discount = cursor.getString(i++);
                    String eShopDisplayName = cursor.getString(i++);
                    int setHideFromEShop = cursor.getInt(i++);
                    int categoryOrder = cursor.getInt(i++);
                    int hideFromClient = cursor.getInt(i++);

                    // A null or empty discount reads back as 100. For example, a row saved with a
                    // NULL discount yields BigDecimal 100. Any other text must parse as a decimal,
                    // or new BigDecimal throws NumberFormatException.
                    if (discount == null || discount.equals("")) {
                        discount = "100";
                    }
                    SdkCategoryOption categoryOption = new SdkCategoryOption();
                    categoryOption.setDiscount(new BigDecimal(discount));
                    categoryOption.seteShopDisplayName(eShopDisplayName);
                    // Both visibility flags become true only when the stored integer is exactly 1;
                    // any other value reads as false.
                    categoryOption.setHideFromEShop(setHideFromEShop == 1);
                    categoryOption.setCategoryOrder(categoryOrder);
                    categoryOption.setHideFromClient(hideFromClient == 1);

                    // Only the first matching category is used. When the uid matches no category,
                    // sdkCategory stays null and categoryUid is set to 0.
                    List<SdkCategory> sdkCategoryList = categoryRepository.query("uid=?", new String[]{sdkCategoryUid + ""});
                    SdkCategory sdkCategory = null;
                    if(sdkCategoryList.size() > 0){
                        sdkCategory = sdkCategoryList.get(0);
                    }
                    categoryOption.setSdkCategory(sdkCategory);
                    if(sdkCategory != null){
                        categoryOption.setCategoryUid(sdkCategory.getUid());
                    }else{
                        categoryOption.setCategoryUid(0L);
                    }

                    options.add(categoryOption);

                    cursor.moveToNext();
                }

            }

            cursor.close();
        }

        return options;
    }
}

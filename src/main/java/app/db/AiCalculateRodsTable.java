/*
 * Keeps, for each user, two last-modified timestamps in one SQLite table: one for the rknn model
 * and one for code. The table allows at most one row per userId. save writes a row with an
 * update-or-insert, and queryRods reads rows back into AiCalculateRods objects. The three getters
 * look up the current account's userId from AppState through queryRods and use the first result.
 * The class keeps its own database handle. It is taken from DatabaseHelper when the singleton is
 * built and taken again each time createTable runs.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import telvarix.TelvaRixConfig;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ai.AiCalculateRods;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AiCalculateRodsTable {
    private static AiCalculateRodsTable instance;

    private SQLiteDatabase database;

    private AiCalculateRodsTable() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Synchronized lazy creation, so every caller shares one instance and therefore one database
     * handle.
     */
    public synchronized static AiCalculateRodsTable getInstance(){
        if(instance==null){
            instance =new AiCalculateRodsTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(userId) limits the table to one row per user, which is why the getters can read
        // element 0 and ignore the rest.
        database.execSQL("CREATE TABLE IF NOT EXISTS tableAiCalculateRods (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "rknnLastModifiedTime TEXT,"
                + "codeLastModifiedTime TEXT,"
                + "UNIQUE(userId));");
        return true;
    }

    /**
     * Returns "(code@T)" when the current user's row has code time T. It returns a single space,
     * not an empty string, when there is no row or the time is null.
     */
    public String getCodeInfo(){
        List<AiCalculateRods> codeList=queryRods("userId=?", new String[] { "" + AppState.valririoAccount.getUserId() });
        if (CollectionUtil.isNotEmpty(codeList)){
            String time=codeList.get(0).getCodeLastModifiedTime();
            if (time!=null){
                return "(code@"+time+")";
            }else {
                return " ";
            }
        }else {
            return " ";
        }
    }

    /**
     * Builds the same kind of label from the model time. When isV4Model() is true it also appends
     * " V" and the retail model version, so time T with version 3 gives "(model@T) V3". It returns
     * a single space when there is no row or no time.
     */
    public String getModelInfo(){
        List<AiCalculateRods> modelList=queryRods("userId=?", new String[] { "" + AppState.valririoAccount.getUserId() });
        if (CollectionUtil.isNotEmpty(modelList)){
            String time=modelList.get(0).getRknnLastModifiedTime();
            if (time!=null){
                return "(model@"+time+")"
                        + (TelvaRixConfig.isV4Model() ? " V" + AppSettings2.getRetailModelVersion() : "");
            }else {
                return " ";
            }
        }else {
            return " ";
        }
    }

    /**
     * Returns the raw model time. Unlike the two info getters, it falls back to an empty string
     * rather than a space.
     */
    public String getRknnLastModifiedTime(){
        List<AiCalculateRods> modelList=queryRods("userId=?", new String[] { "" + AppState.valririoAccount.getUserId() });
        if (CollectionUtil.isNotEmpty(modelList) && modelList.get(0).getRknnLastModifiedTime() != null){
            return modelList.get(0).getRknnLastModifiedTime();
        }else {
            return "";
        }
    }

    /**
     * For an existing row, only non-empty timestamps are written. A save carrying only a code time
     * therefore leaves the stored model time as it was. If both are empty, no update is issued. A
     * new row gets all three columns, so null times are stored as NULL.
     */
    public synchronized void save(AiCalculateRods aiCalculateRods) {
        if (CollectionUtil.isNotEmpty(queryRods("userId=?", new String[] { "" + aiCalculateRods.getUserId() }))) {
            ContentValues values = new ContentValues();
            if (StringUtil.isNotEmpty(aiCalculateRods.getRknnLastModifiedTime())){
                values.put("rknnLastModifiedTime", aiCalculateRods.getRknnLastModifiedTime());
            }
            if (StringUtil.isNotEmpty(aiCalculateRods.getCodeLastModifiedTime())){
                values.put("codeLastModifiedTime", aiCalculateRods.getCodeLastModifiedTime());
            }

            if (values.size() > 0) {
                database.update("tableAiCalculateRods", values, "userId=?", new String[]{"" + aiCalculateRods.getUserId()});
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("userId" ,aiCalculateRods.getUserId());
            contentValues.put("rknnLastModifiedTime",aiCalculateRods.getRknnLastModifiedTime());
            contentValues.put("codeLastModifiedTime",aiCalculateRods.getCodeLastModifiedTime());

            database.insert("tableAiCalculateRods", null, contentValues);
        }
    }

    /**
     * The where clause uses ? placeholders that are filled from values, and the result is an empty
     * list, never null, when nothing matches. The column positions read below follow the CREATE
     * order, with id at 0, so reordering the schema breaks this mapping.
     */
    public List<AiCalculateRods> queryRods(String searchKeywords, String[] values){
        List<AiCalculateRods> list=new ArrayList<>();
        Cursor cursor = database.query("tableAiCalculateRods", null, searchKeywords, values,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int userId = cursor.getInt(1);
                    String rknnLastModifiedTime = cursor.getString(2);
                    String codeLastModifiedTime = cursor.getString(3);

                    AiCalculateRods aiCalculateRods=new AiCalculateRods();
                    aiCalculateRods.setUserId(userId);
                    aiCalculateRods.setRknnLastModifiedTime(rknnLastModifiedTime);
                    aiCalculateRods.setCodeLastModifiedTime(codeLastModifiedTime);
                    list.add(aiCalculateRods);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }
}

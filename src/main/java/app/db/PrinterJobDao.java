/*
 * Queues print jobs in the printerJob table. insertJob stores a job with its line list serialized
 * to JSON by the shared Gson, queryJobs rebuilds SdkPrinterJob objects from at most 50 rows
 * ordered by datetime, and deleteJob removes a job by uid. tableName and database are fields
 * inherited from BaseTable. This class assigns database only in createTable.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.mo.SdkPrinterJob;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.Cursor;

import logging.AppLog;

import cn.valririo.www.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class PrinterJobDao extends BaseTable {

    private static PrinterJobDao instance;
    /**
     * The same Gson instance writes the job column in insertJob and reads it back in queryJobs, so
     * both sides use one JSON format.
     */
    private final Gson gson = JsonUtil.getGson();

    private PrinterJobDao() {
        tableName = "printerJob";
    }

    public synchronized static PrinterJobDao getInstance() {
        if (instance == null) {
            instance = new PrinterJobDao();
        }
        return instance;
    }

    /**
     * 创建打印任务表
     */
    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();

        StringBuilder sql = new StringBuilder(256);
        sql.append("CREATE TABLE IF NOT EXISTS");
        sql.append(" printerJob (");
        sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append("uid INTEGER,");
        // datetime is the ORDER BY column in queryJobs. Because it is compared as text, rows sort
        // chronologically only while every value has the same fixed-width layout.
        sql.append("datetime CHAR(19),");
        sql.append("job TEXT,");
        sql.append("printerName TEXT,");
        sql.append("clazz TEXT,");
        sql.append("printerIndex INTEGER DEFAULT 0,");
        sql.append("status INTEGER DEFAULT 0,");
        sql.append("UNIQUE(uid));");
        database.execSQL(sql.toString());
        return true;
    }


    /**
     * The write methods are synchronized on the singleton so their calls do not run at the same
     * time. queryJobs and clearAll are not synchronized.
     */
    public synchronized void deleteJob(SdkPrinterJob job) {
        // Matches on uid, so this removes at most one row given UNIQUE(uid).
        database.delete(tableName, "uid=?", new String[]{job.getUid() + ""});
    }

    public synchronized void insertJob(SdkPrinterJob job) {
        AppLog.i("DDDDD data = " + job);
        ContentValues cv = new ContentValues();
        cv.put("uid", job.getUid());
        cv.put("datetime", job.getDatetime());
        cv.put("job", gson.toJson(job.getJob()));
        cv.put("printerName", job.getPrinterName());
        cv.put("clazz", job.getClazz());
        // The cast selects ContentValues' Long overload for the index.
        cv.put("printerIndex", (long) job.getIndex());
        cv.put("status", job.getStatus());
        String nullColumnHack = null;
        // Because of UNIQUE(uid), inserting a job whose uid is already stored does not replace the
        // existing row; the insert is rejected.
        database.insert(tableName, nullColumnHack, cv);
    }

    public List<SdkPrinterJob> queryJobs(String searchKeywords, String[] values) {
        List<SdkPrinterJob> result = new LinkedList<>();
        // searchKeywords is the WHERE clause, with ? placeholders bound from values; null selects
        // every row. Results are ordered by datetime ascending and capped at 50 per call.
        Cursor cursor = database.query(tableName, null, searchKeywords, values, null, null, "datetime", "50");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Reads columns by position in createTable order, skipping id at index 0.
                    long uid = cursor.getLong(1);
                    String datetime = cursor.getString(2);
                    String jobJson = cursor.getString(3);
                    String printerName = cursor.getString(4);
                    String clazz = cursor.getString(5);
                    int index = cursor.getInt(6);
                    int status = cursor.getInt(7);

                    SdkPrinterJob job = new SdkPrinterJob();
                    job.setUid(uid);
                    job.setDatetime(datetime);
                    // The anonymous TypeToken keeps the generic type, so Gson returns a List of
                    // String rather than an untyped list.
                    Type jobType = new TypeToken<List<String>>() {
                    }.getType();
                    job.setJob(gson.fromJson(jobJson, jobType));
                    job.setPrinterName(printerName);
                    job.setClazz(clazz);
                    job.setIndex(index);
                    job.setStatus(status);
                    result.add(job);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }

    public void clearAll() {
        // A null WHERE clause deletes every row in the table.
        database.delete(tableName, null, null);
    }
}

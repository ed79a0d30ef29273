/*
 * Creates the nutrient table, one row per uid, and makes sure it has the decimalPlace and level
 * columns. It is a lazily created singleton whose only operation is createTable.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class NutrientDao {
    private static NutrientDao instance = null;

    private SQLiteDatabase database = DatabaseHelper.getDatabase();

    private NutrientDao() {
    }

    public static NutrientDao getInstance() {
        if (instance == null) {
            instance = new NutrientDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        final String sql = "CREATE TABLE IF NOT EXISTS nutrient ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid INTEGER,"
                + "userId INTEGER,"
                + "name TEXT,"
                + "unitName TEXT,"
                + "standardQuantity decimal(10,5),"
                + "decimalPlace INTEGER,"
                + "level INTEGER,"
                + "UNIQUE(uid)"
                + ");";
        database.execSQL(sql);
        // CREATE TABLE IF NOT EXISTS leaves an existing nutrient table as it is. That is why these
        // two columns are also requested through DatabaseHelper.addColumn.
        DatabaseHelper.addColumn("nutrient", "decimalPlace", "INTEGER", "NULL");
        DatabaseHelper.addColumn("nutrient", "level", "INTEGER", "NULL");

        return true;
    }

}

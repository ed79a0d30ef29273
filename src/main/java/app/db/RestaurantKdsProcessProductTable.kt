/*
 * Maps products to KDS process areas in its own table and answers whether any product in a given
 * set has such a mapping. It takes its database handle straight from DatabaseHelper, not from
 * BaseTable.
 */
package app.db

import com.tencent.wcdb.database.SQLiteDatabase

/**
 * KDS 备餐区商品映射表
 */
object RestaurantKdsProcessProductTable {

    /**
     * Fetched once, when the object is first accessed.
     */
    private val database: SQLiteDatabase = DatabaseHelper.getDatabase()

    fun createTable(): Boolean {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS restaurantkdsprocessproduct (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INTEGER,uid INTEGER,processUid INTEGER,productUid INTEGER,timeoutMin INTEGER,UNIQUE(uid));"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `restaurantkdsprocessproduct_processUidIdx` ON `restaurantkdsprocessproduct` (`processUid`);"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `restaurantkdsprocessproduct_productUidIdx` ON `restaurantkdsprocessproduct` (`productUid`);"
        )
        return true
    }

    /**
     * 判断给定 productUid 列表中是否有任一商品已配置 KDS 制作区
     */
    fun hasAnyProduct(productUids: Collection<Long>): Boolean {
        // Example: [5, 0, 5, -1, 7] becomes [5, 7]; an all-invalid list returns false without
        // querying.
        val validUids = productUids.filter { it > 0L }.distinct()
        if (validUids.isEmpty()) return false

        // The ids are written into the SQL text rather than bound, which is why the args are null.
        val inClause = DatabaseHelper.joinIds(validUids)
        val cursor = database.query(
            "restaurantkdsprocessproduct",
            arrayOf("productUid"),
            "productUid IN ($inClause)",
            null,
            null,
            null,
            null,
            "1"
        )
        // LIMIT "1" stops at the first match; a row exists exactly when moveToFirst succeeds.
        return cursor.use { it.moveToFirst() && !it.isAfterLast }
    }
}

/*
 * Defines a SQLite table holding a uid, a rule user id, a rule uid and a text value of up to 32
 * characters. The object only creates the table, and IF NOT EXISTS leaves an existing table
 * unchanged when createTable runs again.
 */
package app.db

object ProductStockPositionRuleValueRangeTable : BaseTable() {
    override fun createTable(): Boolean {
        val sql = "CREATE TABLE IF NOT EXISTS $tableName (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid BIGINT(19) NOT NULL," +
                "ruleUserId INT(10) NOT NULL," +
                "ruleUid BIGINT(19) NOT NULL," +
                "value VARCHAR(32) NOT NULL," +
                "createDatetime DATETIME," +
                "sysUpdateDatetime DATETIME" +
                ");"
        db.execSQL(sql)
        return true
    }

    init {
        tableName = "productstockpositionrulevaluerange"
    }
}

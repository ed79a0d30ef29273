/*
 * Creates the userLocation table, which holds one user's latitude, longitude, precise and
 * confidence values with an update time; no read or write methods are defined here.
 */
package app.db

object UserLocationTable : BaseTable() {
    init {
        tableName = "userLocation"
    }

    override fun createTable(): Boolean {
        // Every column except sysUpdateTime is NOT NULL, so inserts must supply them.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName(
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    userId INT(10) NOT NULL,
                    latitude DOUBLE NOT NULL,
                    longitude DOUBLE NOT NULL,
                    precise INTEGER NOT NULL,
                    confidence INTEGER NOT NULL,
                    sysUpdateTime DATE);
                """.trimIndent()
        )
        return true
    }
}

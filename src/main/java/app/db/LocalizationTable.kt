/*
 * Holds localized texts keyed by entity, property code and language code in the userLocalization
 * table, and returns one text for a caller-supplied filter. The index on those three columns is
 * created without UNIQUE, so several rows may share them.
 */
package app.db

object LocalizationTable : BaseTable(){
    init {
        tableName = "userLocalization"
    }

    override fun createTable(): Boolean {
        database.execSQL(
            """ CREATE TABLE IF NOT EXISTS `$tableName` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                    `uid` BIGINT(19) NOT NULL,
                    `userId` INT(10) NOT NULL,
                    `entityUid` BIGINT(19) NOT NULL, /* '实体uid，比如对应product.uid' */
                    `entityPropertyCode` INT(10) NOT NULL, /* '关联entitypropertycode.code' */
                    `localizationCode` SMALLINT(4) NOT NULL DEFAULT '10000', /* '扩展语言的code，默认第二语言为10000' */
                    `localizationText` VARCHAR(255) NOT NULL, /* '语言文本' */
                    `dateTime` DATETIME NOT NULL,
                    `sysUpdateTime` DATETIME DEFAULT NULL
                )
            """.trimMargin())

        database.execSQL("CREATE INDEX IF NOT EXISTS `uk_entityUid_entityPropertyCode_localizationCode` ON $tableName (`entityUid`, `entityPropertyCode`, `localizationCode`)")

        return true
    }

    fun queryLocalizationText(conditionsStr: String?, paramsStr: Array<String>?): String? {
        database.query(
            tableName,
            arrayOf("localizationText"),
            conditionsStr,
            paramsStr,
            null,
            null,
            null,
            "1"
        )?.use { cursor ->
            return if (cursor.moveToFirst()) {
                val localizationText = cursor.getString(0);
                localizationText
            } else {
                null
            }
        }
        // Reached only when the query returns a null cursor.
        return null
    }
}

/*
 * Stores product cipher rows that link a product uid, a flavor attribute uid, or both to a cipher
 * group uid, with a type code telling which link applies, and reads matching rows back. Both
 * indexes lead with type, so they serve filters that fix type and then productUid or
 * productAttributeUid.
 */
package app.db

import cn.leapad.valririo.sync.entity.SyncProductProduceCipher

object ProductProduceCipherTable : BaseTable() {
    init {
        tableName = "productProduceCipher"
    }

    override fun createTable(): Boolean {
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INT(10) NOT NULL,
                `uid` BIGINT(19) NOT NULL,
                `productUid` BIGINT(19) NULL DEFAULT NULL, /* 商品uid,关联product.uid */
                `productAttributeUid` BIGINT(19) NULL DEFAULT NULL, /* 口味项uid,关联productattribute.uid */
                `type` SMALLINT(4) NOT NULL, /* 类型：1-菜品暗码，2-口味暗码，3-菜品口味特殊暗码 */
                `cipherGroupUid` BIGINT(19) NOT NULL /* 暗码组uid,关联productproduceciphergroup.uid */
                );
            """.trimMargin()
        )

        database.execSQL("CREATE INDEX IF NOT EXISTS `idx_userId_type_productUid` ON `$tableName` (`type`, `productUid`);")

        database.execSQL("CREATE INDEX IF NOT EXISTS `idx_userId_type_productattribute` ON `$tableName` (`type`, `productAttributeUid`);")

        return true
    }

    /**
     * conditionsStr is non-null, so every call must supply a filter; paramsStr may be null when
     * the filter has no placeholders.
     */
    fun queryCiphers(conditionsStr: String, paramsStr: Array<String>?): List<SyncProductProduceCipher> {
        val ciphers = mutableListOf<SyncProductProduceCipher>()

        database.query(
            tableName,
            null,
            conditionsStr,
            paramsStr,
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val cipher = SyncProductProduceCipher().apply {
                        // Columns are read by position in CREATE TABLE order; id and userId are
                        // not copied into the result.
                        uid = cursor.getLong(2)
                        productUid = cursor.getLong(3)
                        productAttributeUid = cursor.getLong(4)
                        type = cursor.getShort(5)
                        cipherGroupUid = cursor.getLong(6)
                    }
                    ciphers.add(cipher)
                    cursor.moveToNext()
                }
            }
        }
        return ciphers
    }
}

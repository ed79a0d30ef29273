/*
 * Stores third-party payment configurations in the newthirdpartydrivepayconfig table, turns config
 * objects into ContentValues, inserts one or a list, and reads rows back by column name. The table
 * is UNIQUE on payMethodCode, so at most one row exists per payment method code. Writes go through
 * toContentValues and reads through CursorUtil, so the two mappings must list the same columns for
 * a config to survive a round trip.
 */
package app.db

import android.content.ContentValues
import cn.valririo.www.vo.ThirdPartyDrivePayConfig
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.CursorUtil

object ThirdPartyDrivePayConfigTable : BaseTable() {
    init {
        tableName = "newthirdpartydrivepayconfig"
    }

    override fun createTable(): Boolean {
        // Plain inserts do not replace: a row whose payMethodCode already exists is rejected and
        // the older row stays.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `userId` INTEGER DEFAULT NULL,
                `deviceId` TEXT DEFAULT NULL,
                `nameEn` TEXT DEFAULT NULL,
                `clientShowName` TEXT DEFAULT NULL,
                `payMethod` TEXT DEFAULT NULL,
                `payMethodCode` INTEGER NOT NULL,
                `enable` SMALLINT(4) DEFAULT NULL,
                `payConfig` TEXT DEFAULT NULL,
                `sysCreateTime` TEXT DEFAULT NULL,
                `sysUpdateTime` TEXT DEFAULT NULL,
                `clienttype` TEXT DEFAULT NULL,
                 UNIQUE(payMethodCode));
            """.trimMargin()
        )

        return true
    }

    /**
     * Every column except id is copied; id is left to AUTOINCREMENT.
     */
    fun toContentValues(thirdPartyDrivePayConfig: ThirdPartyDrivePayConfig): ContentValues {
        val contentValues = ContentValues()

        contentValues.put("userId", thirdPartyDrivePayConfig.userId)
        contentValues.put("deviceId", thirdPartyDrivePayConfig.deviceId)
        contentValues.put("nameEn", thirdPartyDrivePayConfig.nameEn)
        contentValues.put("clientShowName", thirdPartyDrivePayConfig.clientShowName)
        contentValues.put("payMethod", thirdPartyDrivePayConfig.payMethod)
        contentValues.put("payMethodCode", thirdPartyDrivePayConfig.payMethodCode)
        contentValues.put("enable", thirdPartyDrivePayConfig.enable)
        contentValues.put("payConfig", thirdPartyDrivePayConfig.payConfig)
        contentValues.put("sysCreateTime", thirdPartyDrivePayConfig.sysCreateTime)
        contentValues.put("sysUpdateTime", thirdPartyDrivePayConfig.sysUpdateTime)
        contentValues.put("clienttype", thirdPartyDrivePayConfig.clienttype)

        return contentValues
    }

    fun insertConfig(thirdPartyDrivePayConfig: ThirdPartyDrivePayConfig) {
        val contentValues = toContentValues(thirdPartyDrivePayConfig)
        // The insert result is discarded, so callers are not told when the payMethodCode
        // constraint rejects a row.
        database.insert(tableName, null, contentValues)
    }

    fun insertConfigs(thirdPartyDrivePayConfigs: List<ThirdPartyDrivePayConfig>) {
        if (CollectionUtil.isNotEmpty(thirdPartyDrivePayConfigs)) {
            // Each config is inserted on its own, so a rejected one does not stop later ones.
            thirdPartyDrivePayConfigs.forEach {
                insertConfig(it)
            }
        }
    }

    fun queryConfigs(conditionsStr: String?, paramsStr: Array<String>?): List<ThirdPartyDrivePayConfig> {
        val list = arrayListOf<ThirdPartyDrivePayConfig>()
        // No ORDER BY is given, so the result order is not fixed.
        database.query (
            tableName,
            null,
            conditionsStr,
            paramsStr,
            null,
            null,
            null
        )?.use {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    val config = ThirdPartyDrivePayConfig().apply {
                        // Values are read by column name, so unlike the other tables here this
                        // mapping does not depend on column order; id is not read.
                        userId = CursorUtil.getInteger(it,"userId" )
                        deviceId = CursorUtil.getString(it,"deviceId" )
                        nameEn = CursorUtil.getString(it,"nameEn" )
                        clientShowName = CursorUtil.getString(it,"clientShowName" )
                        payMethod = CursorUtil.getString(it,"payMethod" )
                        payMethodCode = CursorUtil.getInteger(it,"payMethodCode" )
                        enable = CursorUtil.getInteger(it,"enable" )
                        payConfig = CursorUtil.getString(it,"payConfig" )
                        sysCreateTime = CursorUtil.getString(it,"sysCreateTime" )
                        sysUpdateTime = CursorUtil.getString(it,"sysUpdateTime" )
                        clienttype = CursorUtil.getString(it,"clienttype" )
                    }
                    list.add(config)
                    it.moveToNext()
                }
            }
        }
        return list
    }
}

/*
 * Creates the per-user NFC member settings table and reads its rows back into
 * SyncAlipayBPaasNfcMemberSetting objects. createTable must run before querySettings, which
 * fetches every column and maps them by position, so the CREATE column order and the read indexes
 * must stay in step.
 */
package app.db

import cn.leapad.valririo.sync.entity.SyncAlipayBPaasNfcMemberSetting

object AlipayBPaasNfcMemberSettingDao : BaseTable() {
    init {
        tableName = "alipaybpaasnfcmembersetting"
    }

    override fun createTable(): Boolean {
        // UNIQUE(userId,templateId) allows one row per user and template; IF NOT EXISTS lets this
        // run on every start.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INT(10) NOT NULL,merId VARCHAR(128) NOT NULL,templateId VARCHAR(128) NOT NULL,spiAppId VARCHAR(128) NOT NULL,appId VARCHAR(128) NOT NULL,UNIQUE(userId,templateId));"""
        database.execSQL(sql)
        return true
    }

    fun querySettings(searchKeywords: String?, args: Array<String>?): MutableList<SyncAlipayBPaasNfcMemberSetting>? {
        val list = ArrayList<SyncAlipayBPaasNfcMemberSetting>()
        val cursor = database.query(tableName, null, searchKeywords, args, null, null, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val sdkAlipayBPaasNfcMemberSetting = SyncAlipayBPaasNfcMemberSetting()

                    // Index 0 is the autoincrement id, which is not copied; indexes 1 to 5 follow
                    // the CREATE order.
                    sdkAlipayBPaasNfcMemberSetting.userId = cursor.getInt(1)
                    sdkAlipayBPaasNfcMemberSetting.merId = cursor.getString(2)
                    sdkAlipayBPaasNfcMemberSetting.templateId = cursor.getString(3)
                    sdkAlipayBPaasNfcMemberSetting.spiAppId = cursor.getString(4)
                    sdkAlipayBPaasNfcMemberSetting.appId = cursor.getString(5)

                    list.add(sdkAlipayBPaasNfcMemberSetting)

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return list
    }
}

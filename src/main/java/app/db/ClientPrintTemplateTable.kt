/*
 * Defines the SQLite table that holds print templates synced to the client, and reads its rows
 * back as SyncClientPrintTemplate objects. createTable must run before queryTemplates. Both use
 * the inherited db handle and the tableName that init sets when the object is first used.
 * queryTemplates selects every column with no projection and maps the columns by position, so the
 * column order in the CREATE statement is what the reader depends on.
 */
package app.db

import cn.leapad.valririo.sync.entity.SyncClientPrintTemplate

/**
 * 客户端打印模板信息表
 */
object ClientPrintTemplateTable : BaseTable() {
    init {
        tableName = "clientPrintTemplate"
    }

    /**
     * Because of CREATE TABLE IF NOT EXISTS, calling this again on an existing database changes
     * nothing, and it always returns true. A failing statement surfaces as an exception from
     * execSQL, not as a false result.
     */
    override fun createTable(): Boolean {
        //注释：同步到客户端的模板信息
        val sql = """CREATE TABLE IF NOT EXISTS $tableName
            |(
            |    `uid` INTEGER PRIMARY KEY,
            |    `userId` INTEGER ,
            |    `templateType` SMALLINT(4) NOT NULL, -- 票据类型：0=收银小票，1=配送小票，2=厨打小票，3=接单小票，4=预结单，5=压桌单,6=发票小票，7=交接班小票，8=外卖退单小票，18=充值小票
            |    `templateSize` SMALLINT(4) NOT NULL, -- 规格：0=58mm，1=80mm，2=110mm
            |    `name` VARCHAR(255) NOT NULL, -- 模板名称
            |    `metaData` TEXT NOT NULL, -- 前端保存后模板内容
            |    `jsonData` TEXT NOT NULL, -- 给客户端的模板内容，由metaData转换而来
            |    `isSystemDefault` SMALLINT(6) NOT NULL, -- 0=自定义模板，1=系统模板
            |    `systemTemplateFlag` VARCHAR(64) DEFAULT NULL, -- 为1时有值，标记使用哪个系统模板
            |    `thumbnailUrl` VARCHAR(255) NOT NULL, -- 缩略图路径
            |    `enable` SMALLINT(4) NOT NULL, -- -1=删除，0=未启用，1=启用
            |    `createDatetime` DATETIME NOT NULL,
            |    `sysUpdateDatetime` DATETIME NOT NULL,
            |    `handoverData` TEXT, --前端保存后记录所选项目的数组结构，templateType=7有值
            |    `useType` SMALLINT(4) DEFAULT NULL, -- 使用范围类型，null/0-所有网单类型，1-仅三方外卖网单，2-仅自营网单
            |    UNIQUE(`uid`));
            |    """.trimMargin()

        db.execSQL(sql)
        return true
    }

    /**
     * 打印模板
     */
    fun queryTemplates(selection: String?, selectionArgs: Array<String?>?): MutableList<SyncClientPrintTemplate> {
        // A null selection returns every row. A null projection returns all 15 columns in
        // table-definition order, which is why the fields below are read by a running index from 0
        // (uid) to 14 (useType). Adding or reordering a column in createTable shifts every later
        // read.
        val cursor = db.query(tableName, null, selection, selectionArgs, null, null, null)
        val syncClientPrintTemplateList = mutableListOf<SyncClientPrintTemplate>()
        cursor?.let {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    var index = 0
                    val template = SyncClientPrintTemplate().apply {
                        uid = it.getLong(index++)
                        userId = it.getLong(index++)
                        templateType = it.getShort(index++)
                        templateSize = it.getShort(index++)
                        name = it.getString(index++)
                        metaData = it.getString(index++)
                        jsonData = it.getString(index++)
                        isSystemDefault = it.getShort(index++)
                        systemTemplateFlag = it.getString(index++)
                        thumbnailUrl = it.getString(index++)
                        enable = it.getShort(index++)
                        createDatetime = it.getString(index++)
                        sysUpdateDatetime = it.getString(index++)
                        handoverData = it.getString(index++)
                        useType = it.getInt(index++)
                    }
                    syncClientPrintTemplateList.add(template)
                    it.moveToNext()
                }
            }

            it.close()
        }
        return syncClientPrintTemplateList
    }
}

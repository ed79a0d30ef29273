/*
 * Stores printer rows in a SQLite table and reads them back as LocalClientPrinter objects. Each
 * object pairs a printer with an IP that PrinterConfigTable looks up by the printer's uid. The
 * reader reads columns by position, so the column order in createTable must match it. query
 * delegates to queryPrintersByConfig with config type 0, which selects the fallback IP lookup.
 * savePrinter does not write this table itself; it passes the object to
 * PrinterConfigTable.saveConfig.
 */
package app.db

import cn.valririo.www.vo.LocalClientPrinter
import cn.valririo.www.vo.SdkClientPrinter
import cn.valririo.www.util.TextUtil

object ClientPrinterTable : BaseTable() {
    override fun createTable(): Boolean {
        // uid is UNIQUE, so inserting a second row with an existing uid violates the constraint.
        // The column order here sets the read indices 0 (id) through 11 (sysUpdateDatetime).
        val sql = """CREATE TABLE IF NOT EXISTS $tableName(
            `id` INTEGER PRIMARY KEY AUTOINCREMENT,
            `userId` INTEGER,
            `uid` INTEGER,
            `name` VARCHAR(255) NOT NULL,
            `restaurantArea` VARCHAR,
            `clientPrintTypeRule` VARCHAR,
            `printSize` SMALLINT(4),
            `printSort` SMALLINT,
            `portTypeRule` VARCHAR,
            `printOrderTypeRule` VARCHAR,
            `createDatetime` DATETIME,
            `sysUpdateDatetime` DATETIME,
            UNIQUE(`uid`));
            """.trimMargin()
        db.execSQL(sql)
        return true
    }

    init {
        // createTable and every query use this name, so it must be set before either runs.
        tableName = "clientPrinter"
    }

    /**
     * 按 [printConfigType] 选择读取 IP 的方式：
     * 1. printConfigType = 1：使用 [PrinterConfigTable.findIp]；
     * 2. 其他：使用 [PrinterConfigTable.findFallbackIp]。
     */
    fun queryPrintersByConfig(
        whereString: String?,
        params: Array<String?>?,
        printConfigType: Int,
    ): MutableList<LocalClientPrinter> {
        // Null columns select every column in table order, which is what the positional getters
        // below depend on.
        val cursor = db.query(tableName, null, whereString, params, null, null, null)
        val result = mutableListOf<LocalClientPrinter>()
        cursor?.also {
            if (it.moveToFirst()) {
                while (!it.isAfterLast) {
                    val printer = SdkClientPrinter()
                    // The id is copied too, unlike the readers in the other tables.
                    printer.id = it.getInt(0)
                    printer.userId = it.getInt(1)
                    printer.uid = it.getLong(2)
                    printer.name = it.getString(3)
                    printer.restaurantArea = it.getString(4)
                    printer.clientPrintTypeRule = it.getString(5)
                    printer.printSize = it.getInt(6)
                    printer.printSort = it.getInt(7)
                    printer.portTypeRule = it.getString(8)
                    printer.printOrderTypeRule = it.getString(9)
                    // Both datetime columns go through TextUtil.normalizeTime before they are
                    // stored on the object.
                    printer.createDatetime = TextUtil.normalizeTime(it.getString(10))
                    printer.sysUpdateDatetime = TextUtil.normalizeTime(it.getString(11))

                    // Only printConfigType 1 uses findIp. Every other value, including the 0
                    // passed by query, uses findFallbackIp. Both lookups receive the same
                    // printConfigType.
                    val ip = if (printConfigType == 1) {
                        // This lookup runs once per row, so a query returning N printers makes N
                        // config lookups.
                        PrinterConfigTable.findIp(printer.uid, printConfigType)
                    } else {
                        PrinterConfigTable.findFallbackIp(printer.uid, printConfigType)
                    }

                    val printerInfo = LocalClientPrinter()
                    printerInfo.clientPrinter = printer
                    printerInfo.ip = ip
                    result.add(printerInfo)
                    it.moveToNext()
                }
            }
            // The cursor is closed only after every row has been mapped.
            it.close()
        }
        // A null cursor or a query with no matching rows yields an empty list, not null.
        return result
    }

    /**
     * 保存打印机配置（[PrinterConfigTable]）
     */
    fun savePrinter(localClientPrinter: LocalClientPrinter) {
        PrinterConfigTable.saveConfig(localClientPrinter)
    }

    /**
     * 查询打印机列表
     * @param whereString (a=? and b=?)
     * @param params (new String[] {a, b})
     */
    fun query(whereString: String?, params: Array<String?>?): List<LocalClientPrinter> {
        // Always passes 0, so plain queries never reach PrinterConfigTable.findIp.
        return queryPrintersByConfig(whereString, params, 0)
    }
}

/*
 * Stores privilege card rules in a local table keyed by uid and converts them to and from
 * SyncCustomerPrivilegeCardRule. Writes go through toContentValues, which save passes to insert or
 * update depending on whether queryRules already finds the uid; reads map every column by
 * position. Dates and decimals are written with TextUtil format calls and read back with the
 * matching parse calls, so each pair must agree on format.
 */
package app.db

import android.content.ContentValues
import cn.leapad.valririo.sync.entity.SyncCustomerPrivilegeCardRule
import cn.valririo.www.util.TextUtil

object CustomerPrivilegeCardRuleDao : BaseTable() {
    init {
        tableName = "customerprivilegecardrule"
    }

    override fun createTable(): Boolean {
        // UNIQUE(uid) allows at most one row per rule uid, which update's uid=? clause and save's
        // lookup depend on. Column order here fixes the indexes used in queryRules, so a new
        // column needs a matching getter at its index. CREATE TABLE IF NOT EXISTS does nothing
        // when the table already exists, so an added column does not reach an existing table.
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
            id INTEGER PRIMARY KEY AUTOINCREMENT,
            userId INT(10) NOT NULL,
            uid INT(19) NOT NULL,
            name VARCHAR(256) NOT NULL,
            avaliableType SMALLINT(4) NOT NULL,
            avaliableAfterDays INT(10) DEFAULT NULL, 
            avaliableDays INT(10) DEFAULT NULL, 
            sellStartTime DATETIME DEFAULT NULL,
            sellEndTime DATETIME DEFAULT NULL,
            avaliableBeginTime DATETIME DEFAULT NULL,
            avaliableEndTime DATETIME DEFAULT NULL,
            sellPrice DECIMAL(11,3) NOT NULL,
            enable INT(5) NOT NULL,
            sysUpdateTime timestamp DEFAULT NULL,
            description VARCHAR(512) DEFAULT NULL,
            sellPersonLimit INT(10) DEFAULT NULL,
            maxQuantity INT(10) DEFAULT NULL,
            soldQuantity INT(10) NOT NULL DEFAULT '0',
            paymethods VARCHAR(256) DEFAULT NULL,
            coverImg VARCHAR(256) DEFAULT NULL,
            cronExpression VARCHAR(256) DEFAULT NULL,
            excludeDateTime VARCHAR(512) DEFAULT NULL,
            superimpose SMALLINT(4) DEFAULT NULL,
            activeAtBuyTime SMALLINT(4) DEFAULT NULL,
            firstSpecialOffer DECIMAL(10,2) DEFAULT NULL,
            valueAddTimeType SMALLINT(4) DEFAULT NULL,
            valueAddTimeDays VARCHAR(127) DEFAULT NULL,
            buyLimitTobeActivateNum INT(8) DEFAULT NULL,
            buyLimitCardAvailableDays INT(8) DEFAULT NULL,
            buyLimitAvailableNum INT(8) DEFAULT NULL,
            usageLimitType SMALLINT(4) DEFAULT NULL,
            usageLimitTimes INT(10) DEFAULT NULL,
            usageLimitTicketsNum INT(10) DEFAULT NULL,
            maxDiscountAmount DECIMAL(10,2) DEFAULT NULL,
            UNIQUE(uid));
        """.trimIndent()
        database.execSQL(sql)
        return true
    }
    /**
     * Builds the column map shared by insert and update. id is left out so SQLite assigns it on
     * insert and keeps it on update; all 33 other columns are written, so update overwrites every
     * stored column of the matched row.
     */
    private fun toContentValues(customerPrivilegeCardRule: SyncCustomerPrivilegeCardRule): ContentValues {
        val values = ContentValues()
        values.put("uid", customerPrivilegeCardRule.uid)
        values.put("userId", customerPrivilegeCardRule.userId)
        values.put("name", customerPrivilegeCardRule.name)
        values.put("avaliableDays", customerPrivilegeCardRule.avaliableDays)
        // Dates go through TextUtil.formatDate here and come back through TextUtil.parseDate in
        // queryRules.
        values.put("sellStartTime", TextUtil.formatDate(customerPrivilegeCardRule.sellStartTime))
        values.put("sellEndTime", TextUtil.formatDate(customerPrivilegeCardRule.sellEndTime))
        values.put("avaliableBeginTime", TextUtil.formatDate(customerPrivilegeCardRule.avaliableBeginTime))
        values.put("avaliableEndTime", TextUtil.formatDate(customerPrivilegeCardRule.avaliableEndTime))
        // Decimal amounts are stored via TextUtil.formatDecimal and read back with getString plus
        // parseDecimal at indexes 11, 24 and 33.
        values.put("sellPrice", TextUtil.formatDecimal(customerPrivilegeCardRule.sellPrice))
        values.put("enable", customerPrivilegeCardRule.enable)
        values.put("description", customerPrivilegeCardRule.description)
        values.put("sellPersonLimit", customerPrivilegeCardRule.sellPersonLimit)
        values.put("maxQuantity", customerPrivilegeCardRule.maxQuantity)
        values.put("soldQuantity", customerPrivilegeCardRule.soldQuantity)
        values.put("avaliableType", customerPrivilegeCardRule.avaliableType)
        values.put("avaliableAfterDays", customerPrivilegeCardRule.avaliableAfterDays)
        values.put("paymethods", customerPrivilegeCardRule.paymethods)
        values.put("sysUpdateTime", TextUtil.formatDate(customerPrivilegeCardRule.sysUpdateTime))
        values.put("coverImg", customerPrivilegeCardRule.coverImg)
        values.put("cronExpression", customerPrivilegeCardRule.cronExpression)
        values.put("excludeDateTime", customerPrivilegeCardRule.excludeDateTime)
        values.put("superimpose", customerPrivilegeCardRule.superimpose)
        values.put("activeAtBuyTime", customerPrivilegeCardRule.activeAtBuyTime)
        values.put("firstSpecialOffer", TextUtil.formatDecimal(customerPrivilegeCardRule.firstSpecialOffer))
        values.put("valueAddTimeType", customerPrivilegeCardRule.valueAddTimeType)
        values.put("valueAddTimeDays", customerPrivilegeCardRule.valueAddTimeDays)
        values.put("buyLimitTobeActivateNum", customerPrivilegeCardRule.buyLimitTobeActivateNum)
        values.put("buyLimitCardAvailableDays", customerPrivilegeCardRule.buyLimitCardAvailableDays)
        values.put("buyLimitAvailableNum", customerPrivilegeCardRule.buyLimitAvailableNum)
        values.put("usageLimitType", customerPrivilegeCardRule.usageLimitType)
        values.put("usageLimitTimes", customerPrivilegeCardRule.usageLimitTimes)
        values.put("usageLimitTicketsNum", customerPrivilegeCardRule.usageLimitTicketsNum)
        values.put("maxDiscountAmount", TextUtil.formatDecimal(customerPrivilegeCardRule.maxDiscountAmount))
        return values
    }
    /**
     * Matches on uid only; with UNIQUE(uid) this touches at most one row, and none if the uid is
     * not stored yet, in which case nothing is written.
     */
    fun update(rule: SyncCustomerPrivilegeCardRule) {
        val values = toContentValues(rule)
        database.update(tableName, values, "uid=?", arrayOf(rule.uid.toString()))
    }

    /**
     * save calls this only after the uid was not found, since a second row with the same uid would
     * break UNIQUE(uid).
     */
    fun insert(rule: SyncCustomerPrivilegeCardRule) {
        val values = toContentValues(rule)
        database.insert(tableName, null, values)
    }

    /**
     * Upsert by uid: a null argument does nothing; otherwise queryRules decides. Example: a rule
     * with uid 42 and no row for 42 is inserted; a later save of uid 42 updates that row instead.
     * The lookup and the write are two separate statements.
     */
    fun save(customerPrivilegeCardRule: SyncCustomerPrivilegeCardRule?) {
        customerPrivilegeCardRule?.let {
            if (queryRules("uid=?", arrayOf(customerPrivilegeCardRule.uid.toString())).isEmpty()) {
                insert(customerPrivilegeCardRule)
            } else {
                update(customerPrivilegeCardRule)
            }
        }
    }

    /**
     * searchKeywords is a WHERE clause with ? placeholders bound from args in order; null for both
     * returns every row. The result is never null and is empty when nothing matches.
     */
    fun queryRules(searchKeywords: String?, args: Array<String>?): List<SyncCustomerPrivilegeCardRule> {
        val list = ArrayList<SyncCustomerPrivilegeCardRule>()
        val cursor = database.query(tableName, null, searchKeywords, args, null, null, null)

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val customerPrivilegeCardRule = SyncCustomerPrivilegeCardRule()

                    // Indexes follow the CREATE TABLE order: 0 id, 1 userId, 2 uid, 3 name, and so
                    // on up to 33 maxDiscountAmount.
                    customerPrivilegeCardRule.id = cursor.getLong(0)
                    customerPrivilegeCardRule.userId = cursor.getInt(1)
                    customerPrivilegeCardRule.uid = cursor.getLong(2)
                    customerPrivilegeCardRule.name = cursor.getString(3)
                    customerPrivilegeCardRule.avaliableType = cursor.getInt(4)
                    // Columns declared DEFAULT NULL are guarded with isNull, so a NULL leaves the
                    // entity's own default in place rather than reading a number from it.
                    if (!cursor.isNull(5)) {
                        customerPrivilegeCardRule.avaliableAfterDays = cursor.getInt(5)
                    }
                    if (!cursor.isNull(6)) {
                        customerPrivilegeCardRule.avaliableDays = cursor.getInt(6)
                    }
                    customerPrivilegeCardRule.sellStartTime = TextUtil.parseDate(cursor.getString(7))
                    customerPrivilegeCardRule.sellEndTime = TextUtil.parseDate(cursor.getString(8))
                    customerPrivilegeCardRule.avaliableBeginTime = TextUtil.parseDate(cursor.getString(9))
                    customerPrivilegeCardRule.avaliableEndTime = TextUtil.parseDate(cursor.getString(10))
                    customerPrivilegeCardRule.sellPrice = TextUtil.parseDecimal(cursor.getString(11))
                    customerPrivilegeCardRule.enable = cursor.getInt(12)
                    if (!cursor.isNull(13)) {
                        customerPrivilegeCardRule.sysUpdateTime = TextUtil.parseDate(cursor.getString(13))
                    }
                    customerPrivilegeCardRule.description = cursor.getString(14)
                    if (!cursor.isNull(15)) {
                        customerPrivilegeCardRule.sellPersonLimit = cursor.getInt(15)
                    }
                    if (!cursor.isNull(16)) {
                        customerPrivilegeCardRule.maxQuantity = cursor.getInt(16)
                    }
                    customerPrivilegeCardRule.soldQuantity = cursor.getInt(17)
                    customerPrivilegeCardRule.paymethods = cursor.getString(18)
                    customerPrivilegeCardRule.coverImg = cursor.getString(19)
                    customerPrivilegeCardRule.cronExpression = cursor.getString(20)
                    customerPrivilegeCardRule.excludeDateTime = cursor.getString(21)
                    // Columns 22, 23 and 25 to 30 are read with getInt and no isNull guard.
                    customerPrivilegeCardRule.superimpose = cursor.getInt(22)
                    customerPrivilegeCardRule.activeAtBuyTime = cursor.getInt(23)
                    if (!cursor.isNull(24)) {
                        customerPrivilegeCardRule.firstSpecialOffer = TextUtil.parseDecimal(cursor.getString(24))
                    }
                    customerPrivilegeCardRule.valueAddTimeType = cursor.getInt(25)
                    customerPrivilegeCardRule.valueAddTimeDays = cursor.getString(26)
                    customerPrivilegeCardRule.buyLimitTobeActivateNum = cursor.getInt(27)
                    customerPrivilegeCardRule.buyLimitCardAvailableDays = cursor.getInt(28)
                    customerPrivilegeCardRule.buyLimitAvailableNum = cursor.getInt(29)
                    customerPrivilegeCardRule.usageLimitType = cursor.getInt(30)
                    if (!cursor.isNull(31)) {
                        customerPrivilegeCardRule.usageLimitTimes = cursor.getInt(31)
                    }
                    if (!cursor.isNull(32)) {
                        customerPrivilegeCardRule.usageLimitTicketsNum = cursor.getInt(32)
                    }
                    // maxDiscountAmount is tested as a string, so both NULL and an empty string
                    // leave the field unset instead of reaching parseDecimal.
                    val maxDiscountAmount = cursor.getString(33)
                    if (!maxDiscountAmount.isNullOrEmpty()) {
                        customerPrivilegeCardRule.maxDiscountAmount = TextUtil.parseDecimal(maxDiscountAmount)
                    }

                    list.add(customerPrivilegeCardRule)

                    cursor.moveToNext()
                }
            }

            // An empty result skips the loop but still reaches this close.
            cursor.close()
        }
        return list
    }
}

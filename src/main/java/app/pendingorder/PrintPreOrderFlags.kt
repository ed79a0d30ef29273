/*
 * Reads and clears the print pre-settlement ticket flag kept as JSON in a TableStatus's
 * additionalInfo. Each read parses that JSON into TableStatusAdditionalInfo with Gson. Consuming
 * the flag writes the JSON back with the flag false, so a second consume on the same object
 * returns false. consumePrintFlagForAction clears flags in place on the request's table statuses,
 * while clonePrintPendingStatuses clears them only on copies. The status checks combine
 * TableInStatus with the read-only hasPrintPreOrderTicket.
 */
package app.pendingorder

import cn.valririo.www.hostclient.objects.TableInStatus
import cn.valririo.www.hostclient.objects.TableStatus
import cn.valririo.www.hostclient.objects.request.AddPendingOrderRequest
import cn.valririo.www.hostclient.objects.request.LianTaiOrderRequest
import cn.valririo.www.util.JsonUtil

/** 打印预结单标记辅助 */
object PrintPreOrderFlags {

    /** 需要扫描打印预结单标记的动作类型 */
    private fun isOrderActionType(actionType: Int): Boolean =
        actionType == 2002
            || actionType == 2015
            || actionType == 2100
            || actionType == 2101
            || actionType == 2102
            || actionType == 4003

    /** 从某个 TableStatus 的 additionalInfo 中消费一次打印预结单标记；返回是否消费到 true */
    private fun consumePrintPreOrderFlag(tableStatus: TableStatus?): Boolean {
        val raw = tableStatus?.additionalInfo ?: return false
        // Empty text is rejected before Gson parses it.
        if (raw.isEmpty()) return false
        val info = JsonUtil.getGson().fromJson(raw, TableStatus.TableStatusAdditionalInfo::class.java) ?: return false
        if (!info.isPrintPreOrderTicket) return false
        info.isPrintPreOrderTicket = false
        // The parsed object is serialized back, so additionalInfo keeps only the fields
        // TableStatusAdditionalInfo maps, now with the flag false.
        tableStatus.additionalInfo = JsonUtil.getGson().toJson(info)
        return true
    }

    /**
     * 对挂单类动作中的所有 AddPendingOrderRequest 扫描并消费"打印预结单"标记；返回是否消费到。
     */
    @JvmStatic
    fun consumePrintFlagForAction(actionType: Int, actionObj: Any?): Boolean {
        if (!isOrderActionType(actionType)) return false
        // Every model of a LianTaiOrderRequest is scanned without stopping at the first hit, so
        // all flagged models are cleared; the result is true if any of them was.
        var consumed = false
        // Action objects of any other type fall through and return false, even for a listed action
        // type.
        when (actionObj) {
            is AddPendingOrderRequest -> {
                if (consumePrintPreOrderFlag(actionObj.tableStatus)) {
                    consumed = true
                }
            }
            is LianTaiOrderRequest -> {
                for (addReq in actionObj.models) {
                    if (consumePrintPreOrderFlag(addReq.tableStatus)) {
                        consumed = true
                    }
                }
            }
        }
        return consumed
    }

    /** 从 tableStatuses 中挑出带打印预结单标记的记录，各克隆一份，并在副本上消费该标记后返回；原始对象不修改。 */
    @JvmStatic
    fun clonePrintPendingStatuses(tableStatuses: List<TableStatus>?): List<TableStatus> {
        // Only flagged statuses are returned, in input order; a null input gives an empty list.
        val out = ArrayList<TableStatus>()
        tableStatuses?.forEach { status ->
            if (!hasPrintPreOrderTicket(status)) return@forEach
            // A clone failure becomes an unchecked IllegalStateException, which aborts the whole
            // list.
            val cloned = try {
                status.clone()
            } catch (t: CloneNotSupportedException) {
                throw IllegalStateException(t)
            }
            consumePrintPreOrderFlag(cloned)
            out.add(cloned)
        }
        return out
    }

    /** 仅判断 additionalInfo 中是否带打印预结单标记（不修改原始对象）。 */
    @JvmStatic
    fun hasPrintPreOrderTicket(tableStatus: TableStatus?): Boolean {
        val raw = tableStatus?.additionalInfo ?: return false
        if (raw.isEmpty()) return false
        // The JSON is parsed afresh on every call; nothing is cached.
        val info = JsonUtil.getGson().fromJson(raw, TableStatus.TableStatusAdditionalInfo::class.java) ?: return false
        return info.isPrintPreOrderTicket
    }

    /** 检测当前 TableStatus 是否处于待打印预结单状态：
     *  - 一般情况：status == Ordered 且 additionalInfo 中带打印预结单标记
     *  - status == ToBeCleared 且有 groupTableStatuses：取其中最后一个，判断是否 Ordered 且含标记
     */
    @JvmStatic
    fun isPrintPendingForGroup(tableStatus: TableStatus?): Boolean {
        tableStatus ?: return false
        val groups = tableStatus.groupTableStatuses
        // In this case only the last group entry is judged; the outer status's own flag is
        // ignored.
        if (tableStatus.status == TableInStatus.ToBeCleared && !groups.isNullOrEmpty()) {
            return isOrderedWithPrintFlag(groups.last())
        }
        return isOrderedWithPrintFlag(tableStatus)
    }

    /** 判断单个 TableStatus 是否为 Ordered 且带打印预结单标记 */
    @JvmStatic
    fun isOrderedWithPrintFlag(tableStatus: TableStatus?): Boolean {
        tableStatus ?: return false
        // The status is checked first, so statuses that are not Ordered skip JSON parsing.
        if (tableStatus.status != TableInStatus.Ordered) return false
        return hasPrintPreOrderTicket(tableStatus)
    }
}

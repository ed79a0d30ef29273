/*
 * Parses a notification's JSON into the tickets to sync, merging full ticket entries and bare uids
 * into one list of TicketInfo.
 */
package ticket

import cn.valririo.www.util.JsonUtil
import logger.AppLogger

data class TicketSystemNotificationContent(
    private val content: String? = null,
    val ticketInfos: List<TicketInfo>? = null,
    val ticketUids: List<Long>? = null,
) {

    companion object Parser {
        /**
         * Blank input or a Gson failure yields an empty list instead of an exception, and the
         * failure is logged.
         */
        fun parse(content: String?): List<TicketInfo> {
            if (content.isNullOrBlank()) return emptyList()
            val parsed = try {
                JsonUtil.gson().fromJson(content, TicketSystemNotificationContent::class.java)
            } catch (e: Exception) {
                AppLogger.getInstance().log("Sync 511 解析通知内容异常：${e.message ?: "unknown"}")
                null
            }
            if (parsed == null) return emptyList()

            val tickets = mutableListOf<TicketInfo>()
            // The ticketInfos entries are added before the ticketUids entries. When both name uid
            // 5, distinctBy keeps the first one for key "uid:5", so the ticketInfos entry wins and
            // the order is otherwise kept.
            parsed.ticketInfos?.forEach { tickets.add(it) }
            // Each bare uid becomes a TicketInfo built from that uid alone.
            parsed.ticketUids?.forEach { uid -> tickets.add(TicketInfo(uid = uid)) }

            // Keep only tickets identifiable by uid or sn, deduplicated by that identifier
            return tickets
                .asSequence()
                .filter { ticket -> ticket.uid > 0 || !ticket.sn.isNullOrBlank() }
                .distinctBy { ticket -> if (ticket.uid > 0) "uid:${ticket.uid}" else "sn:${ticket.sn}" }
                .toList()
        }
    }
}

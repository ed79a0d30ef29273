package printlog

import action.PrintAction

/** A print job's link to the hang (pending) orders and table it prints, as the print log records it. */
interface HangOrderSource {
    val webOrderNo: String?
    val hangOrderUids: List<Long>?
    val tableUid: Long?
    val printerUid: Long?
    val printAction: PrintAction?
    val sn: String?
    val productDesc: String?
}

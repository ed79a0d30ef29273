package cn.valririo.www.hostclient.objects.request

import cn.valririo.www.mo.SelfHangOrderTemp

/**
 * Splits a partly paid hang order online: the unpaid half becomes a new hang order, the original keeps
 * the paid half. Kotlin for the named arguments its factory builds it with.
 */
data class SplitHangOrderOnlineRequest(
    val hangOrderTemp: SelfHangOrderTemp?,
    val originalHangOrderUpdateField: OriginalHangOrderUpdateField?,
)

/** What changes on the original hang order when it is split: its details (the paid half) and group. */
data class OriginalHangOrderUpdateField(
    val uid: Long,
    val details: String,
    val groupUid: Long,
)

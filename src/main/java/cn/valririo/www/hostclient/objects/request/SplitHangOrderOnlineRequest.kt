package cn.valririo.www.hostclient.objects.request

import cn.valririo.www.mo.SelfHangOrderTemp

/** pos/v1/hangOrder/splitHangOrder: the new hang order of the unpaid half, and the fields of the paid original to update. */
data class SplitHangOrderOnlineRequest(
    val hangOrderTemp: SelfHangOrderTemp?,
    val originalHangOrderUpdateField: OriginalHangOrderUpdateField?
)

package cn.valririo.www.hostclient.objects.print

/** What a host print task came from, fixed when the model is sent on (the live data is not sent). */
data class HostPrintTaskSourceSnapshot(
    val hangOrderUids: List<Long>? = null,
    val webOrderNo: String? = null,
    val tableUid: Long? = null,
    val printerUid: Long? = null,
    val printAction: Int? = null,
    val productDesc: String? = null,
    val productUids: List<Long>? = null,
    val sn: String? = null,
)

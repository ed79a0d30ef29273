package cn.valririo.www.hostclient.objects.request

/** The fields of the original (paid) hang order that a split rewrites on the server. */
data class OriginalHangOrderUpdateField(
    val uid: Long,
    val details: String,
    val groupUid: Long
)

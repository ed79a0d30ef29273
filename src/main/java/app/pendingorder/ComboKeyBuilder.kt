/*
 * Builds a combo key from the group uid, adding the batch uid only when it is positive.
 */
package app.pendingorder

object ComboKeyBuilder {
    fun comboKey(groupUid: Long, batchUid: Long): String {
        return if (batchUid > 0) "combo_${groupUid}_$batchUid" else "combo_$groupUid"
    }
}

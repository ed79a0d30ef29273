/*
 * Acts as a Long-consuming function: it wraps the id in a ForwardBody with the QueryTicktUid
 * notice value, serializes it to JSON and forwards it through HostClientManager.
 */
package app.pendingorder

import cn.valririo.www.hostclient.communication.entity.ForwardBody
import cn.valririo.www.hostclient.communication.entity.ForwardRequest
import cn.valririo.www.hostclient.communication.entity.NoticeType

import app.host.HostClientManager
import cn.valririo.www.util.JsonUtil

object TicketUidQueryLambda : (Long) -> Unit {
    fun sendTicketUidQuery(outerId: Long) {
        val body = ForwardBody(NoticeType.QueryTicktUid.value, outerId)
        val forwardRequest = ForwardRequest(JsonUtil.getGson().toJson(body))
        HostClientManager.getInstance().forwardRequest(forwardRequest)
    }

    override fun invoke(p1: Long) {
        sendTicketUidQuery(p1)
    }
}

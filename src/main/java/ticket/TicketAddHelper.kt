package ticket

import app.db.TicketDao
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkTicketAdd

/** Writes a ticket fetched from the server into the local ticket tables. */
object TicketAddHelper {

    /**
     * Stores the server's ticket (with its member) locally, in the given table group when one is
     * set. With replace, a local copy of the same ticket is dropped first.
     */
    fun applyTicketAdd(ticketAdd: SdkTicketAdd, customer: SdkCustomer?, ticketGroupUid: Long, replace: Boolean) {
        val dao = TicketDao.getInstance()
        if (replace) {
            dao.deleteBySnAndUid(ticketAdd.sn, ticketAdd.uid)
        }
        if (ticketGroupUid != 0L) {
            ticketAdd.ticketGroupUid = ticketGroupUid
        }
        dao.insertTicketAdd(ticketAdd, customer)
    }
}

package order;

import java.util.Collections;

import app.pendingorder2.PendingOrderDao;
import app.pendingorder2.TableStatusDao;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;

/** The table statuses the ordering screen works on. */
public class TableStatusService {

    /**
     * Leaving the screen: a status that was only opened (booked, no pending order stored for it) is dropped, so the
     * table shows free again; a status with an order stays.
     */
    public void releaseTableStatus(TableStatus status) {
        if (status.getPendingOrderUid() > 0
                || !PendingOrderDao.INSTANCE.queryOrders("tableStatusUid=?", new String[]{String.valueOf(status.getUid())}).isEmpty()) {
            return;
        }
        if (status.getStatus() == null || status.getStatus() == TableInStatus.BookedUp) {
            TableStatusDao.getInstance().deleteByUids(Collections.singletonList(status.getUid()));
        }
    }
}

package restore;

import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketAdd;
import thread.ThreadPool;
import ticket.TicketAddHelper;

/** Brings a ticket of a table group back from the server into the local tables. */
public class TicketRestoreHelper {

    /** Stores it off the main thread (replacing the local copy when there is one), then runs onDone on the main thread. */
    public static void restoreTicket(BaseActivity activity, SdkTicketAdd ticketAdd, long ticketGroupUid, boolean replace, Runnable onDone) {
        ThreadPool.getInstance().execute(() -> {
            SdkCustomer customer = ticketAdd.getCustomerUid() != 0L ? new SdkCustomer(ticketAdd.getCustomerUid()) : null;
            TicketAddHelper.INSTANCE.applyTicketAdd(ticketAdd, customer, ticketGroupUid, replace);
            activity.runOnUiThread(onDone);
        });
    }
}

package ticket;

import android.content.Context;
import android.os.Handler;

import app.db.TicketDao;
import cn.valririo.www.vo.SdkTicketAdd;
import thread.ThreadPool;

/** Keeps tickets fetched from the server in the local ticket store. */
public class CacheStore {

    /**
     * Stores the ticket with its payments, unless one with its sn is stored already, off the main
     * thread; then runs onCached on the main thread. A failed insert does not run it.
     */
    public static void cacheTicketAdd(Context context, SdkTicketAdd ticketAdd, Runnable onCached) {
        ThreadPool.getInstance().execute(() -> {
            TicketDao dao = TicketDao.getInstance();
            if (dao.existsBySn(ticketAdd.getSn()) || dao.insertTicketAdd(ticketAdd, null) >= 0) {
                new Handler(context.getMainLooper()).post(onCached);
            }
        });
    }
}

package app.belrero;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.db.HangOrderOnlineTable;
import cn.leapad.valririo.sync.entity.SyncHangOrderOnline;

/** The server-side hang orders kept on the terminal (table hangOrderOnline, made by DatabaseHelper). */
@RunWith(RobolectricTestRunner.class)
public class HangOrderOnlineTest {

    private static SyncHangOrderOnline order(long uid, String hangOrderUids, int status) {
        SyncHangOrderOnline order = new SyncHangOrderOnline();
        order.setUserId(1L);
        order.setUid(uid);
        order.setHangOrderUids(hangOrderUids);
        order.setSelfserviceOrderInfo("{}");
        order.setStatus(status);
        return order;
    }

    // CORE-19
    @Test
    public void aReplacedOnlineOrderLeavesOneRowAtTheEnd() {
        HangOrderOnlineTable.INSTANCE.insertOrder(order(1L, "11", 0));
        HangOrderOnlineTable.INSTANCE.insertOrder(order(2L, "22", 0));
        HangOrderOnlineTable.INSTANCE.insertOrder(order(0L, "33", 0));
        HangOrderOnlineTable.INSTANCE.replaceOrder(order(1L, "11", 1));
        HangOrderOnlineTable.INSTANCE.replaceOrder(order(0L, "33", 2));
        List<SyncHangOrderOnline> rows = HangOrderOnlineTable.INSTANCE.queryOrders(null, null, null);
        assertEquals(3, rows.size());
        assertEquals(2L, (long) rows.get(0).getUid());
        assertEquals(1L, (long) rows.get(1).getUid());
        assertEquals(1, (int) rows.get(1).getStatus());
        assertEquals("33", rows.get(2).getHangOrderUids());
        assertEquals(2, (int) rows.get(2).getStatus());
    }
}

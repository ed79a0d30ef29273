/*
 * Checks the background upload of stored invoices. Two rows are written into the invoice database
 * with different sent states, and a session sign-in starts the upload worker. The test then polls
 * the database until the pending row changes. As the assertions show, state 1 is waiting to
 * upload, 0 is uploaded, and a row in state 3 must be left as it is.
 */
package app.invoice2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.ApiConfig;
import app.db.DatabaseHelper2;
import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.util.JsonUtil;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class InvoiceUploadManagerTest {

    /**
     * The row is parsed from JSON. invoiceInfo holds JSON text of its own, which is why its quotes
     * are escaped twice.
     */
    private static void invoice(long ticketUid, int sentState) {
        DatabaseHelper2.getInstance().insert(JsonUtil.gson().fromJson("{\"ticketUid\":" + ticketUid + ",\"sentState\":" + sentState
                + ",\"createdDatetime\":\"2026-12-16 09:00:00\",\"invoiceInfo\":\"{\\\"Invoice\\\":{\\\"FUNCTIONCODE\\\":\\\"B01\\\"}}\"}",
                MiRleInvoiceData.class));
    }

    private static int state(long ticketUid) {
        // The test relies on exactly one row per ticket uid; get(0) throws if the row is missing.
        List<MiRleInvoiceData> rows = DatabaseHelper2.getInstance().query("ticketUid=?", new String[]{"" + ticketUid});
        return rows.get(0).getSentState();
    }

    @Test
    public void pendingInvoicesAreUploadedAndDoneOnesLeftAlone() throws Exception {
        // Null selection and arguments delete every row in the table.
        DatabaseHelper2.getInstance().delete(null, null); // rows an earlier test left are not this test's
        invoice(1L, 1);
        invoice(3L, 3);
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        InvoiceUploadManager manager = InvoiceUploadManager.getInstance();
        try {
            // the session start runs the upload worker over the invoices left to upload
            cn.valririo.www.app.TestSession.signIn(null, null);
            // The upload runs on another thread, so the test polls every 50 ms for up to ten
            // seconds. If time runs out, the next assertion fails with state 1 still in place.
            long end = System.currentTimeMillis() + 10_000;
            while (state(1L) == 1 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(0, state(1L));
            assertEquals(3, state(3L));
        } finally {
            // The singleton manager's worker is stopped so it does not keep running into later
            // tests.
            manager.stop();
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}

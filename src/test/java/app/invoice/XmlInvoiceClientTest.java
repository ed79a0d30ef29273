/*
 * Runs one invoice-number request end to end over real HTTP. The client serializes the request and
 * sends it, and the test reads two things: the JSON text the client returns, and the record the
 * server stored under the "invoice" key. Server start, base URL and client call must happen in
 * that order.
 */
package app.invoice;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.ApiConfig;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.MiRleInvoiceNumberRequest;
import cn.valririo.www.vo.MiRleInvoiceNumberResult;
import server.LocalServer;

/** The e-invoice client's number request goes to the server stand-in, which keeps it and answers REPLY 1. */
@RunWith(RobolectricTestRunner.class)
public class XmlInvoiceClientTest {

    @Test
    public void invoiceNumberRequestIsAnsweredAndKept() throws Exception {
        // Port 0 lets the server choose a free port. The returned port goes into the base URL,
        // which must be set before the client sends.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            MiRleInvoiceNumberRequest request = new MiRleInvoiceNumberRequest();
            request.Invoice = new MiRleInvoiceNumberRequest.Invoice();
            request.Invoice.FUNCTIONCODE = "A01";
            request.Invoice.SELLERID = "12345678";
            request.Invoice.POSSN = "SN1";
            request.Invoice.POSID = "P1";
            request.Invoice.SYSTIME = "20261216060000";

            // sendSync returns the reply as JSON text once it has arrived, so the assertions below
            // need no waiting.
            String index = new XmlInvoiceClient().sendSync(JsonUtil.gson().toJson(request));

            assertEquals("1", JsonUtil.gson().fromJson(index, MiRleInvoiceNumberResult.class).REPLY);
            List<JsonObject> stored = LocalServer.all("invoice");
            // There must be exactly one stored record, so the request was neither lost nor sent
            // twice.
            assertEquals(1, stored.size());
            assertEquals("12345678", stored.get(0).get("SELLERID").getAsString());
        } finally {
            // Stopping and resetting in finally frees the port even when an assertion above fails.
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}

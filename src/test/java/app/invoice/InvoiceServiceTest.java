package app.invoice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.MiRleInvoiceInvalidRequest;
import cn.valririo.www.vo.MiRleInvoiceNumberResult;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class InvoiceServiceTest {

    // CORE-21
    @Test
    public void numberRequestNeedsTheSellerIdAndVoidDefaultsTheBuyer() throws Exception {
        List<Object> answers = new ArrayList<>();
        XmlInvoiceClient.Callback2 callback = new XmlInvoiceClient.Callback2() {
            @Override
            public void success(Object json) {
                answers.add(json);
            }

            @Override
            public void failed(Exception e) {
                answers.add(e.getMessage());
            }
        };
        InvoiceConfig.clearConfig();
        InvoiceService.requestInvoiceNumber(callback);
        assertEquals("請先填寫統一編號", answers.get(0));

        InvoiceConfig.setSellerId("12345678");
        InvoiceConfig.setPosSn("SN1");
        InvoiceConfig.setPosId("P1");
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            InvoiceService.requestInvoiceNumber(callback);
            assertEquals("1", ((MiRleInvoiceNumberResult) answers.get(1)).REPLY);
        } finally {
            LocalServer.stop();
            LocalServer.reset();
        }

        MiRleInvoiceData invoice = JsonUtil.gson().fromJson("{\"invoiceNo\":\"AB12345678\",\"invoiceDatetime\":\"2024-05-01 10:00:00\"}", MiRleInvoiceData.class);
        MiRleInvoiceInvalidRequest request = JsonUtil.gson().fromJson(InvoiceService.buildInvalidJson(invoice), MiRleInvoiceInvalidRequest.class);
        assertEquals("2024-05-01", request.Invoice.INVOICE_DATE);
        assertEquals("0000000000", request.Invoice.BUYERID);
        assertEquals("12345678", request.Invoice.SELLERID);
    }
}

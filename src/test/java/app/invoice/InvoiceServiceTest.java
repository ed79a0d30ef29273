/*
 * Builds a void request from an invoice parsed from JSON that has only a number and a datetime,
 * then parses the request back to check three fields. The seller id is global configuration, so it
 * is set before the request is built.
 */
package app.invoice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.MiRleInvoiceInvalidRequest;

@RunWith(RobolectricTestRunner.class)
public class InvoiceServiceTest {

    @Test
    public void voidDefaultsTheBuyerAndCarriesTheSellerId() {
        InvoiceConfig.setSellerId("12345678");
        MiRleInvoiceData invoice = JsonUtil.gson().fromJson("{\"invoiceNo\":\"AB12345678\",\"invoiceDatetime\":\"2024-05-01 10:00:00\"}", MiRleInvoiceData.class);
        MiRleInvoiceInvalidRequest request = JsonUtil.gson().fromJson(InvoiceService.buildInvalidJson(invoice), MiRleInvoiceInvalidRequest.class);
        // Only the date part of the invoice datetime is kept in INVOICE_DATE.
        assertEquals("2024-05-01", request.Invoice.INVOICE_DATE);
        // The invoice names no buyer, so the request carries the default buyer id.
        assertEquals("0000000000", request.Invoice.BUYERID);
        assertEquals("12345678", request.Invoice.SELLERID);
    }
}

package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkUserLabelPrinter;

/** Which order types a label printer prints after checkout. */
public class OrderTypeRulesTest {

    // DEV-21
    @Test
    public void missingOrBadRulesPrintEveryOrderType() {
        Gson gson = new Gson();
        SdkUserLabelPrinter bad = gson.fromJson("{\"printOrderTypeRule\":\"not json\"}", SdkUserLabelPrinter.class);
        assertEquals(7, PrinterHelper.getOrderTypeRules(null).size());
        assertEquals(7, PrinterHelper.getOrderTypeRules(bad).size());
        AppConfig.labelPrintMode = 6;
        assertTrue(PrinterHelper.isOrderTypePrintable(bad, 2));

        SdkUserLabelPrinter meituanOnly = gson.fromJson(
                "{\"printOrderTypeRule\":\"[{\\\"printOrderType\\\":2,\\\"enable\\\":1},{\\\"printOrderType\\\":1,\\\"enable\\\":0}]\"}",
                SdkUserLabelPrinter.class);
        assertTrue(PrinterHelper.isOrderTypePrintable(meituanOnly, 2));
        assertFalse(PrinterHelper.isOrderTypePrintable(meituanOnly, 1));
        assertFalse(PrinterHelper.isOrderTypePrintable(meituanOnly, 4));
        assertEquals("\u7f8e\u56e2\u5916\u5356", PrinterHelper.getOrderTypeText(meituanOnly));

        assertEquals(1, PrinterHelper.getOrderSourceType(null, null));
        Ticket ticket = new Ticket(null, null, null, null, null, 0, 0);
        ticket.setWebOriginalOrderSource("douyin_hour");
        assertEquals(6, PrinterHelper.getOrderSourceType(ticket, null));
        AppConfig.labelPrintMode = 0;
    }
}

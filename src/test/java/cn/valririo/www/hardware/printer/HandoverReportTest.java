package cn.valririo.www.hardware.printer;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseHelper;
import app.db.TicketDao;
import app.handover.HandoverNotifier;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.CashierPrintJob;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import config.AppConfig2;

/** The shift handover slip, from the shop's handover template (advanced handover) or the plain one. */
@RunWith(RobolectricTestRunner.class)
public class HandoverReportTest {
    private static final Gson GSON = new Gson();
    private static final String PAY = "{\"sdkCustomerPayMethod\":{\"code\":1,\"displayName\":\"Cash\",\"enable\":1},\"amount\":100,\"count\":2},"
            + "{\"sdkCustomerPayMethod\":{\"code\":2,\"displayName\":\"Card\",\"enable\":1},\"amount\":50,\"count\":1}";

    @Before
    public void setUp() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        AppConfig2.printerManager = new TestPrinters.Manager();
        TestSession.signIn(GSON.fromJson("{\"company\":\"Shop\"}", SdkUser.class), null);
    }

    @After
    public void tearDown() {
        HandoverNotifier.advancedEnabled = false;
    }

    /** A started shift (as the app builds it) with the pay methods' totals in. */
    private static CashierData shift() {
        CashierData data = new CashierData(GSON.fromJson("{\"uid\":31,\"name\":\"Ann\",\"jobNumber\":\"7\"}", SdkCashier.class));
        data.setHandoverNumber("H1");
        data.setLoginDatetime("2026-12-16 08:00:00");
        data.setLogoutDatetime("2026-12-16 16:00:00");
        JsonObject json = JsonUtil.getGson().toJsonTree(data).getAsJsonObject();
        json.add("cashierTicketPayments", JsonParser.parseString("[" + PAY + "]"));
        json.add("consolidatedPayments", JsonParser.parseString("[" + PAY + "]"));
        return JsonUtil.getGson().fromJson(json, CashierData.class);
    }

    private static void template(String text, String groups) {
        for (int size = 0; size < 3; size++) {
            ContentValues row = new ContentValues();
            row.put("uid", 70 + size);
            row.put("templateType", 7);
            row.put("templateSize", size);
            row.put("name", "handover");
            row.put("metaData", "");
            row.put("jsonData", text);
            row.put("isSystemDefault", 0);
            row.put("thumbnailUrl", "");
            row.put("enable", 1);
            row.put("createDatetime", "2026-12-16 00:00:00");
            row.put("sysUpdateDatetime", "2026-12-16 00:00:00");
            row.put("handoverData", groups);
            DatabaseHelper.getDatabase().insert("clientPrintTemplate", null, row);
        }
    }

    // DEV-09
    @Test
    public void advancedSlipListsEachPayMethodWithTheTotalAndTheTakeoutSources() {
        HandoverNotifier.advancedEnabled = true;
        template("#{店名} #{收银员姓名}\n#{:start}-checkList<支付统计>\n#item-支付统计-\n#{项目}:#{金额}\nSum:#{合计}\n#{:end}\n"
                        + "#{:start}-checkList<外卖统计>\n#item-外卖统计-\n#{项目}:#{金额}/#{单数}\n#{:end}\n",
                "[{\"name\":\"支付统计\",\"bigType\":7,\"isVisiable\":true},{\"name\":\"外卖统计\",\"bigType\":4,\"isVisiable\":true,"
                        + "\"items\":[{\"name\":\"美团外卖\",\"subType\":4002,\"isVisiable\":true},{\"name\":\"抖音外卖\",\"subType\":4003,\"isVisiable\":true}]}]");
        ContentValues ticket = new ContentValues();
        ticket.put("uid", 901L);
        ticket.put("sn", "W901");
        ticket.put("datetime", "2026-12-16 12:00:00");
        ticket.put("totalAmount", "30");
        ticket.put("webOrderNo", "M901");
        ticket.put("webOriginalOrderSource", "MEITUAN_WAIMAI");
        DatabaseHelper.getDatabase().insert("ticket", null, ticket);

        CashierPrintJob job = new CashierPrintJob(shift(), true);
        String text = String.join("", job.toPrintStrings(new ThermalPrinter(null)));

        assertTrue(text, text.contains("Shop Ann\n") && text.contains("Cash:100.00\nCard:50.00\nSum:150.00\n"));
        assertTrue(text, text.contains("美团外卖:30.00/1\n"));
        assertFalse(text, text.contains("抖音外卖"));
        assertTrue(job.isNeedOpenDrawer());
        assertNull(job.getHangOrderUids());
    }

    // CORE-20
    @Test
    public void plainSlipNamesEachPromotionGivenInTheShift() {
        ContentValues ticket = new ContentValues();
        ticket.put("uid", 902L);
        ticket.put("cashierUid", 31L);
        ticket.put("datetime", "2026-12-16 12:00:00");
        ticket.put("sentState", 2);
        DatabaseHelper.getDatabase().insert("ticket", null, ticket);
        for (String[] line : new String[][]{{"2", "20", "15"}, {"1", "10", "8"}}) {
            ContentValues item = new ContentValues();
            item.put("ticketUid", 902L);
            item.put("quantity", line[0]);
            item.put("totalAmount", line[1]);
            item.put("sellAmount", line[2]);
            item.put("discountTypes", "[\"ENTIRE_DISCOUNT\"]");
            DatabaseHelper.getDatabase().insert("ticketitem", null, item);
        }
        CashierData data = shift();
        data.setPromotionSummaries(TicketDao.getInstance().getPromotionSummaries(31L, data.getLoginDatetime(), data.getLogoutDatetime()));

        String text = String.join("", new CashierPrintJob(data, false).toPrintStrings(new ThermalPrinter(null)));

        String name = RuntimeEnvironment.getApplication().getString(R.string.discount_type_entire_discount);
        assertTrue(text, text.matches("(?s).*\n" + name.substring(0, 8) + "\\S*\\s+3\\s+1\\s+7\n.*"));
    }

    // DEV-09
    @Test
    public void aShiftStillOpenListsEachStorePayMethodOfItsTicketsAndTheActualTakings() {
        AppState.sdkCustomerPayMethods.add(GSON.fromJson("{\"code\":1,\"displayName\":\"Cash\",\"enable\":1}", SdkCustomerPayMethod.class));
        AppState.sdkCustomerPayMethods.add(GSON.fromJson("{\"code\":2,\"displayName\":\"Card\",\"enable\":1}", SdkCustomerPayMethod.class));
        CashierData data = new CashierData(GSON.fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
        data.setLoginDatetime("2026-12-16 08:00:00");
        try {
            // Two tickets saved in the shift (as the ticket save adds them): cash 100, card 50.
            for (String[] pay : new String[][]{{"1", "100"}, {"2", "50"}}) {
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethodCode(Integer.valueOf(pay[0]));
                payment.setAmount(new BigDecimal(pay[1]));
                data.saveReceiptData(false, false, new BigDecimal(pay[1]), java.util.Collections.singletonList(payment), null,
                        null, null, null, 0L, null, null, null);
            }

            String text = String.join("", new CashierPrintJob(data, false).toPrintStrings(new ThermalPrinter(null)));

            assertTrue(text, text.matches("(?s).*\nCard\\s+\\(1\\) 50\n.*"));
            assertTrue(text, text.matches("(?s).*\nBusiness actual total\\s+150\\.00\n.*"));
        } finally {
            AppState.sdkCustomerPayMethods.clear();
        }
    }
}

package cn.valririo.www.hardware.printer;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import cn.valririo.www.hardware.printer.oject.AlliancePromotionPrintJob;
import cn.valririo.www.hardware.printer.oject.CustomerUpgradePrintJob;
import cn.valririo.www.hardware.printer.oject.DebtRepayReceiptJob;
import cn.valririo.www.hardware.printer.oject.EmptyPrintJob2;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrintJob;
import cn.valririo.www.hardware.printer.oject.SingleTextPrintJob;
import cn.valririo.www.hardware.printer.oject.TestPrintJob;
import cn.valririo.www.hardware.printer.oject.TextPrintJob;
import cn.valririo.www.util.LabelSizeUtil;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import config.AppConfig2;

/** Print jobs run through the printer manager onto a USB byte sink and a TCP kitchen printer on localhost. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

    /** AppState is static: the next test class starts without this one's store options. */
    @After
    public void forgetStoreOptions() {
        app.db.UserOptionDao.getInstance().clear(null);
        cn.valririo.www.app.AppState.syncUserOption = null;
    }
    private TestPrinters.Manager manager;

    @Before
    public void setUp() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        manager = new TestPrinters.Manager();
        AppConfig2.printerManager = manager;
    }

    // DEV-23
    @Test
    public void textJobsAndDrawerGoToTheUsbPrinter() throws Exception {
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, TestPrintJob.class, SingleTextPrintJob.class, TextPrintJob.class,
                OpenDrawerPrintJob.class, EmptyPrintJob2.class);

        assertEquals(1, manager.submit(new TestPrintJob()));
        manager.submit(new SingleTextPrintJob("hi"));
        manager.submit(new TextPrintJob(TextPrintJob.class, Arrays.asList("line 1\n", "\u5408\u8ba1 2\n")));
        manager.submit(new EmptyPrintJob2());
        manager.runPendingJobs();
        String text = awaitText(usb, 3);
        assertTrue(text.contains("ABD\n"));
        assertTrue(text.contains("hi"));
        assertTrue(text.contains("line 1\n\u5408\u8ba1 2\n"));

        int before = usb.getPrintedBytes().length;
        manager.submit(OpenDrawerPrintJob.getInstance());
        manager.runPendingJobs();
        byte[] drawer = {0x1b, 0x40, 0x1b, 0x70, 0x00, 0x19, (byte) 0xfa};
        byte[] all = awaitBytes(usb, before + drawer.length);
        assertArrayEquals(drawer, Arrays.copyOfRange(all, before, all.length));
    }

    // DEV-02
    @Test
    public void saleReceiptListsItemsPaymentsCouponAndTax() throws Exception {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // the shop's options, as the start loads them
        app.db.UserOptionDao.getInstance().save(gson.fromJson("{\"taxFeeRate\":10}",
                cn.leapad.valririo.sync.entity.SyncUserOption.class));
        TestSession.signIn(null, null);
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, cn.valririo.www.hardware.printer.oject.TicketPrinter.class);
        cn.valririo.www.app.AppConfig.templateDefault = cn.valririo.www.app.AppConfig.template32
                = "#{\u5546\u54c1\u4fe1\u606f}\nTotal #{\u5408\u8ba1}\n#{\u652f\u4ed8\u65b9\u5f0f}\n#{\u6574\u5355\u7a0e\u63a7}\n";
        cn.valririo.www.vo.SdkTicket sdkTicket = gson.fromJson(
                "{\"uid\":900,\"sn\":\"S900\",\"totalAmount\":20,\"datetime\":\"2026-12-16 09:00:00\"}",
                cn.valririo.www.vo.SdkTicket.class);
        cn.valririo.www.mo.Ticket ticket = new cn.valririo.www.mo.Ticket(sdkTicket, new java.math.BigDecimal("20"),
                java.math.BigDecimal.ZERO, null, null, 0, 0);
        ticket.setSdkTicketpayments(Arrays.asList(
                gson.fromJson("{\"payMethod\":\"Cash\",\"amount\":12}", cn.valririo.www.vo.SdkTicketPayment.class),
                gson.fromJson("{\"payMethod\":\"Card\",\"amount\":8}", cn.valririo.www.vo.SdkTicketPayment.class)));
        java.util.List<cn.valririo.www.mo.Product> items = Arrays.asList(
                new cn.valririo.www.mo.Product(gson.fromJson("{\"uid\":1,\"name\":\"Green Tea\",\"sellPrice\":6}",
                        cn.valririo.www.vo.SdkProduct.class), new java.math.BigDecimal("2")),
                new cn.valririo.www.mo.Product(gson.fromJson("{\"uid\":2,\"name\":\"Bun\",\"sellPrice\":10}",
                        cn.valririo.www.vo.SdkProduct.class), java.math.BigDecimal.ONE));
        cn.leapad.valririo.checkout.vo.Coupon coupon = gson.fromJson(
                "{\"code\":\"CP777\",\"promotionCoupon\":{\"name\":\"5 off\"}}", cn.leapad.valririo.checkout.vo.Coupon.class);

        cn.valririo.www.hardware.printer.oject.TicketPrinter receipt =
                new cn.valririo.www.hardware.printer.oject.TicketPrinter(ticket, items, 0, coupon);
        manager.submit(receipt);
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        assertTrue(text.contains("Green Tea"));
        assertTrue(text.contains("Bun"));
        assertTrue(text.contains("Total 20.00"));
        assertTrue(text.contains("Cash:12.00,Card:8.00"));
        assertTrue(text.contains("S=10%"));
        assertTrue(text.contains("{BCP777"));
        receipt.setReprint(true);
        AppConfig2.reprintTimes = 3;
        assertEquals(3, receipt.getPrintTimes());
    }

    // DEV-19
    @Test
    public void cashOutSlipListsCashierTypeAmountPayTypeAndRemark() throws Exception {
        TestSession.signIn(null, new com.google.gson.Gson()
                .fromJson("{\"name\":\"Wang\",\"jobNumber\":\"12\"}", cn.valririo.www.vo.SdkCashier.class));
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, cn.valririo.www.hardware.printer.oject.CashIncomeExpensePrintJob.class);
        manager.submit(new cn.valririo.www.hardware.printer.oject.CashIncomeExpensePrintJob("Petty cash", "Taxi",
                new java.math.BigDecimal("-25"), "to the bank", "Cash"));
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(text.contains(ctx.getString(res.StringRes2.store_income_expense_print_title)));
        assertTrue(text.contains("Petty cash"));
        assertTrue(text.contains("Wang(12)"));
        assertTrue(text.contains(ctx.getString(res.StringRes2.cash_income_expense_type) + "Taxi"));
        assertTrue(text.contains(ctx.getString(res.StringRes2.store_income_expense_expense_amount) + "25.00"));
        assertTrue(text.contains(":Cash\n"));
        assertTrue(text.contains("to the bank\n"));
    }

    // DEV-15
    @Test
    public void depositSlipTitleAndQuantityFollowTheDepositType() throws Exception {
        TestSession.signIn(null,
                new com.google.gson.Gson().fromJson("{\"name\":\"Wang\",\"jobNumber\":\"12\"}", cn.valririo.www.vo.SdkCashier.class));
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, cn.valririo.www.hardware.printer.oject.DepositPrintJob.class);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        cn.valririo.www.vo.SdkCustomer li = gson.fromJson("{\"name\":\"Li\",\"number\":\"88\"}", cn.valririo.www.vo.SdkCustomer.class);
        cn.valririo.www.mo.Product wine = new cn.valririo.www.mo.Product(
                gson.fromJson("{\"uid\":4,\"name\":\"Red Wine\"}", cn.valririo.www.vo.SdkProduct.class), new java.math.BigDecimal("2"));
        manager.submit(new cn.valririo.www.hardware.printer.oject.DepositPrintJob(wine, "cellar", li, 1, null));
        manager.submit(new cn.valririo.www.hardware.printer.oject.DepositPrintJob(wine, null, li, 2, new java.math.BigDecimal("3")));
        manager.runPendingJobs();
        String text = awaitText(usb, 2);
        assertTrue(text.contains("Wang-12") && text.contains("Li-88") && text.contains("cellar"));
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(text.matches("(?s).*" + ctx.getString(res.StringRes2.qty) + "\nRed Wine +2\n.*"));
        assertTrue(text.matches("(?s).*" + ctx.getString(res.StringRes2.deposit_print_add_surplus) + "\nRed Wine +2/3\n.*"));
    }

    // DEV-17
    @Test
    public void checkListNumbersItsRowsAndMasksStockWithoutTheRight() throws Exception {
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, cn.valririo.www.hardware.printer.oject.CheckListPrintJob.class);
        manager.submit(new cn.valririo.www.hardware.printer.oject.CheckListPrintJob(new java.util.ArrayList<>(Arrays.asList(
                new kotlin.Triple<>("6901", "Tea", "5"), new kotlin.Triple<>("6902", "Bun", "7")))));
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        assertTrue(text.contains(RuntimeEnvironment.getApplication().getString(res.StringRes.check_list)));
        assertTrue(text.contains("1.Tea\n"));
        assertTrue(text.contains("2.Bun\n"));
        assertTrue(text.matches("(?s).*6902 +\\*\n.*"));
    }

    // DEV-10
    @Test
    public void salesSummaryGroupsByCategoryWithTotalsAndEndsWithTheFooter() throws Exception {
        TestSession.signIn(null,
                new com.google.gson.Gson().fromJson("{\"name\":\"Wang\",\"jobNumber\":\"12\"}", cn.valririo.www.vo.SdkCashier.class));
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, cn.valririo.www.hardware.printer.oject.SaleProductTableJob.class);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        cn.valririo.www.app.AppState.cashierData.setLoginDatetime("2026-12-16 08:00:00");
        java.util.List<cn.valririo.www.mo.SdkSaleProduct> sold = Arrays.asList(gson.fromJson(
                "[{\"categoryName\":\"Drinks\",\"productName\":\"Tea\",\"qty\":2,\"amount\":12},"
                        + "{\"categoryName\":\"Drinks\",\"productName\":\"Milk\",\"qty\":1,\"amount\":8},"
                        + "{\"categoryName\":\"Food\",\"productName\":\"Bun\",\"qty\":3,\"amount\":9}]",
                cn.valririo.www.mo.SdkSaleProduct[].class));
        manager.submit(new cn.valririo.www.hardware.printer.oject.SaleProductTableJob(sold, "END OF REPORT"));
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        int drinks = text.indexOf("Drinks" + ctx.getString(res.StringRes2.sell_print_amount, "20"));
        int food = text.indexOf("Food" + ctx.getString(res.StringRes2.sell_print_amount, "9"));
        assertTrue(text, drinks > 0 && food > text.indexOf("  Milk") && text.indexOf("  Milk") > drinks);
        assertTrue(text.indexOf("END OF REPORT") > text.indexOf("  Bun"));
        assertTrue(text.contains("Wang-12") && text.contains("2026-12-16 08:00:00"));
    }

    /** The queue also prints on its own thread: waits until the sink holds `cuts` cut slips. */
    private static String awaitText(ThermalPrinter usb, int cuts) throws InterruptedException {
        String text = "";
        for (int i = 0; i < 100; i++) {
            text = new String(usb.getPrintedBytes(), TestPrinters.GB);
            if (text.split("\u001dVB\u0000", -1).length - 1 >= cuts) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("slips printed", cuts, text.split("\u001dVB\u0000", -1).length - 1);
        return text;
    }

    private static byte[] awaitBytes(ThermalPrinter usb, int length) throws InterruptedException {
        for (int i = 0; i < 100 && usb.getPrintedBytes().length < length; i++) {
            Thread.sleep(50);
        }
        return usb.getPrintedBytes();
    }

    // DEV-23
    @Test
    public void jobRules() {
        ThermalPrinter usb = new ThermalPrinter(null);
        assertEquals(Collections.singletonList("ABD\n"), new TestPrintJob().toPrintStrings(usb));
        assertEquals(Collections.singletonList("hi"), new SingleTextPrintJob("hi").toPrintStrings(usb));
        assertNull(new EmptyPrintJob2().toPrintStrings(usb));
        assertTrue(OpenDrawerPrintJob.getInstance().isNeedOpenDrawer());
    }

    // DEV-13
    @Test
    public void allianceCouponPrintsItsCodeAsABarcode() throws Exception {
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, AlliancePromotionPrintJob.class);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        AlliancePromotionCode code = gson.fromJson("{\"promotionCouponCodeList\":[\"C0042\"]}", AlliancePromotionCode.class);
        AlliancePromotionCoupon coupon = gson.fromJson("{\"name\":\"10 off\",\"company\":\"Tea House\",\"address\":\"1 Main St\"}",
                AlliancePromotionCoupon.class);

        manager.submit(new AlliancePromotionPrintJob(code, coupon, "2026-12-31"));
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        assertTrue(text.contains("Tea House"));
        assertTrue(text.contains("2026-12-31"));
        assertTrue(text.contains("\u001dk\u0049\u0007{BC0042"));
        assertTrue(text.contains("C0042\n"));
    }

    // DEV-11
    @Test
    public void debtRepaymentSlipListsTheRepayment() throws Exception {
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, DebtRepayReceiptJob.class);
        manager.submit(new DebtRepayReceiptJob("007", "Tea House", "2026-12-16 06:00", "Acme Ltd",
                new java.math.BigDecimal("50"), "Cash", null));
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        assertTrue(text.contains("\u6302\u8d26\u8d26\u6237\u540d\u79f0\uff1aAcme Ltd\n"));
        assertTrue(text.contains("\u8fd8\u6b3e\u652f\u4ed8\u65b9\u5f0f\uff1aCash\n"));
        assertTrue(text.contains("\u6536\u94f6\u5458\u5de5\u53f7\uff1a007\n"));
    }

    // DEV-12
    @Test
    public void memberUpgradeRefundPaidInCashOpensTheDrawer() throws Exception {
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, CustomerUpgradePrintJob.class);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        CustomerUpgradePrintJob job = new CustomerUpgradePrintJob(2,
                gson.fromJson("{\"name\":\"Wang\",\"jobNumber\":\"12\"}", cn.valririo.www.vo.SdkCashier.class),
                gson.fromJson("{\"name\":\"Li\",\"number\":\"88\"}", cn.valririo.www.vo.SdkCustomer.class),
                "Silver", "Gold", new java.math.BigDecimal("30"));
        job.setPayType(RuntimeEnvironment.getApplication().getString(res.StringRes.pay_type_cash));
        assertTrue(job.isNeedOpenDrawer());

        manager.submit(job);
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        assertTrue(text.contains("Wang-12"));
        assertTrue(text.contains("Li\n"));
        assertTrue(text.contains("Silver\n"));
        assertTrue(text.contains("Gold\n"));
        assertTrue(text.contains("\u001bp\u0000"));
    }

    // DEV-24
    @Test
    public void networkWritesGoInChunks() throws Exception {
        AppConfig2.printChunkKb = 4;
        java.util.List<Integer> writes = new java.util.ArrayList<>();
        PrinterConnection.writeChunked(new java.io.OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
                writes.add(len);
            }
        }, new byte[10000]);
        assertEquals(Arrays.asList(4096, 4096, 1808), writes);
    }

    // DEV-25
    @Test
    public void printerAndLabelSizeRules() {
        assertFalse(new UsbSerialReceiptPrinter(RuntimeEnvironment.getApplication(), null).initPrinter());
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setSpecTypeValue("58 * 40");
        assertArrayEquals(new int[]{58, 40}, LabelSizeUtil.getLabelSize(template));
        assertEquals("58*40", LabelSizeUtil.getSizeText(template));
        template.setSpecTypeValue("big");
        assertArrayEquals(new int[]{40, 30}, LabelSizeUtil.getLabelSize(template));
    }
}

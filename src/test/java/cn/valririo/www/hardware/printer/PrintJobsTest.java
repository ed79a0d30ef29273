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
import cn.valririo.www.hardware.printer.oject.IcbcTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrintJob;
import cn.valririo.www.hardware.printer.oject.PointExchangeCouponPrintJob;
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

    // Two uses of one shopping card print as one line, the same on every print of the receipt
    @Test
    public void shoppingCardUsesSumTheSameOnEveryPrint() {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        TestSession.signIn(null, null);
        String template = cn.valririo.www.app.AppConfig.templateDefault;
        String template32 = cn.valririo.www.app.AppConfig.template32;
        cn.valririo.www.app.AppConfig.templateDefault = cn.valririo.www.app.AppConfig.template32 = "#{\u5907\u6ce8}\n";
        try {
            cn.valririo.www.mo.Ticket ticket = new cn.valririo.www.mo.Ticket(gson.fromJson(
                    "{\"uid\":901,\"sn\":\"S901\",\"totalAmount\":30,\"datetime\":\"2026-12-16 09:00:00\"}",
                    cn.valririo.www.vo.SdkTicket.class), new java.math.BigDecimal("30"), java.math.BigDecimal.ZERO, null, null, 0, 0);
            ticket.setShoppingCardCostList(new java.util.ArrayList<>(Arrays.asList(
                    gson.fromJson("{\"uid\":5,\"name\":\"Gift\",\"amount\":10,\"balance\":100}", cn.valririo.www.vo.ShoppingCardCost.class),
                    gson.fromJson("{\"uid\":5,\"name\":\"Gift\",\"amount\":20,\"balance\":100}", cn.valririo.www.vo.ShoppingCardCost.class))));
            cn.valririo.www.hardware.printer.oject.TicketPrinter receipt = new cn.valririo.www.hardware.printer.oject.TicketPrinter(ticket,
                    Collections.singletonList(new cn.valririo.www.mo.Product(gson.fromJson("{\"uid\":1,\"name\":\"Bun\",\"sellPrice\":30}",
                            cn.valririo.www.vo.SdkProduct.class), java.math.BigDecimal.ONE)), 0, null);

            for (int copy = 0; copy < 2; copy++) {
                String text = String.join("", receipt.toPrintStrings(new ThermalPrinter(null)));
                assertTrue(text, text.contains("[Gift]\u53ef\u7528\u4f59\u989d\uff1a70.00,\u672c\u6b21\u4f7f\u7528\uff1a30.00"));
            }
        } finally {
            cn.valririo.www.app.AppConfig.templateDefault = template;
            cn.valririo.www.app.AppConfig.template32 = template32;
        }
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

    @Test
    public void pointExchangeReceiptListsCashierMemberPointsAndCoupon() throws Exception {
        ThermalPrinter usb = new ThermalPrinter(null);
        manager.add(usb, 0, PointExchangeCouponPrintJob.class);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        manager.submit(new PointExchangeCouponPrintJob(
                gson.fromJson("{\"name\":\"Wang\",\"jobNumber\":\"12\"}", cn.valririo.www.vo.SdkCashier.class),
                gson.fromJson("{\"name\":\"Li\",\"number\":\"88\",\"point\":40}", cn.valririo.www.vo.SdkCustomer.class),
                gson.fromJson("{\"pointToExchange\":60}", cn.leapad.valririo.sync.entity.SyncCustomerPointExchangeRule.class),
                gson.fromJson("{\"coupon\":{},\"codes\":[{\"code\":\"PX9\"}]}", cn.valririo.www.mo.PointExchangeCoupon.class)));
        manager.runPendingJobs();
        String text = awaitText(usb, 1);
        assertTrue(text, text.contains("Wang-12") && text.contains("Member: Li") && text.contains("Card no.: 88"));
        assertTrue(text, text.contains("Points used: 60") && text.contains("Points left: 40"));
        assertTrue(text, text.contains("PX9"));
    }

    @Test
    public void anIcbcTicketPrintsTheFileItNames() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.nio.file.Files.write(java.nio.file.Paths.get(app.settings.StoragePaths.getRootPath() + "icbc_order.txt"),
                "ICBC order 42\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));

        assertEquals(Collections.singletonList("ICBC order 42\n"),
                new IcbcTicketPrintJob("icbc_order.txt").toPrintStrings(new ThermalPrinter(null)));
    }

    // A scale barcode on a slip prints as CODE128 bars, not as its marked text
    @Test
    public void aScaleBarcodePrintsAsABarcode() {
        ThermalPrinter usb = new ThermalPrinter(null);
        String text = new String(usb.toEscPos(new TestPrintJob(), Collections.singletonList("SCALE$$20952$$SCALE\n")), TestPrinters.GB);
        assertTrue(text, text.contains("\u001dk\u0049\u0007{B20952") && !text.contains("SCALE"));
    }

    @Test
    public void printerAndLabelSizeRules() {
        assertFalse(new UsbSerialReceiptPrinter(RuntimeEnvironment.getApplication(), null).initPrinter());
        // An attached USB-serial receipt printer (interface 0 with a bulk OUT endpoint) inits: its line coding
        // transfer answers the 7 bytes it sent.
        android.hardware.usb.UsbInterface usbInterface = new android.hardware.usb.UsbInterface(0, 0, "serial", 255, 0, 0);
        usbInterface.setEndpoints(new android.os.Parcelable[]{new android.hardware.usb.UsbEndpoint(0x02, 2, 64, 0)});
        android.hardware.usb.UsbConfiguration configuration = new android.hardware.usb.UsbConfiguration(1, "serial", 0, 50);
        configuration.setInterfaces(new android.os.Parcelable[]{usbInterface});
        android.hardware.usb.UsbDevice device = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/005", 6790, 29987, 0, 0, 0,
                "QinHeng", "Serial", "1", new android.hardware.usb.UsbConfiguration[]{configuration}, "R1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "R1";
                    }
                });
        android.hardware.usb.UsbManager usb = (android.hardware.usb.UsbManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.USB_SERVICE);
        org.robolectric.Shadows.shadowOf(usb).addOrUpdateUsbDevice(device, true);
        assertTrue(new UsbSerialReceiptPrinter(RuntimeEnvironment.getApplication(), device).initPrinter());
        org.robolectric.Shadows.shadowOf(usb).removeUsbDevice(device);
        SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
        template.setSpecTypeValue("58 * 40");
        assertArrayEquals(new int[]{58, 40}, LabelSizeUtil.getLabelSize(template));
        assertEquals("58*40", LabelSizeUtil.getSizeText(template));
        template.setSpecTypeValue("big");
        assertArrayEquals(new int[]{40, 30}, LabelSizeUtil.getLabelSize(template));
    }
}

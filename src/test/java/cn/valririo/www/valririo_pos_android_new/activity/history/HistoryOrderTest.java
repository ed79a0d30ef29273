/*
 * Robolectric tests of the order history screen, run over the app's own local database and, where
 * a server is needed, LocalServer. login empties the ticket table, signs in cashier 41 and swaps
 * in RecordingPrinters as the printer manager. logout destroys the opened screens and restores the
 * printer manager, the reverse and deposit settings, the handover table and the server. ticket
 * stores a ticket whose sn is "H" plus its uid, and openAt builds the screen and searches by that
 * sn. Tests then press buttons and check toasts, warning dialogs, the stored ticket, LocalServer's
 * records and the queued print jobs. handOver adds a handover row that places earlier tickets in a
 * closed shift. The last tests call the list adapters directly to check how reused views are
 * refilled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import cn.valririo.www.app.TestSession;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.await;
import static cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import api.ApiConfig;
import app.db.DatabaseHelper;
import app.db.DatabaseHelper2;
import app.db.PaymentRecordManager;
import app.db.TicketDao;
import app.db.TicketItemTable;
import app.hang.TicketItemAdapter;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayTicketTagFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PopCheckoutGratuityInput;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReverseTicketDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangOrderAdapter;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;
import config.AppConfig2;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import printing.PrinterManager;
import server.LocalServer;

/** The order history screen as the main menu opens it, over tickets of the started app's database. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderTest {

    /**
     * Collects every print job the screen queues, so tests can count the jobs and read their sn
     * instead of printing.
     */
    private final RecordingPrinters printers = new RecordingPrinters();
    /**
     * The app's own manager, saved in login and put back in logout.
     */
    private PrinterManager appPrinterManager;

    @Before
    public void login() {
        // the database stays open through the run: a ticket an earlier test stored in the same second would be listed
        // (newest first) before this test's own and selected in its place
        DatabaseHelper.getDatabase().delete("ticket", null, null);
        // Cashier uid 41, named Ann, job number 1001, is the signed-in user for every test.
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":41,\"name\":\"Ann\",\"jobNumber\":\"1001\"}", SdkCashier.class));
        appPrinterManager = AppConfig2.printerManager;
        AppConfig2.printerManager = printers;
    }

    /** The screens a test opened, closed after it (each stays on the bus until destroyed). */
    private static final List<ActivityController<HistoryOrderActivityNew>> opened = new ArrayList<>();

    @After
    public void logout() {
        // Destroying each screen takes it off the bus. The list is static, so it is cleared for
        // the next test.
        opened.forEach(ActivityController::destroy);
        opened.clear();
        AppState.cashierData = null;
        AppState.valririoAccount = null;
        AppConfig2.printerManager = appPrinterManager;
        // The reverse-handover allowance, its day limit and the deposit setting that some tests
        // change are set back to their defaults.
        AppConfig.allowReverseHandoverTicket = false;
        AppConfig.reverseHandoverTicketDays = 0;
        AppSettings2.setEnbleDeposit(false);
        // Handover rows are removed so a later test's tickets are not treated as a closed shift.
        DatabaseHelper.getDatabase().delete("handover", null, null);
        ClickGuard.resetClickTime();
        // Stopping an unstarted server is part of every teardown, whether or not the test started
        // one.
        LocalServer.stop();
        LocalServer.reset();
    }

    private static Ticket ticket(long uid, String remark, int sentState) {
        // The sn is "H" followed by the uid, which is what openAt searches for. The 30.00 given
        // here is the amount the invoice and refund tests expect, while the 50.00 given to Ticket
        // must not appear on the slip.
        SdkTicket sdkTicket = new SdkTicket(uid, null, new SdkCustomer(0L), null, "H" + uid, DateUtil.getDateTimeStr(),
                new BigDecimal("30.00"), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, "Cash", 0, 0, 0, null, null);
        Ticket ticket = new Ticket(sdkTicket, new BigDecimal("50.00"), new BigDecimal("20.00"), BigDecimal.ZERO, BigDecimal.ZERO, sentState, 0);
        ticket.setRemark(remark);
        // Inserted before returning, so a screen opened afterwards finds the ticket.
        TicketDao.getInstance().insertTicket(ticket);
        return ticket;
    }

    /** Opens History and types the ticket number: the first listed ticket is selected after 50 ms. */
    private static HistoryOrderActivityNew openAt(String sn) {
        return openAt(sn, new Intent());
    }

    private static HistoryOrderActivityNew openAt(String sn, Intent intent) {
        ActivityController<HistoryOrderActivityNew> controller = Robolectric.buildActivity(HistoryOrderActivityNew.class, intent).setup();
        opened.add(controller);
        HistoryOrderActivityNew activity = controller.get();
        if (sn != null) {
            // With a null sn no search runs. The table and exception-mode tests open the screen
            // this way.
            activity.searchKeyword(sn, false);
        }
        ClickGuard.reset();
        // Idling 100 ms of main-looper time runs the selection that is delayed by 50 ms, so the
        // ticket is already shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static Ticket stored(long uid) {
        // get(0) throws if no ticket has the uid. The uid is passed as a string selection
        // argument.
        return TicketDao.getInstance().queryTickets("uid=?", new String[]{"" + uid}).get(0);
    }

    private static String text(HistoryOrderActivityNew activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String lastWarning(HistoryOrderActivityNew activity) {
        WarningDialogFragment dialog = shown(activity.getSupportFragmentManager(), WarningDialogFragment.class);
        // Returns null when no warning dialog is shown. Otherwise it returns the "message"
        // argument the dialog was created with.
        return dialog == null ? null : dialog.getArguments().getString("message");
    }

    /** A handover that ends after the tickets stored so far: they belong to a closed shift. */
    private static void handOver() {
        ContentValues handover = new ContentValues();
        handover.put("action", 1);
        handover.put("endDatetime", DateUtil.getDatetimeNearStr(10));
        DatabaseHelper.getDatabase().insert("handover", null, handover);
    }

    /** The server knows the ticket. */
    private static void onServer(long uid) {
        // Seeds LocalServer's "ticket" collection with the uid and sn. The remark and gratuity
        // tests later read their changes back from this collection.
        LocalServer.put("ticket", JsonUtil.gson().fromJson("{\"uid\":" + uid + ",\"sn\":\"H" + uid + "\"}", JsonObject.class));
    }

    @Test
    public void typingATicketNumberShowsThatTicketsDetail() {
        Ticket sale = ticket(7101L, "no onion", 1);
        ticket(7102L, null, 1);
        // Two tickets are stored, and the search for H7101 must select the one with the remark,
        // not the other.
        HistoryOrderActivityNew activity = openAt("H7101");

        assertEquals("no onion", text(activity, R.id.remark_tv));
        assertEquals(sale.getSdkTicket().getDatetime(), text(activity, R.id.pay_datetime_tv));
    }

    @Test
    public void dateFilterRefusesAReversedOrOverlongRange() {
        HistoryOrderActivityNew activity = openAt("");
        TextView start = activity.findViewById(R.id.start_date_tv);
        TextView end = activity.findViewById(R.id.end_date_tv);

        // An end date before the start is refused with a toast.
        start.setText("2026-03-10");
        end.setText("2026-03-01");
        activity.onClick(activity.findViewById(R.id.filter_btn));
        assertEquals(activity.getString(R.string.end_time_bigger_than_start_time_warning), ShadowToast.getTextOfLatestToast());

        start.setText("2026-01-01");
        end.setText("2026-03-01");
        // Cleared so the second filter click is not dropped as a repeat.
        ClickGuard.resetClickTime();
        activity.onClick(activity.findViewById(R.id.filter_btn));
        assertEquals(activity.getString(R.string.set_start_end_date_overflow), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reprintingTheReceiptQueuesOneReceiptOfThatTicket() {
        ticket(7111L, null, 1);
        HistoryOrderActivityNew activity = openAt("H7111");

        activity.onClick(activity.findViewById(R.id.print_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // The print button opens the reprint choice. The children of type_ll are the reprint
        // types, and the first one gives the receipt.
        PopReceiptRePrintSelectNew popup = shown(activity.getSupportFragmentManager(), PopReceiptRePrintSelectNew.class);
        assertNotNull(popup);
        LinearLayout types = popup.getView().findViewById(R.id.type_ll);
        types.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one job, a TicketPrinter whose sn is the selected ticket's.
        assertEquals(1, printers.jobs.size());
        assertTrue(printers.jobs.get(0) instanceof TicketPrinter);
        assertEquals("H7111", ((TicketPrinter) printers.jobs.get(0)).getSn());
    }

    // The invoice slip reprinted from History prints its invoice QR and the order's amount, not the cash tendered
    @Test
    public void theInvoiceSlipPrintsItsQrAndTheOrderAmount() {
        ticket(7112L, null, 1);
        HistoryOrderActivityNew activity = openAt("H7112");

        activity.onClick(activity.findViewById(R.id.print_btn));
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout types = shown(activity.getSupportFragmentManager(), PopReceiptRePrintSelectNew.class).getView().findViewById(R.id.type_ll);
        // The third type gives the invoice slip checked below.
        types.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        cn.valririo.www.hardware.printer.ThermalPrinter sink = new cn.valririo.www.hardware.printer.ThermalPrinter(null);
        cn.valririo.www.hardware.printer.oject.PrintJob slip = printers.jobs.get(0);
        // A ThermalPrinter made with null renders the queued job to ESC/POS bytes, which are
        // decoded as GB18030 so the text can be searched.
        String text = new String(sink.toEscPos(slip, slip.toPrintStrings(sink)), java.nio.charset.Charset.forName("GB18030"));
        assertTrue(text, text.contains("30.00") && !text.contains("50.00"));
        // The raw placeholder must be gone, the bytes must hold the command sequence written in
        // the assert, and the code's data must include amount=30.
        assertTrue(text, !text.contains("#INVOICE{") && text.contains("\u001d(k") && text.contains("amount=30"));
    }

    // A Meituan pay-bill ticket and one from before the handover are refused; otherwise the refund screen opens
    @Test
    public void refundOpensTheRefundScreenWithTheTicketAndWhatIsLeft() throws Exception {
        // A pay method with code 72 flagged meiTuanMaiDanPayMethod. It is listed only until the
        // first refusal.
        SdkCustomerPayMethod maiDan = JsonUtil.gson().fromJson("{\"code\":72,\"name\":\"MT\",\"meiTuanMaiDanPayMethod\":true}", SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(maiDan);
        ticket(7122L, null, 1);
        // Links a payment of 30 by code 72 to ticket H7122, which is what makes refund refuse the
        // ticket.
        PaymentRecordManager.getInstance().insert(JsonUtil.gson().fromJson("{\"uid\":1,\"payMethodCode\":72,\"amount\":30}", SdkTicketPayment.class), "H7122");
        HistoryOrderActivityNew refused = openAt("H7122");
        // On this screen back_btn is the refund button. Its success path starts
        // RefundProductActivity.
        refused.onClick(refused.findViewById(R.id.back_btn));
        AppState.sdkCustomerPayMethods.remove(maiDan);
        assertEquals("美团买单单据不支持退货，请使用反结账", ShadowToast.getTextOfLatestToast());

        // After a handover the same ticket belongs to a closed shift. It is refused with a warning
        // dialog rather than a toast, and the row is then removed for the last case.
        handOver();
        refused = openAt("H7122");
        refused.onClick(refused.findViewById(R.id.back_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(refused.getString(R.string.refund_handover_ticket_error), lastWarning(refused));
        DatabaseHelper.getDatabase().delete("handover", null, null);

        // The server is started only now, since both refusals happen before any request.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ticket(7121L, null, 1);
        onServer(7121L);
        HistoryOrderActivityNew activity = openAt("H7121");

        activity.onClick(activity.findViewById(R.id.back_btn));
        // The refund screen is started only after the server lookup, so the test waits until an
        // activity has been started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();

        assertNotNull(started);
        assertEquals(RefundProductActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("H7121", ((Ticket) started.getSerializableExtra("ticket")).getSdkTicket().getSn());
        // Nothing has been refunded yet, so what is left is the full 30.00.
        assertEquals(0, new BigDecimal("30.00").compareTo((BigDecimal) started.getSerializableExtra("surplus")));
    }

    @Test
    public void aBillSplitTicketCannotBeMadeUp() {
        // A ticket with the bill-split-complete remark and sentState 15. It is opened in
        // exceptionOrderMode without a search, and fill order is refused with a toast.
        ticket(7131L, ManagerApp.getInstance().getString(R.string.bill_split_complete), 15);
        HistoryOrderActivityNew activity = openAt(null, new Intent().putExtra("exceptionOrderMode", true));

        activity.onClick(activity.findViewById(R.id.fill_order_btn));

        assertEquals(activity.getString(R.string.bill_split_not_support_make_up), ShadowToast.getTextOfLatestToast());
    }

    // A KPay ticket the terminal has not been paid for gets the fill-order warning; once paid it is filled
    @Test
    public void aKPayTicketIsFilledOnceTheTerminalAnswersItPaid() throws Exception {
        // The address of the online pay terminal is pointed at LocalServer's /kpay path.
        AppSettings2.setKPayConnectionAddress("http://127.0.0.1:" + LocalServer.start(0) + "/kpay");
        SdkCustomerPayMethod kpay = JsonUtil.gson().fromJson("{\"code\":71,\"name\":\"KPay\",\"onlinePay\":true}", SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(kpay);
        ticket(7191L, null, 15);
        PaymentRecordManager.getInstance().insert(JsonUtil.gson().fromJson("{\"uid\":1,\"payMethodCode\":71,\"amount\":30}", SdkTicketPayment.class), "H7191");
        // The terminal's record of the payment, with payStatus 3. While it stays in that state,
        // fill order warns with "not paid yet".
        JsonObject onTerminal = JsonUtil.gson().fromJson("{\"paymentId\":7191,\"localOrderNo\":\"L7191\",\"externalOrderNo\":\"K7191\",\"payStatus\":3}", JsonObject.class);
        LocalServer.put("payment", onTerminal);
        try {
            HistoryOrderActivityNew activity = openAt(null, new Intent().putExtra("exceptionOrderMode", true));
            activity.onClick(activity.findViewById(R.id.fill_order_btn));
            await(() -> lastWarning(activity) != null);
            assertEquals(activity.getString(R.string.fill_order_not_allowed, "not paid yet"), lastWarning(activity));

            // customerPays changes the terminal record for L7191. The second click then fills the
            // ticket: its sentState becomes 1, and K7191 is copied onto its payment.
            LocalServer.customerPays("L7191");
            ClickGuard.reset();
            activity.onClick(activity.findViewById(R.id.fill_order_btn));
            await(() -> stored(7191L).getSentState() == 1);
            Ticket filled = stored(7191L);
            assertEquals(1, filled.getSentState());
            assertEquals("K7191", filled.getSdkTicketpayments().get(0).getExternalOrderNo());
            // The success dialog is shown after the save, so the looper is drained before reading
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.order_status_modified_successfully), lastWarning(activity));
        } finally {
            AppState.sdkCustomerPayMethods.remove(kpay);
            AppSettings2.setKPayConnectionAddress("");
        }
    }

    @Test
    public void aGratuityIsRefusedOnATicketStillUploadingOrFromBeforeTheHandover() {
        ticket(7141L, null, 1);
        HistoryOrderActivityNew activity = openAt("H7141");
        activity.onClick(activity.findViewById(R.id.tip_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // With sentState 1 the ticket counts as still uploading, and the tip is refused with that
        // hint.
        assertEquals(activity.getString(R.string.ticket_uploading_hint), lastWarning(activity));

        // Once the handover row exists, 7142, stored with sentState 0, is refused with the
        // handover error instead.
        handOver();
        ticket(7142L, null, 0);
        activity = openAt("H7142");
        activity.onClick(activity.findViewById(R.id.tip_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.gratuity_add_error), lastWarning(activity));
    }

    @Test
    public void reversingAPaidCashTicketMarksItReversedAndPrintsTheReverseReceipt() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ticket(7151L, null, 1);
        // The server must know the ticket for the reverse to go through. Afterwards the ticket is
        // marked reversed and exactly one reverse receipt is queued.
        onServer(7151L);
        confirmReverse(openAt("H7151"));

        Ticket reversed = stored(7151L);
        assertEquals(1, reversed.getSdkTicket().getReversed());
        assertEquals(1, printers.jobs.size());
        assertEquals("H7151", ((TicketPrinter) printers.jobs.get(0)).getSn());
    }

    // A ticket the checkout saved with points and KPay (codes only) cancels the points, then the KPay payment
    @Test
    public void reversingAPointAndKPayTicketCancelsBothPaymentsFirst() throws Exception {
        // One server takes both the API calls and the /kpay calls.
        int port = LocalServer.start(0);
        ApiConfig.setBaseUrl("http://127.0.0.1:" + port + "/");
        AppSettings2.setKPayConnectionAddress("http://127.0.0.1:" + port + "/kpay");
        SdkCustomerPayMethod point = JsonUtil.gson().fromJson("{\"code\":73,\"name\":\"Points\",\"pointPay\":true}", SdkCustomerPayMethod.class);
        SdkCustomerPayMethod kpay = JsonUtil.gson().fromJson("{\"code\":71,\"name\":\"KPay\",\"onlinePay\":true}", SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(point);
        AppState.sdkCustomerPayMethods.add(kpay);
        ticket(7152L, null, 1);
        // Two payments, 10 in points and 20 by code 71, make up the ticket's 30, and each carries
        // the local order number the server records use.
        PaymentRecordManager.getInstance().insert(JsonUtil.gson().fromJson("{\"uid\":1,\"payMethodCode\":73,\"amount\":10,\"localOrderNo\":\"P7152\"}", SdkTicketPayment.class), "H7152");
        PaymentRecordManager.getInstance().insert(JsonUtil.gson().fromJson("{\"uid\":2,\"payMethodCode\":71,\"amount\":20,\"localOrderNo\":\"L7152\"}", SdkTicketPayment.class), "H7152");
        onServer(7152L);
        LocalServer.put("pointPay", JsonUtil.gson().fromJson("{\"localOrderNo\":\"P7152\",\"ticketUid\":7152}", JsonObject.class));
        // The payment starts at payStatus 2. Reversing cancels the point record, which is gone
        // afterwards, and moves the payment to 5 before the ticket is marked reversed.
        LocalServer.put("payment", JsonUtil.gson().fromJson("{\"paymentId\":7152,\"localOrderNo\":\"L7152\",\"payStatus\":2}", JsonObject.class));
        try {
            HistoryOrderActivityNew activity = openAt("H7152");
            confirmReverse(activity);
            await(() -> stored(7152L).getSdkTicket().getReversed() != 0);
            assertEquals(0, LocalServer.all("pointPay").size());
            assertEquals(5, LocalServer.all("payment").get(0).get("payStatus").getAsInt());
            assertEquals(1, stored(7152L).getSdkTicket().getReversed());
        } finally {
            AppState.sdkCustomerPayMethods.remove(point);
            AppState.sdkCustomerPayMethods.remove(kpay);
            AppSettings2.setKPayConnectionAddress("");
        }
    }

    /** Presses Reverse and confirms the reverse dialog with a remark. */
    private static void confirmReverse(HistoryOrderActivityNew activity) throws Exception {
        activity.onClick(activity.findViewById(R.id.reverse_btn));
        await(() -> shown(activity.getSupportFragmentManager(), ReverseTicketDialogFragment.class) != null);
        ReverseTicketDialogFragment dialog = shown(activity.getSupportFragmentManager(), ReverseTicketDialogFragment.class);
        assertNotNull(dialog);
        ((TextView) dialog.getDialog().findViewById(R.id.input_et)).setText("wrong dish");
        dialog.getDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // With the tax server down the upload stops at the first record, left to retry; once it answers, all are sent
    @Test
    public void uploadingATicketsPendingInvoicesSendsThemAndHidesTheButton() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ticket(7161L, null, 1);
        for (int i = 0; i < 2; i++) {
            // Two pending invoice records for ticket 7161, both with sentState 1. i changes only
            // the last digit of createdDatetime, so their times differ.
            DatabaseHelper2.getInstance().insert(JsonUtil.gson().fromJson("{\"ticketUid\":7161,\"sentState\":1,\"createdDatetime\":\"2026-12-16 09:00:0" + i
                    + "\",\"invoiceInfo\":\"{\\\"Invoice\\\":{\\\"FUNCTIONCODE\\\":\\\"B01\\\"}}\"}", MiRleInvoiceData.class));
        }
        HistoryOrderActivityNew activity = openAt("H7161");
        // The server is stopped after the screen opens, so the upload's first request fails.
        LocalServer.stop();
        activity.onClick(activity.findViewById(R.id.invoice_upload_btn));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("上傳失敗: "));
        // Only one record is marked 2 and the other is left as it was, so the upload stopped at
        // the first failure.
        assertEquals(1, DatabaseHelper2.getInstance().count("ticketUid=? AND sentState=?", new String[]{"7161", "2"}));

        // The server gets a new port, so the base URL is set again before the retry.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // The old failure toast is cleared, so the await waits for the retry's own toast.
        ShadowToast.reset();
        ClickGuard.resetClickTime();
        activity.onClick(activity.findViewById(R.id.invoice_upload_btn));
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("發票上傳成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.invoice_upload_btn).getVisibility());
        // Every record is back to sentState 0, and the upload button is hidden.
        assertEquals(0, DatabaseHelper2.getInstance().count("ticketUid=? AND sentState<>?", new String[]{"7161", "0"}));
    }

    @Test
    public void aTableWaitingToBeClearedOffersAddingToItsOrder() {
        // A status of ToBeCleared in group 7201 is what makes the screen offer hang_add and hide
        // the input area.
        TableStatus status = new TableStatus();
        status.setUid(7202L);
        status.setGroupUid(7201L);
        status.setStatus(TableInStatus.ToBeCleared);
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setTableStatus(status);
        HistoryOrderActivityNew activity = openAt(null, new Intent().putExtra("targetTable", table));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hang_add_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.input_out_ll).getVisibility());

        activity.onClick(activity.findViewById(R.id.hang_add_btn));
        shadowOf(Looper.getMainLooper()).idle();
        WarningDialogFragment dialog = shown(activity.getSupportFragmentManager(), WarningDialogFragment.class);
        // Confirming starts the ordering screen, with the table's group uid passed as
        // ticketGroupUid.
        dialog.getDialog().findViewById(R.id.ok_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder.EvvoVelTakeOrderActivity", started.getComponent().getClassName());
        assertEquals(7201L, started.getLongExtra("ticketGroupUid", 0L));
    }

    // No reverse of a ticket from before the handover unless allowed, nor past the time limit, nor of a deposit ticket
    @Test
    public void aTicketFromBeforeTheHandoverIsNotReversedUnlessAllowed() {
        ticket(7171L, null, 1);
        handOver();
        AppConfig.allowReverseHandoverTicket = false;
        HistoryOrderActivityNew activity = openAt("H7171");

        activity.onClick(activity.findViewById(R.id.reverse_btn));
        shadowOf(Looper.getMainLooper()).idle();

        // Refused with a warning, and the ticket is left unreversed.
        assertEquals(activity.getString(R.string.reverse_handover_ticket_error), lastWarning(activity));
        assertEquals(0, stored(7171L).getSdkTicket().getReversed());

        AppConfig.allowReverseHandoverTicket = true;
        AppConfig.reverseHandoverTicketDays = 1;
        // Reversing is now allowed within 1 day. The ticket's datetime is moved 2 days back, which
        // breaks the time limit.
        ContentValues twoDaysOld = new ContentValues();
        twoDaysOld.put("datetime", DateUtil.offsetDatetime(-2));
        DatabaseHelper.getDatabase().update("ticket", twoDaysOld, "uid=?", new String[]{"7171"});
        activity = openAt("H7171");
        activity.onClick(activity.findViewById(R.id.reverse_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.reverse_handover_ticket_time_limit_error), lastWarning(activity));

        // With deposits enabled, a ticket item row with a depositQuantity of 1 makes 7172 a
        // deposit ticket. Its reverse is refused with a toast.
        AppSettings2.setEnbleDeposit(true);
        ticket(7172L, null, 1);
        ContentValues deposit = new ContentValues();
        deposit.put("ticketUid", 7172L);
        deposit.put("depositQuantity", 1);
        deposit.put("customerDiscount", "");
        deposit.put("tags", "[]");
        DatabaseHelper.getDatabase().insert("ticketitem", null, deposit);
        activity = openAt("H7172");
        activity.onClick(activity.findViewById(R.id.reverse_btn));
        assertEquals(activity.getString(R.string.deposit_ticket_not_allow_refund), ShadowToast.getTextOfLatestToast());
    }

    // The new remark shows once the server has taken it
    @Test
    public void aChangedRemarkShowsAfterTheServerAcceptsIt() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ticket(7181L, "with onion", 1);
        onServer(7181L);
        HistoryOrderActivityNew activity = openAt("H7181");

        activity.onClick(activity.findViewById(R.id.modify_remark_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // The remark editor is the tag fragment. Its OK sends the remark to the server, and the
        // screen shows it only after the answer, so the test waits for it.
        PayTicketTagFragment tags = shown(activity.getSupportFragmentManager(), PayTicketTagFragment.class);
        ((TextView) tags.getView().findViewById(R.id.remark_et)).setText("no onion");
        tags.getView().findViewById(R.id.ok_btn).performClick();
        await(() -> "no onion".equals(text(activity, R.id.remark_tv)));

        assertEquals("no onion", text(activity, R.id.remark_tv));
        assertEquals("no onion", stored(7181L).getRemark());
        assertEquals("no onion", LocalServer.all("ticket").get(0).get("remark").getAsString());
    }

    /** Ticket uids are generated 19-digit numbers, beyond what a double holds exactly. */
    private static final long TIP_TICKET = 1702150000000000191L;

    // A tip of 5.00 on a ticket after the last handover, not yet uploading
    @Test
    public void aGratuityIsAddedToTheTicketOnceTheServerTakesIt() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        ticket(TIP_TICKET, null, 0);
        onServer(TIP_TICKET);
        HistoryOrderActivityNew activity = openAt("H" + TIP_TICKET);

        activity.onClick(activity.findViewById(R.id.tip_btn));
        shadowOf(Looper.getMainLooper()).idle();
        PopCheckoutGratuityInput popup = shown(activity.getSupportFragmentManager(), PopCheckoutGratuityInput.class);
        // The number keyboard is the popup's first child fragment. Pressing 5 and Enter enters a
        // tip of 5.
        AppendNumberKeyboard keyboard = (AppendNumberKeyboard) popup.getChildFragmentManager().getFragments().get(0);
        keyboard.handleKey(KeyEvent.KEYCODE_5);
        keyboard.handleKey(KeyEvent.KEYCODE_ENTER);
        // The tip is saved after the server answers, so the test waits until the stored gratuity
        // is no longer zero.
        await(() -> stored(TIP_TICKET).getSdkTicket().getGratuity().signum() != 0);

        assertEquals(0, new BigDecimal("5").compareTo(stored(TIP_TICKET).getSdkTicket().getGratuity()));
        assertTrue(text(activity, R.id.amount_info_tv), text(activity, R.id.amount_info_tv).contains("5.00"));
        assertEquals(0, new BigDecimal("5").compareTo(LocalServer.all("ticket").get(0).get("gratuity").getAsBigDecimal()));
    }

    /** The tickets History lists (the list's footer left out). */
    private static int listed(HistoryOrderActivityNew activity) {
        ListView list = activity.findViewById(R.id.order_lv);
        // Footer views count in the adapter's getCount, so they are subtracted from it.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    // Opened for a table, its group's tickets are listed at once; Restore with no ticket listed asks for one
    @Test
    public void aTablesGroupTicketsAreListedOnOpeningAndRestoreAsksForATicket() throws Exception {
        ticket(7211L, null, 1);
        ticket(7212L, null, 1);
        ContentValues group = new ContentValues();
        group.put("ticketGroupUid", 6600001L);
        // Only 7211 is put in the table's group. Opening for the table must list that ticket
        // alone, not 7212.
        DatabaseHelper.getDatabase().update("ticket", group, "uid=?", new String[]{"7211"});
        TableStatus status = new TableStatus();
        status.setUid(7213L);
        status.setGroupUid(6600001L);
        status.setStatus(TableInStatus.ToBeCleared);
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setTableStatus(status);
        HistoryOrderActivityNew activity = openAt(null, new Intent().putExtra("targetTable", table));
        await(() -> listed(activity) > 0);
        assertEquals(1, listed(activity));
        assertEquals("H7211", text(activity, R.id.sn_tv));

        // The search NOTHING matches no ticket, so Restore has none to act on.
        HistoryOrderActivityNew empty = openAt("NOTHING");
        assertEquals(0, listed(empty));
        empty.onClick(empty.findViewById(R.id.restore_table_btn));
        assertEquals(empty.getString(R.string.not_select_receipt), ShadowToast.getTextOfLatestToast());
    }

    /** A line of the stored ticket: quantity qty for amount. */
    private static SdkTicketItem item(Ticket ticket, long productUid, String name, String qty, String amount) {
        SdkProduct product = new SdkProduct(productUid);
        product.setName(name);
        // The unit price is amount divided by qty: 10.00 / 2 gives 5.00. BigDecimal.divide with no
        // MathContext throws ArithmeticException when the quotient does not terminate, for example
        // 10 / 3.
        product.setSellPrice(new BigDecimal(amount).divide(new BigDecimal(qty)));
        // The item uid is the product uid plus one, so each product gives a distinct item.
        return new SdkTicketItem(productUid + 1, ticket.getSdkTicket(), null, product, null, name, BigDecimal.ZERO,
                product.getSellPrice(), product.getSellPrice(), new BigDecimal(qty), new BigDecimal(100), new BigDecimal(100),
                new BigDecimal(amount), new BigDecimal(amount), 0, null, null);
    }

    // Of a 2-line sale (2 teas 10.00, a cake 20.00) one tea is returned: the server takes the part
    // refund, the 5.00 refund ticket is saved, printed and counted in the shift, and History hears RESULT_OK
    @Test
    public void returningOneOfTwoTeasRefundsItsShareAndSavesThePrintedRefundTicket() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        Ticket sale = ticket(7221L, null, 1);
        TicketItemTable.getInstance().insertTicketItems(java.util.Arrays.asList(
                item(sale, 8001L, "Tea", "2", "10.00"), item(sale, 8003L, "Cake", "1", "20.00")));
        onServer(7221L);
        HistoryOrderActivityNew history = openAt("H7221");
        history.onClick(history.findViewById(R.id.back_btn));
        await(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent started = shadowOf(history).getNextStartedActivity();

        RefundProductActivity refund = Robolectric.buildActivity(RefundProductActivity.class, started).setup().get();
        LinearLayout lines = refund.findViewById(R.id.items_ll);
        assertEquals(2, lines.getChildCount());
        // The first row is Tea, 2 for 10.00. Returning one tea refunds 10.00 / 2 = 5.00.
        lines.getChildAt(0).performClick();
        assertEquals("5.00", ((TextView) refund.findViewById(R.id.refund_amount_tv)).getText().toString());
        refund.findViewById(R.id.ok_btn).performClick();
        await(refund::isFinishing);

        assertEquals(RefundProductActivity.RESULT_OK, shadowOf(refund).getResultCode());
        // The part refund names the sale's uid and the sn of the new refund ticket. That ticket is
        // then looked up locally and in the print jobs.
        JsonObject partRefund = LocalServer.posted("orderService/ticketRefund/partRefund").get(0);
        assertEquals(7221L, partRefund.get("uid").getAsLong());
        String newSn = partRefund.get("newTicketSn").getAsString();
        Ticket refundTicket = TicketDao.getInstance().queryTickets("sn=?", new String[]{newSn}).get(0);
        assertEquals(1, refundTicket.getSdkTicket().getRefund());
        assertEquals(0, new BigDecimal("5.00").compareTo(refundTicket.getSdkTicket().getTotalAmount()));
        // The 5.00 shows in the shift's back amount as well as on the refund ticket.
        assertEquals(0, new BigDecimal("5.00").compareTo(AppState.cashierData.getBackAmount()));
        assertEquals(1, printers.jobs.size());
        assertEquals(newSn, ((TicketPrinter) printers.jobs.get(0)).getSn());
    }

    // A line exchanged for points that also carries a manual discount counts its price once in the detail
    @Test
    public void aPointExchangedLineWithASecondDiscountShowsItsPriceOnce() {
        Ticket sale = ticket(7231L, null, 1);
        SdkTicketItem tea = item(sale, 8011L, "Tea", "2", "10.00");
        // Two discount types on one line: the point exchange and a manual discount.
        tea.setDiscountTypes(java.util.Arrays.asList("CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT", "ITEM_MANUAL_DISCOUNT"));
        TicketItemTable.getInstance().insertTicketItems(java.util.Collections.singletonList(tea));
        HistoryOrderActivityNew activity = openAt("H7231");

        String info = text(activity, R.id.amount_info_tv);
        String points = activity.getString(R.string.point_ex_money) + ": " + config.CurrencyConfig.symbol;
        // The point exchange shows the line's 10.00 once, not 20.00.
        assertTrue(info, info.contains(points + "10.00"));
        assertTrue(info, !info.contains(points + "20.00"));
    }

    // In the restaurant edition a ticket without tables, reversed for re-use, is hung again at the host (its
    // dishes, on no table)
    @Test
    public void aTicketWithoutTablesReversedForReuseIsHungAgainAtTheHost() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // A host service is started, the restaurant and table-order features are switched on
        // through system properties, and terminal role 1 is set. The properties are cleared in
        // finally.
        hostservice.HostService.start(0, "HOST-1");
        System.setProperty("feature.isRestaurantMode", "true");
        System.setProperty("feature.isTableOrderEnabled", "true");
        AppSettings2.setTerminalRole(1);
        try {
            // Signing in again with these settings in place. The test then waits until the host
            // client reports that it is connected.
            TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":41,\"name\":\"Ann\",\"jobNumber\":\"1001\"}", SdkCashier.class));
            await(() -> app.host.HostClientManager.getInstance().isConnected());
            Ticket sale = ticket(7231L, null, 1);
            TicketItemTable.getInstance().insertTicketItems(java.util.Arrays.asList(
                    item(sale, 8011L, "Tea", "2", "10.00"), item(sale, 8013L, "Cake", "1", "20.00")));
            onServer(7231L);
            confirmReverse(openAt("H7231"));
            // Waits for an action of type 2015 to reach the host. Its body must carry both dishes,
            // Tea first, with a people count of 0.
            await(() -> hostservice.HostService.received("action").stream().anyMatch(a -> a.get("actionType").getAsInt() == 2015));
            assertEquals(1, stored(7231L).getSdkTicket().getReversed());
            JsonObject order = hostservice.HostService.received("action").stream().filter(a -> a.get("actionType").getAsInt() == 2015)
                    .findFirst().get().getAsJsonObject("body");
            assertEquals(2, order.getAsJsonArray("orderItems").size());
            assertEquals("Tea", order.getAsJsonArray("orderItems").get(0).getAsJsonObject().get("productName").getAsString());
            assertEquals(0, order.getAsJsonObject("order").get("peopleCount").getAsInt());
        } finally {
            app.host.HostSession.stop();
            hostservice.HostService.stop();
            System.clearProperty("feature.isRestaurantMode");
            System.clearProperty("feature.isTableOrderEnabled");
        }
    }

    /**
     * The same reading of a TextView's text, for any view, such as an adapter row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // A hung receipt changed in place (3 teas now, a remark): its header and line views given back at the same
    // positions show the new count, remark, quantity and subtotal
    @Test
    public void hungReceiptViewsReusedAtTheirPositionsShowTheChangedReceipt() {
        SdkProduct tea = new SdkProduct(8011L);
        tea.setName("Tea");
        tea.setSellPrice(new BigDecimal("5"));
        Product line = new Product(tea, BigDecimal.ONE);
        line.setAmount(new BigDecimal("5"));
        List<Product> products = new ArrayList<>();
        products.add(line);
        HangReceipt receipt = new HangReceipt(1L, "2026-01-02 10:30:00", "1", products, null, null);
        HangOrderAdapter adapter = new HangOrderAdapter(new ArrayList<>(Collections.singletonList(receipt)));
        FrameLayout parent = new FrameLayout(ManagerApp.getInstance());
        // The first header and row are built with no view to reuse, and are handed back below
        // after the receipt changes.
        View header = adapter.getGroupView(0, true, null, parent);
        View row = adapter.getChildView(0, 0, true, null, parent);

        line.setQty(new BigDecimal(3));
        line.setAmount(new BigDecimal("15"));
        receipt.setRemark("no ice");
        // Passing the old views back makes the adapter refill them in place. Each field must then
        // show the changed receipt, not what was set on first binding.
        adapter.notifyDataSetChanged();
        header = adapter.getGroupView(0, true, header, parent);
        row = adapter.getChildView(0, 0, true, row, parent);
        // The header joins the receipt's time, the commit label, the formatted quantity of 3 and
        // the count unit.
        assertEquals("01-02 10:30" + ManagerApp.getInstance().getString(R.string.hang_list_commit) + NumberUtil2.formatQty(new BigDecimal(3))
                + ManagerApp.getInstance().getString(R.string.cnt_jian), text(header, R.id.info_tv));
        assertEquals(ManagerApp.getInstance().getString(R.string.remark) + ": no ice", text(header, R.id.remark_tv));
        assertEquals(NumberUtil2.formatQty(new BigDecimal(3)), text(row, R.id.qty_tv));
        assertEquals(NumberUtil2.formatAmount(new BigDecimal("15")), text(row, R.id.subtotal_tv));
    }

    // Two tickets with a tea each (1 for 5.00, 3 for 15.00): the first one's line view given back for the second
    // shows the second's subtotal
    @Test
    public void ticketLineReusedForTheSameProductOfAnotherTicketShowsItsOwnSubtotal() {
        Ticket first = ticket(7301L, null, 1);
        Ticket second = ticket(7302L, null, 1);
        HashMap<Long, List<SdkTicketItem>> items = new HashMap<>();
        items.put(7301L, Collections.singletonList(item(first, 8011L, "Tea", "1", "5.00")));
        items.put(7302L, Collections.singletonList(item(second, 8011L, "Tea", "3", "15.00")));
        TicketItemAdapter adapter = new TicketItemAdapter(java.util.Arrays.asList(first, second), items);
        FrameLayout parent = new FrameLayout(ManagerApp.getInstance());
        // The row is first bound to ticket 7301's tea, at 5.00 for 1.
        View row = adapter.getChildView(0, 0, true, null, parent);

        // The same view is reused for ticket 7302's tea, and it must now show 15.00, that ticket's
        // subtotal.
        row = adapter.getChildView(1, 0, true, row, parent);
        assertEquals(NumberUtil2.formatDecimal(new BigDecimal("15.00")), text(row, R.id.subtotal_tv));
    }
}

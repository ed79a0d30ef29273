/*
 * Robolectric tests of the shift handover started from the main sale screen.
 * handOverFromTheSaleScreen taps the bar's handover entry and feeds RESULT_OK back for the summary
 * screen it started, as if "hand over" had been confirmed there. The sale screen then hands the
 * shift over. Each test sets up sales, tickets or coupons first, either through sell, which drives
 * the search and pay fragments, or by writing to the database and cashier data directly. The tests
 * then check what the local server received, what the database holds, and the text of the print
 * jobs captured by RecordingPrinters, rendered through ThermalPrinter at different line widths.
 * Shared static state, such as the print manager, the pay methods and cashier 31's handover rows,
 * is put back in tearDown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.db.DatabaseHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.CashierPrintJob;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.hardware.printer.ThermalPrinter;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import config.AppConfig2;

/** The shift's report, printed when the shift is handed over from the sale screen. */
@RunWith(RobolectricTestRunner.class)
public class HandoverReportTest {
    /**
     * Builds the cashier, product and pay method objects from JSON literals.
     */
    private static final Gson GSON = new Gson();
    private ActivityController<MainActivity> controller;
    /**
     * Read when the test instance is created, before any test swaps in RecordingPrinters, so
     * tearDown can restore the manager that was there before.
     */
    private final printing.PrinterManager printersBefore = AppConfig2.printerManager;

    @After
    public void tearDown() {
        // The controller is still null when a test fails before building the sale screen.
        if (controller != null) {
            controller.destroy();
        }
        AppConfig2.printerManager = printersBefore;
        AppState.sdkCustomerPayMethods.clear();
        // Removes the handover rows stored for cashier 31, the uid that every test here signs in
        // with.
        DatabaseHelper.deleteWhere("handover", "cashierUid=?", new String[]{"31"});
    }

    /** Hands the shift over from the sale screen: the bar's handover entry opens the shift's summary, committed with "hand over". */
    public static ActivityController<MainActivity> handOverFromTheSaleScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the posted main-thread work so the container fragment exists before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        StartScreenTest.tapBarEntry((MainSearchFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container),
                R.string.menu_handover);
        ShadowActivity screen = Shadows.shadowOf(controller.get());
        // The summary screen is not driven here; its started intent gets RESULT_OK back, which the
        // sale screen takes as the cue to hand the shift over.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    // "Hand over" on the shift's summary (opened from the sale screen's bar) ends it with RESULT_OK,
    // the result the sale screen hands the shift over on
    @Test
    public void handOverOnTheShiftSummaryEndsItWithResultOk() throws Exception {
        // The previous base URL is kept so the finally block can restore it even when an assert
        // fails.
        String baseUrl = api.ApiConfig.baseUrl;
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + server.LocalServer.start(0) + "/");
        try {
            TestSession.signIn(null, GSON.fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper();
            StartScreenTest.tapBarEntry((MainSearchFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container),
                    R.string.menu_handover);
            cn.valririo.www.valririo_pos_android_new.activity.loginout.DailyStatementActivity summary = Robolectric.buildActivity(
                    cn.valririo.www.valririo_pos_android_new.activity.loginout.DailyStatementActivity.class,
                    Shadows.shadowOf(controller.get()).getNextStartedActivity()).setup().get();
            // summaryDetail is private, so it is read by reflection; once it is non-null, the
            // summary has loaded and the commit has data to end the shift with.
            java.lang.reflect.Field detail = summary.getClass().getDeclaredField("summaryDetail");
            detail.setAccessible(true);
            RecordingPrinters.await(() -> {
                try {
                    return detail.get(summary) != null;
                } catch (IllegalAccessException e) {
                    // An access failure counts as not loaded yet, so the wait keeps polling.
                    return false;
                }
            });
            summary.findViewById(R.id.commit_btn).performClick();
            RecordingPrinters.await(() -> RecordingPrinters.shown(summary.getSupportFragmentManager(),
                    cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment.class) != null);
            // OK on the warning dialog confirms the handover, after which the summary must finish
            // with RESULT_OK.
            RecordingPrinters.shown(summary.getSupportFragmentManager(), cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment.class)
                    .getDialog().findViewById(R.id.ok_btn).performClick();

            assertEquals(Activity.RESULT_OK, Shadows.shadowOf(summary).getResultCode());
            assertTrue(summary.isFinishing());
        } finally {
            api.ApiConfig.setBaseUrl(baseUrl);
            server.LocalServer.stop();
            server.LocalServer.reset();
        }
    }

    /** Sells the product of the barcode from the search screen: typed, checkout, OK on the pay screen (cash). */
    private static void sell(MainActivity activity, String barcode) throws Exception {
        // The container may still hold another fragment from the previous sale, so the wait lets
        // the search fragment return first.
        RecordingPrinters.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainSearchFragment);
        MainSearchFragment search = (MainSearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        search.submitSearch(barcode);
        ShadowLooper.idleMainLooper();
        // Checkout again while the screen has not yet taken the scan (as a cashier presses it again)
        for (int i = 0; i < 20 && !(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment); i++) {
            RecordingPrinters.await(() -> !app.checkout.SellingManager.callbacksPending);
            cn.valririo.www.util.ClickGuard.resetClickTime();
            search.checkoutLl.performClick();
            ShadowLooper.idleMainLooper();
            RecordingPrinters.await(() -> !app.checkout.SellingManager.callbacksPending);
            ShadowLooper.idleMainLooper();
        }
        cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment pay =
                (cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        cn.valririo.www.util.ClickGuard.resetClickTime();
        // OK pays with the first pay method, which the tests put at index 0 as cash.
        pay.postKeyboardInput("OK");
        // The sale counts as done only when the pay fragment is gone and no ticket is left unsent,
        // so the next step sees it on the server.
        RecordingPrinters.await(() -> !pay.isAdded() && app.db.TicketDao.getInstance().listUnsentTickets().isEmpty());
    }

    // A handover ends the shift (its clean-up runs) and the next cashier signs in as at start, so a second
    // handover counts only the sales since the first
    @Test
    public void aSecondHandoverCountsOnlyTheSalesSinceTheFirst() throws Exception {
        String baseUrl = api.ApiConfig.baseUrl;
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + server.LocalServer.start(0) + "/");
        // One product at 3.5, so n sales should hand over a sale amount of 3.5 × n.
        cn.valririo.www.vo.SdkProduct apple = GSON.fromJson("{\"uid\":4401,\"name\":\"Apple\",\"barcode\":\"4401\",\"sellPrice\":3.5,\"enable\":1,\"stock\":9}",
                cn.valririo.www.vo.SdkProduct.class);
        app.db.ProductDao2.getInstance().saveProduct(apple);
        try {
            TestSession.signIn(null, GSON.fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
            // Inserted at index 0 so cash is the first method, the one the pay screen's OK uses.
            AppState.sdkCustomerPayMethods.add(0, GSON.fromJson("{\"uid\":1,\"code\":1,\"name\":\"Cash\",\"enable\":1}", SdkCustomerPayMethod.class));
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            sell(controller.get(), "4401");
            sell(controller.get(), "4401");
            // A flowIn row for the product; each handover must clear the table, as the count of 0
            // below checks.
            DatabaseHelper.getDatabase().execSQL("INSERT INTO flowIn (productUid, quantity) VALUES (4401, 2)");
            // First pass: the two sales so far, giving 1 handover post at index 0 with oddNum 2
            // and 7.0. Then one more sale. Second pass: 2 posts, index 1, oddNum 1 and 3.5. The
            // wait also needs the shift's receipt count back at 0.
            for (int sales : new int[]{2, 1}) {
                ShadowActivity screen = Shadows.shadowOf(controller.get());
                StartScreenTest.tapBarEntry((MainSearchFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container),
                        R.string.menu_handover);
                screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);
                RecordingPrinters.await(() -> server.LocalServer.all("handover").size() == 3 - sales && AppState.cashierData.getOddNum() == 0);
                com.google.gson.JsonObject sent = server.LocalServer.all("handover").get(2 - sales).getAsJsonObject("statistics");
                assertEquals(sales, sent.get("oddNum").getAsInt());
                // compareTo ignores scale, so 7 and 7.00 compare as equal.
                assertEquals(0, new BigDecimal("3.5").multiply(BigDecimal.valueOf(sales)).compareTo(sent.get("saleAmount").getAsBigDecimal()));
                // After the handover the same cashier is signed in again, as at start.
                assertEquals(31L, AppState.cashierData.getLoginCashier().getUid());
                assertEquals(0, DatabaseHelper.count("flowIn", null, null));
                if (sales == 2) {
                    sell(controller.get(), "4401");
                }
            }
        } finally {
            api.ApiConfig.setBaseUrl(baseUrl);
            server.LocalServer.stop();
            server.LocalServer.reset();
            // The product row is removed even when an assert fails.
            DatabaseHelper.deleteWhere("product", "uid=?", new String[]{"4401"});
        }
    }

    // Two sales under the store's 20 % promotion hand over with a promotions section (the promotion, quantity,
    // receipts, amount off), sent with the handover, stored with it and printed on its report
    @Test
    public void twoPromotedSalesHandOverWithTheirPromotion() throws Exception {
        String baseUrl = api.ApiConfig.baseUrl;
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + server.LocalServer.start(0) + "/");
        app.db.ProductDao2.getInstance().saveProduct(GSON.fromJson("{\"uid\":4401,\"name\":\"Apple\",\"barcode\":\"4401\",\"sellPrice\":10,\"enable\":1,\"stock\":9}",
                cn.valririo.www.vo.SdkProduct.class));
        // Rule 601 and its product discount 602 make the store's 20 % promotion: a 10 product sold
        // twice gives 2 off each, 4 in all.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO promotionrule (uid, userId, name, enable, forCustomer) VALUES (601, 1, '20% off', 1, 0)");
        DatabaseHelper.getDatabase().execSQL("INSERT INTO promotionProductDiscount (uid, userId, promotionRuleUid, discount) VALUES (602, 1, 601, 80)");
        try {
            TestSession.signIn(null, GSON.fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
            AppState.sdkCustomerPayMethods.add(0, GSON.fromJson("{\"uid\":1,\"code\":1,\"name\":\"Cash\",\"enable\":1}", SdkCustomerPayMethod.class));
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            sell(controller.get(), "4401");
            sell(controller.get(), "4401");
            RecordingPrinters printers = new RecordingPrinters();
            AppConfig2.printerManager = printers;
            // the shift ends after its last sale's second (its promotions count the tickets before the end)
            String lastSale = cn.valririo.www.util.DateUtil.getDateTimeStr();
            RecordingPrinters.await(() -> cn.valririo.www.util.DateUtil.getDateTimeStr().compareTo(lastSale) > 0);
            ShadowActivity screen = Shadows.shadowOf(controller.get());
            StartScreenTest.tapBarEntry((MainSearchFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container),
                    R.string.menu_handover);
            screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, null);
            // Waits for both the single handover post and the report's print job.
            RecordingPrinters.await(() -> server.LocalServer.all("handover").size() == 1 && !printers.jobs.isEmpty());

            com.google.gson.JsonObject sent = server.LocalServer.all("handover").get(0).getAsJsonArray("statisticsByPayPromotionRules").get(0).getAsJsonObject();
            assertEquals("PROMOTION_PRODUCT_DISCOUNT", sent.get("promotionName").getAsString());
            assertEquals(2, sent.get("count").getAsInt());
            assertEquals(0, new BigDecimal("4").compareTo(sent.get("amount").getAsBigDecimal()));
            // The stored summaries are JSON text; the trailing % lets LIKE match on the first
            // entry's leading fields only.
            assertEquals(1, DatabaseHelper.count("handover", "cashierUid=31 AND promotionSummaries LIKE ?",
                    new String[]{"[{\"promotionName\":\"PROMOTION_PRODUCT_DISCOUNT\",\"amount\":4.00,\"itemQty\":2,\"receiptCnt\":2,%"}));
            String text = String.join("", printers.jobs.get(0).toPrintStrings(new ThermalPrinter(null)));
            // On the default width, the promotion's name wraps onto two lines before the row's
            // figures 2, 2 and 4.
            assertTrue(text, text.matches("(?s).*\nProduct ?\npromotion +2 +2 +4\n.*"));
            // The heading's words whole, a space before each right-hand one, on 58 mm and 80 mm paper
            for (int width : new int[]{32, 48}) {
                ThermalPrinter paper = new ThermalPrinter(null);
                paper.setLineWidth(width);
                text = String.join("", printers.jobs.get(0).toPrintStrings(paper));
                java.util.regex.Matcher lines = java.util.regex.Pattern.compile("\n(Promotion +Qty +Receipts +Discount)\n(?:Product ?\n)?(promotion +2 +2 +4)\n").matcher(text);
                assertTrue(text, lines.find());
                // The row's figures end where their headings do
                assertEquals(text, ends(lines.group(1)), ends(lines.group(2)));
            }
        } finally {
            api.ApiConfig.setBaseUrl(baseUrl);
            server.LocalServer.stop();
            server.LocalServer.reset();
            DatabaseHelper.deleteWhere("product", "uid=?", new String[]{"4401"});
            DatabaseHelper.deleteWhere("promotionrule", "uid=?", new String[]{"601"});
            DatabaseHelper.deleteWhere("promotionProductDiscount", "uid=?", new String[]{"602"});
        }
    }

    /**
     * Two tickets saved straight into the cashier data must print a Card row with one ticket of 50
     * and actual takings of 100 + 50 = 150.00. The report must also ask to open the drawer.
     */
    @Test
    public void aShiftHandedOverPrintsEachStorePayMethodOfItsTicketsAndTheActualTakings() {
        TestSession.signIn(null, GSON.fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
        AppState.sdkCustomerPayMethods.add(GSON.fromJson("{\"code\":1,\"displayName\":\"Cash\",\"enable\":1}", SdkCustomerPayMethod.class));
        AppState.sdkCustomerPayMethods.add(GSON.fromJson("{\"code\":2,\"displayName\":\"Card\",\"enable\":1}", SdkCustomerPayMethod.class));
        CashierData data = AppState.cashierData;
        // Two tickets saved in the shift (as the ticket save adds them): cash 100, card 50.
        for (String[] pay : new String[][]{{"1", "100"}, {"2", "50"}}) {
            SdkTicketPayment payment = new SdkTicketPayment();
            payment.setPayMethodCode(Integer.valueOf(pay[0]));
            payment.setAmount(new BigDecimal(pay[1]));
            // saveReceiptData is called as the ticket save calls it, with the ticket total and its
            // single payment.
            data.saveReceiptData(false, false, new BigDecimal(pay[1]), java.util.Collections.singletonList(payment), null,
                    null, null, null, 0L, null, null, null);
        }
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        // No network: the shift is handed over offline.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        controller = handOverFromTheSaleScreen();

        // Exactly one job must be printed: the handover report.
        assertEquals(1, printers.jobs.size());
        CashierPrintJob job = (CashierPrintJob) printers.jobs.get(0);
        assertTrue(job.isNeedOpenDrawer());
        String text = String.join("", job.toPrintStrings(new ThermalPrinter(null)));
        // \s+ accepts whatever padding the printer's column layout puts between the label and the
        // amount.
        assertTrue(text, text.matches("(?s).*\nCard\\s+\\(1\\) 50\n.*"));
        assertTrue(text, text.matches("(?s).*\nActual takings\\s+150\\.00\n.*"));
    }

    // A coupon used in the shift (as the ticket save keeps it) prints as a row of its name, quantity and amount
    // apart, under a heading that reads the same, on 58 mm and 80 mm paper
    @Test
    public void theReportsCouponRowsStandApartOnBothPapers() {
        TestSession.signIn(null, GSON.fromJson("{\"uid\":31,\"name\":\"Ann\"}", SdkCashier.class));
        cn.valririo.www.mo.TicketUsedCoupon coupon = new cn.valririo.www.mo.TicketUsedCoupon();
        coupon.setName("10 off");
        coupon.setCount(1);
        coupon.setTotalDiscountPrice(new BigDecimal("110"));
        // Stored under ticket 77 for cashier 31 at the shift's login time, so the coupon falls
        // inside the shift being handed over.
        app.db.CouponUsageDao.getInstance().insertUsedCoupons(77L, 31L, AppState.cashierData.getLoginDatetime(), java.util.Collections.singletonList(coupon));
        RecordingPrinters printers = new RecordingPrinters();
        AppConfig2.printerManager = printers;
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        try {
            controller = handOverFromTheSaleScreen();

            for (int width : new int[]{32, 48}) {
                ThermalPrinter paper = new ThermalPrinter(null);
                paper.setLineWidth(width);
                String text = String.join("", printers.jobs.get(0).toPrintStrings(paper));
                // On both widths, the heading and the coupon row must keep their words apart with
                // at least one space each.
                assertTrue(text, text.matches("(?s).*\nCoupon name +Qty +Discount\n10 off +1 +110\\.00\n.*"));
            }
        } finally {
            // The coupon rows of ticket 77 are removed even when an assert fails.
            DatabaseHelper.deleteWhere("ticketUsedCoupon", "ticketUid=?", new String[]{"77"});
        }
    }

    /** Where each right-hand word of a line ends. */
    private static java.util.List<Integer> ends(String line) {
        // For example, "A  Bc D" gives [5, 7]. Only words that follow a space are counted, so the
        // first word of the line is left out.
        java.util.List<Integer> ends = new java.util.ArrayList<>();
        java.util.regex.Matcher word = java.util.regex.Pattern.compile(" (\\S+)").matcher(line);
        while (word.find()) {
            ends.add(word.end());
        }
        return ends;
    }
}

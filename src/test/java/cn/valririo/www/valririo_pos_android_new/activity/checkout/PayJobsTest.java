/*
 * Drives checkout on a MainActivity under Robolectric. Each test fills a fresh SellingData, opens
 * the pay page through checkout, types through PayFragment.postKeyboardInput and clicks, then
 * checks tickets in TicketDao, jobs kept by RecordingPrinters, and requests posted to LocalServer.
 * AppState and config statics are shared by all tests, so recordPrints swaps in the recording
 * printer manager and closeScreens puts everything back. The activity is built once per test and
 * reused by later checkouts in the same test. Tests that talk to the server point ApiConfig at it
 * first and stop and reset it in finally.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import app.db.CustomPayMethodTable;
import app.db.DatabaseHelper;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.valririo_pos_android_new.base.BaseExtPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import app.checkout.SellingData;
import app.db.TicketDao;
import app.settings.SettingStore;
import api.ApiConfig;
import server.LocalServer;
import app.db.TicketItemTable;
import cn.valririo.www.hardware.printer.ThermalPrinter;
import cn.valririo.www.hardware.printer.oject.DebtRepayReceiptJob;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import config.AppConfig2;
import config.CurrencyConfig;
import printing.PrinterManager;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.debt.PopDebtPayConfirmation;
import cn.valririo.www.valririo_pos_android_new.activity.debt.PopPersonDebtSubjectSelector;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.payment.PayActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.StartScreenTest;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.pay.PaymentPayRequest;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Built by the first checkout of a test, or directly by the debt test, and destroyed in
     * closeScreens.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Stands in for the app's printer manager, so print jobs are kept in its lists instead of
     * going to a printer.
     */
    private final RecordingPrinters printers = new RecordingPrinters();
    private PrinterManager appPrinterManager;
    private SellingData appSale;
    /**
     * Null unless a test sets it. JUnit makes a new instance for each test, so a member never
     * carries over, and each checkout copies it into its new sale.
     */
    private SdkCustomer member;
    /**
     * Set only by checkoutAtDepositTable; checkout copies it into the sale as its restaurant
     * tables.
     */
    private List<SdkRestaurantTable> tables;

    @Before
    public void recordPrints() {
        // The cashier with uid 1 is signed in before any screen is built, and the user option
        // tests save their option rows under that user id.
        TestSession.signIn(null, new SdkCashier(1L));
        appPrinterManager = AppConfig2.printerManager;
        // From here on, every job the app hands to the printer manager lands in printers.jobs.
        AppConfig2.printerManager = printers;
        appSale = AppState.sellingManager.state;
    }

    @After
    public void closeScreens() {
        // The activity is destroyed before the printer manager and sale are restored, so it cannot
        // touch them after they are put back.
        controller.destroy();
        AppConfig2.printerManager = appPrinterManager;
        AppState.sellingManager.clearShoppingCart();
        AppState.sellingManager.state = appSale;
        // checkout inserts cash at the front on every call, so a test with two checkouts holds two
        // cash entries until this clear.
        AppState.sdkCustomerPayMethods.clear();
    }

    /** Cash is the till's pay method; lines of these prices (qty 1) are in the cart and Checkout is pressed. */
    private PayFragment checkout(String... prices) {
        // A sale of its own: what earlier tests left in the shared sale stays out of this one.
        AppState.sellingManager.state = new SellingData();
        // The member and tables go in before any products, so the recalculation below sees them.
        AppState.sellingManager.state.customer = member;
        AppState.sellingManager.state.restaurantTables = tables;
        // Index 0 puts cash ahead of any pay method a test added before calling checkout.
        AppState.sdkCustomerPayMethods.add(0, payMethod(1, "cash"));
        // Only the first checkout of a test builds the activity; a second one reuses the same sale
        // screen.
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
        }
        // Each price becomes a product with a uid counting up from 11: prices 10 and 20 give
        // products 11 and 12, each of quantity one.
        long uid = 11;
        for (String price : prices) {
            SdkProduct sdkProduct = new SdkProduct(uid++);
            sdkProduct.setName("Item " + price);
            sdkProduct.setSellPrice(new BigDecimal(price));
            AppState.sellingManager.state.products.add(new Product(sdkProduct, BigDecimal.ONE));
        }
        // The discount is recalculated before the reordered products are copied, so resultProducts
        // holds the priced lines.
        AppState.sellingManager.recalculateDiscount(true);
        // As the sale screen's calculation leaves them: the priced lines.
        AppState.sellingManager.state.resultProducts.addAll(AppState.sellingManager.getReorderedProducts());
        // Called as the sale screen calls it; the returned list is not used here.
        AppState.sellingManager.getGroupedProducts();
        // The sale screen has shown this calculation (an earlier test's unfinished one no longer holds the keys).
        app.checkout.SellingManager.onCalculateDone();
        // The order matters: the shown calculation is reported before the checkout page is opened.
        controller.get().onSellingDataShown();
        controller.get().openCheckoutPage();
        shadowOf(Looper.getMainLooper()).idle();
        // After the page opens, the test waits for its calculation, since the amounts the tests
        // assert come from it.
        calculated();
        // The pay page is the fragment in the main container once openCheckoutPage has run.
        return (PayFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Waits for the pay page's calculation (its amounts come back from it). */
    private static void calculated() {
        // Polls at most 100 times at 10 ms, idling the main looper each round, and stops once
        // callbacksPending is false. An interrupt ends the wait early.
        for (int i = 0; i < 100 && app.checkout.SellingManager.callbacksPending; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Code and uid are the same number, and the method is enabled.
     */
    private static SdkCustomerPayMethod payMethod(int code, String name) {
        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
        payMethod.setCode(code);
        payMethod.setUid(code);
        payMethod.setEnable(1);
        payMethod.setName(name);
        return payMethod;
    }

    /**
     * Waits for any pending calculation before each key, and resets the click guard's time so keys
     * pressed back to back each count.
     */
    private static void press(PayFragment payFragment, String... keys) {
        for (String key : keys) {
            calculated();
            ClickGuard.resetClickTime();
            payFragment.postKeyboardInput(key);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click(PayFragment payFragment, int id) {
        ClickGuard.resetClickTime();
        payFragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only digits, dots and minus signs, so a text such as $20.00 becomes 20.00. A text with
     * no digits leaves an empty string, and new BigDecimal then throws NumberFormatException.
     */
    private static BigDecimal money(CharSequence text) {
        return new BigDecimal(text.toString().replaceAll("[^0-9.\\-]", ""));
    }

    /** Presses OK and waits for the sale's ticket to reach the database and the pay page to close. */
    private static int payAndCountTickets(PayFragment payFragment, int before) throws InterruptedException {
        press(payFragment, "OK");
        // Polls up to 50 times at 100 ms while the ticket count is unchanged or the pay page is
        // still added. The count is returned even on timeout, so the caller's assert reports the
        // failure.
        for (int i = 0; i < 50 && (TicketDao.getInstance().queryTickets(null, null).size() == before || payFragment.isAdded()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return TicketDao.getInstance().queryTickets(null, null).size();
    }

    @Test
    public void cashOfFiftyOnThirtyGivesTwentyChangeAndSavesTheTicket() throws Exception {
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        PayFragment payFragment = checkout("10", "20");
        // compareTo ignores scale, so 30 and 30.00 count as equal.
        assertEquals(0, new BigDecimal("30").compareTo(payFragment.payableAmount));
        // The keys 5 and 0 type 50 against 30 payable, so the change is 50 − 30 = 20.
        press(payFragment, "5", "0");
        assertEquals(0, new BigDecimal("20").compareTo(money(payFragment.changeTv.getText())));
        assertEquals(before + 1, payAndCountTickets(payFragment, before));
        // The pay screen closes back to the search screen it was opened from, and the cart is emptied.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainSearchFragment);
        assertTrue(AppState.sellingManager.state.products.isEmpty());
    }

    // (History asks the server for the ticket it reverses or refunds): the paid sale's ticket goes up to
    // the server, is marked sent, and its sale is added to the cashier's shift
    @Test
    public void aPaidSaleGoesUpToTheServerAndIntoTheShift() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            List<Ticket> earlier = TicketDao.getInstance().queryTickets(null, null);
            int before = earlier.size();
            PayFragment payFragment = checkout("10", "20");
            press(payFragment, "5", "0");
            assertEquals(before + 1, payAndCountTickets(payFragment, before));
            // The ticket counts as uploaded once listUnsentTickets comes back empty.
            RecordingPrinters.await(() -> TicketDao.getInstance().listUnsentTickets().isEmpty());
            assertEquals(0, new BigDecimal("30").compareTo(AppState.cashierData.getSaleAmount()));
            assertEquals(1, AppState.cashierData.getOddNum());
            // this sale's ticket (the earlier tests' unsent tickets of this class go up with it)
            List<JsonObject> uploaded = new ArrayList<>(LocalServer.all("ticket"));
            // Drops every uploaded ticket whose uid matches one saved before this test, leaving
            // only this sale's ticket.
            uploaded.removeIf(t -> earlier.stream().anyMatch(e -> e.getSdkTicket().getUid() == t.get("uid").getAsLong()));
            assertEquals(1, uploaded.size());
            Ticket saved = TicketDao.getInstance().queryTickets("uid=?", new String[]{uploaded.get(0).get("uid").getAsString()}).get(0);
            // Once the upload is done, the saved row's sentState reads 0.
            assertEquals(0, saved.getSentState());
            assertEquals(0, new BigDecimal("30").compareTo(uploaded.get(0).get("totalAmount").getAsBigDecimal()));
        } finally {
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    @Test
    public void receiptPrintsOnlyWhenPrintIsTicked() throws Exception {
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        PayFragment payFragment = checkout("30");
        payFragment.printCb.setChecked(true);
        press(payFragment, "3", "0");
        // before is moved to the count after the first sale, so the second sale is counted from
        // there.
        before = payAndCountTickets(payFragment, before);
        assertEquals(1, countReceipts());
        // The next sale on the same sale screen, Print unticked: saved, nothing printed.
        payFragment = checkout("30");
        payFragment.printCb.setChecked(false);
        press(payFragment, "3", "0");
        assertEquals(before + 1, payAndCountTickets(payFragment, before));
        assertEquals(1, countReceipts());
    }

    /**
     * Counts only TicketPrinter jobs among everything recorded.
     */
    private int countReceipts() {
        int receipts = 0;
        for (Object job : printers.jobs) {
            if (job instanceof TicketPrinter) {
                receipts++;
            }
        }
        return receipts;
    }

    @Test
    public void wholeOrderRateGivesTheAmountAndATypedAmountGivesTheRate() {
        PayFragment payFragment = checkout("100");
        // A 90 rate, passed through ClickGuard.convertDiscount and written as a plain string,
        // turns 100 into 90. The amount then typed at index 1 gives 80, which also becomes the
        // page's default limit.
        CheckoutDiscountKt.afterDiscountInput(payFragment, 0, ClickGuard.convertDiscount(new BigDecimal("90")).toPlainString(), null, false);
        calculated();
        assertEquals(0, new BigDecimal("90").compareTo(AppState.sellingManager.state.amount));
        CheckoutDiscountKt.afterAmountInput(payFragment, 1, null, "80", false);
        calculated();
        assertEquals(0, new BigDecimal("80").compareTo(AppState.sellingManager.state.amount));
        assertEquals(0, new BigDecimal("80").compareTo(payFragment.defaultLimit));
    }

    // The rate taken on the pay screen is what the cash pays and what the ticket saves
    @Test
    public void aWholeOrderDiscountIsPaidAndSavedWithTheTicket() throws Exception {
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        PayFragment payFragment = checkout("100");
        CheckoutDiscountKt.afterDiscountInput(payFragment, 0, ClickGuard.convertDiscount(new BigDecimal("90")).toPlainString(), null, false);
        calculated();
        // The rate reaches the after-discount text, the cash pay row, the saved ticket's total and
        // its first payment, all at 90.
        assertEquals(0, new BigDecimal("90").compareTo(money(payFragment.afterAmountTv.getText())));
        assertEquals(0, new BigDecimal("90").compareTo(payFragment.payItems.get(0).getMoney()));
        assertEquals(before + 1, payAndCountTickets(payFragment, before));
        Ticket ticket = TicketDao.getInstance().findLatestTicket();
        assertEquals(0, new BigDecimal("90").compareTo(ticket.getSdkTicket().getTotalAmount()));
        assertEquals(0, new BigDecimal("90").compareTo(ticket.getSdkTicketpayments().get(0).getAmount()));
    }

    @Test
    public void balancePayWaitsForTheMembersPasswordAndAWrongOneRefuses() throws Exception {
        // Makes the balance pay ask for the member's password.
        SettingStore.put("devicePasswordRequired", "1");
        SdkCustomerPayMethod balance = payMethod(2, "balance");
        AppState.sdkCustomerPayMethods.add(balance);
        // The base URL is kept so finally can restore it.
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // The member logged in on the sale screen before Checkout.
        member = JsonUtil.gson().fromJson("{\"uid\":3001,\"name\":\"Bea\",\"number\":\"M3001\",\"money\":30,\"password\":\"1234\"}", SdkCustomer.class);
        LocalServer.put("customer", JsonUtil.gson().toJsonTree(member).getAsJsonObject());
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        try {
            PayFragment payFragment = checkout("30");
            // As the sale screen flags it after a member login: the member is looked up again before card pay.
            AppState.sellingManager.needRefreshCustomer = true;
            payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(balance));
            shadowOf(Looper.getMainLooper()).idle();
            press(payFragment, "OK");
            // The member is looked up again once, then the password is asked; a wrong one refuses.
            AlertDialog passwordDialog = null;
            // Waits up to 50 × 20 ms for an AlertDialog to be the latest dialog shown.
            for (int i = 0; i < 50 && passwordDialog == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                    passwordDialog = (AlertDialog) ShadowDialog.getLatestDialog();
                }
            }
            assertEquals(1, LocalServer.posted("pos/v1/customer/queryCustomerByUid").size());
            // The first EditText in the dialog's view tree is the password field.
            EditText passwordEt = editText(passwordDialog.getWindow().getDecorView());
            // A wrong password shows customer_password_error and saves no ticket. The right one,
            // 1234, saves the ticket with pay method code 2.
            passwordEt.setText("0000");
            passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(payFragment.getString(R.string.customer_password_error), ShadowToast.getTextOfLatestToast());
            assertEquals(before, TicketDao.getInstance().queryTickets(null, null).size());
            passwordEt.setText("1234");
            passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(before + 1, payAndCountTickets(payFragment, before));
            assertEquals(Integer.valueOf(2), TicketDao.getInstance().findLatestTicket().getSdkTicketpayments().get(0).getPayMethodCode());
        } finally {
            SettingStore.remove("devicePasswordRequired");
            AppState.sellingManager.needRefreshCustomer = false;
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // Points paid in a later sale by another member are bound to that member, with an order number of their own
    @Test
    public void anotherMembersLaterPointPayHasItsOwnPointOrderNumber() throws Exception {
        // A points pay method, code 73, with pointPay set.
        SdkCustomerPayMethod point = JsonUtil.gson().fromJson("{\"code\":73,\"uid\":73,\"enable\":1,\"name\":\"Points\",\"pointPay\":true}", SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(point);
        List<String> orderNos = new ArrayList<>();
        // Two sales in a row, each with a different member paying 30 in points. Their first
        // payments' local order numbers must differ.
        for (String uid : new String[]{"3011", "3012"}) {
            member = JsonUtil.gson().fromJson("{\"uid\":" + uid + ",\"name\":\"M" + uid + "\"}", SdkCustomer.class);
            int before = TicketDao.getInstance().queryTickets(null, null).size();
            PayFragment payFragment = checkout("30");
            payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(point));
            shadowOf(Looper.getMainLooper()).idle();
            press(payFragment, "3", "0");
            assertEquals(before + 1, payAndCountTickets(payFragment, before));
            orderNos.add(TicketDao.getInstance().findLatestTicket().getSdkTicketpayments().get(0).getLocalOrderNo());
        }
        assertNotEquals(orderNos.get(0), orderNos.get(1));
    }

    /**
     * Searches depth first and returns the first EditText found, or null when the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aScannedCustomerCodeGoesToThePayRequest() throws Exception {
        // An online pay method, code 13. With scanPayMode set to 1, OK opens
        // WaitOnlinePayScannerActivity.
        SdkCustomerPayMethod weChat = JsonUtil.gson().fromJson("{\"code\":13,\"uid\":13,\"enable\":1,\"name\":\"wechat\",\"onlinePay\":true}", SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(weChat);
        int scanPayMode = AppConfig.scanPayMode;
        AppConfig.scanPayMode = 1;
        try {
            PayFragment payFragment = checkout("30");
            payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(weChat));
            shadowOf(Looper.getMainLooper()).idle();
            press(payFragment, "OK");
            Intent scanner = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(WaitOnlinePayScannerActivity.class.getName(), scanner.getComponent().getClassName());
            // The scanner hands back the customer's code.
            payFragment.onActivityResult(12356, Activity.RESULT_OK, new Intent().putExtra("code", "134567890123456789"));
            Intent started = null;
            // Waits up to 50 × 20 ms for the next started activity, whose PaymentPayRequest must
            // carry the scanned code and 30.
            for (int i = 0; i < 50 && started == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(controller.get()).getNextStartedActivity();
            }
            PaymentPayRequest request = (PaymentPayRequest) started.getSerializableExtra("paymentPayRequest");
            assertEquals("134567890123456789", request.getCode());
            assertEquals(0, new BigDecimal("30").compareTo(request.getAmount()));
        } finally {
            AppConfig.scanPayMode = scanPayMode;
        }
    }

    @Test
    public void creditPayStartsForThePickedDebtSubjectWithItsPassword() throws Exception {
        // A credit pay method, code −700, marked both debtPay and onlinePay. The server holds
        // subject D501 for person 501.
        SdkCustomerPayMethod debt = JsonUtil.gson().fromJson("{\"code\":-700,\"uid\":700,\"enable\":1,\"name\":\"credit\",\"debtPay\":true,\"onlinePay\":true}", SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(debt);
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        LocalServer.put("personDebtSubject", JsonUtil.gson().fromJson("{\"uid\":501,\"personUid\":501,\"number\":\"D501\",\"name\":\"Dan\"}", com.google.gson.JsonObject.class));
        try {
            PayFragment payFragment = checkout("30");
            payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(debt));
            shadowOf(Looper.getMainLooper()).idle();
            // Picking the credit method opens the subject selector, where the subject's number is
            // typed and confirmed.
            AlertDialog selector = dialog(PopPersonDebtSubjectSelector.class);
            editText(selector.getWindow().getDecorView()).setText("D501");
            selector.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits up to 1 s for the page to set its debtSubject from the server's answer before
            // OK is pressed.
            for (int i = 0; i < 50 && payFragment.debtSubject == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            press(payFragment, "OK");
            // The person's password confirms putting the bill on the picked subject's credit.
            AlertDialog confirmDialog = dialog(PopDebtPayConfirmation.class);
            editText(confirmDialog.getWindow().getDecorView()).setText("1234");
            confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The confirmation writes the person's uid and password onto the sale's debt subject,
            // and the credit method stays selected.
            assertEquals(501L, payFragment.sellingData.debtSubject.getPersonUid());
            assertEquals("1234", payFragment.sellingData.debtSubject.getPsw());
            assertEquals(debt, payFragment.selectedPayMethod);
            // The order is saved and the credit pay goes to the pay server with the person's uid as its code.
            Intent started = null;
            for (int i = 0; i < 50 && started == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(controller.get()).getNextStartedActivity();
            }
            // The started intent is run as a PayActivity, with up to 250 × 20 ms for it to finish.
            // Its payment/pay post must carry the person uid 501 as code and 30 as total, and its
            // result must be RESULT_OK.
            PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, started).setup().get();
            for (int i = 0; i < 250 && !payActivity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            JsonObject paid = LocalServer.posted("payment/pay").get(0);
            assertEquals("501", paid.get("code").getAsString());
            assertEquals(0, new BigDecimal("30").compareTo(paid.get("totalAmount").getAsBigDecimal()));
            assertEquals(Activity.RESULT_OK, shadowOf(payActivity).getResultCode());
        } finally {
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // "all functions", debt repayment and the subject's number open the pay screen in repayment mode (its
    // arrears to pay), which backing out ends; a repayment of 50.00 in cash prints what is paid and left and adds to
    // the shift
    @Test
    public void debtRepaymentInCashPrintsWhatIsPaidAndLeftAndAddsToTheShift() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // The subject D502 owes 100, which the repayment screen takes as the amount to repay.
        JsonObject owing = JsonUtil.gson().fromJson("{\"uid\":502,\"personUid\":502,\"number\":\"D502\",\"name\":\"Eve\",\"amountInArrear\":100}", JsonObject.class);
        LocalServer.put("personDebtSubject", owing);
        SdkCustomerPayMethod cash = payMethod(1, "cash");
        // checkout is not used in this test, so cash is added here and the activity is built
        // directly.
        AppState.sdkCustomerPayMethods.add(cash);
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            PayFragment payFragment = openDebtRepayment();
            // In repayment mode the sale is hidden, and going back shows it again.
            assertTrue(AppState.sellingManager.hidden);
            // the arrears stay the amount to repay through the screen's calculations
            assertEquals(0, new BigDecimal("100").compareTo(payFragment.discountAmount));
            controller.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(AppState.sellingManager.hidden);
            // Again: Cash, the repayment row, 50 and OK on the pay screen's keys.
            payFragment = openDebtRepayment();
            // On the second opening, cash is picked and the repayment row is clicked before 5, 0
            // and OK are pressed.
            payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(cash));
            calculated();
            click(payFragment, R.id.debt_repayment_ll);
            press(payFragment, "5", "0", "OK");
            DebtRepayReceiptJob receipt = null;
            for (int i = 0; i < 50 && receipt == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // toArray takes a snapshot of the synchronized list while background threads may
                // still add jobs to it. The last DebtRepayReceiptJob in it is kept.
                for (Object job : printers.jobs.toArray()) {
                    receipt = job instanceof DebtRepayReceiptJob ? (DebtRepayReceiptJob) job : receipt;
                }
            }
            // The receipt is rendered for a thermal printer. The two asserted lines carry 50.00
            // each, the amount paid and the amount still owed out of 100.
            String lines = String.join("", receipt.toPrintStrings(new ThermalPrinter(null)));
            assertTrue(lines, lines.contains("\u8fd8\u6b3e\u91d1\u989d\uff1a50.00") && lines.contains("\u5269\u4f59\u5f85\u8fd8\u91d1\u989d\uff1a50.00"));
            // The shift gains 50 of debt charge money, and the server's arrears fall from 100 to
            // 50.
            assertEquals(0, new BigDecimal("50").compareTo(AppState.cashierData.getChargeDebtMoney()));
            assertEquals(0, new BigDecimal("50").compareTo(LocalServer.all("personDebtSubject").get(0).get("amountInArrear").getAsBigDecimal()));
            assertFalse(AppState.sellingManager.hidden);
        } finally {
            // hidden is reset even if an assert fails mid-test, so later tests see the sale
            // screen.
            AppState.sellingManager.hidden = false;
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    /** The bar's debt repayment, the subject D502 picked by its number: the pay screen it opens. */
    private PayFragment openDebtRepayment() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the debt repayment entry from the search screen's function list, which opens the
        // subject selector.
        StartScreenTest.pickFunction((MainSearchFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container), R.string.menu_debt_repayment);
        AlertDialog selector = dialog(PopPersonDebtSubjectSelector.class);
        editText(selector.getWindow().getDecorView()).setText("D502");
        selector.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Fragment shown = null;
        // Waits up to 50 × 20 ms for a PayFragment to replace the search screen in the main
        // container.
        for (int i = 0; i < 50 && !(shown instanceof PayFragment); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        }
        calculated();
        return (PayFragment) shown;
    }

    /**
     * Finds the DialogFragment tagged with the popup's class name and returns its dialog as an
     * AlertDialog. It throws if no such fragment is shown.
     */
    private AlertDialog dialog(Class<?> popup) {
        return (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(popup.getName())).getDialog();
    }

    @Test
    public void pickedGuiderAndNoRewardPointsAreSavedWithTheTicket() throws Exception {
        // The shop's guiders are kept and replaced by two test guiders, then restored in finally.
        List<SdkGuider> shopGuiders = new ArrayList<>(AppState.guiders);
        AppState.guiders.clear();
        AppState.guiders.add(guider(1L, "Ann"));
        AppState.guiders.add(guider(2L, "Bob"));
        try {
            PayFragment payFragment = checkout("30");
            click(payFragment, R.id.guider_ll);
            ViewGroup selectorView = (ViewGroup) controller.get().getSupportFragmentManager()
                    .findFragmentByTag(PopupGuiderSelector.class.getName()).getView();
            ((ListView) selectorView.getChildAt(0)).setItemChecked(0, true);
            selectorView.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Also marks the sale as earning no reward points before paying 30.
            click(payFragment, R.id.no_need_reward_point_ll);
            press(payFragment, "3", "0");
            payAndCountTickets(payFragment, TicketDao.getInstance().queryTickets(null, null).size());
        } finally {
            AppState.guiders.clear();
            AppState.guiders.addAll(shopGuiders);
        }
        Ticket ticket = TicketDao.getInstance().findLatestTicket();
        // The ticket records the no-reward flag, and its first item holds exactly one guider, the
        // one picked.
        assertEquals(1, ticket.getNotNeedRewardPoint());
        List<SdkTicketItem> items = TicketItemTable.getInstance().searchTicketItems("ticketUid=?",
                new String[]{String.valueOf(ticket.getSdkTicket().getUid())});
        assertEquals("Ann", items.get(0).getSdkGuiders().get(0).getName());
        assertEquals(1, items.get(0).getSdkGuiders().size());
    }

    // With the shop's options as the start restores them (service fee 10 %), Send takes the fee
    // once; tapping Send again adds nothing
    @Test
    public void sendTakesTheShopsServiceFeeOnce() {
        // A service fee rate of 10 for user 1 is saved. Signing in again after the save lets the
        // session read it.
        SyncUserOption option = new SyncUserOption();
        option.setUserId(1);
        option.setServiceFeeRate(new BigDecimal("10"));
        app.db.UserOptionDao.getInstance().save(option);
        try {
            TestSession.signIn(null, new SdkCashier(1L));
            PayFragment payFragment = checkout("100");
            click(payFragment, R.id.delivery_send_tv);
            // Send sets delivery mode 3 and a service amount of 10 % of 100 = 10. A second Send
            // leaves it at 10.
            assertEquals(3, payFragment.checkoutState2.deliveryMode);
            assertEquals(0, new BigDecimal("10").compareTo(payFragment.checkoutState2.serviceAmount));
            click(payFragment, R.id.delivery_send_tv);
            assertEquals(0, new BigDecimal("10").compareTo(payFragment.checkoutState2.serviceAmount));
        } finally {
            // Clears the saved option, the session's option and the rounding type so later tests
            // start without a fee.
            app.db.UserOptionDao.getInstance().clear(null);
            AppState.syncUserOption = null;
            AppState.resetRoundingType(null);
        }
    }

    // The delivery row shows the buttons the till's settings keep (Take switched off here)
    @Test
    public void theDeliveryRowShowsTheButtonsTheSettingsKeep() {
        // Delivery printing is on and Take is switched off. The option is saved with a zero fee,
        // and the session is signed in again after the save.
        SettingStore.put("printDeliveryType", "1");
        SettingStore.put("orderTake", "0");
        SyncUserOption option = new SyncUserOption();
        option.setUserId(1);
        option.setServiceFeeRate(BigDecimal.ZERO);
        app.db.UserOptionDao.getInstance().save(option);
        try {
            TestSession.signIn(null, new SdkCashier(1L));
            PayFragment payFragment = checkout("100");
            assertEquals(View.VISIBLE, payFragment.deliveryCurrentTv.getVisibility());
            assertEquals(View.GONE, payFragment.deliveryTakeTv.getVisibility());
            assertEquals(View.VISIBLE, payFragment.deliverySendTv.getVisibility());
        } finally {
            // Puts both settings back and has AppConfig reread them.
            SettingStore.put("printDeliveryType", "0");
            SettingStore.put("orderTake", "1");
            AppConfig.refreshStoredSettings();
            app.db.UserOptionDao.getInstance().clear(null);
            AppState.syncUserOption = null;
            AppState.resetRoundingType(null);
        }
    }

    private static SdkGuider guider(long uid, String name) {
        SdkGuider guider = new SdkGuider();
        guider.setUid(uid);
        guider.setName(name);
        return guider;
    }

    /** Deposits on; the table holds this deposit on the local server; the bill is checked out and waits for the deposit to bind. */
    private PayFragment checkoutAtDepositTable(long tableUid, int deposit, String price) throws Exception {
        // Turns deposits on, adds the deposit pay method (code −1296), and puts a deposit keyed by
        // the table uid with the given balance and total on the server.
        SettingStore.put("EnbleDeposit", "1");
        AppState.sdkCustomerPayMethods.add(payMethod(-1296, "deposit"));
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        LocalServer.put("deposit", JsonUtil.gson().fromJson("{\"uid\":" + tableUid + ",\"balance\":" + deposit + ",\"totalAmount\":" + deposit + "}", JsonObject.class));
        TableStatus status = new TableStatus();
        status.setUid(tableUid);
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setTableStatus(status);
        // The tables field is set before checkout, which copies it into the new sale.
        tables = new ArrayList<>();
        tables.add(table);
        PayFragment payFragment = checkout(price);
        // Waits up to 50 × 20 ms for the deposit to bind, which shows as a non-zero received
        // amount.
        for (int i = 0; i < 50 && payFragment.getReceivedAmount().signum() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return payFragment;
    }

    @Test
    public void aTableDepositIsBoundToTheBillItCovers() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        try {
            // Table 77 (in use) holds a deposit of 100.00.
            PayFragment payFragment = checkoutAtDepositTable(77, 100, "60");
            // The table's deposit is looked up once and binds what the bill needs: 60.00 of its 100.00.
            assertEquals(1, LocalServer.posted("pcc/down/payment/detail").size());
            assertEquals(0, new BigDecimal("60").compareTo(payFragment.getReceivedAmount()));
            // OK pays those 60.00 of the deposit on the server before the ticket is saved.
            int before = TicketDao.getInstance().queryTickets(null, null).size();
            assertEquals(before + 1, payAndCountTickets(payFragment, before));
            JsonObject pay = LocalServer.posted("pcc/down/payment/pay").get(0);
            assertEquals(0, new BigDecimal("60").compareTo(pay.get("amount").getAsBigDecimal()));
            assertEquals(77L, pay.get("uid").getAsLong());
        } finally {
            SettingStore.remove("EnbleDeposit");
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // A deposit of 60.00 on a 50.00 bill: paid, the 10.00 left is shown and OK returns it
    @Test
    public void theDepositLeftIsRefundedOnOk() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        try {
            // 60 on deposit against a 50 bill leaves 60 − 50 = 10.
            PayFragment payFragment = checkoutAtDepositTable(79, 60, "50");
            // After binding, the server's deposit is replaced by one whose changeList holds a cash
            // entry of 60.
            LocalServer.put("deposit", JsonUtil.gson().fromJson("{\"uid\":79,\"balance\":60,\"totalAmount\":60,"
                    + "\"changeList\":[{\"paymentCode\":\"1\",\"paymentName\":\"cash\",\"amount\":60}]}", JsonObject.class));
            press(payFragment, "OK");
            RecordingPrinters.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog refund = (AlertDialog) ShadowDialog.getLatestDialog();
            String shown = ((TextView) refund.findViewById(android.R.id.message)).getText().toString();
            // The refund dialog's message ends with the currency symbol followed by 10. Confirming
            // it posts a return/balance request whose first item is 10.
            assertTrue(shown, shown.endsWith(CurrencyConfig.symbol + "10"));
            refund.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            RecordingPrinters.await(() -> !LocalServer.posted("pcc/down/payment/return/balance").isEmpty());
            JsonObject returned = LocalServer.posted("pcc/down/payment/return/balance").get(0).getAsJsonArray("items").get(0).getAsJsonObject();
            assertEquals(0, new BigDecimal("10").compareTo(returned.get("amount").getAsBigDecimal()));
        } finally {
            SettingStore.remove("EnbleDeposit");
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    @Test
    public void aTableDepositAndCashTogetherPayTheBillOnce() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        try {
            int before = TicketDao.getInstance().queryTickets(null, null).size();
            // Table 78 holds a deposit of 40.00 for a 60.00 bill: the cash pays the other 20.00.
            PayFragment payFragment = checkoutAtDepositTable(78, 40, "60");
            calculated();
            int n = payAndCountTickets(payFragment, before);
            assertEquals(before + 1, n);
            BigDecimal paid = BigDecimal.ZERO;
            BigDecimal cash = BigDecimal.ZERO;
            for (cn.valririo.www.vo.SdkTicketPayment payment : TicketDao.getInstance().findLatestTicket().getSdkTicketpayments()) {
                paid = paid.add(payment.getAmount());
                cash = payment.getPayMethodCode() == 1 ? cash.add(payment.getAmount()) : cash;
            }
            assertEquals(0, new BigDecimal("60").compareTo(paid));
            assertEquals(0, new BigDecimal("20").compareTo(cash));
            // The deposit is spent, so nothing of it is left to refund.
            assertTrue(!controller.get().getString(R.string.refund_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SettingStore.remove("EnbleDeposit");
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    @Test
    public void wanYouWithoutItsConfigRefusesTheOutsideMember() {
        PayFragment payFragment = checkout("50");
        // The type is changed only after checkout and restored in finally before the toast is
        // checked.
        String type = AppConfig.type;
        AppConfig.type = "Wanyouhaima";
        try {
            click(payFragment, R.id.out_customer_iv2);
        } finally {
            AppConfig.type = type;
        }
        assertEquals(payFragment.getString(R.string.wanyou_config_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondScreenShowsTotalPaidAndChange() {
        List<ClientDisplayEvent> shown = new ArrayList<>();
        // A bus subscriber that keeps only events carrying pay data, registered just around the
        // key presses.
        Object secondScreen = new Object() {
            @Subscribe
            public void onDisplay(ClientDisplayEvent event) {
                if (event.getPayData() != null) {
                    shown.add(event);
                }
            }
        };
        BusProvider.getInstance().register(secondScreen);
        try {
            press(checkout("10", "20"), "5", "0");
        } finally {
            BusProvider.getInstance().unregister(secondScreen);
        }
        // The last event shows 30 total and 30 payable, 50 taken and 50 − 30 = 20 change.
        CDPaymentData last = shown.get(shown.size() - 1).getPayData();
        assertEquals(0, new BigDecimal("30").compareTo(shown.get(shown.size() - 1).getTotalAmount()));
        assertEquals(0, new BigDecimal("30").compareTo(last.getPayAmount()));
        assertEquals(0, new BigDecimal("50").compareTo(last.getTakeMoney()));
        assertEquals(0, new BigDecimal("20").compareTo(last.getChangMoney()));
    }

    /**
     * Collects every TextView's text in the tree, depth first.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void theShopsPayMethodsAreRowsOfThePayScreenByTheirDisplayNames() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // The server holds pay method 13 with a display name that differs from its name, and with
        // onlinePay 1.
        LocalServer.put("customPayMethod", JsonUtil.gson().fromJson("{\"uid\":13,\"code\":13,\"name\":\"wx\",\"enable\":1,\"displayName\":\"WeChat\",\"onlinePay\":1}", JsonObject.class));
        try {
            // The full load fetches the shop's pay methods into their table, and the start reads them (session).
            DatabaseHelper.syncClasses.clear();
            DatabaseHelper.syncClasses.add("SyncCustomPayMethod");
            DatabaseHelper.startSync();
            for (int i = 0; i < 100 && CustomPayMethodTable.getInstance().queryMethods("code=13", null).isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            AppState.sdkCustomerPayMethods.addAll(CustomPayMethodTable.getInstance().queryMethods("code=13", null));
            PayFragment payFragment = checkout("30");
            RecyclerView rows = payFragment.payMethodRv;
            // The list is measured and laid out at 1000 × 200 so it creates its row views. Cash,
            // at index 0, and method 13 give two rows.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
            rows.layout(0, 0, 1000, 200);
            assertEquals(2, rows.getChildCount());
            assertTrue(texts(rows.getChildAt(1)).toString(), texts(rows.getChildAt(1)).contains("WeChat"));
            // The synced onlinePay value of 1 reads back as an online pay method.
            assertTrue(AppState.getCustomerPayMethod(13).isOnlinePay());
        } finally {
            DatabaseHelper.syncClasses.clear();
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    @Test
    public void twoMethodsPayOneOrderTogether() throws Exception {
        // A card method, code 3, is added beside cash for a combined payment.
        SdkCustomerPayMethod card = payMethod(3, "card");
        AppState.sdkCustomerPayMethods.add(card);
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        PayFragment payFragment = checkout("30");
        click(payFragment, R.id.combine_pay_ll);
        payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(card));
        shadowOf(Looper.getMainLooper()).idle();
        // The picked second method takes what is typed (20.00); cash keeps the rest of the 30.00.
        press(payFragment, "2", "0");
        // The 20 typed for the card leaves 30 − 20 = 10 on the cash row. The ticket then saves
        // cash 10 first and card 20 second.
        assertEquals(0, new BigDecimal("10").compareTo(payFragment.payItems.get(0).getMoney()));
        assertEquals(before + 1, payAndCountTickets(payFragment, before));
        List<cn.valririo.www.vo.SdkTicketPayment> payments = TicketDao.getInstance().findLatestTicket().getSdkTicketpayments();
        assertEquals(2, payments.size());
        assertEquals(0, new BigDecimal("10").compareTo(payments.get(0).getAmount()));
        assertEquals(Integer.valueOf(3), payments.get(1).getPayMethodCode());
        assertEquals(0, new BigDecimal("20").compareTo(payments.get(1).getAmount()));
    }

    @Test
    public void aWipeZeroRowOfThePopupRoundsTheOrder() {
        // The shop's options as the start loads them (session): manual wipe-zero allowed.
        app.db.UserOptionDao.getInstance().save(new SyncUserOption());
        android.content.ContentValues ext = new android.content.ContentValues();
        ext.put("manualBalanceWipeMode", "{\"manualWipe\":1}");
        DatabaseHelper.getDatabase().insert("UserOptionExt", null, ext);
        try {
            TestSession.signIn(null, new SdkCashier(1L));
            PayFragment payFragment = checkout("12.34");
            click(payFragment, R.id.wipe_zero_tv);
            PopupWindow popup = shadowOf(controller.get().getApplication()).getLatestPopupWindow();
            // The popup's fen row rounds 12.34 down to 12.30 on the pay row.
            popup.getContentView().findViewById(R.id.fen_ll).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, new BigDecimal("12.30").compareTo(payFragment.payItems.get(0).getMoney()));
        } finally {
            // Clears every option store and resets the rounding state so later tests round
            // nothing.
            app.db.UserOptionDao.getInstance().clear(null);
            DatabaseHelper.getDatabase().delete("UserOptionExt", null, null);
            AppState.syncUserOption = null;
            AppState.resetRoundingType(null);
            AppState.sdkUserOptionExt = null;
            AppState.roundingType = RoundingType.NONE;
        }
    }

    @Test
    public void aPaxLineIsPaidOnTheTerminalBeforeTheTicketIsSaved() throws Exception {
        // A terminal pay method, code −3001, with paxPosLink set. OK starts BaseExtPayActivity and
        // saves no ticket yet.
        SdkCustomerPayMethod pax = JsonUtil.gson().fromJson("{\"code\":-3001,\"uid\":3001,\"enable\":1,\"name\":\"pax\",\"paxPosLink\":true}", SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(pax);
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        PayFragment payFragment = checkout("30");
        payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(pax));
        shadowOf(Looper.getMainLooper()).idle();
        press(payFragment, "OK");
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BaseExtPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(before, TicketDao.getInstance().queryTickets(null, null).size());
        // The terminal approves the 30.00 it was asked for.
        PosLink.terminal = link -> {
            link.PaymentResponse = new PaymentResponse();
            link.PaymentResponse.ResultCode = "000000";
            link.PaymentResponse.ApprovedAmount = link.PaymentRequest.Amount;
            ProcessTransResult result = new ProcessTransResult();
            result.Code = ProcessTransResult.ProcessTransResultCode.OK;
            return result;
        };
        try {
            // Runs the terminal activity until it finishes, at most 250 × 20 ms, then feeds its
            // result back to the pay page under request code 16841.
            BaseExtPayActivity terminal = Robolectric.buildActivity(BaseExtPayActivity.class, started).setup().get();
            for (int i = 0; i < 250 && !terminal.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            payFragment.onActivityResult(16841, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
        } finally {
            // Cleared in finally so no other test talks to the stub terminal.
            PosLink.terminal = null;
        }
        // Waits up to 50 × 100 ms for the ticket. Its first payment must be −3001 for 30.
        for (int i = 0; i < 50 && TicketDao.getInstance().queryTickets(null, null).size() == before; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        cn.valririo.www.vo.SdkTicketPayment payment = TicketDao.getInstance().findLatestTicket().getSdkTicketpayments().get(0);
        assertEquals(Integer.valueOf(-3001), payment.getPayMethodCode());
        assertEquals(0, new BigDecimal("30").compareTo(payment.getAmount()));
    }
}

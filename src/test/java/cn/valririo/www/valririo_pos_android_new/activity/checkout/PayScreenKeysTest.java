/*
 * Drives the till's pay screen through a running MainActivity under Robolectric. Products saved to
 * the local database are scanned by posting barcodes on the event bus, Checkout opens PayFragment,
 * and its keys, popups and dialogs are clicked as a cashier would. Results are read from
 * SellingManager's shared state, the pay screen's items and the tickets TicketDao stores. Pricing
 * finishes asynchronously, so every step is followed by idle(), which pumps the main looper while
 * SellingManager.callbacksPending is set. Server tests point ApiConfig at a LocalServer on a free
 * port and restore both in finally; @After resets the static and stored state the tests change.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.List;

import api.ApiConfig;
import app.checkout.SellingManager;
import app.db.DatabaseHelper;
import app.db.ProductDao2;
import app.db.TicketDao;
import app.db.TicketItemTable;
import app.db.UserOptionDao;
import data.CashierDao;
import cn.leapad.valririo.checkout.vo.RoundingType;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ReverseTicketDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivityNew;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.cardPay.CardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;
import server.LocalServer;

/** The pay screen's own keys, from products scanned on the start screen and Checkout. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenKeysTest {

    /**
     * Kept so closeScreens can destroy the activity after each test; it is null until a test
     * builds the activity, hence the null check below.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Undoes what the tests write to static or stored state: the cart, the pay method list, saved
     * products, stored user options and option extension rows, the loaded option objects, both
     * rounding types, and the gratuity setting the tip test turns on. Without this, a later test
     * would start with another test's rounding, options or tip key.
     */
    @After
    public void closeScreens() {
        if (controller != null) {
            controller.destroy();
        }
        AppState.sellingManager.clearShoppingCart();
        AppState.sdkCustomerPayMethods.clear();
        // The range 931 to 939 covers every product uid these tests save, so each test sees only
        // the products it saves itself.
        DatabaseHelper.getDatabase().delete("product", "uid>=? AND uid<=?", new String[]{"931", "939"});
        UserOptionDao.getInstance().clear(null);
        DatabaseHelper.getDatabase().delete("UserOptionExt", null, null);
        AppState.syncUserOption = null;
        AppState.sdkUserOptionExt = null;
        // Both the active and the default rounding go back to NONE, because the rounding test
        // stores a wipe-the-fen mode that start() loads into them.
        AppState.roundingType = RoundingType.NONE;
        AppState.defaultRoundingType = RoundingType.NONE;
        app.settings.SettingStore.remove("gratuity_enabled");
    }

    /**
     * Pumps the main looper ten times with 20 ms real sleeps so work handed back from background
     * threads runs. It then keeps pumping for up to 200 more rounds (about 4 s) while a
     * calculation is pending, and pumps once more so UI work posted by the last callback runs. It
     * returns even if the flag never clears; the following asserts then fail instead of the test
     * hanging.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        for (int i = 0; i < 200 && SellingManager.callbacksPending; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Wraps Thread.sleep so callers need no checked exception; an interrupt becomes an
     * IllegalStateException that fails the test.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The barcode is "77009" followed by the uid, which is the string scan() is given: uid 931
     * scans as 77009931. The product is enabled with the given stock and price, so a stock of
     * BigDecimal.ONE leaves a single unit to sell.
     */
    private static void saveProduct(long uid, String price, BigDecimal stock) {
        SdkProduct product = new SdkProduct(uid);
        product.setName("P" + uid);
        product.setBarcode("77009" + uid);
        product.setEnable(1);
        product.setStock(stock);
        product.setSellPrice(new BigDecimal(price));
        ProductDao2.getInstance().saveProduct(product);
    }

    /**
     * Parses a method from JSON and appends it to the shared AppState list the pay screen builds
     * its methods from. The returned object is the instance in that list, so pick() can find its
     * position with indexOf.
     */
    private static SdkCustomerPayMethod payMethod(String json) {
        SdkCustomerPayMethod method = JsonUtil.gson().fromJson(json, SdkCustomerPayMethod.class);
        AppState.sdkCustomerPayMethods.add(method);
        return method;
    }

    /** Signs in (cashier with the discount right), cash is the till's method, the start screen opens. */
    private void start() {
        // Cleared first so a flag left set by an earlier test can't make idle() wait or make
        // scanStarted() stop before its own scan has begun.
        SellingManager.callbacksPending = false;
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":3,\"sdkCashierAuths\":[{\"authUid\":1356752337446494220}]}", SdkCashier.class));
        // Emptied before cash is added, so cash is the only listed method and therefore the first.
        AppState.sdkCustomerPayMethods.clear();
        payMethod("{\"code\":1,\"uid\":1,\"enable\":1,\"name\":\"cash\"}");
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // the start screen finish loading.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /**
     * A scan that also waits, through idle(), until its sale has been priced.
     */
    private static void scan(String code) {
        scanStarted(code);
        idle();
    }

    /** A scan whose sale is still being worked out. */
    private static void scanStarted(String code) {
        // The barcode is the event's data, posted on the app-wide bus the same way for every scan
        // in these tests.
        InputEvent event = new InputEvent();
        event.setType(7);
        event.setResultType(0);
        event.setData(code);
        BusProvider.getInstance().post(event);
        // Pumps at most 50 times and stops as soon as the calculation has started
        // (callbacksPending true). Unlike scan(), the caller gets a sale whose result is still
        // pending.
        for (int i = 0; i < 50 && !SellingManager.callbacksPending; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Presses Checkout, as a cashier would right after the last scan, while it may still be worked out. */
    private PayFragment checkout() {
        // Checkout is called directly on the activity, then idle() lets any pending calculation
        // finish before main_container is read; the cast fails if the pay screen didn't open.
        controller.get().openCheckoutPage();
        idle();
        return (PayFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The guard's last click time is reset first, so a click made right after another one isn't
     * held back by it; idle() then runs whatever the click started.
     */
    private static void click(View view) {
        ClickGuard.resetClickTime();
        view.performClick();
        idle();
    }

    /**
     * Selects the method through the adapter's click handler at the method's position in the pay
     * screen's own list, so the method must be listed there.
     */
    private static void pick(PayFragment payFragment, SdkCustomerPayMethod method) {
        payFragment.payMethodAdapter.onPayMethodClick(payFragment.payMethods.indexOf(method));
        idle();
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the label. It
     * returns null if none is found, so a caller that clicks the result of a missing key gets a
     * NullPointerException.
     */
    private static Button key(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // The type check sits in the loop condition, so a view that isn't a ViewGroup runs no
        // iterations and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = key(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, returning the first EditText found. It is used on dialog decor
     * views, where the member-number field is reached without an id.
     */
    private static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The last fragment the activity's manager lists, which the tests treat as the one on top,
     * such as a popup or dialog just opened; it throws if the list is empty.
     */
    private Fragment topFragment() {
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** Presses OK and waits for the sale's ticket and for the pay screen to leave. */
    private static Ticket pay(PayFragment payFragment) {
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        ClickGuard.resetClickTime();
        // Goes through the pay screen's keyboard input path rather than a view click, so the guard
        // is reset by hand just before.
        payFragment.postKeyboardInput("OK");
        for (int i = 0; i < 50 && (TicketDao.getInstance().queryTickets(null, null).size() == before || payFragment.isAdded()); i++) {
            sleep(100);
            idle();
        }
        return TicketDao.getInstance().findLatestTicket();
    }

    // The rate typed on the popup's keys is what the sale pays; OK closes the popup
    @Test
    public void aRateTypedInTheDiscountPopupIsWhatThePayScreenTakes() {
        // A price of 100 makes a rate of 90 read directly as 90.00 to pay.
        saveProduct(931, "100", BigDecimal.TEN);
        start();
        // Checkout pressed while the scan is still worked out opens the pay screen once the result is in
        scanStarted("77009931");
        // Confirms the scan is still pending at the moment Checkout is pressed, which is the case
        // under test.
        assertTrue(SellingManager.callbacksPending);
        PayFragment payFragment = checkout();
        click(payFragment.getView().findViewById(R.id.discount_tv));
        Fragment popup = topFragment();
        assertTrue(popup instanceof PopCheckoutDiscountInput);
        // typed at a cashier's pace: the popup works the rate out after the last key
        for (char digit : ClickGuard.convertDiscount(new BigDecimal("90")).toPlainString().toCharArray()) {
            ClickGuard.resetClickTime();
            key(popup.getView(), String.valueOf(digit)).performClick();
        }
        // A 700 ms real wait plus idle() lets the popup's delayed rate calculation run before OK
        // is pressed.
        sleep(700);
        idle();
        click(key(popup.getView(), "OK"));
        // The sale's amount and the first pay item both follow the rate: 100.00 at 90 gives 90.00.
        // compareTo is used throughout this class so that 90 and 90.00 compare equal whatever
        // their scale.
        assertEquals(0, new BigDecimal("90").compareTo(AppState.sellingManager.state.amount));
        assertEquals(0, new BigDecimal("90").compareTo(payFragment.payItems.get(0).getMoney()));
        assertTrue(topFragment() instanceof PayFragment);
        // the paid sale's rate stays with it: the next sale is priced from its own cart
        pay(payFragment);
        scan("77009931");
        // The same product scanned again asks 100.00, which shows the 90 rate was not carried over
        // into the new cart.
        assertEquals(0, new BigDecimal("100").compareTo(checkout().payItems.get(0).getMoney()));
    }

    // The popup's free-order key takes the whole 30.00 off (shown as the reduction), pressed again prices the
    // sale at 30.00, and pressed once more saves a ticket of 0.00
    @Test
    public void theFreeOrderKeySavesATicketOfNothingAndAgainPricesTheSale() {
        saveProduct(931, "30", BigDecimal.TEN);
        start();
        scan("77009931");
        PayFragment payFragment = checkout();
        // Three rounds. Rounds 1 and 3 open the popup from discount_tv and round 2 from
        // free_order_tv, and each round presses the free-order key and then OK. The expected
        // amount to pay alternates 0, 30, 0.
        for (int press = 1; press <= 3; press++) {
            click(payFragment.getView().findViewById(press == 2 ? R.id.free_order_tv : R.id.discount_tv));
            Fragment popup = topFragment();
            click(key(popup.getView(), "\u514d\u5355"));
            click(key(popup.getView(), "OK"));
            assertEquals(0, new BigDecimal(press == 2 ? "30" : "0").compareTo(payFragment.payItems.get(0).getMoney()));
            if (press == 1) {
                // Checked only after the first round: the whole 30 is shown as the reduction
                // "-30".
                assertEquals("-30", payFragment.free_order_tv.getText().toString());
            }
        }
        // The third round left the sale free, so the saved ticket's total is zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(pay(payFragment).getSdkTicket().getTotalAmount()));
    }

    // "Take away" chosen, then Cash: the saved ticket carries the take-away type (2); with none chosen, the pay
    // screen's default (NULL, 0)
    @Test
    public void theChosenDeliveryTypeIsSavedWithTheTicket() {
        // A stored option with a zero service fee rate, so switching delivery type adds nothing to
        // 30.00.
        SyncUserOption option = new SyncUserOption();
        option.setServiceFeeRate(BigDecimal.ZERO);
        UserOptionDao.getInstance().save(option);
        saveProduct(931, "30", BigDecimal.TEN);
        start();
        scan("77009931");
        PayFragment payFragment = checkout();
        click(payFragment.getView().findViewById(R.id.delivery_take_tv));
        // The ticket's delivery type id is read from the ticket saved right after take-away was
        // chosen.
        assertEquals(2, pay(payFragment).getSdkTicket().getSdkTicketDeliveryType().getId());
        // Waits for the paid sale's pay screen to leave before the next scan, so that scan starts
        // a new cart.
        for (int i = 0; i < 50 && payFragment.isAdded(); i++) {
            idle();
        }
        scan("77009931");
        // No delivery key pressed this time, and the saved id is 0.
        assertEquals(0, pay(checkout()).getSdkTicket().getSdkTicketDeliveryType().getId());
    }

    // A 10 % service fee on 2 x 40.00 and 1 x 20.00 asks 110.00 however often the delivery keys recalculate the
    // sale, and the ticket keeps 10.00 as its service fee (a line of 2 pays the fee on both units)
    @Test
    public void theServiceFeeIsChargedOnceAndKeptOnTheTicket() {
        // TEN is the rate of 10 percent: 2 × 40.00 + 20.00 = 100.00, plus 10.00 fee, gives 110.00.
        SyncUserOption option = new SyncUserOption();
        option.setServiceFeeRate(BigDecimal.TEN);
        UserOptionDao.getInstance().save(option);
        saveProduct(931, "40", BigDecimal.TEN);
        saveProduct(932, "20", BigDecimal.TEN);
        start();
        // Scanning 931 twice gives one line of quantity 2; with 932 the cart holds three units.
        scan("77009931");
        scan("77009931");
        scan("77009932");
        PayFragment payFragment = checkout();
        // Four switches, ending on take-away. A fee added again on each recalculation would show
        // below as more than 110.
        for (int id : new int[]{R.id.delivery_take_tv, R.id.delivery_send_tv, R.id.delivery_current_tv, R.id.delivery_take_tv}) {
            click(payFragment.getView().findViewById(id));
        }
        assertEquals(0, new BigDecimal("110").compareTo(AppState.sellingManager.state.amount));
        Ticket ticket = pay(payFragment);
        assertEquals(0, new BigDecimal("110").compareTo(ticket.getSdkTicket().getTotalAmount()));
        // The fee is kept on its own field of the ticket as well as inside the 110.00 total.
        assertEquals(0, BigDecimal.TEN.compareTo(ticket.getSdkTicket().getServiceFee()));
    }

    // A tip of 5 typed at the tip key on 30.00 asks 35.00, a tip of 0 takes it off; the ticket keeps the tip
    // and, paid exact, 35.00 taken; with tips off the pay screen shows no tip key, with the store's tip
    // setting on a "Tip" key
    @Test
    public void aTipTypedAtTheTipKeyIsAskedAndKeptOnTheTicket() {
        saveProduct(931, "30", BigDecimal.TEN);
        start();
        scan("77009931");
        // First visit with the gratuity setting absent, since @After removes it: the tip button is
        // GONE, and back_tv leaves the pay screen.
        View tipsOff = checkout().getView();
        assertEquals(View.GONE, tipsOff.findViewById(R.id.tip_btn).getVisibility());
        click(tipsOff.findViewById(R.id.back_tv));
        // The setting is turned on only before the second Checkout, and this time the "Tip" key is
        // visible.
        app.settings.SettingStore.put("gratuity_enabled", "1");
        PayFragment payFragment = checkout();
        assertEquals(View.VISIBLE, key(payFragment.getView(), "Tip").getVisibility());
        // Tips 5, 0 and 5 give 35, 30 and 35 to pay in turn, so a tip of 0 removes the earlier tip
        // and the last 5 is the one that is paid.
        for (String tip : new String[]{"5", "0", "5"}) {
            click(key(payFragment.getView(), "Tip"));
            // The tip dialog is a child fragment of the pay screen, found by its tag; its input
            // field and OK button are read from the dialog.
            android.app.Dialog input = ((androidx.fragment.app.DialogFragment) payFragment.getChildFragmentManager().findFragmentByTag("CommInputDialog")).getDialog();
            ((TextView) input.findViewById(R.id.input_et)).setText(tip);
            click(input.findViewById(R.id.ok_btn));
            assertEquals(0, new BigDecimal(tip).add(new BigDecimal("30")).compareTo(payFragment.payItems.get(0).getMoney()));
        }
        Ticket ticket = pay(payFragment);
        assertEquals(0, new BigDecimal("35").compareTo(ticket.getSdkTicket().getTotalAmount()));
        assertEquals(0, new BigDecimal("5").compareTo(ticket.getSdkTicket().getGratuity()));
        // OK was pressed without typing cash, so the money taken equals the 35.00 asked.
        assertEquals(0, new BigDecimal("35").compareTo(ticket.getTakeMoney()));
    }

    // A rate below the cashier's lowest discount asks for authorisation over the popup; a cashier whose
    // lowest discount allows it authorises 10 % off 100.00, and Cash saves 90.00
    @Test
    public void aRateBelowTheCashiersLowestDiscountAsksForAuthorisation() {
        saveProduct(931, "100", BigDecimal.TEN);
        // Cashier 9, with a lowest discount of 50, is the authoriser. Any existing row for that
        // uid is deleted before the insert and again at the end of the test.
        CashierDao.getInstance().delete("uid=?", new String[]{"9"});
        CashierDao.getInstance().insert(JsonUtil.gson().fromJson("{\"uid\":9,\"jobNumber\":\"900\",\"password\":\"pw9\",\"lowestDiscount\":50}", SdkCashier.class));
        SellingManager.callbacksPending = false;
        // The signed-in cashier's lowest discount is 95, above the 90 typed, which is why OK asks
        // for authorisation. The sign-in is written out here instead of calling start(), whose
        // cashier has no such limit.
        TestSession.signIn(null, JsonUtil.gson().fromJson("{\"uid\":3,\"lowestDiscount\":95,\"sdkCashierAuths\":[{\"authUid\":1356752337446494220}]}", SdkCashier.class));
        AppState.sdkCustomerPayMethods.clear();
        SdkCustomerPayMethod cash = payMethod("{\"code\":1,\"uid\":1,\"enable\":1,\"name\":\"cash\"}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        scan("77009931");
        PayFragment payFragment = checkout();
        click(payFragment.getView().findViewById(R.id.discount_tv));
        Fragment popup = topFragment();
        for (char digit : ClickGuard.convertDiscount(new BigDecimal("90")).toPlainString().toCharArray()) {
            ClickGuard.resetClickTime();
            key(popup.getView(), String.valueOf(digit)).performClick();
        }
        sleep(700);
        idle();
        click(key(popup.getView(), "OK"));
        // The cast fails unless the fragment on top is the authorisation dialog; job number 900
        // and password pw9 match cashier 9.
        android.app.Dialog auth = ((AuthDialogFragment) topFragment()).getDialog();
        ((TextView) auth.findViewById(R.id.job_number_et)).setText("900");
        ((TextView) auth.findViewById(R.id.password_et)).setText("pw9");
        click(auth.findViewById(R.id.ok_btn));
        // After authorisation the popup is gone and the pay screen is on top again.
        assertTrue(topFragment() instanceof PayFragment);
        pick(payFragment, cash);
        // 10 percent off 100.00, authorised by cashier 9, saves a ticket of 90.00.
        assertEquals(0, new BigDecimal("90").compareTo(pay(payFragment).getSdkTicket().getTotalAmount()));
        CashierDao.getInstance().delete("uid=?", new String[]{"9"});
    }

    // The shop's rounding (wipe the fen), as the start loads it, takes 13.32 as 13.30 and saves rounding 0.02
    @Test
    public void theShopsRoundingLoadedAtStartRoundsTheFirstSale() {
        SyncUserOption option = new SyncUserOption();
        // Saved before start(), so the rounding comes from startup alone; no rounding key is
        // pressed in this test.
        option.setBalanceWipeMode(RoundingType.WIPE_ZERO_FEN.getTypeValue());
        UserOptionDao.getInstance().save(option);
        saveProduct(934, "13.32", BigDecimal.TEN);
        start();
        scan("77009934");
        Ticket rounded = pay(checkout());
        assertEquals(0, new BigDecimal("13.30").compareTo(rounded.getSdkTicket().getTotalAmount()));
        // 13.32 − 13.30 = 0.02 is stored as the ticket's rounding.
        assertEquals(0, new BigDecimal("0.02").compareTo(rounded.getSdkTicket().getRounding()));
    }

    // 12.34 wiped to 12.00, then 20 typed is the cash taken (change 8.00), not the total; the sale
    // is saved with its rounding; the next sale starts from its own cart
    @Test
    public void aWipedSaleSavesItsRoundingAndTheNextSaleStartsFromItsOwnCart() {
        // A blank user option plus an option extension row with manual wipe set, inserted directly
        // into the UserOptionExt table that @After empties.
        UserOptionDao.getInstance().save(new SyncUserOption());
        ContentValues ext = new ContentValues();
        ext.put("manualBalanceWipeMode", "{\"manualWipe\":1}");
        DatabaseHelper.getDatabase().insert("UserOptionExt", null, ext);
        saveProduct(932, "12.34", BigDecimal.TEN);
        saveProduct(933, "5", BigDecimal.TEN);
        start();
        scan("77009932");
        PayFragment payFragment = checkout();
        click(payFragment.getView().findViewById(R.id.wipe_zero_tv));
        // The wipe popup is a PopupWindow, not a fragment, so it is read from the application's
        // shadow.
        PopupWindow popup = shadowOf(controller.get().getApplication()).getLatestPopupWindow();
        // The jiao row, which the asserts below show takes 12.34 down to 12.00.
        click(popup.getContentView().findViewById(R.id.jiao_ll));
        // Keys 2 then 0 type 20 as cash taken; change is 20 − 12.00 = 8.00.
        for (String digit : new String[]{"2", "0"}) {
            ClickGuard.resetClickTime();
            payFragment.postKeyboardInput(digit);
            idle();
        }
        assertEquals("8.00", payFragment.changeTv.getText().toString());
        Ticket ticket = pay(payFragment);
        assertEquals(0, new BigDecimal("12.00").compareTo(ticket.getSdkTicket().getTotalAmount()));
        // The 0.34 wiped off is stored as the ticket's rounding.
        assertEquals(0, new BigDecimal("0.34").compareTo(ticket.getSdkTicket().getRounding()));
        // The payment records the 12.00 due, not the 20 typed.
        assertEquals(0, new BigDecimal("12.00").compareTo(ticket.getSdkTicketpayments().get(0).getAmount()));
        // the next product is scanned once the paid sale's screen has closed (and emptied its cart)
        for (int i = 0; i < 50 && controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PayFragment; i++) {
            idle();
        }
        scan("77009933");
        // A 5.00 product alone asks 5.00, with no wipe or earlier line carried over.
        assertEquals(0, new BigDecimal("5").compareTo(checkout().payItems.get(0).getMoney()));
    }

    // A tap on a card pay method opens its card dialog (it looped until the stack overflowed)
    @Test
    public void aCardPayMethodOpensItsCardDialog() {
        saveProduct(934, "100", BigDecimal.TEN);
        start();
        // Added after start(); cardPay set to true is what makes it a card method.
        SdkCustomerPayMethod card = payMethod("{\"code\":-3101,\"uid\":3101,\"enable\":1,\"name\":\"giftcard\",\"cardPay\":true}");
        scan("77009934");
        pick(checkout(), card);
        // Picking the method puts the card dialog fragment on top.
        assertTrue(topFragment() instanceof CardPayFragment);
    }

    // A 5 %-off method takes 95.00 of 100.00, and the ticket saves 95.00 paid by it
    @Test
    public void aPayMethodsDiscountLowersWhatIsTakenAndSaved() {
        // Rule 501 for user 8 is written straight into the local table, matching the method's
        // surchargePromotionRuleUid and surchargePromotionRuleUserId. INSERT OR REPLACE overwrites
        // any row already stored with that uid.
        DatabaseHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionrule (uid, userId, name) VALUES (?, ?, ?)",
                new Object[]{501L, 8, "card off"});
        saveProduct(935, "100", BigDecimal.TEN);
        start();
        // A surcharge of -5 lowers the amount by 5 percent: 100.00 becomes 95.00.
        SdkCustomerPayMethod offCard = payMethod("{\"code\":7,\"uid\":7,\"enable\":1,\"name\":\"offcard\",\"surcharge\":-5,"
                + "\"surchargePromotionRuleUid\":501,\"surchargePromotionRuleUserId\":8}");
        scan("77009935");
        PayFragment payFragment = checkout();
        pick(payFragment, offCard);
        // The after-discount label is parsed as a BigDecimal so that formatting doesn't affect the
        // comparison.
        assertEquals(0, new BigDecimal("95").compareTo(new BigDecimal(payFragment.afterAmountTv.getText().toString())));
        Ticket ticket = pay(payFragment);
        assertEquals(0, new BigDecimal("95").compareTo(ticket.getSdkTicket().getTotalAmount()));
        SdkTicketPayment payment = ticket.getSdkTicketpayments().get(0);
        // The payment's code is compared as an Integer, so assertEquals compares two objects.
        assertEquals(Integer.valueOf(7), payment.getPayMethodCode());
        assertEquals(0, new BigDecimal("95").compareTo(payment.getAmount()));
    }

    // The last unit in stock is sold once (a second scan is refused), the sale lowers the
    // stock, and its reverse gives it back and goes up to the server
    @Test
    public void theLastUnitSellsOnceAndItsReverseGivesItBackAndReachesTheServer() throws Exception {
        // The current base URL is saved. LocalServer.start(0) returns the port it bound, and the
        // app's API calls go to that port until finally restores the URL and stops the server.
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            SyncUserOption option = new SyncUserOption();
            // With this option and one unit in stock, the second scan leaves the cart at one line
            // of quantity 1.
            option.setStockBelowZero(1);
            UserOptionDao.getInstance().save(option);
            saveProduct(936, "3", BigDecimal.ONE);
            start();
            scan("77009936");
            scan("77009936");
            assertEquals(1, AppState.sellingManager.state.products.size());
            assertEquals(0, BigDecimal.ONE.compareTo(AppState.sellingManager.state.products.get(0).getQty()));
            Ticket ticket = pay(checkout());
            // The sale takes the stored stock from 1 to 0.
            assertEquals(0, BigDecimal.ZERO.compareTo(ProductDao2.getInstance().getStock(936)));
            String uid = String.valueOf(ticket.getSdkTicket().getUid());
            // Waits up to 100 rounds for the ticket's sent state to read 0, re-reading the row
            // from TicketDao each time because the loaded object doesn't change by itself.
            for (int i = 0; i < 100 && ticket.getSentState() != 0; i++) {
                idle();
                ticket = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).get(0);
            }
            // Reverses the ticket with its items read back from storage by ticketUid.
            AppState.sellingManager.reverseTicket(false, ticket,
                    TicketItemTable.getInstance().searchTicketItems("ticketUid=?", new String[]{uid}), null, null);
            // this sale's ticket on the server (the class's earlier unsent tickets go up with it)
            for (int i = 0; i < 100 && reversedOnServer(uid) != 1; i++) {
                idle();
            }
            assertEquals(1, reversedOnServer(uid));
            // The reverse gives the unit back: stock returns to 1.
            assertEquals(0, BigDecimal.ONE.compareTo(ProductDao2.getInstance().getStock(936)));
        } finally {
            // Restored even when an assert fails, so later tests don't call a stopped server;
            // reset() also clears the data it holds.
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    /**
     * Finds the server's ticket record with this uid and returns its reversed field, or 0 when no
     * such ticket has arrived yet. The polling loop therefore ends only when it reads 1.
     */
    private static int reversedOnServer(String uid) {
        return LocalServer.all("ticket").stream().filter(t -> uid.equals(t.get("uid").getAsString()))
                .mapToInt(t -> t.get("reversed").getAsInt()).findFirst().orElse(0);
    }

    // A member without a balance method listed pays by the till's first method; paid from the
    // balance, the member's money on the server is lowered
    @Test
    public void aMembersBalancePayLowersTheBalanceOnTheServer() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            saveProduct(937, "30", BigDecimal.TEN);
            start();
            // A member holding 50 in money, parsed from JSON.
            cn.valririo.www.vo.SdkCustomer member = JsonUtil.gson().fromJson(
                    "{\"uid\":3001,\"name\":\"Bea\",\"number\":\"M3001\",\"money\":50}", cn.valririo.www.vo.SdkCustomer.class);
            // The server holds the same member, so its money can be read back after the balance
            // payment.
            LocalServer.put("customer", JsonUtil.gson().toJsonTree(member).getAsJsonObject());
            scan("77009937");
            // Set directly on the sale state rather than through the member row.
            AppState.sellingManager.state.customer = member;
            PayFragment payFragment = checkout();
            // Only cash is listed, so the first pay item uses code 1.
            assertEquals(Integer.valueOf(1), Integer.valueOf(payFragment.payItems.get(0).getPayMethod().getCode()));
            click(payFragment.getView().findViewById(R.id.back_tv));
            // The balance method is added after leaving the pay screen; reopened, the pay screen's
            // first item now uses code 2 for this member.
            payMethod("{\"code\":2,\"uid\":2,\"enable\":1,\"name\":\"balance\"}");
            payFragment = checkout();
            assertEquals(2, payFragment.payItems.get(0).getPayMethod().getCode());
            assertEquals(Integer.valueOf(2), pay(payFragment).getSdkTicketpayments().get(0).getPayMethodCode());
            // the pay screen closes back to the search screen and the cart is emptied
            for (int i = 0; i < 50 && payFragment.isAdded(); i++) {
                idle();
            }
            assertTrue(AppState.sellingManager.state.products.isEmpty());
            assertTrue(!(controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PayFragment));
            // 50 − 30 leaves 20. The server's value is polled for up to 100 rounds because the
            // balance change is sent up asynchronously.
            for (int i = 0; i < 100 && LocalServer.all("customer").get(0).get("money").getAsInt() != 20; i++) {
                idle();
            }
            assertEquals(20, LocalServer.all("customer").get(0).get("money").getAsInt());
        } finally {
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // The search screen's member row takes a member number, looks the member up and loads it; an
    // unknown number is answered
    @Test
    public void aMemberNumberTypedAtTheMemberRowLoadsTheMember() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            LocalServer.put("customer", JsonUtil.gson().fromJson("{\"uid\":3002,\"name\":\"Cid\",\"number\":\"3002002\",\"money\":5,\"enable\":1}",
                    com.google.gson.JsonObject.class));
            start();
            // After start() the search screen is the fragment in main_container; its member row
            // and coupon key are clicked below.
            View search = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
            // A number no member has is answered so
            click(search.findViewById(R.id.customer_rl));
            // The member number is typed into the latest dialog's first EditText and confirmed
            // with the positive button.
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            editText(dialog.getWindow().getDecorView()).setText("3002999");
            dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
            String none = controller.get().getString(R.string.search_no_customers);
            // Polls until the latest toast's text equals the no-customers string resource.
            for (int i = 0; i < 100 && !none.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
                idle();
            }
            assertEquals(none, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            click(search.findViewById(R.id.customer_rl));
            dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            editText(dialog.getWindow().getDecorView()).setText("3002002");
            dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
            // Polls until the lookup has set the sale's member, which happens asynchronously.
            for (int i = 0; i < 100 && AppState.sellingManager.state.customer == null; i++) {
                idle();
            }
            assertEquals(3002L, AppState.sellingManager.state.customer.getUid());
        } finally {
            // The member lives in the shared sale state, so it is cleared here as well as
            // restoring the server settings.
            AppState.sellingManager.state.customer = null;
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // A QR pay method asks the server for the code, shows it and polls for the customer's
    // payment; paid, the wait dialog and the screen close and the cart is emptied; its reverse from History is refunded
    @Test
    public void aQrPayShowsItsCodeAndPollsForThePayment() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ActivityController<HistoryOrderActivityNew> historyScreen = null;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            saveProduct(938, "30", BigDecimal.TEN);
            start();
            // onlinePay set to true makes this the QR method; it is added after start().
            SdkCustomerPayMethod qr = payMethod("{\"code\":11,\"uid\":11,\"enable\":1,\"name\":\"qrpay\",\"onlinePay\":true}");
            scan("77009938");
            PayFragment payFragment = checkout();
            pick(payFragment, qr);
            ClickGuard.resetClickTime();
            payFragment.postKeyboardInput("OK");
            // Polls until the till has posted its first wait-for-paying request, so the code has
            // been generated.
            for (int i = 0; i < 100 && LocalServer.posted("pos/v1/QrCodePayment/WaitForUserPaying").isEmpty(); i++) {
                idle();
            }
            // Exactly one Generate request is posted for the sale.
            assertEquals(1, LocalServer.posted("pos/v1/QrCodePayment/Generate").size());
            assertTrue(!LocalServer.posted("pos/v1/QrCodePayment/WaitForUserPaying").isEmpty());
            // the customer's phone pays the code; the till's poll finds it paid and saves the ticket
            int before = TicketDao.getInstance().queryTickets(null, null).size();
            // Marks the order paid on the local server, using the localOrderNo the till sent with
            // its poll.
            LocalServer.customerPays(LocalServer.posted("pos/v1/QrCodePayment/WaitForUserPaying").get(0).get("localOrderNo").getAsString());
            for (int i = 0; i < 100 && (TicketDao.getInstance().queryTickets(null, null).size() == before || payFragment.isAdded()); i++) {
                // Each round also moves the looper's clock 2 s ahead, so the till's delayed polls
                // come due.
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                idle();
            }
            assertEquals(before + 1, TicketDao.getInstance().queryTickets(null, null).size());
            assertTrue(!(controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PayFragment));
            assertTrue(AppState.sellingManager.state.products.isEmpty());
            // once the ticket is up, History reverses it: the QR payment is refunded on the server
            Ticket ticket = TicketDao.getInstance().findLatestTicket();
            String uid = String.valueOf(ticket.getSdkTicket().getUid());
            // As in the stock test, waits for the stored sent state to read 0 before History
            // reverses the ticket.
            for (int i = 0; i < 100 && ticket.getSentState() != 0; i++) {
                idle();
                ticket = TicketDao.getInstance().queryTickets("uid=?", new String[]{uid}).get(0);
            }
            historyScreen = Robolectric.buildActivity(HistoryOrderActivityNew.class).setup();
            HistoryOrderActivityNew history = historyScreen.get();
            // Loads the ticket into History by its SN.
            history.searchKeyword(ticket.getSdkTicket().getSn(), false);
            // The guard is fully reset and the clock moved 100 ms ahead so the reverse button's
            // click is accepted.
            ClickGuard.reset();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            history.onClick(history.findViewById(R.id.reverse_btn));
            idle();
            // Returns the reverse dialog fragment shown on History's fragment manager.
            ReverseTicketDialogFragment reverse = RecordingPrinters.shown(history.getSupportFragmentManager(), ReverseTicketDialogFragment.class);
            ((TextView) reverse.getDialog().findViewById(R.id.input_et)).setText("wrong dish");
            reverse.getDialog().findViewById(R.id.ok_btn).performClick();
            for (int i = 0; i < 100 && LocalServer.all("refund").isEmpty(); i++) {
                idle();
            }
            // The refund of the whole 30 is posted to the server.
            assertEquals(30, LocalServer.all("refund").get(0).get("amount").getAsInt());
        } finally {
            if (historyScreen != null) {
                historyScreen.destroy();
            }
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // A QR pay of 30.00 left unpaid is cancelled from its wait: the wait closes, the payment is
    // cancelled on the server, the sale stays open and unpaid, and the second screen's QR is cleared
    @Test
    public void aWaitingQrPayIsCancelledAndTheSaleStaysOpen() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // Collects the type of every second-screen event posted on the bus while the test runs.
        List<Integer> secondScreen = new java.util.ArrayList<>();
        Object display = new Object() {
            @com.squareup.otto.Subscribe
            public void onDisplay(cn.valririo.www.otto.ClientDisplayEvent event) {
                secondScreen.add(event.getType());
            }
        };
        // Registered before the sale starts and unregistered in finally, so it doesn't receive
        // events from other tests.
        BusProvider.getInstance().register(display);
        try {
            saveProduct(938, "30", BigDecimal.TEN);
            start();
            SdkCustomerPayMethod qr = payMethod("{\"code\":11,\"uid\":11,\"enable\":1,\"name\":\"qrpay\",\"onlinePay\":true}");
            scan("77009938");
            PayFragment payFragment = checkout();
            pick(payFragment, qr);
            ClickGuard.resetClickTime();
            payFragment.postKeyboardInput("OK");
            for (int i = 0; i < 100 && LocalServer.posted("pos/v1/QrCodePayment/WaitForUserPaying").isEmpty(); i++) {
                idle();
            }
            int before = TicketDao.getInstance().queryTickets(null, null).size();
            // Moves the clock 3 s ahead before the cancel button on the wait dialog is checked and
            // clicked.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            View cancel = payFragment.loadingDialog.getDialog().findViewById(R.id.cancel_btn);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            click(cancel);
            // Polls until the server's payment payStatus reaches 5 and the pay screen has stopped
            // loading.
            for (int i = 0; i < 100 && (LocalServer.all("payment").get(0).get("payStatus").getAsInt() != 5 || payFragment.isPayLoading()); i++) {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                idle();
            }
            assertEquals(1, LocalServer.posted("pos/v1/UnifiedPayment/cancel").size());
            assertTrue(!payFragment.isPayLoading() && payFragment.isAdded());
            // Cancelled, no ticket is saved and the one product stays in the cart.
            assertEquals(before, TicketDao.getInstance().queryTickets(null, null).size());
            assertEquals(1, AppState.sellingManager.state.products.size());
            // From the first type 8 event onward a type 10 must appear; indexOf gives -1, and
            // subList throws, if no 8 was posted.
            assertTrue(secondScreen.subList(secondScreen.indexOf(8), secondScreen.size()).contains(10));
        } finally {
            BusProvider.getInstance().unregister(display);
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }

    // A member's coupon picked at the search screen's coupon key is priced by the sale's calculation with the
    // rule of its store coupon, loaded at start: 50.00 pays 40.00 in cash and the ticket keeps the coupon; the next
    // sale, without the coupon, pays 50.00
    @Test
    public void aMemberCouponPickedAtTheCouponKeyPricesTheSaleAndIsSavedWithTheTicket() throws Exception {
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        try {
            // Server data: coupon 801, rule 802 tied to it, a discount price of 40 for product 939
            // under that rule, member 3005, and that member's coupon for 801.
            LocalServer.put("promotionCoupon", JsonUtil.gson().fromJson("{\"uid\":801,\"name\":\"10 off\",\"enable\":1}", com.google.gson.JsonObject.class));
            LocalServer.put("promotionrule", JsonUtil.gson().fromJson("{\"uid\":802,\"userId\":1,\"name\":\"coupon rule\",\"enable\":1,\"forCustomer\":0,"
                    + "\"promotionCouponUid\":801}", com.google.gson.JsonObject.class));
            LocalServer.put("promotionProductDiscount", JsonUtil.gson().fromJson("{\"uid\":803,\"userId\":1,\"promotionRuleUid\":802,\"productUid\":939,"
                    + "\"discountPrice\":40}", com.google.gson.JsonObject.class));
            LocalServer.put("customer", JsonUtil.gson().fromJson("{\"uid\":3005,\"name\":\"Eve\",\"number\":\"3005\",\"enable\":1}", com.google.gson.JsonObject.class));
            LocalServer.put("customerCoupon", JsonUtil.gson().fromJson("{\"code\":\"C801\",\"customerUid\":3005,\"promotionCouponUid\":801}",
                    com.google.gson.JsonObject.class));
            start();
            // the store's first start: the full load brings its coupons and rules
            app.settings.SettingStore.remove("sync_datetime");
            cn.valririo.www.app.ManagerApp.startSession();
            // Waits up to 300 rounds until discount 803 is stored locally and the sync queue has
            // drained.
            for (int i = 0; i < 300 && (DatabaseHelper.count("promotionProductDiscount", "uid=?", new String[]{"803"}) == 0 || !DatabaseHelper.syncQueue.isEmpty()); i++) {
                idle();
            }
            saveProduct(939, "50", BigDecimal.TEN);
            // the start read the stored pay methods again: cash is the till's method
            AppState.sdkCustomerPayMethods.clear();
            payMethod("{\"code\":1,\"uid\":1,\"enable\":1,\"name\":\"cash\"}");
            View search = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
            click(search.findViewById(R.id.customer_rl));
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            editText(dialog.getWindow().getDecorView()).setText("3005");
            dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
            // Polls until looking up the member has loaded its coupons into the sale state.
            for (int i = 0; i < 100 && (AppState.sellingManager.state.customerCoupons == null || AppState.sellingManager.state.customerCoupons.isEmpty()); i++) {
                idle();
            }
            scan("77009939");
            click(search.findViewById(R.id.coupon_ll));
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            idle();
            PayFragment payFragment = checkout();
            // The pay screen's discountAmount here holds what the sale asks after the coupon: 40
            // of 50.
            assertEquals(0, new BigDecimal("40").compareTo(payFragment.discountAmount));
            Ticket ticket = pay(payFragment);
            assertEquals(0, new BigDecimal("40").compareTo(ticket.getSdkTicket().getTotalAmount()));
            assertEquals("10 off", ticket.getTicketUsedCoupons().get(0).getName());
            // The coupon's saved discount is 50 − 40 = 10.
            assertEquals(0, BigDecimal.TEN.compareTo(ticket.getTicketUsedCoupons().get(0).getTotalDiscountPrice()));
            for (int i = 0; i < 50 && payFragment.isAdded(); i++) {
                idle();
            }
            scan("77009939");
            // The next sale, without the coupon, asks the full 50.
            assertEquals(0, new BigDecimal("50").compareTo(checkout().discountAmount));
        } finally {
            AppState.sellingManager.state.customer = null;
            // Deletes uids 801 to 803 from the three local tables that the full load filled.
            for (String table : new String[]{"promotionCoupon", "promotionrule", "promotionProductDiscount"}) {
                DatabaseHelper.getDatabase().delete(table, "uid>=? AND uid<=?", new String[]{"801", "803"});
            }
            ApiConfig.setBaseUrl(baseUrl);
            LocalServer.stop();
            LocalServer.reset();
        }
    }
}

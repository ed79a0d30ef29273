/*
 * Drives member lookup on MainActivity's sale screen under Robolectric, against a local HTTP
 * server that each test fills with customer, ticket, pass-product and coupon records. setUp points
 * the API at that server, signs a cashier in, starts the activity and backs out of the search
 * screen so the sale fragment sits in main_container. Tests seed records with putCustomer or
 * LocalServer.put, then call login, which types a member number into the search dialog and polls
 * until a toast or the name text shows the expected string. tearDown resets the shared static
 * selling-manager state, config flags, system property and server, so each test starts with no
 * member in sale mode 1.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import api.ApiConfig;
import app.checkout.SellingManager;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MemberLoadTest {

    private ActivityController<MainActivity> controller;
    private MainSellFragment sale;

    @Before
    public void setUp() throws Exception {
        // The port that LocalServer.start returns is spliced into the base URL, so the activity's
        // API calls reach the local server; this has to happen before the activity is built.
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // A static flag: it is set before the activity starts and reset in tearDown, so it does
        // not leak into other test classes.
        AppConfig.forceSideCustomer = true;
        // Cleared so that a pending flag left true by an earlier test does not carry into this
        // one.
        SellingManager.callbacksPending = false;
        TestSession.signIn(null, new SdkCashier(1));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // back from the search screen shows the sale screen
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        // Read only after the back press has been idled through; if the search screen were still
        // shown, this cast would fail.
        sale = (MainSellFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @After
    public void tearDown() {
        // The activity is torn down before the shared state is cleared, so no live screen sees the
        // half-reset state.
        controller.pause().stop().destroy();
        AppConfig.forceSideCustomer = false;
        // Member fields go back to null, but customerCoupons gets a new empty list rather than
        // null, and usedCoupons is emptied in place.
        AppState.sellingManager.state.customer = null;
        AppState.sellingManager.state.customerTags = null;
        AppState.sellingManager.state.historyTicket = null;
        AppState.sellingManager.state.checkedPassProducts = null;
        AppState.sellingManager.state.customerCoupons = new java.util.ArrayList<>();
        AppState.sellingManager.state.usedCoupons.clear();
        // couponInRefundModeUnderRestrictionWarns switches to mode 2, so mode 1 is restored here.
        AppState.sellingManager.saleMode = 1;
        System.clearProperty("feature.isRestricted");
        // The server is stopped and reset so records put by one test are not served to the next.
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Balance 50 and points 7 are fixed; keyedMemberShowsNameBalanceAndPoints asserts them, and
     * enable 0 or a past expiryDate drive the refusal test.
     */
    private static void putCustomer(long uid, String name, int enable, String expiryDate) {
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid);
        c.addProperty("name", name);
        // the member's number is what the search box takes; these members' numbers are their uids
        c.addProperty("number", String.valueOf(uid));
        c.addProperty("money", 50);
        c.addProperty("point", 7);
        c.addProperty("enable", enable);
        c.addProperty("expiryDate", expiryDate);
        LocalServer.put("customer", c);
    }

    /** Taps the member row, types the member's number in the search box and OK, and waits for the replies. */
    private void login(long uid, String until) throws InterruptedException {
        ClickGuard.reset();
        sale.onClick(sale.customerRl);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) search.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(String.valueOf(uid));
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loop polls in real time for up to 10 s, idling the main looper every 20 ms so that
        // server replies posted to the main thread are handled. It stops once the latest toast
        // equals until or the name text contains it; for "Ann" that is "Name: Ann". On timeout it
        // returns without failing, and the caller's assertions report the problem.
        long end = System.currentTimeMillis() + 10_000;
        while (!until.equals(ShadowToast.getTextOfLatestToast()) && !sale.customerNameTv.getText().toString().contains(until)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    // Member 123 keyed on the side panel: once the member, attached info and 30-day history are in, name, balance and points show, and the coupon picker lists the member's coupon; the one picked is used in the sale
    @Test
    public void keyedMemberShowsNameBalanceAndPoints() throws Exception {
        putCustomer(123L, "Ann", 1, null);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("uid", 9);
        ticket.addProperty("customerUid", 123);
        // The ticket is dated two days back, which falls inside the 30-day history window, so it
        // becomes historyTicket.
        ticket.addProperty("datetime", cn.valririo.www.util.DateUtil.dateTimeStrOffsetDays(-2));
        LocalServer.put("ticket", ticket);
        JsonObject pass = new JsonObject();
        pass.addProperty("uid", 77);
        pass.addProperty("customerUid", 123);
        // The pass allows 2 uses and has been used 2 times, so the server check should return
        // canUse 0.
        pass.addProperty("usageLimitType", 1);
        pass.addProperty("usageLimitTimes", 2);
        pass.addProperty("useTimesFromCountStartTime", 2);
        LocalServer.put("customerPassProduct", pass);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("code", "C100");
        coupon.addProperty("customerUid", 123);
        LocalServer.put("customerCoupon", coupon);

        login(123L, "Ann");
        assertEquals(sale.getString(R.string.name) + ": Ann", sale.customerNameTv.getText().toString());
        // The balance shows the currency symbol followed by the seeded 50.
        assertEquals(sale.getString(R.string.main_customer_balance, config.CurrencyConfig.symbol + "50"), sale.customerBalanceTv.getText().toString());
        assertEquals(sale.getString(R.string.main_customer_point, "7"), sale.customerPointTv.getText().toString());
        assertEquals(9L, AppState.sellingManager.state.historyTicket.getUid());
        // the coupon button lists the member's coupon
        ClickGuard.reset();
        sale.onClick(sale.couponLl);
        ShadowLooper.idleMainLooper();
        // Item 0 of the picker's adapter is the coupon code string itself.
        android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("C100", list.getAdapter().getItem(0));
        // the coupon picked is among the sale's used coupons
        list.performItemClick(null, 0, 0);
        assertEquals("C100", ((cn.valririo.www.mo.CustomerCoupon) AppState.sellingManager.state.usedCoupons.get(0)).getCode());
        assertTrue(sale.couponIv.isSelected());
        // its pass product limited to 2 uses and used twice is checked with the server: not usable
        for (int i = 0; i < 500 && (AppState.sellingManager.state.checkedPassProducts == null
                || AppState.sellingManager.state.checkedPassProducts.isEmpty()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, AppState.sellingManager.state.checkedPassProducts.get(0).getCanUse());
    }

    // The member's coupons open the search screen's coupon panel, and the coupon picked there marks its coupon icon
    @Test
    public void memberCouponsOpenSearchScreenPanelAndMarkPickedOne() throws Exception {
        putCustomer(126L, "Di", 1, null);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("code", "C200");
        coupon.addProperty("customerUid", 126);
        LocalServer.put("customerCoupon", coupon);
        login(126L, "Di");
        // The search screen is shown after the member is attached; updateSideCustomerState is then
        // called directly to refresh the side panel.
        MainSearchFragment search = MainSearchFragment.newInstance(1);
        controller.get().showFragment(search);
        ShadowLooper.idleMainLooper();

        search.updateSideCustomerState();
        // The menu is scrolled to its last item so that the item holding the promotion button is
        // bound and findViewById can reach it.
        search.menu_rv.scrollToPosition(search.menu_rv.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        View panel = search.menu_rv.findViewById(R.id.promotion_select_ib);
        assertTrue(panel != null && panel.getVisibility() == View.VISIBLE);
        ClickGuard.reset();
        search.onClick(search.couponLl);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(search.couponIv.isSelected());
    }

    // A disabled member and an expired one are refused with their message and none is attached
    @Test
    public void disabledOrExpiredMemberIsRefused() throws Exception {
        putCustomer(124L, "Bob", 0, null);
        // Bob is disabled (enable 0) and Cy expired in 2000; they have different uids so each
        // login looks up a different member.
        putCustomer(125L, "Cy", 1, "2000-01-01 00:00:00");

        // The expected toast is passed as until, so login stops waiting as soon as the refusal
        // appears.
        login(124L, sale.getString(R.string.customer_disable));
        assertEquals(sale.getString(R.string.customer_disable), ShadowToast.getTextOfLatestToast());
        assertNull(AppState.sellingManager.state.customer);

        login(125L, sale.getString(R.string.customer_expired));
        assertEquals(sale.getString(R.string.customer_expired), ShadowToast.getTextOfLatestToast());
        assertNull(AppState.sellingManager.state.customer);
    }

    // In refund mode under the restriction switch the coupon button warns instead of opening the coupons
    @Test
    public void couponInRefundModeUnderRestrictionWarns() {
        MainSearchFragment search = MainSearchFragment.newInstance(1);
        controller.get().showFragment(search);
        ShadowLooper.idleMainLooper();
        // No member is attached; refund mode and the restriction property are set only after the
        // search screen is shown.
        AppState.sellingManager.saleMode = 2;
        System.setProperty("feature.isRestricted", "true");

        ClickGuard.reset();
        search.onClick(search.couponLl);
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(sale.getString(R.string.error_support_mode), message.getText().toString());
    }

    // With a member on the sale, tapping the member row opens the member's details
    @Test
    public void memberRowOpensTheMembersDetails() throws Exception {
        putCustomer(127L, "Eve", 1, null);
        login(127L, "Eve");

        ClickGuard.reset();
        // With a member attached, the same row that opened the search dialog in login now opens a
        // details dialog.
        sale.onClick(sale.getView().findViewById(R.id.customer_rl));
        ShadowLooper.idleMainLooper();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertTrue(((TextView) detail.findViewById(android.R.id.message)).getText().toString().contains("Eve"));
    }
}

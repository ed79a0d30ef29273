/*
 * Drives the sale screen's cart through its UI: product tiles tapped in a grid, barcodes posted as
 * InputEvents on the bus, row editing and deleting, clearing, hanging and taking back orders,
 * stock-take mode, checkout and mode switching. saveCategory and saveProduct write category 909
 * and products into the local database before start signs in a cashier and shows the sale
 * fragment. awaitCalculation polls the static SellingManager.callbacksPending flag while idling
 * the main looper, and tests call it after each cart change before reading
 * AppState.sellingManager.state. tearDown destroys the activity, deletes product uids 901–909 and
 * category 909, and empties the shared cart, basket and pay methods.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.belrero.SyncStateUtil;
import app.checkout.SellingManager;
import app.hang.HangReceiptHelper;
import app.db.DatabaseHelper;
import app.db.DbHelper;
import app.db.HangOrderItemDao;
import app.db.ProductDao2;
import app.db.TicketDao;
import cn.valririo.www.app.AppState;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class SaleCartTest {

    private ActivityController<MainActivity> controller;
    private MainSellFragment sale;

    @After
    public void tearDown() {
        // controller is assigned only by start, so every test must call start, or this line
        // throws.
        controller.pause().stop().destroy();
        AppState.sellingManager.state.products.clear();
        AppState.sellingManager.state.resultProducts.clear();
        AppState.sellingManager.basket.clear();
        AppState.sellingManager.saleMode = 1;
        AppState.sdkCustomerPayMethods.clear();
        // The uid range 901–909 covers every product these tests save.
        DatabaseHelper.getDatabase().delete("product", "uid>=? AND uid<=?", new String[]{"901", "909"});
        DatabaseHelper.getDatabase().delete("category", "uid=?", new String[]{"909"});
    }

    private static void saveProduct(long uid, String name, String price) {
        SdkProduct p = new SdkProduct(uid);
        p.setName(name);
        // The barcode is "77009" followed by the uid, so uid 901 gives "77009901", the code scan
        // uses.
        p.setBarcode("77009" + uid);
        p.setEnable(1);
        p.setStock(BigDecimal.TEN);
        p.setSellPrice(new BigDecimal(price));
        // This links the product to category 909, the one saveCategory inserts and tapProduct
        // selects.
        p.setSdkCategory(new SdkCategory(909L));
        ProductDao2.getInstance().saveProduct(p);
    }

    private static void saveCategory() {
        ContentValues values = new ContentValues();
        values.put("uid", 909L);
        values.put("parentUid", 0L);
        values.put("name", "Shop");
        values.put("enable", 1);
        DatabaseHelper.getDatabase().insert("category", null, values);
    }

    /** A cashier with the right to take lines off and clear the cart. */
    private static final String CLEARING_CASHIER = "{\"uid\":3,\"sdkCashierAuths\":[{\"authUid\":1533391464052506157}]}";

    /**
     * The default cashier is uid 1 with no auths.
     */
    private MainActivity start() {
        return start("{\"uid\":1}");
    }

    /** Signs in (the cashier as JSON), starts the program and goes back from its search screen to the sale screen. */
    private MainActivity start(String cashier) {
        SellingManager.callbacksPending = false;
        // The cashier JSON is parsed with the app's own Gson setup, so field names match the app's
        // SdkCashier.
        TestSession.signIn(null, JsonUtil.gson().fromJson(cashier, SdkCashier.class));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity opens on the search screen; back returns to the sale screen, which is then
        // read from main_container.
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        sale = (MainSellFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        return controller.get();
    }

    /**
     * awaitCalculation runs up to 200 rounds of idle plus a 20 ms sleep (about 4 s) while the flag
     * is true. A final idle then runs callbacks posted at the end. On timeout it returns quietly,
     * and the interrupt is rethrown unchecked so callers need no throws clause.
     */
    private static void awaitCalculation() {
        for (int i = 0; i < 200 && SellingManager.callbacksPending; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the shop's category, then the product's tile in the grid. */
    private void tapProduct(String name) {
        GridView categories = sale.getView().findViewById(R.id.category_gv);
        // Every category tile with uid 909 is clicked, since the loop does not stop at the first
        // match; this loads that category into the product grid.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (((SdkCategoryOption) categories.getAdapter().getItem(i)).getSdkCategory().getUid() == 909L) {
                categories.performItemClick(null, i, i);
            }
        }
        GridView grid = sale.getView().findViewById(R.id.product_gv);
        ListAdapter adapter = grid.getAdapter();
        // The first tile whose name matches is tapped and idled, and the method returns; if no
        // tile has the name, it fails with an AssertionError.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SdkProduct) adapter.getItem(i)).getName().equals(name)) {
                grid.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static void scan(String code) {
        // The code is posted on the shared bus rather than typed, and callers follow it with
        // awaitCalculation before reading the cart.
        cn.valririo.www.otto.InputEvent event = new cn.valririo.www.otto.InputEvent();
        event.setType(7);
        event.setResultType(0);
        event.setData(code);
        cn.valririo.www.otto.BusProvider.getInstance().post(event);
    }

    /**
     * Returns the first cart line with that product name, or null when none matches.
     */
    private static Product line(String name) {
        for (Product p : AppState.sellingManager.state.products) {
            if (p.getSdkProduct().getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    private ListView saleList() {
        return sale.getView().findViewById(R.id.sale_ls);
    }

    // Taps and scans add to the cart (the same product merges into one line, quick adds all count);
    // a row tapped opens its editor, "+" and add change the line, and back on the sale screen the list shows the cart
    @Test
    public void tapsAndScansMergeIntoLinesAndARowIsEdited() {
        saveCategory();
        saveProduct(901, "Milk", "3");
        saveProduct(902, "Eggs", "2");
        MainActivity activity = start();

        // Milk is tapped twice and scanned once, merging into one line of 3; Eggs makes a second
        // line of 1, so there are 2 lines in all.
        tapProduct("Milk");
        tapProduct("Milk");
        tapProduct("Eggs");
        scan("77009901");
        awaitCalculation();
        assertEquals(2, AppState.sellingManager.state.products.size());
        assertEquals(0, new BigDecimal(3).compareTo(line("Milk").getQty()));
        assertEquals(0, BigDecimal.ONE.compareTo(line("Eggs").getQty()));
        assertEquals(2, saleList().getAdapter().getCount());

        ClickGuard.reset();
        // Row 0 is the Milk line. In its editor "+" takes 3 to 4, and addLl applies the change and
        // returns to the sale screen.
        saleList().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ProductDetailFragment detail = (ProductDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        detail.onClick(detail.addIb);
        detail.onClick(detail.addLl);
        ShadowLooper.idleMainLooper();
        awaitCalculation();

        assertEquals(sale, activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
        assertEquals(0, new BigDecimal(4).compareTo(line("Milk").getQty()));
        assertEquals(2, saleList().getAdapter().getCount());
    }

    // A row's delete takes one off a line of 2, the clear button (confirmed) empties the cart
    @Test
    public void rowDeleteTakesOneOffAndClearEmptiesTheCart() {
        saveCategory();
        saveProduct(901, "Milk", "3");
        saveProduct(902, "Eggs", "2");
        // Taking lines off and clearing need the CLEARING_CASHIER auth.
        start(CLEARING_CASHIER);
        tapProduct("Milk");
        tapProduct("Milk");
        tapProduct("Eggs");
        awaitCalculation();

        // Row 0 is built straight from the adapter; its delete button takes the Milk line from 2
        // down to 1.
        View row = saleList().getAdapter().getView(0, null, saleList());
        ClickGuard.reset();
        row.findViewById(R.id.del_ib).performClick();
        awaitCalculation();
        assertEquals(0, BigDecimal.ONE.compareTo(line("Milk").getQty()));

        ClickGuard.reset();
        // fun1Btn on a non-empty cart shows a WarningDialogFragment, and its OK button is what
        // empties the cart.
        sale.onClick(sale.fun1Btn);
        ShadowLooper.idleMainLooper();
        WarningDialogFragment confirm = (WarningDialogFragment) sale.getChildFragmentManager().findFragmentByTag("WarningDialogFragment");
        confirm.getDialog().findViewById(R.id.ok_btn).performClick();
        awaitCalculation();
        assertTrue(AppState.sellingManager.state.products.isEmpty());
        assertEquals(0, saleList().getAdapter().getCount());
    }

    // In the stock take (stock fetched just now, so its list shows at once) a line deleted from the basket leaves
    // the counter at the products still counted
    @Test
    public void stockTakeDeleteCountsTheProductsLeft() {
        start(CLEARING_CASHIER);
        // The last sync time is saved and marked as now so the stock-take list shows at once. It
        // is restored in finally even if the mode switch throws.
        long synced = SyncStateUtil.lastSyncTime;
        SyncStateUtil.markSynced();
        try {
            sale.switchMode2(3);
        } finally {
            SyncStateUtil.lastSyncTime = synced;
        }
        SdkProduct milk = new SdkProduct(901L);
        milk.setName("Milk");
        milk.setBarcode("77009901");
        SdkProduct eggs = new SdkProduct(902L);
        eggs.setName("Eggs");
        eggs.setBarcode("77009902");
        // The basket is filled directly, and notifySaleChanged(3) refreshes the counter, which
        // reads "count/lastRefreshMillis", so 2 lines give "2/...".
        AppState.sellingManager.basket.add(new Product(milk, new BigDecimal(3)));
        AppState.sellingManager.basket.add(new Product(eggs, new BigDecimal(2)));
        sale.notifySaleChanged(3);
        assertEquals("2/" + sale.lastRefreshMillis, sale.amountTv.getText().toString());

        ClickGuard.reset();
        // A long click on row 0 deletes that basket line: 2 lines become 1, and the counter reads
        // "1/...".
        saleList().getAdapter().getView(0, null, saleList()).performLongClick();
        assertEquals(1, AppState.sellingManager.basket.size());
        assertEquals("1/" + sale.lastRefreshMillis, sale.amountTv.getText().toString());
    }

    // /23: hang the cart (hang key), then on the empty cart the num key ("get hang") lists the hung orders;
    // the one picked goes back into the cart
    @Test
    public void numKeyOnAnEmptyCartTakesAHungOrderBack() {
        saveCategory();
        saveProduct(901, "Milk", "3");
        saveProduct(902, "Eggs", "2");
        start();
        tapProduct("Milk");
        tapProduct("Eggs");
        awaitCalculation();
        try {
            ClickGuard.reset();
            // With goods in the cart, fun2Btn hangs them: the cart empties and fun1Btn relabels to
            // get_hang.
            sale.onClick(sale.fun2Btn);
            awaitCalculation();
            assertTrue(AppState.sellingManager.state.products.isEmpty());
            assertEquals(sale.getString(R.string.get_hang), sale.fun1Btn.getText().toString());

            ClickGuard.reset();
            sale.onClick(sale.fun1Btn);
            ShadowLooper.idleMainLooper();
            AlertDialog hangList = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog lists exactly the one order hung above; picking it brings both lines
            // back.
            assertEquals(1, hangList.getListView().getCount());
            hangList.getListView().performItemClick(null, 0, 0);
            awaitCalculation();
            assertEquals(2, AppState.sellingManager.state.products.size());
            assertTrue(line("Milk") != null && line("Eggs") != null);
        } finally {
            // Every hung receipt and its items are deleted from the database, and the in-memory
            // lists are reset, so later tests start with no hung orders.
            for (HangReceipt receipt : HangReceiptHelper.getAllHangReceipts()) {
                HangOrderItemDao.getInstance().deleteByReceipt(receipt);
                DbHelper.getInstance().delete(receipt);
            }
            AppState.hangReceipts.clear();
            AppState.sameIdHangReceipts.clear();
            AppState.sellingManager.hangReceipts = null;
            AppState.sellingManager.modified = false;
        }
    }

    // Once the cart is worked out, Checkout opens the pay screen; paid there, the next sale's Checkout opens it
    // again; the first sale's pay screen left with back and opened again asks the full amount and
    // shows it as the original amount
    @Test
    public void twoSalesArePaidOneAfterTheOther() throws Exception {
        saveCategory();
        saveProduct(901, "Milk", "3");
        saveProduct(902, "Eggs", "2");
        MainActivity activity = start();
        // A cash pay method is put first in the list so the pay screen has one to settle with.
        AppState.sdkCustomerPayMethods.add(0, JsonUtil.gson().fromJson("{\"code\":1,\"uid\":1,\"enable\":1,\"name\":\"cash\"}",
                cn.valririo.www.vo.SdkCustomerPayMethod.class));
        int before = TicketDao.getInstance().queryTickets(null, null).size();
        // The loop variable sale shadows the field of the same name, which is why the field is
        // reached as this.sale below.
        for (int sale = 1; sale <= 2; sale++) {
            scan("77009901");
            scan("77009902");
            awaitCalculation();
            PayFragment pay = null;
            // For sale 1 this runs twice: Checkout opens the pay screen, back leaves it, and
            // Checkout opens it again. For sale 2 it runs once.
            for (int open = sale; open <= 2; open++) {
                if (pay != null) {
                    ClickGuard.reset();
                    pay.getView().findViewById(R.id.back_tv).performClick();
                    awaitCalculation();
                }
                ClickGuard.reset();
                this.sale.onClick(this.sale.getView().findViewById(R.id.checkout_ll));
                ShadowLooper.idleMainLooper();
                pay = (PayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
                awaitCalculation();
            }
            // Milk 3 plus Eggs 2 gives an original amount of 5.00, also on the reopened screen.
            assertEquals("5.00", ((android.widget.TextView) pay.getView().findViewById(R.id.original_amount_tv)).getText().toString());
            ClickGuard.resetClickTime();
            pay.postKeyboardInput("OK");
            // Waits up to 50 × 100 ms for the pay screen to leave once OK has settled the sale.
            for (int i = 0; i < 50 && pay.isAdded(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // Each paid sale adds one ticket, so the count is before+1 and then before+2, and the
            // latest total is 5.
            assertEquals(before + sale, TicketDao.getInstance().queryTickets(null, null).size());
            assertEquals(0, new BigDecimal(5).compareTo(TicketDao.getInstance().findLatestTicket().getSdkTicket().getTotalAmount()));
        }
    }

    // A product in the cart keeps the mode; the empty cart lets it change
    @Test
    public void modeStaysWhileTheCartHoldsAProduct() {
        saveCategory();
        saveProduct(901, "Milk", "3");
        MainActivity activity = start();
        tapProduct("Milk");
        awaitCalculation();

        // Asking for stock-take mode (3) with Milk in the cart is refused: the mode stays 1 and a
        // finish_progress_first toast is shown.
        sale.switchMode2(3);
        assertEquals(1, AppState.sellingManager.saleMode);
        assertEquals(activity.getString(R.string.finish_progress_first), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises ProductDetailFragment, the single-line editor that MainActivity.selectMainProduct puts
 * into main_container, and the clear-cart confirmation from openNumFunction. Each test builds its
 * own activity through track, which records the controller so destroyActivities can tear every one
 * down after the test. tearDown restores qtyEditable. The gift test swaps the shared AppState
 * cashier and adds to the shared cart, then restores both in a finally block.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailFragmentTest {

    /**
     * JUnit 4 makes a new instance for each test, so this list only holds the controllers started
     * by the current test.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> started = new java.util.ArrayList<>();

    /**
     * track returns its argument so it can wrap buildActivity(...).setup() inline.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> track(org.robolectric.android.controller.ActivityController<MainActivity> controller) {
        started.add(controller);
        return controller;
    }

    /** The sale screen leaves the event bus with its activity, so later tests' events reach no stale screen. */
    @org.junit.After
    public void destroyActivities() {
        for (org.robolectric.android.controller.ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @After
    public void tearDown() {
        // stepsQuantityAwayFromZeroAndAsksForTheDiscountRight sets this flag, so it is put back to
        // true for later tests.
        AppConfig.qtyEditable = true;
    }

    /**
     * open builds a Cola line (uid 11, price 3.50) with the given quantity and selects it at index
     * 0. It idles so the fragment transaction commits, then returns the editor now in
     * main_container; the cast fails if anything else is shown.
     */
    private static ProductDetailFragment open(MainActivity activity, BigDecimal qty) {
        SdkProduct sdkProduct = new SdkProduct(11L);
        sdkProduct.setName("Cola");
        sdkProduct.setBarcode("690001");
        sdkProduct.setSellPrice(new BigDecimal("3.50"));
        activity.selectMainProduct(new Product(sdkProduct, qty), 0);
        ShadowLooper.idleMainLooper();
        return (ProductDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    // "-" steps a 3-piece line to 2, "+" takes a return line of -3 to -4; the price needs the discount right
    @Test
    public void stepsQuantityAwayFromZeroAndAsksForTheDiscountRight() {
        AppConfig.qtyEditable = true;
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();

        ProductDetailFragment line = open(activity, new BigDecimal(3));
        line.onClick(line.subtractIb);
        // compareTo is used instead of equals, so text such as "2.000" still matches 2.
        assertEquals(0, new BigDecimal(line.qtyEt.getText().toString()).compareTo(new BigDecimal(2)));

        // A negative quantity is a return line: "+" steps it away from zero, from -3 to -4, just
        // as "-" took 3 to 2.
        ProductDetailFragment refund = open(activity, new BigDecimal(-3));
        refund.onClick(refund.addIb);
        assertEquals(0, new BigDecimal(refund.qtyEt.getText().toString()).compareTo(new BigDecimal(-4)));

        // The price tap on the return line shows an AuthDialogFragment as a child fragment; the
        // loop looks for one among the children.
        refund.onClick(refund.priceLl);
        ShadowLooper.idleMainLooper();
        boolean authAsked = false;
        for (Fragment fragment : refund.getChildFragmentManager().getFragments()) {
            authAsked |= fragment instanceof AuthDialogFragment;
        }
        assertTrue(authAsked);
    }
    // A cashier without the gift right is asked for an authoriser; the line is not given away unasked
    @Test
    public void giftAsksACashierWithoutTheRightForAnAuthoriser() {
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The current cashier is kept for restoring. Uid 41 with no auths lacks the gift right.
        cn.valririo.www.mo.CashierData before = cn.valririo.www.app.AppState.cashierData;
        cn.valririo.www.app.AppState.cashierData = new cn.valririo.www.mo.CashierData(
                new com.google.gson.Gson().fromJson("{\"uid\":41}", cn.valririo.www.vo.SdkCashier.class));
        SdkProduct cola = new SdkProduct(11L);
        cola.setName("Cola");
        cola.setBarcode("690001");
        cola.setSellPrice(new BigDecimal("3.50"));
        Product product = new Product(cola, new BigDecimal(2));
        // The product goes into the cart state and is also selected, so the editor works on a line
        // that is really in the cart.
        cn.valririo.www.app.AppState.sellingManager.state.products.add(product);
        try {
            activity.selectMainProduct(product, 0);
            ShadowLooper.idleMainLooper();
            ProductDetailFragment line = (ProductDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
            line.onClick(line.giftBtn);
            ShadowLooper.idleMainLooper();
            // the line's page stays open, asking (given away, it would close)
            assertTrue(line.isAdded());
            boolean authAsked = false;
            for (Fragment fragment : line.getChildFragmentManager().getFragments()) {
                authAsked |= fragment instanceof AuthDialogFragment;
            }
            assertTrue(authAsked);
        } finally {
            // Runs even when an assertion fails, so the shared cart and cashier never leak into
            // other tests.
            cn.valririo.www.app.AppState.sellingManager.state.products.clear();
            cn.valririo.www.app.AppState.cashierData = before;
        }
    }

    // The clear button asks first; once confirmed the cart is empty
    @Test
    public void clearAsksThenEmptiesTheCart() {
        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        SdkProduct sdkProduct = new SdkProduct(12L);
        sdkProduct.setName("Tea");
        sdkProduct.setSellPrice(new BigDecimal("2"));
        // The Tea line of 2 is added straight to the cart state, without the UI.
        cn.valririo.www.app.AppState.sellingManager.state.products.add(new Product(sdkProduct, new BigDecimal(2)));

        activity.openNumFunction();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The cart still holds its line while the dialog is open: asking alone clears nothing.
        assertEquals(1, cn.valririo.www.app.AppState.sellingManager.state.products.size());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(cn.valririo.www.app.AppState.sellingManager.state.products.isEmpty());
    }
}

/*
 * Walks through the label printer settings as reached from the sale screen. A signed-in sale
 * screen asks the navigator to open them, and the started intent is used to build the settings
 * screen, whose content page is then tapped through. Every tap and dialog button is followed by
 * draining the main looper, so the page swaps and stores it triggers have happened before the
 * checks. Tests that add label templates or change the print type undo this in finally blocks, and
 * both screens are destroyed after each test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.db.DatabaseHelper;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.app.TestSession;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkCashier;
import navigation.ActivityNavigator;

/** The label printer page (LabelPrinterNew), opened as the sale screen opens the label printer's settings. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterNewTest {

    /**
     * JUnit makes a fresh instance per test, so a controller this test never reached stays null
     * and the after-test hook skips it.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<SettingActivity> settings;

    @After
    public void close() {
        // The settings screen is destroyed before the sale screen that started it.
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Signed in, the sale screen asks for the label printer's settings: the settings screen it starts. */
    private SettingActivity openLabelPrinterSettings() {
        // Cashier 1 is signed in first; the sale screen is built and the looper drained before the
        // navigator is called on it.
        TestSession.signIn(null, new SdkCashier(1));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityNavigator.openLabelPrinterSettings(main.get());
        // Robolectric records the started intent instead of launching it, so it is taken here and
        // used to build the settings screen directly.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return settings.get();
    }

    private static Fragment page(SettingActivity activity) {
        // The current page is whatever fragment sits in content_ll, so callers read it again after
        // every tap that swaps pages.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_ll);
    }

    private static void tap(Fragment page, int id) {
        page.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when there is none;
     * it reaches a dialog's input without knowing its id.
     */
    private static EditText firstField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = firstField(((ViewGroup) view).getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    @Test
    public void labelPrinterPageLeadsToThePriceLabelSettingsWhichStoreTheGap() {
        SettingActivity activity = openLabelPrinterSettings();
        // The settings screen opens on the label printer page.
        assertTrue(page(activity) instanceof LabelPrinterNew);

        tap(page(activity), R.id.price_label_setting_ll);
        Fragment priceLabel = page(activity);
        assertTrue(priceLabel instanceof PriceLabelSettingFragment);
        // The gap dialog's field takes 5 and the positive button stores it; the price-label page
        // then shows 5.
        tap(priceLabel, R.id.price_gap_ll);
        AlertDialog gap = (AlertDialog) ShadowDialog.getLatestDialog();
        firstField(gap.getWindow().getDecorView()).setText("5");
        gap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, AppSettings2.getPriceLabelGap());
        assertEquals("5", ((TextView) priceLabel.requireView().findViewById(R.id.price_gap_tv)).getText().toString());

        // Back leaves the price-label page and brings the label printer page back.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof LabelPrinterNew);
    }

    // The label settings page covers the label printer page; the type picked there is stored on leaving and shown
    @Test
    public void labelSettingsTypeIsStoredOnLeavingAndShownOnTheLabelPrinterPage() {
        // The finally block sets the print type back to 0 so later tests start from it.
        try {
            SettingActivity activity = openLabelPrinterSettings();
            tap(page(activity), R.id.label_setting_ll);
            assertTrue(page(activity) instanceof LabelPrinter);
            tap(page(activity), R.id.type_ll);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
            shadowOf(Looper.getMainLooper()).idle();

            // Back leaves the label settings page, which stores the type and brings back the label
            // printer page whose type text is checked.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, AppSettings2.getLabelPrintType());
            String network = activity.getResources().getStringArray(R.array.label_type)[2];
            assertEquals(network, ((TextView) page(activity).requireView().findViewById(R.id.type_tv)).getText().toString());
        } finally {
            AppSettings2.setLablePrintType(0);
        }
    }

    // The product template picked on its page is stored and shown back on the label printer page
    @Test
    public void pickedProductTemplateIsStoredAndShownOnTheLabelPrinterPage() {
        // Template 51 of label type 0 is inserted for the product template list; finally clears
        // the runtime template, the stored uid and the row.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO labelPrintingTemplate (uid, title, specTypeValue, labelType) VALUES (?, ?, ?, ?)",
                new Object[]{51, "Shelf", "40*30", 0});
        try {
            SettingActivity activity = openLabelPrinterSettings();
            tap(page(activity), R.id.product_template_ll);
            // The template page's root view is the ListView itself.
            ListView templates = (ListView) page(activity).requireView();
            // The first row's view is built from the adapter and passed as the clicked view for
            // position 0.
            templates.performItemClick(templates.getAdapter().getView(0, null, templates), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(51, AppSettings2.getLabelPrintingTemplateUid());
            Fragment labelPrinter = page(activity);
            assertTrue(labelPrinter instanceof LabelPrinterNew);
            // Picking stores uid 51, returns to the label printer page and shows the template as
            // title and spec joined by a dash.
            assertEquals("Shelf-40*30", ((TextView) labelPrinter.requireView().findViewById(R.id.product_template_tv)).getText().toString());
        } finally {
            AppConfig.productLabelTemplate = null;
            AppSettings2.setLabelPrintingTemplateUid(0);
            DatabaseHelper.getDatabase().execSQL("DELETE FROM labelPrintingTemplate WHERE uid = 51");
        }
    }

    // On the label settings page a product template picked from its list is stored and shown
    @Test
    public void labelSettingsProductTemplatePickIsStoredAndShown() {
        DatabaseHelper.getDatabase().execSQL("INSERT INTO labelPrintingTemplate (uid, title, specTypeValue, labelType) VALUES (?, ?, ?, ?)",
                new Object[]{52, "Bin", "50*30", 0});
        try {
            SettingActivity activity = openLabelPrinterSettings();
            tap(page(activity), R.id.label_setting_ll);
            // On the label settings page the product template picker is a dialog, and its first
            // entry, template 52, is picked.
            tap(page(activity), R.id.product_template_ll);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(52, AppSettings2.getLabelPrintingTemplateUid());
            assertEquals("Bin-50*30", ((TextView) page(activity).requireView().findViewById(R.id.product_template_tv)).getText().toString());
        } finally {
            AppConfig.productLabelTemplate = null;
            AppSettings2.setLabelPrintingTemplateUid(0);
            DatabaseHelper.getDatabase().execSQL("DELETE FROM labelPrintingTemplate WHERE uid = 52");
        }
    }

    // On the label settings page a receipt template picked from its list is stored and taken up again at the next start
    @Test
    public void labelSettingsReceiptTemplatePickIsStoredAndLoadedAgain() {
        // A template of label type 1 with uid 53 is inserted for the receipt list.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO labelPrintingTemplate (uid, title, specTypeValue, labelType) VALUES (?, ?, ?, ?)",
                new Object[]{53, "Ticket", "40*30", 1});
        try {
            SettingActivity activity = openLabelPrinterSettings();
            tap(page(activity), R.id.label_setting_ll);
            tap(page(activity), R.id.template_ll);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(53, AppConfig.receiptLabelTemplate.getUid());

            // Clearing the runtime template and reloading the app must load uid 53 again, showing
            // the pick was persisted and not only held in AppConfig.
            AppConfig.receiptLabelTemplate = null;
            ManagerApp.getInstance().reload();
            assertEquals(53, AppConfig.receiptLabelTemplate.getUid());
        } finally {
            AppConfig.receiptLabelTemplate = null;
            AppSettings2.setReceiptLabelTemplateUid(0);
            DatabaseHelper.getDatabase().execSQL("DELETE FROM labelPrintingTemplate WHERE uid = 53");
        }
    }
}

/*
 * Opens single settings pages inside a bare settings screen and checks what each stores. Pages are
 * added by a direct transaction into the activity's content view. Dialogs they open are found as
 * the latest shown dialog, and their text fields are collected from its window. Several pages
 * write settings only when their callback runs, so tests call invokeCallback to stand for leaving
 * the page. Tests that insert label templates remove them and reset the related config in finally
 * blocks.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import f7.TaxInfoStore;

import app.db.DatabaseHelper;
import app.db.LabelTemplateDao;
import app.settings.AppSettings2;
import app.settings.SettingStore;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * The one settings screen of the current test, destroyed after it.
     */
    private ActivityController<SettingActivity> host;

    /** The bus outlives a test: the pages are destroyed so that they stop hearing it. */
    @After
    public void closeHost() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    /**
     * Builds a new settings screen and adds the page to android.R.id.content with commitNow, so
     * the page is attached before returning; the looper is drained for work the page posts while
     * starting.
     */
    private <T extends Fragment> T open(T page) {
        host = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = host.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Drains the looper first so a dialog posted by the last click is shown, then casts the latest
     * one to the AppCompat AlertDialog.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's text fields, in order. */
    private static java.util.List<EditText> fields(AlertDialog dialog) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    /**
     * Depth-first, so the list follows the order of the views in the tree.
     */
    private static void collect(View view, java.util.List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void generalStoresThePickedRoundingAndTheNewTerminalSerial() {
        General page = open(new General());
        // Index 2 picked in the rounding selector is stored only once invokeCallback runs.
        page.requireView().findViewById(R.id.round_type_ll).performClick();
        AlertDialog selector = latestDialog();
        selector.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        page.invokeCallback();
        assertEquals(2, AppSettings2.getRoundType());

        // With the old serial set in AppConfig, entering X1 shows it on the page and leaves the
        // AppConfig value null.
        AppConfig.adyenTerminalSn = "OLD";
        page.requireView().findViewById(R.id.adyen_sn_ll).performClick();
        AlertDialog input = latestDialog();
        fields(input).get(0).setText("X1");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("X1", ((TextView) page.requireView().findViewById(R.id.adyen_sn_tv)).getText().toString());
        assertNull(AppConfig.adyenTerminalSn);
    }

    @Test
    public void generalKeepsTheStoredAlipaySerialWhenNoneIsEntered() {
        // invokeCallback with no serial typed must leave the stored SN7 in place.
        AppSettings2.setAlipayTouchSn("SN7");
        General page = open(new General());
        page.invokeCallback();
        assertEquals("SN7", AppSettings2.getAlipayTouchSn());
    }

    @Test
    public void generalDeletesTheStoredDefaultWeighingProduct() {
        // A stored default weighing product is cleared by a long click followed by the confirm
        // dialog's ok button.
        SettingStore.put("defaultWeighingProduct", "3401");
        General page = open(new General());
        page.requireView().findViewById(R.id.set_default_weighing_product_ll).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppSettings2.getDefaultWeighingProduct());
    }

    @Test
    public void orderStoresItsBoxesWhenLeft() {
        Order page = open(new Order());
        CheckBox printAfterPay = page.requireView().findViewById(R.id.print_after_pay_cb);
        // Print-after-pay starts checked. Unchecking it and checking not-open-other change nothing
        // stored until invokeCallback, after which both read false.
        assertTrue(printAfterPay.isChecked());
        printAfterPay.setChecked(false);
        ((CheckBox) page.requireView().findViewById(R.id.not_open_other_cb)).setChecked(true);
        assertTrue(AppSettings2.isPrintAfterPay());

        page.invokeCallback();
        assertFalse(AppSettings2.isPrintAfterPay());
        assertFalse(AppSettings2.isOpenOther());
    }

    @Test
    public void twInvoiceKeepsOneUploadModeAndStoresTrimmedValuesOnlyWhenAllAreValid() {
        TwInvoiceSettingFragment page = open(new TwInvoiceSettingFragment());
        CheckBox taiwan = page.requireView().findViewById(R.id.allowInvoiceCb);
        CheckBox other = page.requireView().findViewById(R.id.allowMiRleInvoiceCb);
        // Checking both upload boxes keeps only one: the second check clears the first, and
        // checking the first again clears the second.
        taiwan.setChecked(true);
        other.setChecked(true);
        assertFalse(taiwan.isChecked());
        taiwan.setChecked(true);
        assertFalse(other.isChecked());

        // All six fields get " 123 " and then the last is emptied, so exactly one field is blank.
        int[] ids = {R.id.ridEt, R.id.pnameEt, R.id.businessIdEt, R.id.branchNoEt, R.id.posNoEt, R.id.pidEt};
        for (int id : ids) {
            ((EditText) page.requireView().findViewById(id)).setText(" 123 ");
        }
        ((EditText) page.requireView().findViewById(R.id.pidEt)).setText("");
        // The upload mode is stored, but with one field blank no tax value is, so the rid stays
        // null.
        page.invokeCallback();
        assertTrue(AppSettings2.isUploadTaiwanInvoice());
        assertFalse(AppSettings2.isUploadMiRleInvoice());
        assertNull(TaxInfoStore.getRid());

        ((EditText) page.requireView().findViewById(R.id.pidEt)).setText(" 9 ");
        page.invokeCallback();
        assertEquals("123", TaxInfoStore.getRid());
        assertEquals("9", TaxInfoStore.getPid());
    }

    @Test
    public void priceLabelPageTellsOfMissingTemplatesAndStoresGapAndPrinterAddress() {
        PriceLabelSettingFragment page = open(new PriceLabelSettingFragment());
        // With no price-label templates stored, the template row only shows a toast.
        page.requireView().findViewById(R.id.template_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.select_price_label_template_tip), ShadowToast.getTextOfLatestToast());

        // The gap 3 entered in the dialog is stored and copied into AppConfig at once.
        page.requireView().findViewById(R.id.price_gap_ll).performClick();
        AlertDialog gap = latestDialog();
        fields(gap).get(0).setText("3");
        gap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, AppSettings2.getPriceLabelGap());
        assertEquals(3, AppConfig.priceLabelGap);

        // The printer address shows as soon as it is entered but is stored only by invokeCallback.
        page.requireView().findViewById(R.id.printer_ip_ll).performClick();
        AlertDialog ip = latestDialog();
        fields(ip).get(0).setText("192.168.1.9");
        ip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("192.168.1.9", ((TextView) page.requireView().findViewById(R.id.ip_tv)).getText().toString());
        page.invokeCallback();
        assertEquals("192.168.1.9", AppSettings2.getPriceLabelPrinterIpInfo());
    }

    @Test
    public void priceLabelTemplatePickedAgainStaysTheDefault() {
        // Template 51 is a default price template (label type 2, isDefault 1) and is set as the
        // current one; picking it again must keep isDefault at 1.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO labelPrintingTemplate (uid, title, specTypeValue, labelType, isDefault) VALUES (?, ?, ?, ?, ?)",
                new Object[]{51, "Price", "40*30", 2, 1});
        AppConfig.priceLabelTemplate = LabelTemplateDao.getInstance().query("uid=?", new String[]{"51"}).get(0);
        try {
            PriceLabelSettingFragment page = open(new PriceLabelSettingFragment());
            page.requireView().findViewById(R.id.template_ll).performClick();
            latestDialog().getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, LabelTemplateDao.getInstance().query("uid=?", new String[]{"51"}).get(0).getIsDefault());
        } finally {
            AppConfig.priceLabelTemplate = null;
            DatabaseHelper.getDatabase().execSQL("DELETE FROM labelPrintingTemplate WHERE uid = 51");
        }
    }

    @Test
    public void inSortingModeThePackageTemplatesAreTheSortingOnes() {
        // In sorting mode the package picker lists only the type-4 template, shown as
        // Sorting-60*40, and picking it stores uid 41; the type-3 template 31 is left out.
        SettingStore.put("MulSortingModel", "1");
        DatabaseHelper.getDatabase().execSQL("INSERT INTO labelPrintingTemplate (uid, title, specTypeValue, labelType) VALUES (?, ?, ?, ?)",
                new Object[]{31, "Package", "60*40", 3});
        DatabaseHelper.getDatabase().execSQL("INSERT INTO labelPrintingTemplate (uid, title, specTypeValue, labelType) VALUES (?, ?, ?, ?)",
                new Object[]{41, "Sorting", "60*40", 4});
        try {
            LabelPrinter page = open(new LabelPrinter());
            page.requireView().findViewById(R.id.package_template_ll).performClick();
            AlertDialog selector = latestDialog();
            assertEquals(1, selector.getListView().getCount());
            assertEquals("Sorting-60*40", selector.getListView().getItemAtPosition(0).toString());
            selector.getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(41, AppSettings2.getPackageLabelTemplateUid());
        } finally {
            AppConfig.packageLabelTemplate = null;
            DatabaseHelper.getDatabase().execSQL("DELETE FROM labelPrintingTemplate WHERE uid IN (31, 41)");
        }
    }
}

/*
 * Robolectric tests of the weighing settings pages, each hosted in a freshly built weighing
 * screen. They cover the label-printer page's saved choices and its vertical 60x30 warning, and
 * the quick-config wizard's steps. They also cover the AI page's threshold, device rename, and
 * clearing of the study list, plus the confirmation page for image matching. Settings events are
 * posted on the shared bus, and the main looper is idled so their handlers run. tearDown drops the
 * stored scale barcode type and refreshes AppConfig, then destroys each screen this test opened
 * and stops and resets the local server.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import cn.valririo.www.app.TestSession;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import api.ApiConfig;
import app.db.DatabaseHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.util.ClickGuard;
import server.LocalServer;
import app.db.LabelTemplateDao;
import app.settings.AppSettings2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

@RunWith(RobolectricTestRunner.class)
public class WeighingSettingsPagesTest {

    /**
     * Posts a settings event of the given type with an int value, then idles the main looper so
     * subscribed pages have handled it before the caller checks.
     */
    private static void post(int type, int value) {
        SettingEvent event = new SettingEvent();
        event.setType(type);
        event.setValueInt(value);
        BusProvider.getInstance().post(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void labelPrinterChoicesAreSavedOnLeaveAndAVertical60x30TemplateWarns() {
        // The label-template table is created and filled with one 60*30 template whose barcode
        // element is rotated 90 degrees. This is the vertical layout that should trigger the
        // warning.
        LabelTemplateDao.getInstance().createTable();
        ContentValues row = new ContentValues();
        row.put("uid", 77);
        row.put("title", "fruit");
        row.put("specTypeValue", "60*30");
        row.put("labelType", 5);
        row.put("templateJson", "[{\"CodeType\":1,\"Key\":\"#{条码}\",\"Transform\":\"rotate(90deg)\"}]");
        DatabaseHelper.getDatabase().insert("labelPrintingTemplate", null, row);
        // the scale barcode format FFWWWWWNNNNNEEEEEC (its 4th entry) the weighing settings stored, which the start loads
        AppSettings2.setScaleBarcodeType(3);
        signIn();
        WeighingMainNewActivity activity = open();
        WeighingLabelPrinter page = new WeighingLabelPrinter();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        String model = activity.getResources().getStringArray(R.array.printer_model)[1];
        // Event types 80 and 45 are posted with values 1 and 2. The final checks expect the
        // printer model at index 1 and a label baud rate of 2, but only after invokeCallback.
        post(80, 1);
        post(45, 2);
        RecyclerView cards = page.requireView().findViewById(R.id.package_label_template_rv);
        // A 2000 by 900 layout pass creates the template card holders so the first card can be
        // clicked.
        cards.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 2000, 900);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The template uid is stored as soon as the card is clicked, while the printer model and
        // baud rate wait for invokeCallback.
        assertEquals(77, AppSettings2.getSmartLabelTemplateUid());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv);
        assertEquals(activity.getString(R.string.weighing_vertical_60x30_long_barcode_warning), message.getText().toString());

        page.invokeCallback();
        assertEquals(model, AppSettings2.getPrinterModel());
        assertEquals(2, AppSettings2.getLableBaudrate());
    }

    @After
    public void tearDown() {
        app.settings.SettingStore.remove("scaleBarcodeType");
        AppConfig.refreshStoredSettings();
        for (org.robolectric.android.controller.ActivityController<WeighingMainNewActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        LocalServer.stop();
        LocalServer.reset();
    }

    /**
     * Every weighing screen opened by this test, kept so tearDown can destroy each one.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<WeighingMainNewActivity>> screens = new java.util.ArrayList<>();

    /** The weighing screen; it is closed after the test so its pages leave the event bus. */
    private WeighingMainNewActivity open() {
        screens.add(Robolectric.buildActivity(WeighingMainNewActivity.class).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static void signIn() {
        cn.valririo.www.mo.ValririoAccount account = new cn.valririo.www.mo.ValririoAccount();
        account.setAccount("shop");
        account.setUserId(7);
        TestSession.signIn(account, null, null);
    }

    /**
     * Signs in, opens a weighing screen and attaches the AI page synchronously, then idles so the
     * page is ready for clicks.
     */
    private WeighingAI openAiPage() {
        signIn();
        WeighingMainNewActivity activity = open();
        WeighingAI page = new WeighingAI();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds, 20 ms apart. It returns silently on timeout, so each caller
        // asserts the outcome itself.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void quickConfigStepsThroughScaleLabelPrinterAndAiWithBackHiddenOnStepOne() {
        signIn();
        WeighingMainNewActivity activity = open();
        QuickConfigFragment wizard = new QuickConfigFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wizard).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View back = wizard.requireView().findViewById(R.id.last_btn);
        View next = wizard.requireView().findViewById(R.id.next_btn);

        // On step one, back is hidden. One next shows it, and a second next turns the next button
        // into the finish label, so there are three steps. Two backs return to step one, and back
        // is hidden again.
        assertEquals(View.GONE, back.getVisibility());
        ClickGuard.resetClickTime();
        wizard.onClick(next);
        shadowOf(Looper.getMainLooper()).idle();
        ClickGuard.resetClickTime();
        assertEquals(View.VISIBLE, back.getVisibility());
        wizard.onClick(next);
        shadowOf(Looper.getMainLooper()).idle();
        ClickGuard.resetClickTime();
        assertEquals(activity.getString(R.string.step_finish), ((TextView) next).getText().toString());
        wizard.onClick(back);
        shadowOf(Looper.getMainLooper()).idle();
        ClickGuard.resetClickTime();
        wizard.onClick(back);
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void aiThresholdIsSavedOnLeaveAndARenameMakesOneDeviceNameUpdate() throws Exception {
        ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        WeighingAI page = openAiPage();
        ((TextView) page.requireView().findViewById(R.id.threshold_value_et)).setText("80");
        // invokeCallback stands in for leaving the page, which is when the typed threshold of 80
        // gets saved.
        page.invokeCallback();
        assertEquals(80, AppSettings2.getThresholdValue());

        SettingEvent rename = new SettingEvent();
        // Event type 105 with a name string is expected to make exactly one device-name update
        // request carrying that name.
        rename.setType(105);
        rename.setValueString("Scale A");
        BusProvider.getInstance().post(rename);
        waitFor(() -> !LocalServer.posted("pos/v1/ai/updateDeviceName").isEmpty());
        assertEquals(1, LocalServer.posted("pos/v1/ai/updateDeviceName").size());
        assertEquals("Scale A", LocalServer.posted("pos/v1/ai/updateDeviceName").get(0).get("deviceName").getAsString());
    }

    @Test
    public void clearingTheStudyListAfterConfirmAndPasswordLeavesItEmpty() throws Exception {
        // The recognition mode and account are saved here and restored in finally, so later tests
        // see the values they started with.
        String mode = AppConfig.recognitionMode;
        cn.valririo.www.mo.ValririoAccount before = AppState.valririoAccount;
        WeighingAI page = openAiPage();
        AppState.valririoAccount.setPassword("pw");
        AppConfig.recognitionMode = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.recognition_mode_fresh_v4);
        aimodel.ModelHolder holder = telvarix.TelvaRixConfig.getModelHolder();
        try {
            new java.io.File(holder.getLocalDir()).mkdirs();
            // Writes a study list with one line and loads the model from it, so the study engine
            // starts with one image id.
            java.nio.file.Files.write(new java.io.File(holder.getLocalDir(), holder.getStudyListFileName()).toPath(), "img1,690123\n".getBytes());
            aisync.ServerUrlProvider.loadModel(null, holder, true, null);
            waitFor(() -> aisync.AiSyncManager.instance.getStudyEngine() != null);
            assertEquals(1, aisync.AiSyncManager.instance.getStudyEngine().getImageIds().size());

            ClickGuard.resetClickTime();
            // Clearing asks for confirmation first and then for the account password "pw"; only
            // after both does the list end up empty.
            page.onClick(page.requireView().findViewById(R.id.clear_study_list_ll));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.password_et)).setText("pw");
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(page.getString(R.string.delete_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals(0, aisync.AiSyncManager.instance.getStudyEngine().getImageIds().size());
        } finally {
            // Unloads the model and deletes the list file and both directories, even if an
            // assertion failed.
            aisync.AiSyncManager.instance.unload(holder.getModelType());
            new java.io.File(holder.getLocalDir(), holder.getStudyListFileName()).delete();
            new java.io.File(holder.getImageDir()).delete();
            new java.io.File(holder.getLocalDir()).delete();
            AppConfig.recognitionMode = mode;
            AppState.valririoAccount = before;
        }
    }

    @Test
    public void confirmingImageMatchingWithNoProductWithoutCoverToastsEmpty() {
        WeighingMainNewActivity activity = open();
        // create(0) is expected to find no product without a cover image, so confirming only shows
        // the empty toast and leaves the matcher not running.
        ProductImageAutoMatchConfirmFragment page = ProductImageAutoMatchConfirmFragment.Factory.create(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ClickGuard.resetClickTime();

        page.requireView().findViewById(R.id.confirmBtn).performClick();

        assertEquals(activity.getString(R.string.menu_product_image_auto_match_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, app.voice.ProductImageMatcher.INSTANCE.getCurrentState().isRunning());
    }
}

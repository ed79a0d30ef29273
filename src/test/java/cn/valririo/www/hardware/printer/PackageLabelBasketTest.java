/*
 * Checks the package-label button on the sale screen against the selling manager's basket. A
 * stored label mode and a scale-barcode format are taken up by a reload. Each tap then prints the
 * first basket entry through a stub printer manager and removes that entry. An entry whose amount
 * falls outside what the barcode format can hold is refused: the basket keeps it, no job is
 * submitted, and a warning toast is shown.
 */
package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hardware.printer.oject.PackageLabelJob;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainSellFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.SdkProduct;
import config.AppConfig2;
import printing.PrinterManager;

@RunWith(RobolectricTestRunner.class)
public class PackageLabelBasketTest {

    /**
     * Each entry has quantity 1 at price 1 and a name of "Pack" plus its uid. The amount under
     * test goes into originalAmount.
     */
    private static Product entry(long uid, BigDecimal amount) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("Pack" + uid);
        p.setSellPrice(BigDecimal.ONE);
        Product product = new Product(p, BigDecimal.ONE);
        product.setOriginalAmount(amount);
        return product;
    }

    // Each tap prints the first basket entry as a package label and takes it off; a scale-barcode amount past the
    // barcode's range is refused with a warning and nothing printed
    @Test
    public void eachTapPrintsOneEntryAndAnAmountPastTheBarcodeRangeIsRefused() {
        cn.valririo.www.app.TestSession.signIn(null, new cn.valririo.www.vo.SdkCashier(1));
        PrinterManager before = AppConfig2.printerManager;
        List<PrintJob> jobs = new ArrayList<>();
        // Only the package-label device reports ready, and submitted jobs are collected rather
        // than printed.
        AppConfig2.printerManager = new TestPrinters.Manager() {
            @Override
            public boolean isDeviceReady(Class<?> jobClass, long targetUid) {
                return jobClass == PackageLabelJob.class;
            }

            @Override
            public int submitJob(PrintJob job) {
                jobs.add(job);
                return 1;
            }
        };
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // back from the search screen shows the sale screen
        controller.get().onBackPressed();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // a local package label mode, chosen in the label settings (stored by its index), taken up by the reload
        app.db.DatabaseHelper.getDatabase().execSQL("INSERT OR REPLACE INTO packageLabelMode (labelIndex, json) VALUES (?, ?)",
                new Object[]{3, "{\"packageLabelTexts\":[{\"enable\":true,\"parameter\":\"#{电子秤条码}\"}]}"});
        app.settings.AppSettings2.setPackageLabelIndex(3);
        // The reload picks up the chosen index and the mode stored at it.
        cn.valririo.www.app.ManagerApp.getInstance().reload();
        // The scale-barcode format used in this test. With it, amounts of 12 and 8 are printed and
        // an amount of 1000 is refused.
        AppConfig.labelFormat = "FFWWWWWEEEEEC";
        MainSellFragment sale = (MainSellFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        android.view.View button = controller.get().findViewById(R.id.package_print_bottom_ll);
        try {
            AppState.sellingManager.basket.add(entry(841L, new BigDecimal("12")));
            AppState.sellingManager.basket.add(entry(842L, new BigDecimal("8")));
            // Two taps on a basket of two entries give two jobs and leave the basket empty,
            // because each tap prints one entry and removes it.
            for (int i = 0; i < 2; i++) {
                ClickGuard.reset();
                sale.onClick(button);
            }
            assertEquals(2, jobs.size());
            assertEquals(0, AppState.sellingManager.basket.size());

            // An amount of 1000 is outside the format's range, so the tap prints nothing. The job
            // count stays 2 and the entry stays in the basket.
            AppState.sellingManager.basket.add(entry(843L, new BigDecimal("1000")));
            ClickGuard.reset();
            sale.onClick(button);
            assertEquals(2, jobs.size());
            assertEquals(1, AppState.sellingManager.basket.size());
            assertEquals(controller.get().getString(R.string.scale_barcode_amount_be_1000_warning), ShadowToast.getTextOfLatestToast());
        } finally {
            // The basket, the stored mode, the label index and the format are restored, and the
            // reload runs after them so the settings are taken up again before the next test.
            AppState.sellingManager.basket.clear();
            app.db.DatabaseHelper.getDatabase().delete("packageLabelMode", "labelIndex=3", null);
            app.settings.AppSettings2.setPackageLabelIndex(-1);
            cn.valririo.www.app.ManagerApp.getInstance().reload();
            AppConfig.labelFormat = "";
            controller.pause().stop().destroy();
            AppConfig2.printerManager = before;
        }
    }
}

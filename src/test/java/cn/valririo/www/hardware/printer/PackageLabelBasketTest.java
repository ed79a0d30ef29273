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

    /** A product with a 5-long barcode (as package labels take) scanned on the sale screen. */
    private static void scan(MainSellFragment sale, long uid, String price) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("Pack" + uid);
        p.setBarcode(uid + "01");
        p.setEnable(1);
        p.setSellPrice(new BigDecimal(price));
        app.db.ProductDao2.getInstance().saveProduct(p);
        cn.valririo.www.otto.InputEvent scan = new cn.valririo.www.otto.InputEvent();
        scan.setType(7);
        scan.setData(uid + "01");
        sale.onInputEvent(scan);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    // UI2-14: each tap prints the first basket entry as a package label and takes it off; a scale-barcode amount past the
    // barcode's range is refused with a warning and nothing printed
    @Test
    public void eachTapPrintsOneEntryAndAnAmountPastTheBarcodeRangeIsRefused() {
        cn.valririo.www.app.TestSession.signIn(null, new cn.valririo.www.vo.SdkCashier(1));
        PrinterManager before = AppConfig2.printerManager;
        List<PrintJob> jobs = new ArrayList<>();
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
        data.PackageLabelModeDao.getInstance(); // its table, made by the DAO that reads the stored modes
        app.db.DatabaseHelper.getDatabase().execSQL("INSERT OR REPLACE INTO packageLabelMode (labelIndex, json) VALUES (?, ?)",
                new Object[]{3, "{\"packageLabelTexts\":[{\"enable\":true,\"parameter\":\"#{电子秤条码}\"}]}"});
        app.settings.AppSettings2.setPackageLabelIndex(3);
        cn.valririo.www.app.ManagerApp.getInstance().reload();
        AppConfig.labelFormat = "FFWWWWWEEEEEC";
        MainSellFragment sale = (MainSellFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container);
        android.view.View button = controller.get().findViewById(R.id.package_print_bottom_ll);
        // the package-print mode, whose scans fill the basket
        sale.switchMode2(10);
        try {
            scan(sale, 841L, "12");
            ClickGuard.reset();
            sale.onClick(button);
            scan(sale, 842L, "8");
            ClickGuard.reset();
            sale.onClick(button);
            assertEquals(2, jobs.size());
            assertEquals(0, AppState.sellingManager.basket.size());

            scan(sale, 843L, "1000");
            assertEquals(1, AppState.sellingManager.basket.size());
            ClickGuard.reset();
            sale.onClick(button);
            assertEquals(2, jobs.size());
            assertEquals(1, AppState.sellingManager.basket.size());
            assertEquals(controller.get().getString(R.string.scale_barcode_amount_be_1000_warning), ShadowToast.getTextOfLatestToast());
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        } finally {
            AppState.sellingManager.basket.clear();
            AppState.sellingManager.saleMode = 1;
            app.db.DatabaseHelper.getDatabase().delete("product", "uid IN (841, 842, 843)", null);
            app.db.DatabaseHelper.getDatabase().delete("packageLabelMode", "labelIndex=3", null);
            app.settings.AppSettings2.setPackageLabelIndex(-1);
            cn.valririo.www.app.ManagerApp.getInstance().reload();
            AppConfig.labelFormat = "";
            controller.pause().stop().destroy();
            AppConfig2.printerManager = before;
        }
    }
}

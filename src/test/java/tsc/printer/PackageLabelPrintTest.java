/*
 * Prints package labels through a printer subclass that records bitmaps instead of writing to
 * hardware, and checks how the label templates are filled in. The first test prints a 3-copy label
 * and gets 3 bitmaps and line width 26. It then puts the printer in status 2 and sees the job
 * fail, report an error through the static PrinterManager.notifier and end with status 4. The
 * second test sets static unit and template settings and checks that a weighed special-price
 * product prints the same per-gram text from a PackageLabelJob and a SmartLabelTemplateJob, with
 * @After and a finally block restoring the changed statics.
 */
package tsc.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.PackageLabelJob;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.SmartLabelTemplateJob;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;
import config.AppConfig2;
import config.CurrencyConfig;
import printing.PrinterManager;

/** Weighing package labels go to a label printer as one bitmap per copy. */
@RunWith(RobolectricTestRunner.class)
public class PackageLabelPrintTest {
    private static final Gson GSON = new Gson();
    /**
     * Captured when the test instance is created, before any test replaces the static notifier, so
     * restoreNotifier can put the original back.
     */
    private final PrinterManager.Notifier notifier = PrinterManager.notifier;

    /** A label printer that keeps the bitmaps it is sent. */
    static class RecordingLabelPrinter extends AbstractTscPrinter {
        /**
         * Filled only by sendImage, one bitmap per call, in print order.
         */
        final List<Bitmap> sent = new ArrayList<>();

        /**
         * Writes the status field inherited from AbstractTscPrinter; the failing print case sets 2
         * so that printJobAsImage refuses.
         */
        void setStatus(int value) {
            status = value;
        }

        /**
         * Exposes the inherited lineWidth, which printJobAsImage sets from the job; for a mode of
         * width 43 the test expects 26.
         */
        int width() {
            return lineWidth;
        }

        @Override
        protected boolean sendImage(Bitmap bitmap) {
            sent.add(bitmap);
            return true;
        }

        @Override
        public String getName() {
            return "label";
        }

        @Override
        public boolean initPrinter() {
            return true;
        }

        @Override
        public void closePrinter() {
        }

        /**
         * With every readiness check returning true, printing proceeds as if a printer were
         * attached and initialised.
         */
        @Override
        protected boolean hasPrinter() {
            return true;
        }

        @Override
        protected boolean isConnected() {
            return true;
        }

        @Override
        protected boolean isInitedOK() {
            return true;
        }

        @Override
        protected InputStream getPrinterInputStream() {
            return null;
        }

        @Override
        protected OutputStream getPrinterOutputStream() {
            return null;
        }

        /**
         * Text output is dropped; these tests check only the image path.
         */
        @Override
        protected void writeLines(PrintJob job, List<String> lines) {
        }
    }

    @After
    public void restoreNotifier() {
        // The failure case swaps in a list collector as the static notifier; without restoring it,
        // later tests in the same JVM would report into that list.
        PrinterManager.notifier = notifier;
    }

    @Test
    public void packageLabelIsSentAsOneBitmapPerCopy() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        // The first text is enabled and holds the product-name placeholder, and the second is
        // disabled; after printing, the first parameter reads "Apples", so the job rewrites the
        // mode's texts in place.
        PackageLabelMode mode = GSON.fromJson("{\"width\":43,\"height\":30,\"packageLabelTexts\":"
                + "[{\"enable\":true,\"parameter\":\"#{品名}\"},{\"enable\":false,\"parameter\":\"off\"}]}", PackageLabelMode.class);
        Product apples = new Product(GSON.fromJson("{\"uid\":4,\"name\":\"Apples\",\"sellPrice\":6}", SdkProduct.class), new BigDecimal("1.5"));
        // Three print copies give three sendImage calls, hence three bitmaps.
        apples.setPrintCnt(3);
        RecordingLabelPrinter printer = new RecordingLabelPrinter();

        assertTrue(printer.printJobAsImage(new PackageLabelJob(mode, apples)));
        assertEquals(26, printer.width());
        assertEquals(3, printer.sent.size());
        assertEquals("Apples", mode.getPackageLabelTexts().get(0).getParameter());

        List<String> messages = new ArrayList<>();
        // Collects every message the printer code reports, in order.
        PrinterManager.notifier = messages::add;
        // With status 2 the print must fail before any bitmap is made, leaving sent at 3, passing
        // the error text to the notifier and leaving the job at status 4.
        printer.setStatus(2);
        PackageLabelJob failed = new PackageLabelJob(mode, apples);
        assertFalse(printer.printJobAsImage(failed));
        assertEquals(3, printer.sent.size());
        assertEquals("打印机错误", messages.get(0));
        assertEquals(4, failed.getStatus());
    }

    // A weighed product at a special price, labelled in another unit than its base unit: the unit price is
    // converted with the quantity, so price, weight and subtotal agree (package label and smart label alike)
    @Test
    public void aSpecialPriceIsPrintedPerLabelUnit() {
        AppConfig2.context = RuntimeEnvironment.getApplication();
        // Set before any job is built: the scale feature flag as a system property, label and
        // weight units both of type 1 named "g", and a remote template that uses the same
        // placeholders as the mode.
        System.setProperty("feature.isScaleEnabled", "true");
        AppConfig.labelUnitType = 1;
        AppConfig.labelUnitName = "g";
        AppConfig.weightUnitType = 1;
        AppConfig.weightUnitName = "g";
        AppConfig.selectedRemoteTemplate = GSON.fromJson("{\"uid\":7,\"specTypeValue\":\"40*30\","
                + "\"templateJson\":\"#{特价}/#{单位} #{重量} #{特价小计}\"}", SdkLabelPrintingTemplate.class);
        try {
            // A weighed product with base unit kg and a quantity of 1.5; its sell price of 20 does
            // not appear in the expected text.
            Product beef = new Product(GSON.fromJson("{\"uid\":5,\"name\":\"Beef\",\"sellPrice\":20,\"customerPrice\":20,\"weighting\":true,"
                    + "\"baseUnitName\":\"kg\"}", SdkProduct.class), new BigDecimal("1.5"));
            // The discounted price of 10 is the one the special-price placeholders use.
            beef.setDiscountedSellPrice(new BigDecimal("10"));
            PackageLabelMode mode = GSON.fromJson("{\"packageLabelTexts\":[{\"enable\":true,"
                    + "\"parameter\":\"#{特价}/#{单位} #{重量} #{特价小计}\"}]}", PackageLabelMode.class);

            // Building the job is enough, because its constructor rewrites the mode's text; the
            // job itself is not used further.
            new PackageLabelJob(mode, beef);
            // Worked: the special price of 10 per kg divided by 1000 gives 0.01 per g, 1.5 kg
            // becomes 1500 g, and the subtotal is 10 × 1.5 = 15.00.
            assertEquals(CurrencyConfig.symbol + "0.01/g 1500 15.00", mode.getPackageLabelTexts().get(0).getParameter());
            // The smart label takes its text from AppConfig.selectedRemoteTemplate and must render
            // the same line as the package label.
            assertEquals(CurrencyConfig.symbol + "0.01/g 1500 15.00", new SmartLabelTemplateJob(beef).toPrintStrings(null).get(0));
        } finally {
            // These settings are static, so they are reset even when an assertion fails; the reset
            // writes 0, empty names and null rather than values saved beforehand.
            System.clearProperty("feature.isScaleEnabled");
            AppConfig.labelUnitType = 0;
            AppConfig.labelUnitName = "";
            AppConfig.weightUnitType = 0;
            AppConfig.weightUnitName = "";
            AppConfig.selectedRemoteTemplate = null;
        }
    }
}

/*
 * Drives WebTemplatePrintBridge as a page would: nativeCall gets an API path, a JSON body and a
 * callback id, and the reply comes back as JavaScript evaluated in the WebView. setUp installs a
 * TestPrinters.Manager subclass as the global printer manager that records each job passed to
 * addJob before handing it on, so tests see what was queued. answer idles the main looper until
 * the evaluated script names the callback id.
 */
package cn.valririo.www.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.belrero.WebFlowNativeBridge;
import app.belrero.WebTemplatePrintBridge;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import navigation.ActivityNavigator;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.h5.WebTemplateJob;
import cn.valririo.www.otto.PrintEvent;
import config.AppConfig2;

/** A web page prints through the JS bridge: its template is filled, queued, and the page hears back. */
@RunWith(RobolectricTestRunner.class)
public class WebTemplatePrintTest {
    private final List<PrintJob> queued = new CopyOnWriteArrayList<>();
    private WebView webView;
    private TestPrinters.Manager manager;

    @Before
    public void setUp() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(page);
        page.setContentView(webView);
        manager = new TestPrinters.Manager() {
            @Override
            public int addJob(PrintJob job) {
                queued.add(job);
                return super.addJob(job);
            }
        };
        AppConfig2.printerManager = manager;
    }

    private String answer(String callbackId) throws InterruptedException {
        // Up to 200 rounds of looper idling and 10 ms sleeps; null if the callback is never
        // answered, which makes the caller's contains check throw a NullPointerException.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // The id must follow an opening parenthesis and quote, which picks out the call back
            // for that id; only the last evaluated script is seen, so a later evaluation hides an
            // earlier reply.
            if (js != null && js.contains("(\"" + callbackId + "\"")) {
                return js;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The web page the sale screen opens (the H5 pages' screen), with the bridges it attached. */
    private WebTemplatePrintBridge openPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityNavigator.startWebActivity(main, "http://127.0.0.1/page", "Print", false);
        ShadowLooper.idleMainLooper();
        // The web screen opens in a dialog, so its WebView is found by searching the latest
        // dialog's view tree.
        webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The screen attaches two interfaces; the print bridge is the one named JsToAndroid.
        assertTrue(shadowOf(webView).getJavascriptInterface("android") instanceof WebFlowNativeBridge);
        return (WebTemplatePrintBridge) shadowOf(webView).getJavascriptInterface("JsToAndroid");
    }

    /**
     * Depth-first search returning the first WebView met, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // The page's print through the bridge the web screen attached; the print event on the bus answers it
    @Test
    public void pagePrintIsFilledQueuedAndAnsweredWhenItsJobIsDone() throws Exception {
        ThermalPrinter usb = new ThermalPrinter(null);
        // Routes WebTemplateJob to this deviceless printer, whose printed bytes are read back
        // below.
        manager.add(usb, 0, WebTemplateJob.class);
        WebTemplatePrintBridge bridge = openPage();

        // The data gives no value for who, so that placeholder is expected to print as empty.
        bridge.nativeCall("/print/DoPrint", "{\"template\":\"Order #{no}\\nThanks #{who}\",\"data\":{\"no\":\"A7\"}}", "cb1");
        for (int i = 0; i < 200 && queued.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, queued.size());
        // Printing finishes after the job is queued, so the printed bytes are polled for up to 100
        // rounds of 50 ms.
        for (int i = 0; i < 100 && !new String(usb.getPrintedBytes(), StandardCharsets.UTF_8).contains("Thanks"); i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(usb.getPrintedBytes(), StandardCharsets.UTF_8).contains("Order A7\nThanks \n"));

        // The bridge answers the page only once a print event with the queued job's class and uid
        // arrives on the bus.
        PrintEvent done = new PrintEvent();
        done.setClazz(WebTemplateJob.class);
        done.setUid(queued.get(0).getUid());
        done.setStatus(3);
        BusProvider.getInstance().post(done);
        assertTrue(answer("cb1").contains("\\\"success\\\":true"));
    }

    @Test
    public void pageIsRefusedForAnUnknownCallOrWhenNoPrinterTakesWebTemplates() throws Exception {
        // The only printer takes plain PrintJob, so a web template finds no printer and nothing is
        // queued.
        manager.add(new ThermalPrinter(null), 0, PrintJob.class);
        WebTemplatePrintBridge bridge = new WebTemplatePrintBridge(webView);

        bridge.nativeCall("/print/Other", "{}", "cb2");
        assertTrue(answer("cb2").contains("unsupported apiPath"));
        bridge.nativeCall("/print/DoPrint", "{\"template\":\"x\"}", "cb3");
        assertTrue(answer("cb3").contains("printer not support web template"));
        assertTrue(queued.isEmpty());
    }
}

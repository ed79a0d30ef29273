/*
 * Checks that WebFlowNativeBridge answers an unreadable Print request by calling the page's named
 * callback with false.
 */
package app.belrero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class WebFlowNativeBridgeTest {

    @Test
    public void unreadablePrintRequestAnswersThePageFalse() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        // Passes an empty string as the print content and cb as the callback name.
        new WebFlowNativeBridge(webView).Print("", "cb");
        // The answer is evaluated through the main looper, so queued work is run before the last
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cb(false)", shadowOf(webView).getLastEvaluatedJavascript());
    }
}

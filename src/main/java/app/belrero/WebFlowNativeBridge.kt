/*
 * Exposes Print to page JavaScript. The page passes JSON for a print model and a callback name. A
 * parsed model is queued as a print job when a printer manager exists, and the callback is then
 * run on the UI thread with true or false.
 */
package app.belrero

import android.webkit.JavascriptInterface
import config.AppConfig2
import cn.valririo.www.hardware.printer.oject.ProductRequestPrintJob
import cn.valririo.www.mo.ProductRequestPrintModel
import cn.valririo.www.util.GsonHolder
import com.tencent.smtt.sdk.WebView
import logging.AppLog

/**
 * Matches dotted identifier paths such as app.onPrinted or _cb$1; any other callback string means
 * nothing is evaluated.
 */
private val CALLBACK_NAME = Regex("""^[A-Za-z_$][\w$]*(\.[A-Za-z_$][\w$]*)*$""")

class WebFlowNativeBridge(private val webView: WebView) {

    @JavascriptInterface
    fun Print(json: String, callback: String) {
        AppLog.i("WebFlowNativeBridge Print json = $json, callback = $callback")

        // A parse exception becomes null, so the page receives false.
        val printModel = try {
            GsonHolder.getGson().fromJson(json, ProductRequestPrintModel::class.java)
        } catch (e: Exception) {
            AppLog.i("WebFlowNativeBridge Print parse failed: ${e.message}")
            null
        }
        if (printModel != null) {
            AppConfig2.printerManager?.addPrintJob(ProductRequestPrintJob(printModel));
        }

        // Report to the page whether the print model could be parsed
        if (!CALLBACK_NAME.matches(callback)) return
        // JavascriptInterface calls arrive off the UI thread, so evaluateJavascript is posted to
        // the view.
        webView.post {
            if (printModel != null)
                webView.evaluateJavascript("javascript:$callback(true)", null)
            else
                webView.evaluateJavascript("javascript:$callback(false)", null)
        }
    }
}

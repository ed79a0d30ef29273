package app.belrero

import android.webkit.JavascriptInterface
import config.AppConfig2
import cn.valririo.www.hardware.printer.oject.ProductRequestPrintJob
import cn.valririo.www.mo.ProductRequestPrintModel
import cn.valririo.www.util.GsonHolder
import com.tencent.smtt.sdk.WebView
import logging.AppLog

class WebFlowNativeBridge(private val webView: WebView) {

    @JavascriptInterface
    fun Print(json: String, callback: String) {
        AppLog.i("WebFlowNativeBridge Print json = $json, callback = $callback")

        val printModel = GsonHolder.getGson().fromJson(json, ProductRequestPrintModel::class.java)
        if (printModel != null) {
            AppConfig2.printerManager?.addPrintJob(ProductRequestPrintJob(printModel));
        }

        // Report to the page whether the print model could be parsed
        webView.post {
            if (printModel != null)
                webView.evaluateJavascript("javascript:$callback(true)", null)
            else
                webView.evaluateJavascript("javascript:$callback(false)", null)
        }
    }
}

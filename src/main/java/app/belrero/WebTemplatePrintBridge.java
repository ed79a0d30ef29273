/*
 * Lets a WebView page print HTML templates on the native printer. injectBridge installs
 * ValriRioStore.Common.Print, which passes the print model and a generated callbackId to
 * nativeCall. nativeCall checks the path and printer state, then on ThreadPool builds a
 * WebTemplateJob, stores uid→callbackId in pendingCallbacks and queues the job on the WebView
 * thread. onPrintEvent (status 3 or 4) or the 60-second timeout removes the entry and reports
 * through sendCallback, which calls onNativeCallFinish in the page.
 */
package app.belrero;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import thread.ThreadPool;
import config.AppConfig2;
import printing.PrinterManager;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.printer.oject.h5.WebTemplateData;
import cn.valririo.www.hardware.printer.oject.h5.WebTemplateJob;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.AppLog;

/**
 * 网页打印 JS 回调桥接。
 */
public class WebTemplatePrintBridge {
    private static final String TAG = "WebTemplatePrintBridge";
    /**
     * Path the injected Print function sends and the only one nativeCall accepts; both use this
     * constant.
     */
    private static final String DO_PRINT_API_PATH = "/print/DoPrint";
    /**
     * Time after which a job with no status-3 or status-4 event is reported as failed, 60,000 ms.
     */
    private static final long PRINT_TIMEOUT_MS = 60_000L;
    private static final Gson gson = new Gson();

    /**
     * Target for every script evaluation and for the posted runnables that queue jobs and deliver
     * results.
     */
    private final WebView webView;
    /** key=打印任务 uid, value=callbackId */
    private final Map<Long, String> pendingCallbacks = new ConcurrentHashMap<>();

    public WebTemplatePrintBridge (WebView webView) {
        this.webView = webView;
    }

    /**
     * 注入 JS SDK，供网页端调用原生打印。
     */
    public static void injectBridge(WebView webView) {
        if (webView == null) {
            return;
        }

        // Every object and function is created only when absent, so injecting again keeps earlier
        // callbacks, while Print is reassigned each time. Callback ids are 'cb_' plus a
        // millisecond time and a random number. When no JsToAndroid or JSToAndroid object exists,
        // the callback receives a failure result at once.
        String script = "(function(){"
                + "window.ValriRioStore=window.ValriRioStore||{};"
                + "window.ValriRioStore.ApiRequest=window.ValriRioStore.ApiRequest||{};"
                + "window.ValriRioStore.Common=window.ValriRioStore.Common||{};"
                + "window.ValriRioStore.CallbackMap=window.ValriRioStore.CallbackMap||{};"
                + "if(typeof window.ValriRioStore.onNativeCallFinish!=='function'){"
                + "window.ValriRioStore.onNativeCallFinish=function(callbackId,resultJson){"
                + "var callback=window.ValriRioStore.CallbackMap[callbackId];"
                + "if(callback){try{callback(resultJson);}finally{delete window.ValriRioStore.CallbackMap[callbackId];}}"
                + "};"
                + "}"
                + "if(typeof window.ValriRioStore.ApiRequest.DoInvoke!=='function'){"
                + "window.ValriRioStore.ApiRequest.DoInvoke=function(apiPath,content,callback,timeout){"
                + "var callbackId='cb_'+Date.now()+Math.floor(Math.random()*1000000);"
                + "if(typeof callback==='function'){window.ValriRioStore.CallbackMap[callbackId]=callback;}"
                + "var nativeBridge=window.JsToAndroid||window.JSToAndroid;"
                + "if(!nativeBridge||typeof nativeBridge.nativeCall!=='function'){"
                + "if(typeof callback==='function'){callback('{\"success\":false,\"message\":\"native bridge missing\"}');}"
                + "delete window.ValriRioStore.CallbackMap[callbackId];"
                + "return;"
                + "}"
                + "nativeBridge.nativeCall(apiPath,JSON.stringify(content),callbackId);"
                + "};"
                + "}"
                + "window.ValriRioStore.Common.Print=function(printmodel,callback){"
                + "window.ValriRioStore.ApiRequest.DoInvoke('" + DO_PRINT_API_PATH + "',printmodel,callback);"
                + "};"
                + "})();";

        webView.evaluateJavascript(script, null);
    }

    /**
     * 处理网页模板打印任务的打印结果事件。
     */
    @Subscribe
    public void onPrintEvent(PrintEvent event) {
        // Only WebTemplateJob events matter; a uid with no entry, such as one that already timed
        // out, is ignored, so a late result sends nothing.
        if (event == null || event.getClazz() != WebTemplateJob.class) {
            return;
        }

        String callbackId = pendingCallbacks.get(event.getUid());
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }

        // Status 3 reports success and 4 reports failure with the event's message; any other
        // status leaves the entry pending so the timeout can still fire.
        switch (event.getStatus()) {
            case 3:
                pendingCallbacks.remove(event.getUid());
                sendCallback(callbackId, true, "");
                break;
            case 4:
                pendingCallbacks.remove(event.getUid());
                sendCallback(callbackId, false, errorMessageOf(event));
                break;
            default:
                break;
        }
    }

    /**
     * 供网页端“原生直接调用”，apiPath 必须匹配 ValriRioStore.Common.Print 约定。
     */
    @JavascriptInterface
    public void nativeCall(final String apiPath, final String content, final String callbackId) {
        AppLog.log(TAG, "nativeCall apiPath=" + apiPath + ", callbackId=" + callbackId);
        // The path check comes before the callbackId check, so an unsupported path with an empty
        // id is dropped silently by sendCallback.
        if (!DO_PRINT_API_PATH.equals(apiPath)) {
            sendCallback(callbackId, false, "unsupported apiPath");
            return;
        }
        if (TextUtils.isEmpty(callbackId)) {
            AppLog.log(TAG, "nativeCall ignored: empty callbackId");
            return;
        }

        if (AppConfig2.printerManager == null) {
            sendCallback(callbackId, false, "printer manager missing");
            return;
        }
        if (!PrinterManager.RUNNING.get()) {
            sendCallback(callbackId, false, "printer manager stopped");
            return;
        }

        List<AbstractPrinter> printers = AppConfig2.printerManager.getPrinters();
        if (printers == null || printers.isEmpty()) {
            sendCallback(callbackId, false, "printer missing");
            return;
        }

        if (!supportsWebTemplate(printers)) {
            sendCallback(callbackId, false, "printer not support web template");
            return;
        }

        // JSON parsing and job creation run on the pool rather than on the calling thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long uid = 0L;
                try {
                    WebTemplateData webTemplateData = JsonUtil.getGson().fromJson(content, WebTemplateData.class);
                    final WebTemplateJob printJob = new WebTemplateJob(webTemplateData);
                    // The uid is assigned only after parsing succeeds, so a bad JSON leaves uid at
                    // 0 and nothing to remove in the catch.
                    uid = NumberUtil2.generateUid();
                    printJob.setUid(uid);
                    printJob.setHaveToTrace(true);

                    // The entry and timeout are registered before the job is queued, so a result
                    // event for the job finds its callbackId.
                    pendingCallbacks.put(uid, callbackId);
                    schedulePrintTimeout(uid);

                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig2.printerManager.addPrintJob(printJob);
                        }
                    });
                } catch (Exception e) {
                    AppLog.log(TAG, "nativeCall print error=" + e.getMessage());
                    if (uid != 0L) {
                        pendingCallbacks.remove(uid);
                    }
                    sendCallback(callbackId, false, "print error");
                }
            }
        });
    }

    /**
     * Removing the entry means a result event that arrives after the timeout finds no callbackId
     * and sends nothing.
     */
    private void schedulePrintTimeout(final long uid) {
        if (webView == null) {
            return;
        }

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String timeoutCallbackId = pendingCallbacks.remove(uid);
                if (!TextUtils.isEmpty(timeoutCallbackId)) {
                    sendCallback(timeoutCallbackId, false, "print timeout");
                }
            }
        }, PRINT_TIMEOUT_MS);
    }

    /**
     * Builds {"success":…,"message":…} and encodes both the id and that JSON text as JavaScript
     * string literals, so quotes in messages stay escaped. Example: onNativeCallFinish("cb_1",
     * "{\"success\":true,\"message\":\"\"}"). A null message becomes "".
     */
    private void sendCallback(String callbackId, boolean success, String message) {
        if (TextUtils.isEmpty(callbackId) || webView == null) {
            return;
        }

        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("success", success);
        resultMap.put("message", message == null ? "" : message);

        String resultJson = gson.toJson(resultMap);
        final String script = "window.ValriRioStore.onNativeCallFinish("
                + gson.toJson(callbackId) + ", "
                + gson.toJson(resultJson) + ");";
        AppLog.log(TAG, "jsCallback=" + script);

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Falls back to a generic text when the event carries no error message.
     */
    private String errorMessageOf(PrintEvent event) {
        if (!TextUtils.isEmpty(event.getPrintErrorMsg())) {
            return event.getPrintErrorMsg();
        }
        return "print failed";
    }

    /**
     * True when any non-null printer lists a SupportPrintType equal to this WebTemplateJob type;
     * null printers are skipped.
     */
    private boolean supportsWebTemplate(List<AbstractPrinter> printers) {
        SupportPrintType webTemplateType = new SupportPrintType(WebTemplateJob.class, 0L);
        for (AbstractPrinter printer : printers) {
            if (printer == null) {
                continue;
            }
            List<SupportPrintType> supportPrintTypes = printer.getSupportPrintTypes();
            if (supportPrintTypes.contains(webTemplateType)) {
                return true;
            }
        }
        return false;
    }
}

package cn.valririo.www.view

import android.net.Uri
import android.webkit.WebView

/** Drops the JavaScript bridges that older WebViews add by themselves and that pages could abuse. */
fun removeUnsafeInterfaces(webView: WebView) {
    webView.removeJavascriptInterface("searchBoxJavaBridge_")
    webView.removeJavascriptInterface("accessibility")
    webView.removeJavascriptInterface("accessibilityTraversal")
}

/** Loads url with goToCloud=1 added to its query, so the page opens its cloud view. */
fun loadUrlAppendGoToCloud(webView: WebView, url: String) {
    webView.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("goToCloud", "1").build().toString())
}

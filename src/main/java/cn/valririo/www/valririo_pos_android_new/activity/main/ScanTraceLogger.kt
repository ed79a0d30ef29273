/*
 * Writes scan-trace diagnostics for MainActivity through TraceLogger.trace under the activity's
 * log tag. Both public functions return at once unless AppConfig.scanTraceEnabled is set. When it
 * is set, they pass alternating label and value arguments, which together read as one line.
 * logScanCost reports time elapsed since a caller-supplied uptime along with the SellingManager
 * pending queue and busy flags. logScanEnterDispatch adds a breakdown of a KeyEvent, the current
 * fragment and the focused view, which the private describeView helper names.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import cn.valririo.www.app.AppConfig
import app.checkout.SellingManager
import app.flowsearch.TraceLogger

/**
 * costMs is the current SystemClock.uptimeMillis minus startUptime, so the caller must take
 * startUptime from the same clock. For example, a start of 1000 read at 1250 logs costMs=250.
 */
fun MainActivity.logScanCost(stage: String?, startUptime: Long, extra: String?) {
    // The flag is checked first, so nothing below is read or built when tracing is off.
    if (AppConfig.scanTraceEnabled.not()) {
        return
    }
    TraceLogger.trace(
        logTag(),
        "scanTrace cost stage=", stage,
        ", costMs=", SystemClock.uptimeMillis() - startUptime,
        ", waitSize=", SellingManager.pendingMessages.size,
        ", waitPeek=", SellingManager.pendingMessages.peek(),
        ", scannerSessions=", scannerSessions(),
        ", isCalculating=", SellingManager.callbacksPending,
        ", isLoading=", isLoading(),
        ", extra=", extra
    )
}

/**
 * A null event still produces a line: every numeric key field logs -1, both hex fields log an
 * empty string after the 0x label, and isVirtualDevice logs false because null is not equal to -1.
 */
fun MainActivity.logScanEnterDispatch(reason: String?, event: KeyEvent?, extra: String?) {
    if (AppConfig.scanTraceEnabled.not()) {
        return
    }
    // Focus and fragment are read once here, and those values are used for the visibility,
    // sub-fragment and focus fields.
    val focused = currentFocus
    val fragment = currentFragment
    val subFragment = fragment?.subFragment
    val fragmentVisible = fragment?.isVisible == true
    // A failing safety check is logged as not safe
    val fragmentSafe = currentFragment?.let {
        try {
            it.isSafe()
        } catch (e: Exception) {
            false
        }
    } ?: false
    TraceLogger.trace(
        logTag(),
        "scanTrace enterKeyDispatch reason=", reason,
        ", keyCode=", event?.keyCode ?: -1,
        ", action=", event?.action ?: -1,
        ", deviceId=", event?.deviceId ?: -1,
        ", isVirtualDevice=", event?.deviceId == -1,
        ", source=0x", if (event == null) "" else Integer.toHexString(event.source),
        ", scanCode=", event?.scanCode ?: -1,
        ", unicode=", event?.unicodeChar ?: -1,
        ", repeat=", event?.repeatCount ?: -1,
        ", flags=0x", if (event == null) "" else Integer.toHexString(event.flags),
        ", eventTime=", event?.eventTime ?: -1L,
        ", currentFragment=", currentFragment?.javaClass?.simpleName ?: "null",
        ", fragmentVisible=", fragmentVisible,
        ", fragmentSafe=", fragmentSafe,
        ", subFragment=", subFragment?.javaClass?.simpleName ?: "null",
        ", focus=", describeView(focused),
        ", scannerSessions=", scannerSessions(),
        ", scannerSessionsTotalLen=", scannerSessionsTotalLength(),
        ", waitSize=", SellingManager.pendingMessages.size,
        ", waitPeek=", SellingManager.pendingMessages.peek(),
        ", isCalculating=", SellingManager.callbacksPending,
        ", isLoading=", isLoading(),
        ", extra=", extra
    )
}

/**
 * Returns the view's simple class name, with the resource entry name appended after a hash when
 * the view has an id. It returns the literal text null for a missing view.
 */
private fun MainActivity.describeView(view: View?): String {
    if (view == null) {
        return "null"
    }
    var desc = view.javaClass.simpleName
    val id = view.id
    if (id != View.NO_ID) {
        // getResourceEntryName throws for ids that are not in the app's resources. In that case
        // the numeric id is appended instead, as in EditText#12345, so logging never fails on an
        // unnamed view.
        desc = try {
            "$desc#${resources.getResourceEntryName(id)}"
        } catch (e: Exception) {
            "$desc#$id"
        }
    }
    return desc
}

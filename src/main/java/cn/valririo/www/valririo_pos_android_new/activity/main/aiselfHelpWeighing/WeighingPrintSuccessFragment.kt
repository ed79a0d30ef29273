/*
 * Shows a print-success screen for a product and closes it once the scale printer stops reporting
 * the busy status, or straight away when there is no such printer. One second after the view is
 * created, a posted runnable either finishes at once or starts a background loop. That loop polls
 * the first thermal printer marked as a scale printer every 200 ms until its status differs from
 * WeighingSettings.scaleCommand. finishFlow sets RESULT_OK and presses back, and the finished flag
 * makes it run at most once, whether a tap on the background or the polling triggers it.
 * onDestroyView stops polling and removes the pending runnable.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import cn.valririo.www.hardware.printer.ThermalPrinter
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import views.ViewIds
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment
import cn.valririo.www.vo.SdkProduct
import logging.AppLog
import app.weighing.WeighingSettings
import cn.valririo.www.hardware.printer.PrinterConfig
import config.AppConfig2
import thread.ThreadPool

class WeighingPrintSuccessFragment : BaseFragment(),
    View.OnClickListener {
    private var printed = false
    /**
     * Volatile because the UI thread sets it while the background poll loop reads it.
     */
    @Volatile
    private var finished = false
    /**
     * Cleared on the UI thread in onDestroyView. This ends the background loop and blocks any
     * finish already posted from it.
     */
    @Volatile
    private var polling = false
    private var pollRunnable: Runnable? = null

    private fun finishFlow() {
        if (finished) {
            return
        }
        finished = true
        setResult(Activity.RESULT_OK, null)
        activity?.onBackPressed()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.bgLl) {
            // The guard in finishFlow keeps a tap from finishing again if it already ran.
            finishFlow()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_print_success, container, false)
        return rootView
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold an SdkProduct under "SdkProduct"; otherwise this line throws.
        val sdkProduct = arguments!!.getSerializable("SdkProduct") as SdkProduct
        view.findViewById<TextView>(ViewIds.nameTv).text = sdkProduct.name
        view.findViewById<LinearLayout>(ViewIds.contentLl).setOnClickListener(this)
        view.findViewById<LinearLayout>(ViewIds.bgLl).setOnClickListener(this)

        var scalePrinter: ThermalPrinter? = null
        // Picks the first printer that is a ThermalPrinter and that
        // WeighingSettings.isScalePrinter accepts. If none matches, the runnable finishes without
        // polling.
        for (printer in AppConfig2.printerManager.printers) {
            if (printer is ThermalPrinter
                && WeighingSettings.isScalePrinter(printer)
            ) {
                scalePrinter = printer
                break
            }
        }

        polling = true
        val poll = Runnable {
            if (scalePrinter != null) {
                // Poll the printer until it leaves the busy status, then close
                ThreadPool.getInstance().execute {
                    while (!finished && polling) {
                        val status = scalePrinter.status
                        // A null status, or one whose text differs from
                        // WeighingSettings.scaleCommand, counts as done. A status equal to it
                        // makes the loop sleep 200 ms and read again.
                        if (status == null || status.toString() != WeighingSettings.scaleCommand) {
                            AppLog.info("abc---->status = $status")
                            // The finish runs on the UI thread and checks polling again, so a view
                            // destroyed in the meantime does not trigger it.
                            activity?.runOnUiThread {
                                if (!printed && polling) {
                                    finishFlow()
                                }
                            }
                            break
                        }

                        SystemClock.sleep(200)
                    }
                }
            } else {
                if (!printed) {
                    finishFlow()
                }
            }
        }
        pollRunnable = poll
        // Posted on the content view with a 1000 ms delay, so onDestroyView can cancel it through
        // the same view.
        view.findViewById<LinearLayout>(ViewIds.contentLl).postDelayed(poll, 1000)
    }

    override fun onDestroyView() {
        polling = false
        // Removing the callback only cancels a poll that has not started yet. A loop already
        // running stops through the polling flag.
        pollRunnable?.let { view?.findViewById<LinearLayout>(ViewIds.contentLl)?.removeCallbacks(it) }
        pollRunnable = null
        super.onDestroyView()
    }

    companion object
}

/*
 * Base for TSC label printers that prints a job as images. printJobAsImage initializes the printer
 * if needed, turns the job into strings and checks the printer status. It then either sends one
 * bitmap per package label or renders the first string through a template into a single bitmap,
 * and finishes with completePrint. Job status is reported as 1 on start, 2 once printing begins
 * and 4 on failure.
 */
package tsc.printer

import android.graphics.Bitmap

import cn.valririo.www.hardware.printer.BasePrinter
import cn.valririo.www.hardware.printer.PrintUtil
import cn.valririo.www.hardware.printer.oject.PackageLabelJob
import cn.valririo.www.hardware.printer.oject.TscJob

import printing.PrinterManager

import cn.valririo.www.util.CollectionUtils

abstract class AbstractTscPrinter : BasePrinter() {

    open fun printJobAsImage(printJob: TscJob?): Boolean {
        things = PrintUtil(this)
        sendJobStatus(printJob, 1)
        if (!isInitedOK) {
            initPrinter()
            // Only one retry of initPrinter is made; if it still fails, both printer and job
            // report status 4.
            if (!isInitedOK) {
                PrinterManager.logger.error("AbstractTscPrinter printAsImage isInitedOK = false")
                sendPrinterStatus(4)
                sendJobStatus(printJob, 4)
                return false
            }
        }
        val lines: List<String?>? = printJob!!.toPrintStrings(this)
        // A skippable job with no strings counts as printed, returning true without status 2 or
        // completePrint.
        if (printJob.skipWhenNullOrEmpty() && CollectionUtils.isEmpty(lines)) {
            return true
        }
        // Any nonzero printer status aborts the job: the printer is marked unprintable and
        // re-initialized before false is returned.
        if (status != 0) {
            isPrintable = false
            PrinterManager.notifier.showMessage("打印机错误")
            initPrinter()
            sendJobStatus(printJob, 4)
            return false
        }
        // Scales labelWidth by 24/40 and rounds to nearest, so 40 gives 24 and 42 gives 25.2,
        // which becomes 25.
        lineWidth = ((printJob.labelWidth / 40.0f) * 24 + 0.5).toInt()
        sendJobStatus(printJob, 2)
        printJob.labelWidth
        printJob.labelHeight
        if (printJob is PackageLabelJob) {
            val bitmaps = PrinterManager.createLabelBitmaps(printJob, this)
            if (CollectionUtils.isNotEmpty(bitmaps)) {
                for (checkedBitmap in bitmaps!!) {
                    sendImage(checkedBitmap)
                    // Each label bitmap is followed by a 200 ms sleep on the calling thread, so
                    // three labels add 600 ms.
                    Thread.sleep(200)
                }
            }
            completePrint()
            return true
        } else {
            // Only the first string is rendered; a null or empty list passes null to the template.
            val str = lines?.firstOrNull()
            val checkedBitmap: Bitmap = BasePrinter.templateToPrintBitmap(str, printJob.labelWidth, printJob.labelHeight)
            sendImage(checkedBitmap)
            completePrint()
            return true
        }
    }
}

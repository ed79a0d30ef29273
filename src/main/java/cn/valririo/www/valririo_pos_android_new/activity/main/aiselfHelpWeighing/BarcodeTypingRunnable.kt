/*
 * Sends a price barcode to the activity as keyboard data, one encoded character at a time, then
 * confirms on the UI thread and adds the product by that barcode. Characters HexEncoder cannot
 * encode are skipped, and each other character is followed by zeroBytes. The sequence ends with
 * flagBytes plus zeroBytes.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import logging.AppLog
import cn.valririo.www.mo.Product
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import kotlin.jvm.internal.Ref
import app.voice.HexEncoder

internal class BarcodeTypingRunnable(
    private val activity: WeighingMainNewActivity,
    private val priceBarcode: Ref.ObjectRef<String?>,
    private val product: Product?
) : Runnable {
    override fun run() {
        AppLog.i("xyz--->barcode = " + priceBarcode.element)
        val length = priceBarcode.element!!.length
        var i = 0
        while (i < length) {
            val bin = HexEncoder.encodeChar(priceBarcode.element!!.get(i))
            if (bin != null) {
                activity.writeKeyboardData(bin)
                activity.writeKeyboardData(HexEncoder.zeroBytes)
            }
            i++
        }
        activity.writeKeyboardData(HexEncoder.flagBytes)
        // Only this final write's result decides whether the success path runs; earlier write
        // results are ignored.
        if (activity.writeKeyboardData(HexEncoder.zeroBytes)) {
            activity.runOnUiThread(Runnable {
                activity.showMessage(activity.getString(R.string.weighing_send_success))
                activity.addProductByBarcode(product, priceBarcode.element!!)
            })
        }
    }
}

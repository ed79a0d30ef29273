/*
 * Runs one label-recognition pass: it captures a camera frame, sends it to
 * AiSyncManager.recognizeFresh, matches the response to products and shows them. Capture runs on
 * the caller's thread, and validation and request building run on the UI thread. Product matching
 * goes through runOnWorker, and the page update runs back on the UI thread. Each hop stamps a
 * duration into labelTask's timing fields, and each outcome branch ends with one finishTask call
 * carrying a reason label. The index is rechecked with isSettingValidCall at both UI steps, so
 * results from an earlier page state are dropped.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.os.SystemClock
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.util.StringUtil
import com.pospalai.bean.request.FreshAiRequest
import com.pospalai.bean.response.BaseAiResponse
import com.pospalai.bean.response.FreshAiResponse
import telvarix.TelvaRixConfig
import views.ViewIds
import camera.SettingsManager
import cn.valririo.www.app.AppConfig
import cn.valririo.www.app.AppState
import v2.ViewBitmapUtil
import wd.AiResponseCallback
import aisync.AiSyncManager
import app.voice.FreshResultBuilder

internal class RecognitionTask(
    private val activity: WeighingMainNewActivity,
    private val labelTask: WeighingMainNewActivity.LabelRecognizeTask,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val nowMs = SystemClock.elapsedRealtime()
        // Time spent queued since labelTask.startMs; for example, startMs 1000 and nowMs 1040 give
        // 40.
        labelTask.queueWaitMs = nowMs - labelTask.startMs

        val bitmap = SettingsManager.camera.captureBitmap()
        // createdAtMs marks the end of capture, so fetchMs covers capture alone; for example, 1100
        // minus 1040 gives 60.
        labelTask.createdAtMs = SystemClock.elapsedRealtime()
        labelTask.fetchMs = labelTask.createdAtMs - nowMs

        activity.runOnUiThread {
            // A changed page state makes this capture stale, so the task finishes at once with the
            // page-state-changed reason.
            if (!activity.isSettingValidCall(index)) {
                activity.finishTask(labelTask, "页面状态变化")
            } else if (bitmap == null) {
                // With no frame, finishTask is delayed three seconds on the refresh layout's
                // queue, so the task stays open for that time.
                activity.scheduleBackToAppCheck()
                (activity.findCachedViewById(ViewIds.refreshLl) as LinearLayout).postDelayed({
                    activity.finishTask(labelTask, "相机无图")
                }, 3000L)
            } else if (!activity.isResultPending()) {
                // isResultPending returning false is treated as a failed authorization check.
                activity.onAuthorizationCheckFailed()
                activity.finishTask(labelTask, "授权检查")
            } else {
                activity.callUpdateSelection(true)
                val request = FreshAiRequest()
                // In recognizer mode the request carries a rendering of the AI image view showing
                // the frame, not the raw bitmap; imageView must be non-null.
                if (TelvaRixConfig.isUseRecognizer()) {
                    val imageView = activity.getAiImageView()
                    imageView!!.setImageBitmap(bitmap)
                    request.bitmap = ViewBitmapUtil.captureView(imageView)
                } else {
                    request.bitmap = bitmap
                }
                request.showCount = AppConfig.defaultShowCount
                // These settings are copied to locals now, so matching uses the values that were
                // current when the request was built.
                val showCount: Int = request.showCount
                val confidenceThreshold: Float = AppConfig.confidenceThreshold
                val userId: String = AppState.valririoAccount.userId.toString()
                val isLearnMode: Boolean = TelvaRixConfig.isLearnMode() || TelvaRixConfig.isTrainMode()
                val autoSave: Boolean = TelvaRixConfig.isLearnMode()

                // endMs marks when the request is sent; modelMs on both the success and error
                // paths is measured from it.
                labelTask.endMs = SystemClock.elapsedRealtime()
                labelTask.requestPrepMs = labelTask.endMs - labelTask.createdAtMs
                AiSyncManager.recognizeFresh(
                    request,
                    object : AiResponseCallback {
                        override fun onSuccess(baseAiResponse: BaseAiResponse) {
                            val afterModel = SystemClock.elapsedRealtime()
                            labelTask.modelMs = afterModel - labelTask.endMs

                            // Matching runs off the UI thread; matchQueueMs is the wait before the
                            // worker picks it up.
                            activity.runOnWorker(labelTask) {
                                val startMatchMs = SystemClock.elapsedRealtime()
                                labelTask.matchQueueMs = startMatchMs - afterModel

                                // The cast assumes a successful recognizeFresh response is a
                                // FreshAiResponse.
                                val resultData = baseAiResponse as FreshAiResponse
                                val builder = FreshResultBuilder(
                                    resultData,
                                    activity.getMaxQuantity(),
                                    showCount,
                                    confidenceThreshold,
                                    userId,
                                    isLearnMode,
                                    autoSave
                                )
                                val result = builder.build()

                                val afterMatchMs = SystemClock.elapsedRealtime()
                                labelTask.productMatchMs = afterMatchMs - startMatchMs

                                activity.runOnUiThread {
                                    val beforeUiMs = SystemClock.elapsedRealtime()
                                    labelTask.mainQueueMs = beforeUiMs - afterMatchMs
                                    // Rechecked because the page may have changed during model and
                                    // matching time.
                                    if (!activity.isSettingValidCall(index)) {
                                        activity.finishTask(labelTask, "页面状态变化")
                                    } else {
                                        val inputTextView = activity.findCachedViewById(ViewIds.keyboardInputTv) as TextView
                                        val currentInputText = inputTextView.getText()!!.toString()
                                        // Text typed on the keypad takes priority, so the
                                        // recognition result is dropped.
                                        if (StringUtil.hasText(currentInputText)) {
                                            activity.finishTask(labelTask, "键盘输入中")
                                        } else {
                                            // finally guarantees the timing stamp and finishTask
                                            // even if applying the result throws.
                                            try {
                                                activity.setFreshAiResult(resultData)
                                                activity.setAiResultMap(result.getResultMap())
                                                // The input buffer is cleared and then replaced with
                                                // the result text, not appended to.
                                                activity.getInputBuffer().setLength(0)
                                                activity.getInputBuffer().append(result.text)
                                                activity.updateRecognizedProducts(true, result.products)
                                                activity.callToggleProductVisibility(true)
                                            } finally {
                                                val afterUiMs = SystemClock.elapsedRealtime()
                                                labelTask.pageUpdateMs = afterUiMs - beforeUiMs
                                                activity.finishTask(labelTask, "完成")
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        override fun error(errorMsg: String?) {
                            labelTask.modelMs = SystemClock.elapsedRealtime() - labelTask.endMs
                            activity.runOnUiThread {
                                activity.finishTask(labelTask, "模型错误")
                                // The error is shown only when a message exists and the page state
                                // is still the one this task started under.
                                if (errorMsg != null) {
                                    if (activity.isSettingValidCall(index)) {
                                        activity.showMessage(errorMsg)
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

package aimodel

import android.content.Context
import aisync.ModelLoadCallback
import app.belrero.ResultCallback
import callback.DataSyncCallback
import telvarix.TelvaRixConfig
import thread.ThreadPool
import java.io.File

/**
 * The on-device tflite model of one type: the file TYPE+MODELTYPE.tflite in dir, fetched by
 * update from the merchant's folder of the model store. It keeps no study list.
 */
class TfliteModel(context: Context?, private val type: String, private val dir: String) : AiModel {
    companion object {
        fun defaultType(): String = "fresh"
    }

    private var modelType = 0

    override fun getModelType(): Int = modelType

    fun update(modelType: Int, merchantName: String, callback: ResultCallback) {
        this.modelType = modelType
        val fileName = "$type$modelType.tflite"
        ThreadPool.getInstance().execute {
            TelvaRixConfig.downloadFile(
                File(dir, fileName).path,
                "https://files.example/models/$merchantName/$fileName",
                object : DataSyncCallback {
                    override fun success() = callback.onResult(true)
                    override fun error(message: String?) = callback.onResult(false)
                }
            )
        }
    }

    override fun clearStudyList(callback: ModelLoadCallback) {
        callback.error("tflite 模型没有学习列表")
    }

    override fun release(callback: ResultCallback) {
        callback.onResult(File(dir, "$type$modelType.tflite").exists())
    }
}

/*
 * Downloads a face model file asynchronously with OkHttp and writes it to the model's local path.
 * Progress, success and failure are reported through the update callback. The pending call is kept
 * so cancel can abort it. A true isUpdating flag makes a new download fail at once.
 */
package cn.valririo.www.http.faceDetect

import com.pospalface.bean.model.FaceModel
import logging.AppLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FaceDownloader {

    /**
     * Replaced by each download, so cancel reaches only the most recent call.
     */
    private var call: Call? = null

    /**
     * When true, downloadAndUpdate reports failure and starts nothing.
     */
    var isUpdating = false

    fun downloadAndUpdate(
        faceModel: FaceModel,
        moodelUpdateCallback: MoodelUpdateCallback
    ) {
        if(isUpdating){
            moodelUpdateCallback.failure("下载中，请稍候...")
            return
        }
        val downloadUrl = faceModel.downloadUrl
        AppLog.i("dev---->moodel.downloadPath = $downloadUrl")
        val request = Request.Builder()
            .url(downloadUrl)
            .build()
        val client = OkHttpClient()
        call = client.newCall(request)
        // OkHttp runs these callbacks on its worker thread, not the caller's thread.
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                moodelUpdateCallback.failure(e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val body = response.body
                    if (body == null) {
                        moodelUpdateCallback.failure("下载失败: 响应体为空，请检查网络")
                        return
                    }

                    try {
                        val localPath = faceModel.downloadLocalPath
                        AppLog.i("dev---->model.localPath = $localPath")
                        val file = File(localPath)
                        // Removing the old file first means the download fully replaces it.
                        if(file.exists()){
                           file.delete()
                        }
                        val outputStream = FileOutputStream(file)
                        outputStream.use { output ->
                            body.byteStream().use { input ->
                                val buffer = ByteArray(4096)
                                var bytesRead: Int
                                var totalBytesRead = 0L
                                // contentLength is -1 when unknown, and every chunk then reports
                                // progress -1.
                                val fileSize = body.contentLength()
                                while (input.read(buffer).also { bytesRead = it } != -1) {
                                    output.write(buffer, 0, bytesRead)
                                    totalBytesRead += bytesRead
                                    // Multiplying before dividing avoids truncation to zero, e.g.
                                    // 2048 of 8192 bytes gives 100*2048/8192 = 25.
                                    val progress = if (fileSize != -1L) {
                                        (100 * totalBytesRead / fileSize).toInt()
                                    } else {
                                        -1
                                    }
                                    moodelUpdateCallback.updateProgress(progress)
                                }
                            }
                        }
                        // Reached only after use has closed both streams.
                        moodelUpdateCallback.success()
                    } catch (e: Exception) {
                        moodelUpdateCallback.failure("下载失败:$e")
                    }
                } else {
                    // 404 gets its own message; other codes use the HTTP reason phrase.
                    val errorMessage = if (response.code == 404) {
                        "下载失败: 找不到数据"
                    } else {
                        "下载失败: ${response.message}"
                    }
                    // Closed here because the success path closes the body only through use.
                    response.close()
                    moodelUpdateCallback.failure(errorMessage)
                }

            }

        })
    }

    /**
     * Does nothing before the first download; a cancelled call in flight surfaces through
     * onFailure.
     */
    fun cancel() {
        call?.cancel()
    }

}

/*
 * Requests image matches one product at a time for every product that has no cover image,
 * publishing progress through LiveData. startMatching snapshots those products into candidates and
 * posts matchNext to the main looper. Each matchNext sends one request; its completion writes a
 * new State and posts the next step until processedCount reaches totalCount. Every update goes
 * through stateData.value, which LiveData only permits on the main thread.
 */
package app.voice

import logging.AppLog
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.vo.SdkProduct
import app.product.ProductSyncApi
import callback.ApiCallback
import app.db.ProductDao2

object ProductImageMatcher {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Seeded with State(), so the non-null assertion in currentState holds from the start.
     */
    private val stateData = MutableLiveData(State())

    data class State(
        val totalCount: Int = 0,
        val processedCount: Int = 0,
        val failedRequestCount: Int = 0,
        val isRunning: Boolean = false
    ) {
        val hasTotal: Boolean get() = totalCount > 0
    }

    val state: LiveData<State> = stateData

    val currentState: State
        get() = stateData.value!!

    private var candidates: List<SdkProduct> = emptyList()

    @MainThread
    fun startMatching(): Boolean {
        val current = currentState
        // Returns false and changes nothing if a run is active or no products need matching.
        if (current.isRunning) return false

        val productDao = ProductDao2.getInstance()
        val products = productDao.listWithoutCoverImage()
        if (products.isEmpty()) return false

        candidates = products
        stateData.value = State(
            totalCount = products.size,
            processedCount = 0,
            failedRequestCount = 0,
            isRunning = true
        )
        mainHandler.post { matchNext() }
        return true
    }

    private fun matchNext() {
        val current = currentState
        if (!current.isRunning) return

        // processedCount always indexes the next candidate, and it stays in range because
        // isRunning turns false once processedCount reaches totalCount.
        val product = candidates[current.processedCount]
        // Guards against the request being completed more than once
        var requestFinished = false
        val finishRequest = finish@{ failed: Boolean ->
            if (requestFinished) return@finish
            requestFinished = true

            // Uses the snapshot taken when this request started. With 3 products, the third
            // completion gives processedCount 3, hasMore false, and the candidate list is
            // released.
            val processedCount = current.processedCount + 1
            val hasMore = processedCount < current.totalCount
            if (!hasMore) {
                candidates = emptyList()
            }
            stateData.value = State(
                totalCount = current.totalCount,
                processedCount = processedCount,
                failedRequestCount = current.failedRequestCount + if (failed) 1 else 0,
                isRunning = hasMore
            )
            if (hasMore) {
                mainHandler.post { matchNext() }
            }
        }

        try {
            ProductSyncApi.matchProductImage(product, object : ApiCallback {
                override fun success(response: ApiRespondData<*>) {
                    // A response that arrives but reports failure is counted as a failed request;
                    // the run still advances.
                    finishRequest(!response.isSuccess)
                }

                override fun error(response: ApiRespondData<*>) {
                    finishRequest(true)
                }
            })
        } catch (e: RuntimeException) {
            AppLog.i("Product image matching request could not be queued: $e")
            finishRequest(true)
        }
    }
}

/*
 * Each call builds a new executor that runs queued tasks one at a time, in submission order, on
 * weighing-recognition threads.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Single-threaded worker with 30s keep-alive. */
internal object ExecutorFactory : () -> ThreadPoolExecutor {
    override fun invoke(): ThreadPoolExecutor {
        // The queue is unbounded, so submissions are never rejected.
        return ThreadPoolExecutor(
            1, 1,
            30L, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(),
            WeighingThreadFactory
        ).apply { allowCoreThreadTimeOut(true) }
    }
}

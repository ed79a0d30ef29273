/*
 * Builds the main-thread dispatcher once, during object initialization, by passing an async
 * Handler on the main looper to SelectionUtil. Any failure leaves mainDispatcher null instead of
 * throwing.
 */
package coroutine.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

import androidx.annotation.VisibleForTesting

object MainDispatcherLoader {

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val mainDispatcher : MainDispatcherBase?

    @VisibleForTesting
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler = if (async) {
        // From API 28 the public static createAsync is called through reflection; older releases
        // try the hidden three-argument constructor with async set to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.java
                ).newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                Handler(looper)
            }
        }
    } else {
        Handler(looper)
    }

    init {
        // runCatching also covers a missing createAsync on API 28 and later, and any exception
        // from SelectionUtil.
        mainDispatcher = runCatching { SelectionUtil(createHandler(Looper.getMainLooper(), true)) }.getOrNull()
    }
}

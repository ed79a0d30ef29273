/*
 * Coroutine exception handler that, only on API 26 and 27, forwards an exception to the thread's
 * uncaught-exception pre-handler, which it finds by reflection. On all other versions it does
 * nothing. The lookup result, found or not, is kept in _preHandler so later calls skip the search.
 */
package coroutine.mainthread

import android.os.Build

import java.lang.reflect.Method
import java.lang.reflect.Modifier

import kotlinx.coroutines.CoroutineExceptionHandler as b0_2

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ReflectiveExceptionHandler : AbstractCoroutineContextElement(b0_2),
    b0_2 {
    @Volatile
    private var _preHandler: Any? = this // uninitialized marker

    private fun findPreHandler(): Method? {
        _preHandler.let { cache ->
            if (cache !== this) return cache as Method? // already looked up
        }
        val result = kotlin.runCatching {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf { Modifier.isPublic(it.modifiers)
                        && Modifier.isStatic(it.modifiers) }
        }.getOrNull()
        _preHandler = result // null marks it as not found
        return result
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // When the method is missing, returns null or returns something that is not an
        // UncaughtExceptionHandler, the exception goes nowhere from here.
        if (Build.VERSION.SDK_INT in 26..27) {
            findPreHandler() // avoid searching for it each time, cache the result
                ?.invoke(null)
                ?.let { it as? Thread.UncaughtExceptionHandler }
                ?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}

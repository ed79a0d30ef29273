/*
 * Posts coroutine work and delays to a Handler. A delayed resume is cancelled by removing its
 * posted Runnable. When the handler refuses a delayed post, the block goes through dispatch at
 * once, which throws if that post is refused too.
 */
package coroutine.mainthread

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DisposableHandle
import kotlin.coroutines.CoroutineContext

/**
 * The main-thread dispatcher: runs coroutine blocks and delays through a Handler on the main looper.
 * Its [immediate] form runs a block in place when the caller is already on that looper.
 */
class SelectionUtil private constructor(
    private val handler: Handler,
    private val invokeImmediately: Boolean
) : MainDispatcherBase() {

    constructor(handler: Handler) : this(handler, false)

    /**
     * A non-immediate instance builds its immediate twin once, sharing the same handler; an
     * immediate instance returns itself.
     */
    override val immediate: SelectionUtil =
        if (invokeImmediately) this else SelectionUtil(handler, true)

    /**
     * Only the immediate form can skip dispatching, and only when the current thread's looper is
     * the handler's looper.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) {
            throw IllegalStateException("The task was rejected, the handler underlying the dispatcher '$this' was closed")
        }
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        val block = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        // Delays are capped at half of Long.MAX_VALUE, so a huge timeout still posts as a very
        // long delay instead of an overflowing one.
        if (handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))) {
            continuation.invokeOnCancellation { handler.removeCallbacks(block) }
        } else {
            // A refused delayed post resumes the coroutine now through dispatch, which throws if
            // the handler refuses this post as well.
            dispatch(continuation.context, block)
        }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        if (handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))) {
            // The handle cancels the pending timeout by removing the same Runnable that was
            // posted.
            return DisposableHandle { handler.removeCallbacks(block) }
        }
        dispatch(context, block)
        // The block was already handed to dispatch, so the returned handle does nothing.
        return DisposableHandle { }
    }

    override fun toString(): String = if (invokeImmediately) "Dispatchers.Main.immediate" else "Dispatchers.Main"

    private companion object {
        const val MAX_DELAY = Long.MAX_VALUE / 2
    }
}

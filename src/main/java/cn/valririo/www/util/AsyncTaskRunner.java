package cn.valririo.www.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on a background pool and hands results back to the main thread. */
public class AsyncTaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /** One after another: the RFID tags' searches share the search screen's result field. */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Work done in the background (run) whose result or failure is delivered on the main thread. */
    public interface Task<T> {
        T run() throws Throwable;

        void onResult(T result);

        default void onError(Throwable error) {
        }
    }

    public static <T> void execute(final Task<T> task) {
        EXECUTOR.execute(() -> {
            try {
                final T result = task.run();
                MAIN.post(() -> task.onResult(result));
            } catch (final Throwable e) {
                MAIN.post(() -> task.onError(e));
            }
        });
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    /** Runs at once when already on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}

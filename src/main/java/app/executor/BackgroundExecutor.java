/*
 * Hands callables to one background thread created by the first getInstance call, and offers a
 * static helper that undoes a per-character XOR mask.
 */
package app.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class BackgroundExecutor {

    /**
     * Volatile for the double-checked lock: executor is set inside the lock before instance, so
     * any caller that sees a non-null instance also sees the executor.
     */
    private static volatile BackgroundExecutor instance = null;
    private static ExecutorService executor = null;

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    executor = Executors.newSingleThreadExecutor();
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    private BackgroundExecutor() { }

    public <T> FutureTask<T> submit(Callable<T> callable) {
        FutureTask<T> futureTask = new FutureTask<T>(callable);
        // One shared thread runs the tasks one at a time in submission order, and the returned
        // FutureTask gives the result or allows cancellation.
        executor.submit(futureTask);
        return futureTask;
    }

    /**
     * 从末尾开始，按位置交替与 0x5A 和 0x4C 异或还原字符串
     */
    public static String unmask(String encoded) {
        int n = encoded.length();
        char[] res = new char[n];
        int i = n - 1;
        // Example for length 3: index 2 uses 0x5A, index 1 uses 0x4C and index 0 uses 0x5A. An
        // empty string skips the loop and returns empty.
        while (i >= 0) {
            res[i] = (char) (encoded.charAt(i) ^ 0x5A);
            i -= 1;
            if (i >= 0) {
                res[i] = (char) (encoded.charAt(i) ^ 0x4C);
                i -= 1;
            }
        }
        return new String(res);
    }
}

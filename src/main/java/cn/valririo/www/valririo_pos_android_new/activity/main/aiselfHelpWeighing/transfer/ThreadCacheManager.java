package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One cached thread pool for the scale transfer's listener and its connections. */
public class ThreadCacheManager {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutorService() {
        return EXECUTOR;
    }
}

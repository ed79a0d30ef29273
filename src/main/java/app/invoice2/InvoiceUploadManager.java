/*
 * Keeps one shared queue of invoice records waiting for upload and one worker thread that drains
 * it. Records come from callers or from a database query for sentState 1, 2, 4 and 5. start()
 * stops any previous worker and clears the queue before it starts a new worker on the same queue.
 * Records enqueued before start() are therefore dropped, so loadPending() has to come after it.
 */
package app.invoice2;

import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.util.CollectionUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.db.DatabaseHelper2;
import logging.AppLog;

/**
 * Owns the shared pending queue and at most one worker thread started by start().
 */
public class InvoiceUploadManager {

    /**
     * Unbounded, so add and addAll here never block or fail for lack of capacity.
     */
    private final LinkedBlockingQueue<MiRleInvoiceData> pendingQueue = new LinkedBlockingQueue<>();
    private InvoiceUploadThread worker;

    public void enqueue(MiRleInvoiceData data) {
        if (data != null) {
            pendingQueue.add(data);
        }
    }

    public void enqueueAll(List<MiRleInvoiceData> list) {
        if (CollectionUtil.isNotEmpty(list)) {
            pendingQueue.addAll(list);
        }
    }

    public void loadPending() {
        String selection = "sentState=? OR sentState=? OR  sentState=? OR sentState=?";
        String[] selectionArgs = new String[]{"1", "2", "4", "5"};
        List<MiRleInvoiceData> uploadingData = DatabaseHelper2.getInstance().query(selection, selectionArgs);
        if (uploadingData.size() > 0) {
            enqueueAll(uploadingData);
        }
    }

    public void start() {
        AppLog.debug("tracer--->>>>", "MiRleAutoExecutor STart");
        // Signals the previous worker to exit before a new one is created, and this call also
        // empties the queue.
        stop();
        worker = new InvoiceUploadThread(pendingQueue);
        worker.start();
    }

    public void stop() {
        AppLog.debug("tracer--->>>>", "MiRleAutoExecutor Stop");
        if (worker != null) {
            worker.shutdown();
        }
        pendingQueue.clear();
    }

    /*
     * 私有构造，防止新建对象
     * */
    private InvoiceUploadManager() {
    }

    /*
     * 内部类实现单例模式  延迟加载
     *
     * */
    private static class SingletonHolder {
        private static final InvoiceUploadManager INSTANCE = new InvoiceUploadManager();
    }

    public static InvoiceUploadManager getInstance() {
        return InvoiceUploadManager.SingletonHolder.INSTANCE;
    }

}

/*
 * Drains the shared invoice queue on its own thread, sends each record to the invoice service and
 * writes the outcome back to the database. The record's sentState chooses the request: 1 and 2
 * send the invoice info, while 4 and 5 send the reverse-invoice info. A reply of "1" moves 1 or 2
 * to 0 and 4 or 5 to 3. Any other reply sets -1. An exception sets 2 or 5 and puts the record back
 * on the manager's queue for another attempt. Records are taken one at a time, with a 300 ms pause
 * before each upload.
 */
package app.invoice2;

import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.MiRleInvoiceUploadResult;

import java.util.concurrent.LinkedBlockingQueue;

import app.invoice.InvoiceService;
import app.db.DatabaseHelper2;
import logging.AppLog;
import logger.AppLogger;

public class InvoiceUploadThread extends Thread {

    /**
     * Shared with InvoiceUploadManager, which adds to and clears it while this thread takes from
     * it.
     */
    private LinkedBlockingQueue<MiRleInvoiceData> queue;

    public InvoiceUploadThread(LinkedBlockingQueue<MiRleInvoiceData> queue) {
        this.queue = queue;
    }

    /**
     * Set to true only by shutdown(); run() exits when this is true before a take or at the moment an
     * interrupt is caught.
     */
    private volatile boolean isRun = false;

    /**
     * The interrupt wakes run() from take() or sleep() so it sees the flag. The flag itself is
     * read only at the top of the loop and in the interrupt handler.
     */
    public void shutdown() {
        isRun = true;
        interrupt();
    }

    @Override
    public void run() {
        // Interrupts that do not come from shutdown() are logged and ignored, so the worker keeps
        // taking items; once shut down it takes none (an interrupt swallowed during an upload would
        // otherwise leave it competing with the next worker for the queue).
        while (!isRun) {
            MiRleInvoiceData invoiceData = null;
            try {
                AppLog.debug("tracer--->>>", "queue Take！！！！！！！！！！！！！");
                invoiceData = queue.take();
                // Spaces requests at least 300 ms apart. An interrupt here (a shutdown can reach a
                // worker that has just taken what the next worker's loadPending() queued) hands the
                // taken item back to the queue.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                AppLog.debug("tracer--->>>", "InterruptedException!!!!!!!!!!!!!!!");
                if (invoiceData != null) {
                    queue.add(invoiceData);
                }
                if (isRun) {
                    break;
                }
                continue;
            }
            uploadInvoice(invoiceData);
        }
    }

    private void uploadInvoice(MiRleInvoiceData invoiceData) {
        if (invoiceData == null) return;

        long startTime = System.currentTimeMillis();

        try {

            final MiRleInvoiceUploadResult result = parseResult(invoiceData);

            // A null parse result, such as one from an empty response body, leaves the record and
            // its database row unchanged, and the record is not re-queued.
            if (result == null) return;

            if ("1".equals(result.REPLY)) {
                markSuccess(startTime, invoiceData, result);
            } else {
                // Any reply other than "1" counts as a final rejection: markFailed sets sentState
                // to -1, which is not one of the states loadPending() reloads.
                markFailed(startTime, invoiceData, result.MESSAGE, true);
            }

        } catch (Exception e) {
            // Exceptions from the request or the parse count as retryable. The record keeps a
            // retry state (2 or 5) and goes back to the shared queue, so the worker tries it again
            // after the items ahead of it.
            markFailed(startTime, invoiceData, e.getMessage(), false);
            InvoiceUploadManager.getInstance().enqueue(invoiceData);
        }
    }

    public static MiRleInvoiceUploadResult parseResult(MiRleInvoiceData invoiceData) throws Exception {
        final String requestJson;

        String invoiceInfo = invoiceData.getInvoiceInfo();

        if (invoiceData.getSentState() == 4 || invoiceData.getSentState() == 5) {
            requestJson = InvoiceService.sendRawRequest(invoiceData.getReverseInvoiceInfo());
        } else {
            requestJson = InvoiceService.sendRawRequest(invoiceInfo);
        }

        return JsonUtil.getGson().fromJson(requestJson, MiRleInvoiceUploadResult.class);

    }

    public static void markFailed(long startTime, MiRleInvoiceData invoiceData, String errorMsg, boolean isServerError) {
        long endTime = System.currentTimeMillis();
        String msg = null;
        // Stays 0 when the incoming state is none of 1, 2, 4, 5, so a non-server failure then
        // stores 0.
        int sendState = 0;
        if (invoiceData.getSentState() == 1) {
            sendState = 2;
            msg = " =============后台提交发票失败：" + errorMsg + "=============";
        } else if (invoiceData.getSentState() == 2) {
            sendState = 2;
            msg = " =============后台再次提交发票失败：" + errorMsg + "=============";
        } else if (invoiceData.getSentState() == 4) {
            sendState = 5;
            msg = " =============后台提交退货/反结账发票失败：" + errorMsg + "=============";
        } else if (invoiceData.getSentState() == 5) {
            sendState = 5;
            msg = " =============后台再次提交退货/反结账发票失败：" + errorMsg + "=============";
        }
        // 服务端返回失败时置为 -1，否则置为重试状态
        if (isServerError) {
            invoiceData.setSentState(-1);
        } else {
            invoiceData.setSentState(sendState);
        }

        String logText = "盟立发票，单据ticketUid=" + invoiceData.getTicketUid() + ",请求开始时间：" + startTime + ",结束时间："
                + endTime + ",消耗时间：" + (endTime - startTime) + ",errorMsg=" + msg;

        AppLogger.getInstance().writeLog(logText);

        invoiceData.setUpdatedDatetime(DateUtil.getDateTimeStr());
        invoiceData.setMessage(msg);
        // Persists the new state, so a later loadPending() picks up 2 and 5 again but skips -1.
        DatabaseHelper2.getInstance().update(invoiceData);
    }

    public static void markSuccess(long startTime, MiRleInvoiceData invoiceData, MiRleInvoiceUploadResult result) {

        long endTime = System.currentTimeMillis();
        String msg = null;
        String resultStr = JsonUtil.toJson(result);
        // A state outside 1, 2, 4, 5 stays as it is, msg stays null and no response JSON is
        // stored, but the row is still updated.
        if (invoiceData.getSentState() == 1) {
            msg = "=============后台提交发票成功，回调：" + resultStr + "=============";
            invoiceData.setSentState(0);
            invoiceData.setResponseJson1(resultStr);
        } else if (invoiceData.getSentState() == 2) {
            msg = "=============后台再次提交发票成功，回调：" + resultStr + "=============";
            invoiceData.setSentState(0);
            invoiceData.setResponseJson1(resultStr);
        } else if (invoiceData.getSentState() == 4) {
            msg = "=============后台提交退货/反结账发票成功，回调：" + resultStr + "=============";
            invoiceData.setSentState(3);
            invoiceData.setResponseJson2(resultStr);
        } else if (invoiceData.getSentState() == 5) {
            msg = "=============后台再次提交退货/反结账发票成功，回调：" + resultStr + "=============";
            invoiceData.setSentState(3);
            invoiceData.setResponseJson2(resultStr);
        }

        String logText = "盟立发票，单据ticketUid=" + invoiceData.getTicketUid() + ",请求开始时间：" + startTime + ",结束时间："
                + endTime + ",消耗时间：" + (endTime - startTime) + ",msg=" + msg;

        AppLogger.getInstance().writeLog(logText);
        invoiceData.setUpdatedDatetime(DateUtil.getDateTimeStr());

        DatabaseHelper2.getInstance().update(invoiceData);
    }

}

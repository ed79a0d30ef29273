/*
 * Runs web takeout orders through an automatic state machine on one background thread. Orders are
 * taken from a blocking queue one at a time, and autoProcess picks, from the order's state and the
 * AppSettings2 switches, either a server call (confirm receipt, accept, checkout, ship,
 * third-party delivery) or a local kitchen-print step. A successful call writes the returned state
 * to TakeoutOrderDao, posts a TakeOutOrderAutoEvent and, except after checkout, calls autoProcess
 * again for the next stage on the same thread. Orders outside their dispatch window are put back
 * later by a scheduled executor, keyed by order number plus state, while the static session
 * instance is replaced by startWithSession, fed by offer and stopped by shutdown.
 */
package app.takeout;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import app.orderlog.OrderEventLogger;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.util.TimeUtils;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTakeoutOrderExt;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkWaimaiTimes;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAddItem;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderItem;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import cn.valririo.www.vo.web_order.Productorder;

import com.android.volley.toolbox.RequestFuture;

import app.settings.AppSettings2;
import app.settings.OperateLogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import res.StringRes2;

import org.json.JSONException;
import org.json.JSONObject;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.belrero.HangOrderHelper;

import api.ApiConfig;
import api.ApiRequest;
import api.ApiRequest2;

import app.db.CustomerCache;
import app.db.ProductDao;
import app.db.TakeoutOrderDao;

import logger.AppLogger;
import app.db.DatabaseHelper;
import app.service.TvMarkManager;

import logging.AppLog;

/**
 * 网单自动派送工作线程。
 * <p>
 * 从队列中逐个取出网单，根据订单状态和配置调用对应接口（确认收到、接单、厨打、配送、收银），
 * 状态推进后继续处理下一阶段。
 * <p>
 * 暂不满足处理时间条件的订单会延迟后重新放回队列。
 */
public class WebOrderAutoDispatcher extends Thread {
    /**
     * Single daemon thread that runs the re-queue tasks created by scheduleDelayed, so it does not
     * keep the process alive. shutdown calls shutdownNow on it only after setting stopped, so
     * scheduleDelayed returns before scheduling anything on a stopped executor.
     */
    private final ScheduledExecutorService delayExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WebOrderAutoDispatcher-Delay");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Pending delayed re-queue futures keyed by buildDedupKey (order number or id, plus state).
     * Each task removes its own entry when it fires, and isPendingDispatch reads the map to refuse
     * duplicates. It is a concurrent map because the worker thread, the delay thread and offer
     * callers all touch it.
     */
    private final Map<String, ScheduledFuture<?>> delayedTasks = new ConcurrentHashMap<>();
    /**
     * Absolute trigger time in epoch millis for each entry in delayedTasks, under the same key.
     * scheduleDelayed compares it with a new request so that only an earlier trigger replaces an
     * existing task.
     */
    private final Map<String, Long> delayedTimes = new ConcurrentHashMap<>();
    // 最近一次跳过日志时间缓存，用于在60秒内抑制重复的跳过日志
    private final Map<String, Long> recentSkipTimes = new ConcurrentHashMap<>();
    /**
     * Set only by shutdown. It is volatile because the worker thread reads it in run and the delay
     * thread reads it inside scheduled tasks.
     */
    private volatile boolean stopped = false;
    /**
     * Shared with offer and with delayed tasks. run blocks on take, so an empty queue parks the
     * worker until an order arrives or the thread is interrupted.
     */
    private LinkedBlockingQueue<ProductOrderAndItems> orderQueue;
    /**
     * Cashier passed to buildTicket in issueTicket. It is set only in the constructor and stays
     * null when no cashier was logged in at that moment.
     */
    private SdkCashier loginCashier;
    // 当前正在处理的订单，用于避免重复放入队列
    private volatile ProductOrderAndItems processingOrder;
    // 最近一次自动收银出单的订单号，用于跳过连续相同订单
    private String lastCheckoutOrderNo;

    /**
     * 接收用于缓存待处理网单的阻塞队列。
     * 若已登录收银员，则深拷贝一份当前收银员用于出单。
     * @param orderQueue 待处理网单的阻塞队列
     */
    public WebOrderAutoDispatcher(LinkedBlockingQueue<ProductOrderAndItems> orderQueue) {
        this.orderQueue = orderQueue;
        // Both checks are needed because either cashierData or its login cashier may be null, and
        // in that case loginCashier stays null.
        if (AppState.cashierData != null && AppState.cashierData.getLoginCashier() != null) {
            this.loginCashier = AppState.cashierData.getLoginCashier().deepCopy();
        }
    }

    /**
     * 线程入口。循环执行“取出 → 处理”，每次只处理一单；
     * 在 {@link #stopped} 为 true 时被中断则退出。
     */
    @Override
    public void run() {
        // The loop has no exit other than the return taken on an interrupt after stopped is set,
        // so the thread ends only after shutdown.
        while (true) {
            try {
                AppLog.debug("chl", "queue Take\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                // processingOrder is set before processing so that isPendingDispatch and the
                // delayed tasks can see which order is in progress and do not queue the same order
                // in the same state again.
                processingOrder = orderQueue.take();
                // SystemClock.sleep does not throw on interrupt; an interrupt arriving during this
                // pause is deferred to the next interruptible call.
                SystemClock.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                AppLog.debug("chl", "InterruptedException!!!!!!!!!!!!!!!");
                // 被 shutdown() 中断时退出线程
                if (stopped) {
                    return;
                }
                continue;
            }
            AppLog.debug("chl", "autoProcessOrders: " + processingOrder);
            // 处理结束后清空当前订单
            try {
                // autoProcess may recurse through several stages of the same order before it
                // returns, so one take can carry an order from confirm receipt through to delivery
                // or checkout.
                autoProcess(processingOrder);
            } catch (Exception e) {
                // one order's failure must not end the thread: the orders after it stay to be processed
                e.printStackTrace();
                AppLogger.getInstance().error("WebOrderAutoDispatcher autoProcess failed: " + e);
            } finally {
                // Cleared in finally so that a failed order does not keep blocking re-offers of
                // itself through isPendingDispatch.
                processingOrder = null;
            }
        }
    }

    /** The session's dispatcher, started with the session. */
    private static WebOrderAutoDispatcher session;

    /**
     * Starts the session's dispatcher (after any earlier one) and hands it the stored web orders still open
     * (neither cancelled 3, completed 4 nor checked out here 100).
     */
    public static synchronized void startWithSession() {
        // Returns before touching session, so a dispatcher that is already running is left as it
        // is.
        if (AppState.valririoAccount == null) {
            return;
        }
        // The previous dispatcher is stopped and interrupted first. Its queue goes with it,
        // because the new dispatcher gets a fresh, unbounded queue, and the stored open orders are
        // reloaded below.
        if (session != null) {
            session.shutdown();
        }
        session = new WebOrderAutoDispatcher(new LinkedBlockingQueue<ProductOrderAndItems>());
        session.start();
        // Each stored order goes through offer, so its duplicate checks apply to the reload as
        // well.
        for (ProductOrderAndItems order : TakeoutOrderDao.getInstance().queryOrdersFull("state NOT IN (?,?,?)",
                new String[]{"3", "4", "100"}, 0, false, "id")) {
            offer(order);
        }
    }

    /** Hands an order to the session's dispatcher unless it is queued or being processed already. */
    public static synchronized void offer(ProductOrderAndItems order) {
        // isPendingDispatch covers an order being processed or waiting in a delayed task, and
        // contains covers an order already waiting in the queue. contains relies on the order's
        // equals, while the other check uses isSameOrder.
        if (session != null && order != null && !session.isPendingDispatch(order) && !session.orderQueue.contains(order)) {
            session.orderQueue.offer(order);
        }
    }

    /**
     * 判断两个网单是否为相同状态下的同一订单（按订单号或 id 比较）。
     */
    public static boolean isSameOrder(ProductOrderAndItems orderA, ProductOrderAndItems orderB) {
        // A null on either side never matches, which lets callers pass processingOrder while it is
        // null.
        if (orderA == null || orderB == null) {
            return false;
        }

        Integer stateA = orderA.getState();
        Integer stateB = orderB.getState();
        // The state must match first, so the same order in a different state counts as a different
        // item and can be queued again after it advances. Example: order A1 in state 5 and A1 in
        // state 100 are not the same.
        if (stateA == null || !stateA.equals(stateB)) {
            return false;
        }

        String orderNoA = orderA.getOrderNo();
        String orderNoB = orderB.getOrderNo();
        // An empty order number on A, or two different order numbers, falls through to the id
        // comparison, so orders can still match by id.
        if (!TextUtils.isEmpty(orderNoA) && TextUtils.equals(orderNoA, orderNoB)) {
            return true;
        }

        Long idA = orderA.getId();
        Long idB = orderB.getId();
        // A null id on A gives false.
        return idA != null && idA.equals(idB);
    }

    /**
     * 判断目标订单当前是否正在处理或已有未完成的延迟任务，
     * 用于避免对同一订单重复入队。
     *
     * @param orderWithItems 需要比较的网单及明细
     * @return true 表示同一订单已经被调度；false 表示可安全重新入队
     */
    public boolean isPendingDispatch(ProductOrderAndItems orderWithItems) {
        if (isSameOrder(orderWithItems, processingOrder)) {
            return true;
        }
        // The key includes the state, so only a delayed task for the same order in the same state
        // counts. A future that has already run or was cancelled is ignored even if its map entry
        // is still present.
        ScheduledFuture<?> future = delayedTasks.get(buildDedupKey(orderWithItems));
        return future != null && !future.isCancelled() && !future.isDone();
    }

    /**
     * 记录自动处理过程中的跳过/停滞原因，写入日志和订单事件日志。
     *
     * @param o 当前网单
     * @param reason 跳过或停滞的原因
     */
    private void skipOrder(ProductOrderAndItems o, String reason) {
        // A null order is logged every time, without the 60-second throttle, because there is no
        // key to throttle on.
        if (o == null) {
            AppLogger.getInstance().info("WebOrderAutoDispatcher,订单为空，跳过原因=" + reason);
            return;
        }
        // A throttled repeat returns before both the app log and the order event log are written.
        if (!shouldRecordSkip(o, reason)) {
            return;
        }
        AppLogger.getInstance().info("WebOrderAutoDispatcher," + HangOrderHelper.getSourceName(o.getOrderSource())
                + "外卖orderNo=" + o.getOrderNo() + ",state=" + o.getState() + " 跳过原因=" + reason);
        // The same state is passed as both the before and the after value, because a skip does not
        // change it.
        int state = o.getState();
        OrderEventLogger.logSkipReason(o.getOrderNo(), o.getId(), null, resolveLogTag(state),
                "auto_task", o.getOrderSource(), state, state, reason);
    }

    /**
     * 对相同订单、相同原因的跳过日志做限频，按“订单标识 + 原因”聚合，60秒内只记录一次。
     */
    private boolean shouldRecordSkip(ProductOrderAndItems o, String reason) {
        // Example: order A1 in state 5 skipped with reason R gives the key A1_5|R. A second skip
        // with that key within 60000 ms returns false, and one 60 s or more later is recorded
        // again.
        String dedupKey = buildDedupKey(o) + "|" + reason;
        long now = System.currentTimeMillis();
        Long lastSkipTime = recentSkipTimes.get(dedupKey);
        if (lastSkipTime != null && now - lastSkipTime < 60000) {
            return false;
        }
        // Pruning runs only once the map holds more than 512 keys and removes entries that are 60
        // s or older. remove(key, value) keeps an entry that another thread refreshed in the
        // meantime, and removing while iterating is allowed on a ConcurrentHashMap.
        if (recentSkipTimes.size() > 512) {
            for (Map.Entry<String, Long> entry : recentSkipTimes.entrySet()) {
                Long timestamp = entry.getValue();
                if (timestamp != null && now - timestamp >= 60000) {
                    recentSkipTimes.remove(entry.getKey(), timestamp);
                }
            }
        }
        recentSkipTimes.put(dedupKey, now);
        return true;
    }

    /**
     * 以订单号请求订单状态变更接口，同步等待结果；请求异常时返回 null。
     */
    private ApiRespondData<OrderStateResult> requestOrderState(String url, String orderNo) {
        // The parameters start as a new HashMap built from ApiConfig.DefaultParams, so adding
        // orderNo does not change the shared defaults.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        // RequestFuture makes this method block the calling thread until Volley delivers a
        // response or an error; callers run it on the worker thread.
        RequestFuture future = RequestFuture.newFuture();
        ApiRequest2<OrderStateResult> request = new ApiRequest2<>(url, params,
                OrderStateResult.class, future,
                AppState.valririoAccount.getValririoTocken().getAccessToken());
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
        try {
            // get waits without a timeout; the wait ends with a response, a failure under the
            // retry policy, or an interrupt.
            ApiRespondData<OrderStateResult> apiRespondData = (ApiRespondData<OrderStateResult>) future.get();
            // A failed reply is logged but still returned, so callers can tell null (the request
            // threw) from a failure reply that carries messages.
            logResponseError(url, params, apiRespondData);
            return apiRespondData;
        } catch (Exception e) {
            // The interrupt flag is restored so that the run loop's next take throws and checks
            // stopped.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logRequestError(url, params, e);
            return null;
        }
    }

    /**
     * 配送完成订单根据配置自动打印配送小票。
     */
    private void printDeliveryReceiptIfNeeded(ProductOrderAndItems o) {
        // The decision comes from HangOrderHelper, while the log also records the global print
        // setting next to it, for tracing.
        boolean shouldPrintDeliveryReceipt = HangOrderHelper.needDeliveryReceiptPrint(o);
        AppLogger.getInstance().info("配送小票自动打印判断 orderNo=", o.getOrderNo(),
                ", deliveryType=" + o.getDeliveryType(),
                ", orderSource=" + o.getOrderSource(),
                ", needPrintDeliveryReceipt=" + shouldPrintDeliveryReceipt,
                ", printDeliverReceipts=" + AppSettings2.isPrintDeliverReceipts());
        if (shouldPrintDeliveryReceipt) {
            HangOrderHelper.printDeliveryReceipt(o);
        }
    }

    /**
     * 记录请求异常详情，包含 URL、请求参数与异常。
     *
     * @param url    本次请求的接口 URL
     * @param params 随请求提交的整体参数集合
     * @param e      捕获到的异常实例
     */
    public static void logRequestError(String url, Map<String, Object> params, Exception e) {
        // The parameters, including the copied default ones, are serialized with the shared Gson
        // into the log line.
        String log = "请求出错：url: " + url + ", 参数：" + JsonUtil.getGson().toJson(params) + ", 错误：" + e;
        AppLogger.getInstance().error(log);

    }

    /**
     * 请求返回失败时记录 VolleyError 或业务错误信息。
     *
     * @param url    当前请求地址
     * @param params 请求的原始入参
     * @param data   解析后的结果，可为空
     */
    public static void logResponseError(String url, Map<String, Object> params, ApiRespondData<?> data) {
        // A null reply is not logged here, because callers report it themselves. A VolleyError is
        // preferred over the business error messages when both exist.
        if (data != null && !data.isSuccess()) {
            String error = data.getVolleyError() != null ? data.getVolleyError().toString() : data.getAllErrorMessage();
            AppLogger.getInstance().error("请求出错：url: " + url + ", 参数：" + JsonUtil.getGson().toJson(params) + ", 错误：" + error);
        }
    }

    /**
     * 通过 queryProductOrderInfoForClient 接口获取最新网单详情并与当前网单合并；
     * 失败时返回 null。
     */
    private ProductOrderAndItems refreshOrderDetail(ProductOrderAndItems o) {
        // Without an order number no request is made and null is returned, which autoProcess
        // treats as a failed refresh and so skips checkout.
        String orderNo = o.getOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "orderService/queryProductOrderInfoForClient");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        RequestFuture future = RequestFuture.newFuture();
        ApiRequest2<ProductOrderInfo> request = new ApiRequest2<>(url, params,
                ProductOrderInfo.class, future,
                AppState.valririoAccount.getValririoTocken().getAccessToken());
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
        try {
            ApiRespondData<ProductOrderInfo> apiRespondData = (ApiRespondData<ProductOrderInfo>) future.get();
            logResponseError(url, params, apiRespondData);
            // A successful reply without a product order returns null. When mergeOrderDetail gives
            // null, the unrefreshed input order is returned instead, so checkout goes on with the
            // local details.
            if (apiRespondData != null && apiRespondData.isSuccess()) {
                ProductOrderInfo info = apiRespondData.getResult();
                if (info != null && info.getProductOrder() != null) {
                    ProductOrderAndItems merged = HangOrderHelper.mergeOrderDetail(info, o);
                    return merged != null ? merged : o;
                }
            }
            return null;
        } catch (Exception e) {
            // The interrupt flag is restored for the run loop, as in requestOrderState.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logRequestError(url, params, e);
            return null;
        }
    }

    /**
     * 从接单返回的原始 JSON 中解析外卖扩展信息并保存。
     */
    public static void applyWaimaiExt(ProductOrderAndItems o, ApiRespondData<OrderStateResult> data) {
        // Only a reply that has a result field saves anything. A JSONException is rethrown
        // unchecked, so it leaves autoProcess and is caught and logged by run.
        try {
            JSONObject jsonObject = data.getRawJson();
            if (jsonObject.has("result")) {
                String jsonBody = jsonObject.getString("result");
                AppLog.info("result = " + jsonBody);
                SdkTakeoutOrderExt ext = JsonUtil.getGson().fromJson(jsonBody, SdkTakeoutOrderExt.class);
                //这里Ext的state值要改为原订单的状态
                ext.setState(o.getState());
                HangOrderHelper.saveWaimaiExt(ext);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 对不满足当前处理时间、但后续可继续自动处理的网单安排延迟回队列。
     * 已有更早触发的延迟任务时不再重复登记。
     */
    private void scheduleDelayed(final ProductOrderAndItems o, String reason) {
        // Nothing is scheduled after shutdown, and a null order is ignored.
        if (o == null || stopped) {
            return;
        }
        final String dedupKey = buildDedupKey(o);
        // The delay is the time left until the preparation time when that time lies in the future,
        // otherwise 30 s; see getScheduleDelay.
        long delayMillis = getScheduleDelay(o);
        long triggerAt = System.currentTimeMillis() + delayMillis;
        ScheduledFuture<?> existingFuture = delayedTasks.get(dedupKey);
        Long existingTriggerAt = delayedTimes.get(dedupKey);
        // Example: an existing task fires at now+60 s and the new request computes now+30 s, so
        // the old task is cancelled and replaced. If the new one would fire at now+90 s, the
        // existing task is kept and the skip is logged with the suffix.
        if (existingFuture != null && !existingFuture.isCancelled() && !existingFuture.isDone()) {
            if (existingTriggerAt == null || existingTriggerAt <= triggerAt) {
                skipOrder(o, reason + "，已存在延迟任务");
                return;
            }
            // cancel(false) lets a task that has already started run to its end.
            existingFuture.cancel(false);
        }
        ScheduledFuture<?> future = delayExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // The task removes its own keys first, so isPendingDispatch stops reporting the
                // order once the delay has fired.
                delayedTasks.remove(dedupKey);
                delayedTimes.remove(dedupKey);
                // The order goes back into the queue only if the dispatcher is still running and
                // the same order in the same state is neither being processed nor already queued.
                // isInQueue compares with isSameOrder, not equals.
                if (!stopped && !isSameOrder(o, processingOrder) && !isInQueue(o)) {
                    orderQueue.offer(o);
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
        // Both maps are written under the same key, so the trigger-time comparison above and
        // isPendingDispatch see the same task.
        delayedTasks.put(dedupKey, future);
        delayedTimes.put(dedupKey, triggerAt);
        // The reason is logged after scheduling and is throttled like any other skip.
        skipOrder(o, reason);
    }

    /**
     * 判断队列中是否已有相同状态的同一订单。
     */
    private boolean isInQueue(ProductOrderAndItems orderWithItems) {
        // Linear scan. The queue's iterator is weakly consistent, so orders added or taken during
        // the scan may or may not be seen.
        for (ProductOrderAndItems item : orderQueue) {
            if (isSameOrder(orderWithItems, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断订单是否为状态 -1 且运单类型为 1（已手动取消第三方配送）。
     */
    private boolean isThirdPartyDeliveryCancelled(ProductOrderAndItems orderWithItems) {
        // A null order gives false, which lets handleCancelledDelivery pass the database lookup
        // result in directly.
        return orderWithItems != null
                && orderWithItems.getState() == -1
                && orderWithItems.getLogisticsOrderType() == 1;
    }

    /**
     * Looks up the stored order by number and reports true for stored states 101, 2, 3, 4 and -1,
     * stopping dispatchThirdParty before it places another delivery order. An order missing from
     * the database returns false.
     */
    private boolean isLocalOrderDispatched(ProductOrderAndItems orderWithItems) {
        Productorder localOrder = TakeoutOrderDao.getInstance().findByOrderNo(orderWithItems.getOrderNo());
        if (localOrder == null) {
            return false;
        }
        int localState = localOrder.getState();
        if (localState == 101
                || localState == 2
                || localState == 3
                || localState == 4
                || localState == -1) {
            skipOrder(orderWithItems, "本地订单已进入配送/完成/取消状态，跳过自动配送，state=" + localState);
            return true;
        }
        return false;
    }

    /**
     * Checks the in-memory order first, then the stored copy. When only the stored copy shows the
     * cancellation, its state and logistics fields are copied onto the in-memory order before the
     * skip is logged. A true result stops autoProcess before its switch.
     */
    private boolean handleCancelledDelivery(ProductOrderAndItems orderWithItems) {
        if (isThirdPartyDeliveryCancelled(orderWithItems)) {
            skipOrder(orderWithItems, "已手动取消第三方配送，停止一键接单后续自动配送流程");
            return true;
        }
        ProductOrderAndItems localOrder = TakeoutOrderDao.getInstance().findByOrderNo(orderWithItems.getOrderNo());
        if (isThirdPartyDeliveryCancelled(localOrder)) {
            orderWithItems.setState(localOrder.getState());
            orderWithItems.setLogisticsOrderUid(localOrder.getLogisticsOrderUid());
            orderWithItems.setLogisticsOrderType(localOrder.getLogisticsOrderType());
            orderWithItems.setLogisticsPlatform(localOrder.getLogisticsPlatform());
            skipOrder(orderWithItems, "本地订单已手动取消第三方配送，停止一键接单后续自动配送流程");
            return true;
        }
        return false;
    }

    /**
     * Places a platform delivery order under a freshly generated logistics uid. On success
     * applyDeliveryResult writes state 101 and the logistics data; on failure the first server
     * message is shown as a toast; a null reply only logs a skip. autoProcess is not called again
     * afterwards.
     */
    private void dispatchThirdParty(ProductOrderAndItems o) {
        if (isLocalOrderDispatched(o)) {
            return;
        }
        // The uid is generated before the request so that the same value is sent to the server and
        // later stored on success.
        long uuid = NumberUtil2.generateUid();
        ApiRespondData<TakeoutDeliverOrder> deliverOrder = addDeliveryOrder(o, uuid, o.getCargoType());
        if (deliverOrder != null) {
            if (deliverOrder.isSuccess()) {
                OrderEventLogger.logDeliveryResult(o.getOrderNo(), o.getId(), null, "success",
                        "auto_task", o.getOrderSource(), o.getState(), 101,
                        "平台配送下单成功", null);
                applyDeliveryResult(o, uuid, deliverOrder);
            } else {
                OrderEventLogger.logDeliveryResult(o.getOrderNo(), o.getId(), null, "fail",
                        "auto_task", o.getOrderSource(), o.getState(), null,
                        "平台配送下单失败", OrderEventLogger.joinMessages(deliverOrder.getMessages()));
                AppLog.debug("chl", "data status ==== " + deliverOrder.getStatus());
                final String[] messages = deliverOrder.getMessages();
                if (messages != null && messages.length > 0) {
                    // The toast is shown through the main handler because UI calls must run on the
                    // main thread; messages is final so the Runnable can capture it.
                    ManagerApp.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ManagerApp.getInstance().showToast(messages[0]);
                        }
                    });
                }
            }
        } else {
            skipOrder(o, "平台配送下单接口返回空，流程暂停");
        }
    }

    /**
     * 根据接口返回的状态更新网单并持久化；配送成功时判断是否打印配送小票，
     * 收银成功时出单，其余情况继续自动处理下一阶段。
     */
    private void handleOrderStateResult(ProductOrderAndItems o, ApiRespondData<OrderStateResult> respondData,
                                        boolean isComplete, boolean isCheckout) {
        // Expects a non-null result; callers reach this method only after isSuccess returned true.
        OrderStateResult result = respondData.getResult();
        long id = o.getId();
        int resultState = result.getState();
        // The database is written before the in-memory order and before the event, so listeners
        // that read the database see the new state.
        TakeoutOrderDao.getInstance().updateState(id, resultState);
        o.setState(resultState);
        postAutoEvent(new TakeOutOrderAutoEvent(o.getOrderNo(), resultState));
        if (isComplete) {
            printDeliveryReceiptIfNeeded(o);
        } else if (isCheckout) {
            // A return of 0 leads to issuing the ticket; any other value only shows the
            // already-checked-out toast.
            if (OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), result) == 0) {
                // 连续收到相同订单时不重复出单
                if (lastCheckoutOrderNo != null && lastCheckoutOrderNo.equals(o.getOrderNo())) {
                    AppLogger.getInstance().info("一键接单收银遇到连续相同订单，orderNo=", o.getOrderNo());
                    return;
                }
                // The order number is stored before the ticket is issued, so the next checkout of
                // the same number is treated as a repeat even if issueTicket throws.
                lastCheckoutOrderNo = o.getOrderNo();
                HangOrderHelper.markOrderAutoProcessing(o);
                issueTicket(o);
            } else {
                ManagerApp.getInstance().getMainHandler().post(() -> toastCheckedOutAgain());
            }
            // syncOrderState runs for each checkout result whichever branch above was taken,
            // except when the repeat check returned early.
            HangOrderHelper.syncOrderState(o.getDeliveryType(), resultState, o.getOrderNo());
        }

        // After checkout the chain ends. Every other stage pauses 100 ms and re-enters autoProcess
        // with the new state, so each stage adds one nested call; for example, 0 returns 1, accept
        // returns a later state, and so on.
        if (!isCheckout) {
            SystemClock.sleep(100);
            // 根据新的订单状态继续自动处理
            autoProcess(o);
        }
    }

    /**
     * 调用 orderService/orderComplete 完成订单（自动收银）。
     */
    private ApiRespondData<OrderStateResult> completeOrder(String orderNo) {
        // An empty order number returns null, the same as a failed request, so callers treat both
        // as an empty reply.
        ApiRespondData<OrderStateResult> result = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.baseUrl + "orderService/orderComplete";
            result = requestOrderState(url, orderNo);
        }
        return result;
    }

    /**
     * 调用 orderService/orderShipping 对订单进行配送确认。
     */
    private ApiRespondData<OrderStateResult> shipOrder(String orderNo) {
        ApiRespondData<OrderStateResult> result = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.baseUrl + "orderService/orderShipping";
            result = requestOrderState(url, orderNo);
        }
        return result;
    }

    /***
     * 调用 pos/v1/logisticsOrder/addByProductOrder 接口下第三方配送单。
     * @param orderWithItems    网单
     * @param logisticsOrderUid 本次生成的运单 uid
     * @param cargoType         货物类型
     * @return 接口返回结果，请求失败时为 null
     */
    private ApiRespondData<TakeoutDeliverOrder> addDeliveryOrder(ProductOrderAndItems orderWithItems, long logisticsOrderUid, Integer cargoType) {
        // Returns null both for an empty order number and when the request throws;
        // dispatchThirdParty logs both as an empty reply.
        ApiRespondData<TakeoutDeliverOrder> deliveryResult = null;
        String webOrderNo = orderWithItems.getOrderNo();
        if (!TextUtils.isEmpty(webOrderNo)) {
            String url = ApiConfig.buildUrl(ApiConfig.posUrl, "pos/v1/logisticsOrder/addByProductOrder");

            Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
            params.put("webOrderNo", webOrderNo);

            params.put("platForm", orderWithItems.getLogisticsPlatform());
            params.put("logisticsOrderUid", logisticsOrderUid);
            params.put("cargoType", cargoType);
            BigDecimal cargoNum = orderWithItems.getCargoNum();
            // A missing cargo number or weight is sent as zero rather than omitted.
            params.put("cargoNum", cargoNum == null ? BigDecimal.ZERO : cargoNum);
            BigDecimal cargoWeight = orderWithItems.getCargoWeight();
            params.put("cargoWeight", cargoWeight == null ? BigDecimal.ZERO : cargoWeight);

            // Each order item is converted with the order's package flag; an empty item list sends
            // an empty items array.
            List<Item> orderItems = orderWithItems.getOrderItems();
            List<ProductOrderAddItem> items = new ArrayList<>(orderItems.size());
            for (Item item : orderItems) {
                items.add(ProductOrderAddItem.fromProductOrderItem(item, orderWithItems.getIsNeedPackage()));
            }
            params.put("items", items);


            // No retry policy is set on this request, unlike requestOrderState, so the request's
            // default applies.
            RequestFuture future = RequestFuture.newFuture();
            ApiRequest2<TakeoutDeliverOrder> request = new ApiRequest2<>(url, params,
                    TakeoutDeliverOrder.class, future,
                    AppState.valririoAccount.getValririoTocken().getAccessToken());
            ManagerApp.getRequestQueue().add(request);
            try {
                // An ExecutionException is only printed, and null is returned.
                deliveryResult = (ApiRespondData<TakeoutDeliverOrder>) future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return deliveryResult;
    }

    /**
     * 按会员号查询会员信息。
     */
    private ApiRespondData<SdkCustomer> queryCustomerByNumber(String customerNumber) {
        // Same blocking pattern as the other requests; null is returned when the request throws,
        // and callers skip checkout in that case.
        String url = ApiConfig.buildUrl(ApiConfig.posUrl, "pos/v1/customer/queryCustomerByNumber");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("customerNumber", customerNumber);
        RequestFuture future = RequestFuture.newFuture();
        ApiRequest2<SdkCustomer> request = new ApiRequest2<>(url, params,
                SdkCustomer.class, future,
                AppState.valririoAccount.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(request);

        ApiRespondData<SdkCustomer> apiRespondData = null;
        try {
            apiRespondData = (ApiRespondData<SdkCustomer>) future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return apiRespondData;
    }

    /**
     * 根据当前订单状态与配置选择下一步动作：
     * - 0：确认收到
     * - 1：自动接单
     * - 2：自动收银
     * - 3/4：无需继续处理
     * - 5/8：自动厨打，或转入自动配送/自动收银
     * - 100：自动配送
     * - 102：第三方平台配送下单
     * - 103：通用配送
     */
    private void autoProcess(ProductOrderAndItems orderWithItems) {
        if (orderWithItems == null) {
            AppLogger.getInstance().info("WebOrderAutoDispatcher,订单为空，跳过自动流程");
            return;
        }
        // The state is read once into an int; the switch below uses this value even when handlers
        // change the order's state.
        int state = orderWithItems.getState();
        AppLog.debug("chl", "一键设置  state  = " + state);
        String orderNo = orderWithItems.getOrderNo();
        long id = orderWithItems.getId();
        // 有预约时间或送达时间的为预约单
        int orderType = (orderWithItems.getReservationTime() != null || orderWithItems.getDeliveryTime() != null) ? 1 : 0;

        // The low-income filter applies only to orders for which isMeituanWaimai or isElemeWaimai
        // is true, only when the setting is on, and only when the flag equals 1. It runs before
        // every state, including nested calls.
        if ((orderWithItems.isMeituanWaimai() || orderWithItems.isElemeWaimai())) {
            ProductOrderTakeAwayInfo takeAwayInfo = orderWithItems.getTakeAwayInfo();
            if (AppSettings2.isSkipLowIncomeOrder()
                    && takeAwayInfo != null
                    && takeAwayInfo.getLowIncomeOrder() != null
                    && takeAwayInfo.getLowIncomeOrder() == 1) {
                skipOrder(orderWithItems, "低收入订单，不进入自动处理流程");
                return;
            }
        }
        String orderSource = orderWithItems.getOrderSource();
        // Because this check comes before the switch, a cancelled third-party delivery stops every
        // state, including stages reached by recursion.
        if (handleCancelledDelivery(orderWithItems)) {
            return;
        }
        switch (state) {
            // Confirm receipt does not depend on any setting; on success the chain continues with
            // the state returned by the server.
            case 0: {
                OrderEventLogger.logReceiveStart(orderNo, orderWithItems.getId(), null,
                        "auto_task", orderSource, state, "一键确认收到");
                ApiRespondData<OrderStateResult> respondData = confirmReceived(orderNo);
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        OrderEventLogger.logReceiveResult(orderNo, orderWithItems.getId(), null, "success",
                                "auto_task", orderSource, state,
                                respondData.getResult() != null ? respondData.getResult().getState() : null,
                                "确认收到成功", null);
                        handleOrderStateResult(orderWithItems, respondData, false, false);
                    } else {
                        OrderEventLogger.logReceiveResult(orderNo, orderWithItems.getId(), null, "fail",
                                "auto_task", orderSource, state, null,
                                "确认收到失败", OrderEventLogger.joinMessages(respondData.getMessages()));
                        handleFailedResult(orderWithItems, respondData, false);
                    }
                } else {
                    skipOrder(orderWithItems, "确认收到接口返回空，流程暂停");
                }
                break;
            }
            case 1: {
                if (AppSettings2.isAutoReceiveEnabled()) {
                    OrderEventLogger.logReceiveStart(orderNo, orderWithItems.getId(), null,
                            "auto_task", orderSource, state, "一键接单");
                    ApiRespondData<OrderStateResult> respondData = receiveOrder(orderNo);
                    if (respondData != null) {
                        if (respondData.isSuccess()) {
                            OrderEventLogger.logReceiveResult(orderNo, orderWithItems.getId(), null, "success",
                                    "auto_task", orderSource, state,
                                    respondData.getResult() != null ? respondData.getResult().getState() : null,
                                    "接单成功", null);
                            // applyWaimaiExt runs before handleOrderStateResult, so the extension
                            // is saved with the order's state at that moment, 1. The receipt print
                            // and TV mark below run only after the nested stages have returned.
                            applyWaimaiExt(orderWithItems, respondData);
                            handleOrderStateResult(orderWithItems, respondData, false, false);
                            boolean shouldPrintReceipt = AppSettings2.isPrintReceiveReceipts();
                            AppLogger.getInstance().info("接单小票自动打印判断 orderNo=",
                                    orderNo, ", printReceiveReceipts=" + shouldPrintReceipt);
                            if (shouldPrintReceipt) {
                                HangOrderHelper.printReceiptByType(processingOrder, 2, false);
                            } else {
                                AppLogger.getInstance().info(orderNo + "接单小票打印已关闭，跳过打印任务, printType=2, isReprint=false");
                            }
                            TvMarkManager.getInstance().sendTvMark(
                                    TvMarkVo.buildByProductOrderAndItems(processingOrder, false),
                                    DatabaseHelper.buildTvMarkKey(processingOrder));
                        } else {
                            OrderEventLogger.logReceiveResult(orderNo, orderWithItems.getId(), null, "fail",
                                    "auto_task", orderSource, state, null,
                                    "接单失败", OrderEventLogger.joinMessages(respondData.getMessages()));
                            handleFailedResult(orderWithItems, respondData, false);
                        }
                    } else {
                        skipOrder(orderWithItems, "自动接单接口返回空，流程暂停");
                    }
                } else {
                    skipOrder(orderWithItems, "已关闭自动接单，停留在待接单状态");
                }
                break;
            }
            case 2: {
                if (AppSettings2.isAutoCheckoutEnabled()) {
                    // A reservation that is not yet due is skipped without a delayed retry; the
                    // order then waits for a later offer.
                    if (!HangOrderHelper.isReserveTimeReached(orderWithItems)) {
                        skipOrder(orderWithItems, "预约单未到处理时间，跳过自动收银");
                        break;
                    }
                    if (orderWithItems.getDowngraded() == 1) {
                        skipOrder(orderWithItems, "降级单不执行自动收银");
                        break;
                    }
                    // The refreshed details are fetched from the server; null stops checkout.
                    ProductOrderAndItems orderWithItemsRefresh = this.refreshOrderDetail(orderWithItems);
                    if (orderWithItemsRefresh == null) {
                        skipOrder(orderWithItems, "收银前刷新网单详情失败，跳过自动收银");
                        break;
                    }
                    // 收银前检查是否存在序列号商品
                    if (AppConfig.enableSerialTracking && FeatureSwitch.isSerialNumberCheckEnabled()) {
                        // Any item whose state is not 2, whose quantity is positive and whose
                        // productUid is found by ProductDao.query stops automatic checkout for the
                        // whole order.
                        for (ProductOrderItem item : orderWithItemsRefresh.getOrderItems()) {
                            if (item.getState() != 2 && item.getProductQuantity().signum() > 0
                                    && CollectionUtil.isNotEmpty(ProductDao.getInstance()
                                    .query("productUid=?", new String[]{"" + item.getProductUid()}))) {
                                skipOrder(orderWithItemsRefresh, "存在序列号商品，需人工收银");
                                return;
                            }
                        }
                    }
                    // Reservation time and downgraded flag are checked again on the refreshed
                    // order, since the merge may have changed them.
                    if (!HangOrderHelper.isReserveTimeReached(orderWithItemsRefresh)) {
                        skipOrder(orderWithItemsRefresh, "预约单未到处理时间，跳过自动收银");
                        break;
                    }
                    if (orderWithItemsRefresh.getDowngraded() == 1) {
                        skipOrder(orderWithItemsRefresh, "降级单不执行自动收银");
                    } else if (orderWithItemsRefresh.getPayType() == 2) {
                        OrderEventLogger.logCheckoutStart(orderNo, orderWithItems.getId(), null,
                                "auto_task", orderSource, state, "一键收银");
                        SystemClock.sleep(1000);
                        String customerNumber = orderWithItemsRefresh.getCustomerNumber();
                        // With a customer number, the customer lookup must succeed before
                        // checkout. A successful lookup with a null result still checks out, just
                        // without caching a customer.
                        if (!TextUtils.isEmpty(customerNumber)) {
                            ApiRespondData<SdkCustomer> customerRespondData = queryCustomerByNumber(customerNumber);
                            if (customerRespondData != null && customerRespondData.isSuccess()) {
                                SdkCustomer sdkCustomer = customerRespondData.getResult();
                                if (sdkCustomer != null) {
                                    TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, orderWithItemsRefresh.getOrderNo());
                                    // The customer is cached together with the order number before
                                    // completeOrder is called.
                                    CustomerCache.getInstance().put(ticketCustomer);
                                }
                                ApiRespondData<OrderStateResult> respondData = completeOrder(orderWithItemsRefresh.getOrderNo());
                                if (respondData != null) {
                                    if (respondData.isSuccess()) {
                                        OrderEventLogger.logCheckoutResult(orderNo, orderWithItems.getId(), null,
                                                "success", "auto_task", orderSource, state,
                                                respondData.getResult() != null ? respondData.getResult().getState() : null,
                                                "收银接口成功", null);
                                        // The refreshed order is passed on with isCheckout true,
                                        // which ends the chain after the ticket step.
                                        handleOrderStateResult(orderWithItemsRefresh, respondData, false, true);
                                    } else {
                                        OrderEventLogger.logCheckoutResult(orderNo, orderWithItems.getId(), null,
                                                "fail", "auto_task", orderSource, state, null,
                                                "收银接口失败", OrderEventLogger.joinMessages(respondData.getMessages()));
                                        // isCheckout true lets handleFailedResult issue a ticket
                                        // when the server reports state 4 despite the failure.
                                        handleFailedResult(orderWithItemsRefresh, respondData, true);
                                    }
                                } else {
                                    skipOrder(orderWithItemsRefresh, "自动收银接口返回空，流程暂停");
                                }
                            } else {
                                skipOrder(orderWithItemsRefresh, "会员信息查询失败，跳过自动收银");
                            }
                        } else {
                            ApiRespondData<OrderStateResult> respondData = completeOrder(orderWithItemsRefresh.getOrderNo());
                            if (respondData != null) {
                                if (respondData.isSuccess()) {
                                    OrderEventLogger.logCheckoutResult(orderNo, orderWithItems.getId(), null,
                                            "success", "auto_task", orderSource, state,
                                            respondData.getResult() != null ? respondData.getResult().getState() : null,
                                            "收银接口成功", null);
                                    handleOrderStateResult(orderWithItemsRefresh, respondData, false, true);
                                } else {
                                    OrderEventLogger.logCheckoutResult(orderNo, orderWithItems.getId(), null,
                                            "fail", "auto_task", orderSource, state, null,
                                            "收银接口失败", OrderEventLogger.joinMessages(respondData.getMessages()));
                                    handleFailedResult(orderWithItemsRefresh, respondData, true);
                                }
                            } else {
                                skipOrder(orderWithItemsRefresh, "自动收银接口返回空，流程暂停");
                            }
                        }
                    } else {
                        skipOrder(orderWithItemsRefresh, "非线上支付，跳过自动收银");
                    }
                } else {
                    skipOrder(orderWithItems, "已关闭自动收银，停留在待收银状态");
                }
                break;
            }
            case 3:
            case 4: {
                skipOrder(orderWithItems, "订单已完成或已取消，无需继续自动流转");
                break;
            }
            case 5:
            case 8: {
                // pickupMode is assigned only when the condition below gets as far as reading
                // AppConfig.pickupMode.
                int pickupMode;
                // The kitchen-print path needs the setting on and at least one of: delivery type
                // not 3, pickupMode 1 or 6, or serial tracking with pickup cooking both enabled.
                // Example: delivery type 3, pickupMode 2 and no serial tracking skip this block
                // and fall through to the checks below.
                if (AppSettings2.isAutoKitchenPrintEnabled() && (orderWithItems.getDeliveryType() != 3
                        || (pickupMode = AppConfig.pickupMode) == 1 || pickupMode == 6
                        || (AppConfig.enableSerialTracking && FeatureSwitch.isPickupCookingEnabled()))) {
                    // orderType is non-zero when a reservation time or a delivery time is set.
                    if (orderType != 0 && !AppSettings2.isAutoProcessReservation()) {
                        skipOrder(orderWithItems, "预约单未开启自动处理，跳过自动厨打");
                        break;
                    }
                    if (!HangOrderHelper.isReserveTimeReached(orderWithItems)) {
                        skipOrder(orderWithItems, "预约单未到处理时间，跳过自动厨打");
                        break;
                    }
                    // Outside the dispatch window the order is delayed and put back into the
                    // queue, whereas the two checks above only skip.
                    if (!HangOrderHelper.isInDispatchWindow(orderWithItems)) {
                        scheduleDelayed(orderWithItems, "当前不在厨打允许时间，已延迟回队列");
                        break;
                    }
                    OrderEventLogger.logCookStart(orderNo, orderWithItems.getId(), null,
                            "auto_task", orderSource, state, "一键厨打");
                    // After prepareCooking the state becomes 100 in memory and in the database
                    // without a server call, and the event reports 100.
                    HangOrderHelper.prepareCooking(orderWithItems);
                    orderWithItems.setState(100);
                    TakeoutOrderDao.getInstance().updateState(id, 100);
                    OrderEventLogger.logCookResult(orderNo, orderWithItems.getId(), null, "success",
                            "auto_task", orderSource, state, 100,
                            "厨打完成", null);
                    postAutoEvent(new TakeOutOrderAutoEvent(orderNo, 100));
                    AppLog.currentOrderNo = orderWithItems.getOrderNo();
                    SystemClock.sleep(100);
                    AppLog.currentOrderNo = null;

                    // If something changed the order's state during the pause, it is forced back
                    // to 100 so that the nested call goes to the delivery stage.
                    if (orderWithItems.getState() != 100) {
                        OperateLogUtil.logDebugIfEnabled("网络订单状态被修改，单号：" + orderWithItems.getOrderNo() + "，状态:" + orderWithItems.getState());
                        orderWithItems.setState(100);
                    }
                    autoProcess(orderWithItems);
                    break;
                }
                // Reached only when the kitchen-print condition above was false.
                if (HangOrderHelper.isMeituanSelfDeliveryOrder(orderWithItems)) {
                    skipOrder(orderWithItems, "美团自配送订单，厨打后不继续自动流转");
                    break;
                }
                if (AppSettings2.isAutoDeliveryEnabled()) {
                    if (orderType != 0 && !AppSettings2.isAutoProcessReservation()) {
                        skipOrder(orderWithItems, "预约单未开启自动处理，跳过自动配送");
                    } else {
                        if (!HangOrderHelper.isInDispatchWindow(orderWithItems)) {
                            scheduleDelayed(orderWithItems, "预约单制作时间未到，已延迟自动配送");
                            break;
                        }
                        // The state is moved to 100 in memory only, not in the database, before
                        // the nested call runs the delivery stage.
                        orderWithItems.setState(100);
                        autoProcess(orderWithItems);
                    }
                } else if (!AppSettings2.isAutoKitchenPrintEnabled() && !AppSettings2.isAutoDeliveryEnabled()) {
                    skipOrder(orderWithItems, "已关闭自动厨打和自动配送，停留在待厨打状态，不执行自动收银");
                } else if (AppSettings2.isAutoCheckoutEnabled()) {
                    if (orderType != 0 && !AppSettings2.isAutoProcessReservation()) {
                        skipOrder(orderWithItems, "预约单未开启自动处理，跳过自动收银");
                    } else {
                        orderWithItems.setState(2);
                        autoProcess(orderWithItems);
                    }
                } else {
                    skipOrder(orderWithItems, "当前订单不满足自动厨打条件，且自动配送和自动收银均未开启，流程暂停");
                }
                break;
            }
            case 100: {
                if (AppSettings2.isAutoDeliveryEnabled()) {
                    if (!HangOrderHelper.isReserveTimeReached(orderWithItems)) {
                        skipOrder(orderWithItems, "预约单未到处理时间，跳过自动配送");
                        break;
                    }

                    // Outside the window, a self-delivery order is delayed only if its extension
                    // carries a preparation date; otherwise it is skipped without a retry. Other
                    // orders are always delayed.
                    if (!HangOrderHelper.isInDispatchWindow(orderWithItems)) {
                        if (HangOrderHelper.isMeituanSelfDeliveryOrder(orderWithItems)) {
                            SdkTakeoutOrderExt ext = HangOrderHelper.getWaimaiExt(orderWithItems);
                            if (ext == null) {
                                skipOrder(orderWithItems, "美团自配送扩展信息为空，跳过自动配送");
                            } else if (ext.getWaimaiTimes() == null || ext.getWaimaiTimes().getPreparationDate() == null) {
                                skipOrder(orderWithItems, "美团自配送缺少备餐时间，跳过自动配送");
                            } else {
                                scheduleDelayed(orderWithItems, "美团自配送未到配送时间，已延迟回队列");
                            }
                        } else {
                            scheduleDelayed(orderWithItems, "当前不在配送允许时间，已延迟回队列");
                        }
                        break;
                    }
                    OrderEventLogger.logDeliveryStart(orderNo, orderWithItems.getId(), null,
                            "auto_task", orderSource, state, "一键配送");
                    if (HangOrderHelper.isShipDelivery(orderWithItems)) {
                        //已有配送模板则直接调用配送接口
                        if (orderWithItems.getShippingtemplateUid() > 0) {
                            ApiRespondData<OrderStateResult> respondData = shipOrder(orderNo);
                            if (respondData != null) {
                                if (respondData.isSuccess()) {
                                    OrderEventLogger.logDeliveryResult(orderNo, orderWithItems.getId(), null,
                                            "success", "auto_task", orderSource, state,
                                            respondData.getResult() != null ? respondData.getResult().getState() : null,
                                            "配送成功", null);
                                    handleOrderStateResult(orderWithItems, respondData, true, false);
                                } else {
                                    OrderEventLogger.logDeliveryResult(orderNo, orderWithItems.getId(), null,
                                            "fail", "auto_task", orderSource, state, null,
                                            "配送失败", OrderEventLogger.joinMessages(respondData.getMessages()));
                                    handleFailedResult(orderWithItems, respondData, false);
                                }
                            } else {
                                skipOrder(orderWithItems, "自动配送接口返回空，流程暂停");
                            }
                            break;
                        }

                        if (HangOrderHelper.isPackageCookingEnabled()) {
                            // The delivery type id is read from the entry at index 1 of
                            // AppState.deliverTypes, so that list needs at least two entries here.
                            // Ids 8 or 4 post event 39 and stop; ids 2, 11 or 5 post event 43 and
                            // only log; any other id places a third-party delivery order.
                            int deliveryTypeId = AppState.deliverTypes.get(1).getTypeId();
                            if (deliveryTypeId == 8 || deliveryTypeId == 4) {
                                ManagerApp.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RefreshEvent r = new RefreshEvent();
                                        r.setType(39);
                                        r.setContent(orderWithItems.getOrderNo());
                                        r.setDeliveryTypeId(deliveryTypeId);
                                        BusProvider.getInstance().post(r);
                                    }
                                });
                                skipOrder(orderWithItems, "需人工选择商品信息后继续配送");
                            } else if (deliveryTypeId == 2 || deliveryTypeId == 11 || deliveryTypeId == 5) {
                                ManagerApp.getInstance().getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RefreshEvent r = new RefreshEvent();
                                        r.setType(43);
                                        r.setContent(orderWithItems.getOrderNo());
                                        Intent i = new Intent();
                                        i.putExtra("id", deliveryTypeId);
                                        r.setData(i);
                                        BusProvider.getInstance().post(r);
                                    }
                                });
                                AppLogger.getInstance().info("WebOrderAutoDispatcher," + HangOrderHelper.getSourceName(orderWithItems.getOrderSource())
                                        + "外卖orderNo=" + orderWithItems.getOrderNo() + ",state=" + orderWithItems.getState() + " 自动配送转交蜂鸟包裹处理流程,deliveryTypeId=" + deliveryTypeId + ",fnNeedWeight=" + AppConfig.fnNeedWeight);
                            } else {
                                dispatchThirdParty(orderWithItems);
                            }

                        } else {
                            // With package cooking off, event 40 is posted and the chain pauses
                            // until someone picks a delivery method.
                            ManagerApp.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshEvent r = new RefreshEvent();
                                    r.setType(40);
                                    r.setContent(orderWithItems.getOrderNo());
                                    BusProvider.getInstance().post(r);
                                }
                            });
                            skipOrder(orderWithItems, "需人工选择配送方式后继续流程");
                        }
                        break;
                    } else {
                        String source = orderWithItems.getOrderSource();
                        Integer deliveryType = orderWithItems.getDeliveryType();
                        // A skip requires an empty source or one containing "ZIYING_", a known
                        // delivery type, ziyingDispatchAllowed off, and a type other than 1 and 2.
                        // Type 3 is skipped only when a delivery time is set; for example, type 3
                        // without a delivery time still ships.
                        if ((TextUtils.isEmpty(source) || source.contains("ZIYING_"))
                                && deliveryType != null && !AppConfig.ziyingDispatchAllowed
                                && deliveryType != 1
                                && deliveryType != 2
                                && (deliveryType != 3 || orderWithItems.getDeliveryTime() != null)) {
                            skipOrder(orderWithItems, "当前配送类型不在自动配送范围，跳过配送");
                            break;
                        }
                        ApiRespondData<OrderStateResult> respondData = shipOrder(orderNo);
                        if (respondData != null) {
                            if (respondData.isSuccess()) {
                                OrderEventLogger.logDeliveryResult(orderNo, orderWithItems.getId(), null,
                                        "success", "auto_task", orderSource, state,
                                        respondData.getResult() != null ? respondData.getResult().getState() : null,
                                        "配送成功", null);
                                // isComplete true makes handleOrderStateResult check the delivery
                                // receipt before continuing with the returned state.
                                handleOrderStateResult(orderWithItems, respondData, true, false);
                            } else {
                                OrderEventLogger.logDeliveryResult(orderNo, orderWithItems.getId(), null,
                                        "fail", "auto_task", orderSource, state, null,
                                        "配送失败", OrderEventLogger.joinMessages(respondData.getMessages()));
                                handleFailedResult(orderWithItems, respondData, false);
                            }
                        } else {
                            skipOrder(orderWithItems, "自动配送接口返回空，流程暂停");
                        }
                    }
                } else {
                    skipOrder(orderWithItems, "已关闭自动配送，停留在厨打完成状态");
                }
                break;
            }
            case 102: {
                //调用第三方运单新增接口，平台配送
                dispatchThirdParty(orderWithItems);
                break;
            }
            case 103: {
                // Ships without the settings, reservation and window checks used for state 100.
                OrderEventLogger.logDeliveryStart(orderNo, orderWithItems.getId(), null,
                        "auto_task", orderSource, state, "一键配送(通用)");
                ApiRespondData<OrderStateResult> respondData = shipOrder(orderNo);
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        OrderEventLogger.logDeliveryResult(orderNo, orderWithItems.getId(), null,
                                "success", "auto_task", orderSource, state,
                                respondData.getResult() != null ? respondData.getResult().getState() : null,
                                "配送成功", null);
                        handleOrderStateResult(orderWithItems, respondData, true, false);
                    } else {
                        OrderEventLogger.logDeliveryResult(orderNo, orderWithItems.getId(), null,
                                "fail", "auto_task", orderSource, state, null,
                                "配送失败", OrderEventLogger.joinMessages(respondData.getMessages()));
                        handleFailedResult(orderWithItems, respondData, false);
                    }
                } else {
                    skipOrder(orderWithItems, "通用配送接口返回空，流程暂停");
                }
                break;
            }
            default: {
                // Any state not listed, including -1 and 101, ends here and only logs a throttled
                // skip.
                skipOrder(orderWithItems, "未匹配到可自动处理状态，state=" + state);
                break;
            }
        }
    }

    /**
     * 调用 pos/v1_02/order/NewOrderReceived 确认收到新订单。
     */
    private ApiRespondData<OrderStateResult> confirmReceived(String orderNo) {
        // An empty order number returns null, which case 0 logs as an empty reply.
        ApiRespondData<OrderStateResult> result = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.baseUrl + "pos/v1_02/order/NewOrderReceived";
            result = requestOrderState(url, orderNo);
        }
        return result;
    }

    /**
     * 调用 orderService/orderReceived 执行商家接单。
     */
    private ApiRespondData<OrderStateResult> receiveOrder(String orderNo) {
        ApiRespondData<OrderStateResult> result = null;
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.baseUrl + "orderService/orderReceived";
            result = requestOrderState(url, orderNo);
        }
        return result;
    }

    /**
     * 自动收银成功后生成小票，并按配送类型判断是否打印。
     */
    private void issueTicket(final ProductOrderAndItems o) {
        // Products are collected first. ticketItems starts empty and is handed to buildTicket and
        // then to the printer. A null ticket means nothing is logged or printed.
        List<Product> products = HangOrderHelper.getProducts(o);
        ArrayList<SdkTicketItem> ticketItems = new ArrayList<>();
        Ticket ticket = HangOrderHelper.buildTicket(o, ticketItems, null, loginCashier);
        if (ticket != null) {
            OrderEventLogger.logTicketIssued(o.getOrderNo(), o.getId(), null, "success",
                    "auto_task", o.getOrderSource(), o.getState(), 4,
                    "一键收银出单完成", null);
            // Printing depends on the delivery type and the reservation time through needPrint.
            if (HangOrderHelper.needPrint(o.getDeliveryType(), o.getReservationTime())) {
                WebOrderReceiptPrinter.printWebOrder(ticket, products, ticketItems);
            }
        }
    }

    /**
     * 第三方配送下单成功后，将运单信息写回网单并持久化，然后判断是否打印配送小票。
     */
    private void applyDeliveryResult(ProductOrderAndItems webOrderDaoUtil, long uid, ApiRespondData<TakeoutDeliverOrder> deliverOrder) {
        // Expects a non-null result from the successful reply. The state becomes 101 and the
        // logistics type 0, and the whole order is persisted with updateOrder rather than only its
        // state.
        TakeoutDeliverOrder result = deliverOrder.getResult();
        webOrderDaoUtil.setState(101);
        webOrderDaoUtil.setLogisticsOrderUid(uid);
        webOrderDaoUtil.setLogisticsOrderType(0);
        webOrderDaoUtil.setLogisticsPlatform(result.getLogisticsPlatform());
        webOrderDaoUtil.setLogisticsPlatformKey(result.getLogisticsPlatformKey());
        TakeoutOrderDao.getInstance().updateOrder(webOrderDaoUtil);
        // Unlike other stage events, this one also carries the logistics uid and platform.
        postAutoEvent(new TakeOutOrderAutoEvent(webOrderDaoUtil.getOrderNo(), webOrderDaoUtil.getState(), webOrderDaoUtil.getLogisticsOrderUid(), webOrderDaoUtil.getLogisticsPlatform()));
        printDeliveryReceiptIfNeeded(webOrderDaoUtil);
    }

    /**
     * 接口失败时按返回结果中的状态更新本地订单；收银时若返回状态为 4 则尝试出单。
     * 未取得脏数据标记时弹出第一条错误信息。
     */
    private void handleFailedResult(ProductOrderAndItems o, ApiRespondData<OrderStateResult> respondData, boolean isCheckout) {
        // isDirty stays -1 unless a checkout failure reports state 4. The error-message toast is
        // shown only while isDirty is -1, so a checkout that the server already completed does not
        // show it unless its dirty flag is -1 as well.
        int isDirty = -1;
        if (respondData.getResult() != null) {
            OrderStateResult result = respondData.getResult();
            if (result != null) {
                int state = result.getState();
                if (isCheckout && state == 4) {
                    isDirty = result.getIsDirty();
                    if (OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), result) == 0) {
                        issueTicket(o);
                    } else {
                        ManagerApp.getInstance().getMainHandler().post(() -> toastCheckedOut());
                    }
                }
                // Any failure that carries a result writes the server's state to the database and
                // syncs it; the in-memory order o keeps its current state.
                TakeoutOrderDao.getInstance().updateState(o.getId(), state);
                HangOrderHelper.syncOrderState(o.getDeliveryType(), state, o.getOrderNo());
            }
        }
        if (isDirty == -1) {
            final String[] messages = respondData.getMessages();
            if (messages != null && messages.length > 0) {
                ManagerApp.getInstance().getMainHandler().post(() -> showFirstMessage(messages));
            }
        }
    }

    /**
     * Returns -1 when there is no extension, no times, or no date for the state. States 8 and 5
     * use only the self-take average prepare date, state 100 prefers it and falls back to the
     * preparation date, and other states get -1.
     */
    private long getPreparationTimeMillis(ProductOrderAndItems orderWithItems) {
        SdkTakeoutOrderExt ext = HangOrderHelper.getWaimaiExt(orderWithItems);
        if (ext == null || ext.getWaimaiTimes() == null) {
            return -1L;
        }
        SdkWaimaiTimes waimaiTimes = ext.getWaimaiTimes();
        Integer state = orderWithItems.getState();
        String preparationDate = null;
        if (state != null && (state == 8 || state == 5)) {
            preparationDate = waimaiTimes.getSelfTakeAvgPrepareDate();
        } else if (state != null && state == 100) {
            // 优先使用自取平均出餐时间，缺失时使用备餐时间
            if (!TextUtils.isEmpty(waimaiTimes.getSelfTakeAvgPrepareDate())) {
                preparationDate = waimaiTimes.getSelfTakeAvgPrepareDate();
            } else {
                preparationDate = waimaiTimes.getPreparationDate();
            }
        }
        if (TextUtils.isEmpty(preparationDate)) {
            return -1L;
        }
        return TimeUtils.parseToMillis(preparationDate);
    }

    /**
     * Examples: order number A1 in state 5 gives A1_5; no order number but id 42 in state 100
     * gives 42_100; with neither, the identity hash is used, so only the same object matches. A
     * null order gives "null".
     */
    private static String buildDedupKey(ProductOrderAndItems o) {
        if (o == null) {
            return "null";
        }
        String orderNo = o.getOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            Long id = o.getId();
            orderNo = id == null ? String.valueOf(System.identityHashCode(o)) : String.valueOf(id);
        }
        return orderNo + "_" + o.getState();
    }

    /**
     * Example: a preparation time 45 s ahead gives 45000 ms. A time already past, -1 or zero falls
     * back to 30000 ms.
     */
    private long getScheduleDelay(ProductOrderAndItems orderWithItems) {
        long preparationTime = getPreparationTimeMillis(orderWithItems);
        if (preparationTime > 0) {
            long diff = preparationTime - System.currentTimeMillis();
            if (diff > 0) {
                return diff;
            }
        }
        return 30_000L;
    }

    /**
     * stopped is set first so that delayed tasks and scheduleDelayed see it, then the executor is
     * stopped, the maps are cleared, and the worker is interrupted. A blocked future.get in a
     * request helper is interrupted and returns null, and the run loop exits at its next take.
     */
    public void shutdown() {
        stopped = true;
        delayExecutor.shutdownNow();
        delayedTasks.clear();
        delayedTimes.clear();
        recentSkipTimes.clear();
        interrupt();
    }

    private static void toastCheckedOut() {
        // Called through the main handler from handleFailedResult, because toasts need the main
        // thread.
        ManagerApp.getInstance().showToast(StringRes2.takeout_order_have_checkouted);
    }

    private static void showFirstMessage(String[] messages) {
        // Callers post this only after checking that messages is non-empty.
        ManagerApp.getInstance().showToast(messages[0]);
    }

    private static void toastCheckedOutAgain() {
        // Posted through the main handler from handleOrderStateResult when a checkout does not
        // need a ticket.
        ManagerApp.getInstance().showToast(StringRes2.takeout_order_have_checkouted);
    }

    private void postAutoEvent(TakeOutOrderAutoEvent event) {
        // Posts on the calling worker thread, unlike the RefreshEvents, which autoProcess posts
        // through the main handler.
        BusProvider.getInstance().post(event);
    }

    /**
     * 将订单状态编码映射到日志的业务标签（WebOrderReceive 等）。
     *
     * @param state 订单状态码
     * @return 映射后的业务标签
     */
    private String resolveLogTag(int state) {
        // Any state not listed, including 0, 1 and -1, maps to WebOrderReceive.
        switch (state) {
            case 2:
                return "WebOrderCashier";
            case 3:
            case 4:
                return "WebOrderComplete";
            case 5:
            case 8:
                return "WebOrderProduction";
            case 100:
            case 101:
            case 102:
            case 103:
                return "WebOrderDispatch";
            default:
                return "WebOrderReceive";
        }
    }

}

/*
 * Advances a takeout web order through its server-side state machine, one blocking request at a
 * time. handleOrderState picks an action from the order's current state and sends an order-state
 * request, a customer lookup or a logistics request. A successful reply goes to applyOrderState,
 * which stores the new state, posts an event and, unless the order was just completed, calls
 * handleOrderState again so the order keeps moving. A failed reply goes to handleOrderResult.
 * Receipt printing, hang-order syncing and UI events are triggered along the way, and every event
 * and toast is posted through the app handler.
 */
package app.takeout;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAddItem;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItem;
import cn.valririo.www.vo.web_order.Productorder;

import com.android.volley.toolbox.RequestFuture;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import api.ApiConfig;
import api.ApiRequest;
import api.ApiRequest2;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.db.CustomerCache;
import app.db.ProductDao;
import app.db.TakeoutOrderDao;
import logging.AppLog;
import logger.AppLogger;
import app.belrero.HangOrderHelper;
import res.StringRes2;

public class TakeoutOrderHandler {

    /**
     * 处理订单状态流转。
     */
    public synchronized static void handleOrderState(ProductOrderAndItems orderAndItems) {
        // The flag is set on the caller's object before any check, so it stays set even when the
        // method returns early.
        orderAndItems.isVerificationOrder = true;
        // This state chooses the branch below, and applyOrderState replaces it with the server's
        // reply before calling back in.
        int state = orderAndItems.getState();
        AppLog.debug("chl", "一键设置  state  = " + state);
        String orderNo = orderAndItems.getOrderNo();
        // An empty order number stops all processing, and the caller only learns of it through the
        // 43821 event and its message.
        if (TextUtils.isEmpty(orderNo)) {
            postOrderEventWithMessage(orderAndItems.getOrderNo(), 43821, "订单号不能为空");
            return;
        }
        // The local row id is used only by the 5/8 branch, which writes state 100 to the database
        // before calling back in.
        long localOrderId = orderAndItems.getId();


        switch (state) {
            //新订单
            case 0: {
                // requestOrderState never returns null, because failures come back as an error
                // response, so isSuccess is safe to call here.
                ApiRespondData<OrderStateResult> respondData = requestNewOrderReceived(orderNo);
                if (respondData.isSuccess()) {
                    // Neither shipping nor complete is flagged, so applyOrderState calls
                    // handleOrderState again with whatever state the server returned.
                    applyOrderState(orderAndItems, respondData, false, false);
                } else {
                    handleOrderResult(orderAndItems, respondData, false);
                }
                break;
            }
            //订单收到
            case 1: {
                // orderNo is known to be non-empty at this point, so the early-null return inside
                // requestOrderReceived cannot fire.
                ApiRespondData<OrderStateResult> respondData = requestOrderReceived(orderNo);
                if (respondData.isSuccess()) {
                    applyOrderState(orderAndItems, respondData, false, false);
                } else {
                    handleOrderResult(orderAndItems, respondData, false);
                }
                break;
            }
            //完成订单
            case 2: {
                // The serial-number check runs only when both the config flag and the feature
                // switch are on.
                if (AppConfig.snEnabled && FeatureSwitch.isSnCheckOn()) {
                    //参数为true，售卖商品时，输入商品序列号验证，
                    for (ProductOrderItem productOrderItem : orderAndItems.getOrderItems()) {
                        // Completion is refused as soon as the first order item whose productUid
                        // matches any local product row is found.
                        if (CollectionUtil.isNotEmpty(ProductDao.getInstance().query("productUid=?", new String[]{productOrderItem.getProductUid() + ""}))) {
                            postOrderEventWithMessage(orderAndItems.getOrderNo(), 43821, "商品需要输入序列号");
                            return;
                        }
                    }
                }

                // Downgraded orders (value 1) are never completed from here.
                if (orderAndItems.getDowngraded() == 1) {
                    postOrderEventWithMessage(orderAndItems.getOrderNo(), 43821, "降级单不进行收银");
                    return;
                }

                // Only payType 2 may be completed; any other value posts a 43821 event that
                // includes the pay type.
                if (orderAndItems.getPayType() == 2) {
                    SystemClock.sleep(1000);
                    String customerNumber = orderAndItems.getCustomerNumber();
                    // With a customer number, completion depends on the lookup: if the response is
                    // null or unsuccessful, nothing is completed and no event is posted.
                    if (!TextUtils.isEmpty(customerNumber)) {
                        ApiRespondData<SdkCustomer> respondData = queryCustomerByNumber(customerNumber);
                        // A successful lookup with a null customer still completes the order, only
                        // without caching a TicketCustomer.
                        if (respondData != null && respondData.isSuccess()) {
                            SdkCustomer sdkCustomer = respondData.getResult();
                            if (sdkCustomer != null) {
                                TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, orderAndItems.getOrderNo());
                                CustomerCache.getInstance().put(ticketCustomer);
                            }
                            // Completion passes isComplete = true, so applyOrderState prints or
                            // toasts and then stops instead of calling back in.
                            ApiRespondData<OrderStateResult> requestResult = requestOrderComplete(orderNo);
                            if (requestResult.isSuccess()) {
                                applyOrderState(orderAndItems, requestResult, false, true);
                            } else {
                                handleOrderResult(orderAndItems, requestResult, true);
                            }
                        }
                    } else {
                        // With no customer number, the order is completed directly without a
                        // lookup.
                        ApiRespondData<OrderStateResult> requestResult = requestOrderComplete(orderNo);
                        if (requestResult.isSuccess()) {
                            applyOrderState(orderAndItems, requestResult, false, true);
                        } else {
                            handleOrderResult(orderAndItems, requestResult, true);
                        }
                    }
                } else {
                    postOrderEventWithMessage(orderAndItems.getOrderNo()
                            , 43821
                            , "当前订单收款未完成，无法完成单据：payType = " + orderAndItems.getPayType());
                }
                break;
            }
            //订单完成
            case 4: {
                // A state-4 order gets only the 543133 event, which is the same event
                // applyOrderState posts after a completion.
                postOrderStateEvent(orderAndItems.getOrderNo(), 543133);
                break;
            }
            case 5:
            case 8: {
                // Example: state 5 becomes 100 in memory and in the database, then the recursive
                // call below enters case 100 and runs the completion path.
                orderAndItems.setState(100);
                TakeoutOrderDao.getInstance().updateState(localOrderId, 100);
                postOrderStateEvent(orderNo, 100);
                // The hang-order view is refreshed after the local state change and before
                // completion is attempted.
                HangOrderHelper.refreshOrder(orderAndItems);
                SystemClock.sleep(100);

                // The recursion re-enters this synchronized method on the same thread, and the
                // class lock is reentrant, so it does not block.
                handleOrderState(orderAndItems);

                break;
            }
            case 100: {
                // This branch repeats case 2's payment and customer logic but skips the
                // serial-number and downgrade checks.
                int payType = orderAndItems.getPayType();
                if (payType == 2) {
                    SystemClock.sleep(1000);
                    String customerNumber = orderAndItems.getCustomerNumber();
                    if (!TextUtils.isEmpty(customerNumber)) {
                        ApiRespondData<SdkCustomer> respondData = queryCustomerByNumber(customerNumber);
                        if (respondData != null && respondData.isSuccess()) {
                            SdkCustomer sdkCustomer = respondData.getResult();
                            if (sdkCustomer != null) {
                                TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, orderAndItems.getOrderNo());
                                CustomerCache.getInstance().put(ticketCustomer);
                            }

                            ApiRespondData<OrderStateResult> requestResult = requestOrderComplete(orderNo);
                            if (requestResult.isSuccess()) {
                                applyOrderState(orderAndItems, requestResult, false, true);
                            } else {
                                handleOrderResult(orderAndItems, requestResult, true);
                            }
                        }
                    } else {
                        ApiRespondData<OrderStateResult> requestResult = requestOrderComplete(orderNo);
                        if (requestResult.isSuccess()) {
                            applyOrderState(orderAndItems, requestResult, false, true);
                        } else {
                            handleOrderResult(orderAndItems, requestResult, true);
                        }
                    }
                } else {
                    postOrderEventWithMessage(orderAndItems.getOrderNo()
                            , 43821
                            , "当前订单收款未完成，无法完成单据：payType = " + payType);
                }
                break;
            }
            // Dispatching does not call handleOrderState again, and a successful dispatch leaves
            // the order at local state 101.
            case 102:
                //呼叫配送
                dispatchOrder(orderAndItems);
                break;
            case 103:
                // 配送
                ApiRespondData<OrderStateResult> verifyResp = requestOrderShipping(orderNo);
                if (verifyResp.isSuccess()) {
                    applyOrderState(orderAndItems, verifyResp, true, false);
                } else {
                    handleOrderResult(orderAndItems, verifyResp, false);
                }
                break;
            default: {
                // Any state without a case, including 3, 101 and -1, ends here with a message
                // event.
                String msg = "未知订单状态：" + state;
                postOrderEventWithMessage(orderAndItems.getOrderNo(), 43821, msg);
            }
        }
    }

    @Nullable
    private static ApiRespondData<OrderStateResult> requestNewOrderReceived(String orderNo) {
        // Unlike the other state requests, this one is built from baseUrl and not orderServiceUrl.
        String url = ApiConfig.baseUrl + "pos/v1_02/order/NewOrderReceived";
        return requestOrderState(url, orderNo);
    }

    @Nullable
    private static ApiRespondData<TakeoutDeliverOrder> addLogisticsOrder(ProductOrderAndItems orderAndItems
            , long logisticsOrderUid, Integer cargoType) {
        String orderNo = orderAndItems.getOrderNo();
        // A null return here becomes a silent skip in dispatchOrder.
        if(TextUtils.isEmpty(orderNo)) {
            return null;
        }

        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/logisticsOrder/addByProductOrder");
        // Request parameters start from a copy of the shared defaults, so putting order fields
        // never changes DefaultParams.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("webOrderNo", orderNo);
        params.put("platForm", orderAndItems.getLogisticsPlatform());
        params.put("logisticsOrderUid", logisticsOrderUid);
        params.put("cargoType", cargoType);
        BigDecimal cargoNum = orderAndItems.getCargoNum();
        // A missing cargo count or weight is sent as zero, for example a null cargoWeight goes out
        // as BigDecimal.ZERO.
        params.put("cargoNum", cargoNum == null ? BigDecimal.ZERO : cargoNum);
        BigDecimal cargoWeight = orderAndItems.getCargoWeight();
        params.put("cargoWeight", cargoWeight == null ? BigDecimal.ZERO : cargoWeight);

        List<Item> productOrderItems = orderAndItems.getOrderItems();
        // Each order item is converted with the order-level packaging flag, so all items share the
        // same isNeedPackage value.
        List<ProductOrderAddItem> orderAddItems = new ArrayList<>(productOrderItems.size());
        for (Item item : productOrderItems) {
            orderAddItems.add(ProductOrderAddItem.fromProductOrderItem(item, orderAndItems.getIsNeedPackage()));
        }

        params.put("items", orderAddItems);
        RequestFuture<ApiRespondData<TakeoutDeliverOrder>> future = RequestFuture.newFuture();
        // The request carries the current account's access token, so a logged-in account must be
        // present in AppState.
        ApiRequest2<TakeoutDeliverOrder> request = new ApiRequest2<>(url, params, TakeoutDeliverOrder.class, future, AppState.valririoAccount.getValririoTocken().getAccessToken());

        ManagerApp.getRequestQueue().add(request);

        try {
            // The RequestFuture blocks the calling thread until the response or error arrives.
            // Interruption or an execution failure is only printed, and the method then returns
            // null.
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    private static ApiRespondData<SdkCustomer> queryCustomerByNumber(String customerNumber) {
        // Customer lookup follows the same blocking future pattern, and it returns null when the
        // future throws.
        String url = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/customer/queryCustomerByNumber");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("customerNumber", customerNumber);
        RequestFuture<ApiRespondData<SdkCustomer>> future = RequestFuture.newFuture();
        ApiRequest2<SdkCustomer> request = new ApiRequest2<>(url, params, SdkCustomer.class, future, AppState.valririoAccount.getValririoTocken().getAccessToken());

        ManagerApp.getRequestQueue().add(request);

        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static ApiRespondData<OrderStateResult> requestOrderReceived(String orderNo) {
        // Callers in this class pass a non-empty order number, so this null branch is a guard for
        // other paths.
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }

        String url = ApiConfig.orderServiceUrl + "orderService/orderReceived";
        return requestOrderState(url, orderNo);
    }

    private static ApiRespondData<OrderStateResult> requestOrderShipping(String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }

        String url = ApiConfig.orderServiceUrl + "orderService/orderShipping";
        return requestOrderState(url, orderNo);
    }

    @Nullable
    private static ApiRespondData<OrderStateResult> requestOrderComplete(String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }

        String url = ApiConfig.orderServiceUrl + "orderService/orderComplete";
        return requestOrderState(url, orderNo);
    }

    private static ApiRespondData<OrderStateResult> requestOrderState(String url, String orderNo) {
        // Every state change sends only the default parameters plus orderNo, and the URL alone
        // decides which transition is requested.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);
        RequestFuture<ApiRespondData<OrderStateResult>> future = RequestFuture.newFuture();
        ApiRequest2<OrderStateResult> request = new ApiRequest2<>(url, params, OrderStateResult.class, future, AppState.valririoAccount.getValririoTocken().getAccessToken());
        // The default retry policy is set only on the state requests; the logistics and customer
        // requests keep whatever ApiRequest2 sets.
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());

        ManagerApp.getRequestQueue().add(request);

        try {
            // The reply is passed to logResponseError before it is returned, whatever its status.
            ApiRespondData<OrderStateResult> result = future.get();
            WebOrderAutoDispatcher.logResponseError(url, params, result);
            return result;
        } catch (Exception e) {
            String exception = e.toString();
            WebOrderAutoDispatcher.logRequestError(url, params, e);
            ApiRespondData<OrderStateResult> errorResp = new ApiRespondData<>();
            errorResp.setMessage("接口出现错误：" + exception);
            return errorResp;
        }
    }

    private static void applyOrderState(ProductOrderAndItems orderAndItems, ApiRespondData<OrderStateResult> respondData, boolean isShipping, boolean isComplete) {
        // The server result must be non-null here, because getState is read from it with no check,
        // and only successful replies reach this method.
        OrderStateResult orderStateResult = respondData.getResult();
        long localOrderId = orderAndItems.getId();
        int currentState = orderStateResult.getState();
        // The database and the in-memory order are both updated to the server state before the
        // event is posted, so listeners see a stored state.
        TakeoutOrderDao.getInstance().updateState(localOrderId, currentState);
        orderAndItems.setState(currentState);

        postOrderStateEvent(orderAndItems.getOrderNo(), currentState);
        
        if (isShipping) {
            if (HangOrderHelper.isHangOrder(orderAndItems)) {
                HangOrderHelper.hangOrder(orderAndItems);
            }
        } else if (isComplete) {
            // needsReceiptPrint returning 0 prints the receipt; any other value only shows the
            // already-checked-out toast on the handler.
            if (OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), orderStateResult) == 0) {
                printOrderTicket(orderAndItems);
            } else {
                ManagerApp.getInstance().getHandler().post(() -> showAlreadyCheckedOutToast());
            }

            // After completion the hang-order side is synced, and the 543133 event is posted after
            // the state event.
            HangOrderHelper.syncOrderState(orderAndItems.getDeliveryType(), currentState, orderAndItems.getOrderNo());
            postOrderStateEvent(orderAndItems.getOrderNo(), 543133);
        }

        // Every non-complete result continues the state machine with the new state, so the flow
        // ends only at completion, a failure, or a branch that does not recurse.
        if (!isComplete) {
            handleOrderState(orderAndItems);
        }
    }

    private static void dispatchOrder(ProductOrderAndItems orderAndItems) {
        // The check reads the stored order and not the in-memory one, so a dispatch already
        // recorded in the database is not repeated.
        if (isAlreadyDispatched(orderAndItems)) {
            return;
        }
        // A new logistics uid is made on the client and sent with the request, and it is stored on
        // the order only if the server accepts it.
        long logisticsOrderUid = NumberUtil2.generateUid();
        ApiRespondData<TakeoutDeliverOrder> response = addLogisticsOrder(orderAndItems, logisticsOrderUid, orderAndItems.getCargoType());
        // A null response (empty order number or a request exception) is dropped with no toast and
        // no event.
        if (response != null) {
            if (response.isSuccess()) {
                onLogisticsOrderAdded(orderAndItems, logisticsOrderUid, response);
            } else {
                AppLog.debug("chl", "data status ==== " + response.getStatus());
                String[] messages = response.getMessages();
                // Only the first server message is shown, and an unsuccessful reply with no
                // messages produces nothing visible.
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ManagerApp.getInstance().showToast(messages[0]);
                        }
                    });
                }
            }
        }
    }

    private static boolean isAlreadyDispatched(ProductOrderAndItems orderAndItems) {
        // An order missing from the local database is treated as not dispatched.
        Productorder order = TakeoutOrderDao.getInstance().findByOrderNo(orderAndItems.getOrderNo());
        if (order == null) {
            return false;
        }

        int state = order.getState();
        // Example: a stored state of 101 (set after a successful dispatch) or -1 makes this true,
        // while 0 or 100 lets the dispatch go ahead.
        boolean alreadyDispatched = state == 101
                || state == 2
                || state == 3
                || state == 4
                || state == -1;
        if (alreadyDispatched) {
            postOrderEventWithMessage(orderAndItems.getOrderNo(), 43821, "本地订单已进入配送/完成/取消状态，跳过自动配送，state=" + state);
        }

        return alreadyDispatched;
    }

    private static void onLogisticsOrderAdded(ProductOrderAndItems orderAndItems, long logisticsOrderUid, ApiRespondData<TakeoutDeliverOrder> response) {
        TakeoutDeliverOrder takeoutDeliverOrder = response.getResult();
        // 101 is the local state written after a logistics order is added, and isAlreadyDispatched
        // checks for it to block a second dispatch.
        int postDispatchState = 101;
        orderAndItems.setState(postDispatchState);
        orderAndItems.setLogisticsOrderUid(logisticsOrderUid);
        orderAndItems.setLogisticsOrderType(0);
        orderAndItems.setLogisticsPlatform(takeoutDeliverOrder.getLogisticsPlatform());
        orderAndItems.setLogisticsPlatformKey(takeoutDeliverOrder.getLogisticsPlatformKey());
        // The whole order row is saved, so the state and the logistics uid, type, platform and
        // platform key are stored together.
        TakeoutOrderDao.getInstance().updateOrder(orderAndItems);

        postOrderStateEvent(orderAndItems.getOrderNo(), orderAndItems.getState());

        // Hanging happens after the event is posted, matching the shipping path in
        // applyOrderState.
        if (HangOrderHelper.isHangOrder(orderAndItems)) {
            HangOrderHelper.hangOrder(orderAndItems);
        }
    }

    private static void handleOrderResult(ProductOrderAndItems orderAndItems, ApiRespondData<OrderStateResult> respondData, boolean isComplete) {
        AppLog.debug("chl", "data status ==== " + respondData.getStatus());
        // -1 means no isDirty value was read; it is replaced only when a failed completion reports
        // state 4.
        int isDirty = -1;
        // The Volley error text is used both for the toast and as the event message, and it may be
        // empty.
        String errorMsg = respondData.getVolleyErrorMessage();
        if (respondData.getResult() != null) {
            OrderStateResult orderStateResult = respondData.getResult();
            if (orderStateResult != null) {
                int currentState = orderStateResult.getState();

                // A completion that failed but reports state 4 is treated as already complete, so
                // the receipt may still print.
                if (isComplete && currentState == 4) {
                    isDirty = orderStateResult.getIsDirty();
                    if (OrderPrintChecker.needsReceiptPrint(respondData.isSuccess(), orderStateResult) == 0) {
                        printOrderTicket(orderAndItems);
                    } else {
                        ManagerApp.getInstance().getHandler().post(() -> showAlreadyCheckedOut());
                    }
                }

                //统一更新本地订单状态
                TakeoutOrderDao.getInstance().updateState(orderAndItems.getId(), currentState);
                // The state is stored and synced whenever the failed reply still carries a result,
                // even for non-complete calls.
                HangOrderHelper.syncOrderState(orderAndItems.getDeliveryType(), currentState, orderAndItems.getOrderNo());
            }
        }

        // 未取得 isDirty 且有错误信息时，Toast 提示用户
        if (isDirty == -1 && StringUtil.isNotEmpty(errorMsg)) {
            // Example: a failed completion returning state 4 with isDirty 0 shows no toast, but
            // the 43821 event below is still posted with the error text.
            ManagerApp.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ManagerApp.getInstance().showToast(errorMsg);
                }
            });
        }

        postOrderEventWithMessage(orderAndItems.getOrderNo(), 43821, errorMsg);
    }

    /**
     * 生成小票并按配送方式打印。
     */
    private static void printOrderTicket(ProductOrderAndItems orderAndItems) {
        // Products and ticket items are gathered before printing; buildTicket fills
        // sdkTicketItems, which the printer then receives.
        List<Product> allProducts = HangOrderHelper.getProducts(orderAndItems);
        // A deepCopy of the logged-in cashier is used, or null when no cashier is logged in.
        SdkCashier cashier = AppState.cashierData.getLoginCashier() != null ? AppState.cashierData.getLoginCashier().deepCopy() : null;
        ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Ticket ticket = HangOrderHelper.buildTicket(orderAndItems, sdkTicketItems, null, cashier);
        // A null ticket, or needPrint returning false for the delivery type and reservation time,
        // skips printing without any event.
        if (ticket != null && HangOrderHelper.needPrint(orderAndItems.getDeliveryType(), orderAndItems.getReservationTime())) {
            WebOrderReceiptPrinter.printWebOrder(ticket, allProducts, sdkTicketItems);
        }
    }

    public static void writeOffWebOrder(ProductOrderAndItems orderAndItems, boolean useWebOrderNo) {
        // Public entry that builds and prints a receipt for a web order outside the state machine,
        // with no server request and no state change.
        SdkCashier cashier = AppState.cashierData.getLoginCashier() != null ? AppState.cashierData.getLoginCashier().deepCopy() : null;
        List<Product> allProducts = HangOrderHelper.getProducts(orderAndItems);
        ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Ticket ticket = null;
        // Unlike printOrderTicket, an exception from buildTicket is caught and logged, and the
        // method then ends at the null check below.
        try {
            ticket = HangOrderHelper.buildTicket(orderAndItems, sdkTicketItems, null, cashier);
        } catch (Exception e) {
            AppLog.error(e.getMessage());
            AppLogger.getInstance().error(e.getMessage());
        }

        if (ticket == null) {
            AppLogger.getInstance().log("网单核销出现异常orderNo=", orderAndItems.getOrderNo());
            return;
        }

        // 需要时改为网单号
        if (useWebOrderNo && !TextUtils.isEmpty(orderAndItems.getWebOrderNo())) {
            // The ticket serial number is replaced only when asked and when the order has a
            // non-empty web order number; otherwise the built serial is kept.
            ticket.getSdkTicket().setSn(orderAndItems.getWebOrderNo());
        }

        // Printing still depends on needPrint, so a valid ticket can be built and then not
        // printed.
        if (HangOrderHelper.needPrint(orderAndItems.getDeliveryType(), orderAndItems.getReservationTime())) {
            WebOrderReceiptPrinter.printWebOrder(ticket, allProducts, sdkTicketItems);
        }
    }

    /**
     * Toast 提示订单已结账。
     */
    private static void showAlreadyCheckedOut() {
        // Called from handleOrderResult on the handler when a failed completion already reports
        // state 4 and no receipt is needed.
        ManagerApp.getInstance().showToast(StringRes2.takeout_order_have_checkouted);
    }

    /**
     * Called from applyOrderState on the handler when a successful completion needs no receipt.
     */
    private static void showAlreadyCheckedOutToast() {
        ManagerApp.getInstance().showToast(StringRes2.takeout_order_have_checkouted);
    }

    /**
     * 异步发送订单状态事件。
     */
    private static void postOrderStateEvent(String orderNo, int state) {
        // Both the event object and the bus post are created inside the Runnable, so subscribers
        // receive them on the handler's thread and not on the request thread.
        ManagerApp.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TakeOutOrderAutoEvent takeOutOrderAutoEvent = new TakeOutOrderAutoEvent(orderNo, state);
                BusProvider.getInstance().post(takeOutOrderAutoEvent);
            }
        });
    }

    /**
     * 发送带消息的订单事件，并记录 orderNo/state/message。
     */
    private static void postOrderEventWithMessage(String orderNo, int state, String msg) {
        // The log line and the event are both written on the handler thread; a null message is
        // logged and set on the event as it stands.
        ManagerApp.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                AppLogger.getInstance().log("sendEvent orderNo = " + orderNo + ",state = " + state + ",msg = " + msg);
                TakeOutOrderAutoEvent takeOutOrderAutoEvent = new TakeOutOrderAutoEvent(orderNo, state);
                takeOutOrderAutoEvent.setMsg(msg);
                BusProvider.getInstance().post(takeOutOrderAutoEvent);
            }
        });
    }
}

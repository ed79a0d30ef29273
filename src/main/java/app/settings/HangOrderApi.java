/*
 * Builds hang-order requests for the server and adds them to ManagerApp's request queue. Each
 * request starts from a copy of ApiConfig.DefaultParams, so the shared defaults are never
 * modified. Only queryRecentHangOrders and splitHangOrder attach listeners; every other request is
 * queued without handling its response. Several methods read shared AppState maps: tableSameIds
 * links a table uid to its sameId groups, and sameIdHangReceipts links a sameId to its receipts.
 * Many methods do nothing unless AppConfig.tableSidePayEnabled is set and AppState.restaurantAreas
 * is non-empty. mergeHangReceipts recalculates promotions for a whole sameId group, spreads the
 * result back through assignProductsToReceipts, and then sends each receipt through
 * uploadHangReceipt.
 */
package app.settings;

import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.request.SplitHangOrderOnlineRequest;
import cn.valririo.www.hostclient.objects.request.SplitHangOrderOnlineRequestFactory;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ClearTableItem;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.JoinOccupiedTableOperateDto;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SelfHangCustomer;
import cn.valririo.www.mo.SelfHangOrder;
import cn.valririo.www.mo.SelfHangOrderContent;
import cn.valririo.www.mo.SelfHangOrderItem;
import cn.valririo.www.mo.SelfHangOrderTemp;
import cn.valririo.www.mo.SelfHangRestaurantArea;
import cn.valririo.www.mo.SelfHangRestaurantTable;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.QueryHangOrderTempFullInfoPageResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import logging.AppLog;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import app.checkout.PromotionEngine;
import app.db.DbHelper;
import api.ApiConfig;
import api.ApiRequest;
import logger.AppLogger;

/**
 * Only static members and no fields, so all state it reads comes from AppState, AppConfig and the
 * local database helper.
 */
public class HangOrderApi {
    /**
     * Only logs the outcome of a split request, with the uids captured when the request was built;
     * no local data is changed either way.
     */
    private static void onSplitHangOrderResult(long paidOrderUid, long unpaidOrderUid, ApiRespondData<?> respondData) {
        if (respondData.isSuccess()) {
            AppLogger.getInstance().info(new Object[]{"线上拆分挂单成功，paidUid=", Long.valueOf(paidOrderUid), ", unpaidUid=", Long.valueOf(unpaidOrderUid)});
        } else {
            AppLogger.getInstance().error(new Object[]{"线上拆分挂单失败，paidUid=", Long.valueOf(paidOrderUid), ", unpaidUid=", Long.valueOf(unpaidOrderUid), ", 异常=", respondData.getAllErrorMessage()});
        }
    }

    /**
     * Handles failures where no parsed response exists, such as transport errors, and logs the
     * Volley error text.
     */
    private static void onSplitHangOrderError(long paidOrderUid, long unpaidOrderUid, VolleyError error) {
        AppLogger.getInstance().error(new Object[]{"线上拆分挂单网络请求失败，paidUid=", Long.valueOf(paidOrderUid), ", unpaidUid=", Long.valueOf(unpaidOrderUid), ", 异常=", ApiRespondData.getVolleyErrorString(error)});
    }

    // Deletes server-side hang order temps that no longer exist locally.
    private static void removeStaleHangOrders(String url, ApiRespondData<?> respondData) {
        if (respondData.isSuccess()) {
            // The cast holds because the only caller, queryRecentHangOrders, builds its request
            // with QueryHangOrderTempFullInfoPageResult as the response class.
            List<SelfHangOrderTemp> hangOrderTemps = ((QueryHangOrderTempFullInfoPageResult) respondData.getResult()).getResult();
            if (CollectionUtil.isNotEmpty(hangOrderTemps)) {
                for (SelfHangOrderTemp hangOrderTemp : hangOrderTemps) {
                    // Any server temp whose uid is not stored locally is treated as stale, and one
                    // separate delete request is sent for each such temp.
                    if (!DbHelper.getInstance().existsByUid(hangOrderTemp.getUid())) {
                        AppLogger.getInstance().error("对比本地挂单，清除脏数据！");
                        // The delete is tagged with the query endpoint path rather than the delete
                        // path, so it can be traced back to this cleanup.
                        deleteHangOrderTemp(hangOrderTemp.getUid(), "pos/v1/hangOrder/queryHangorderTempFullInfoPage");
                    }
                }
            }
            // Success returns here, so only a failed response reaches the error log below.
            return;
        }
        AppLogger.getInstance().error(url, "，请求出错：", respondData.getAllErrorMessage());
    }

    /**
     * Sends one request for currentPage 0 with pageSize 60. Its window runs from two days before
     * now to now. No further pages are requested, so the cleanup in removeStaleHangOrders only
     * sees what this one page returns.
     */
    public static void queryRecentHangOrders() {
        if (AppSettings2.isHangOrderSyncEnabled()) {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/queryHangorderTempFullInfoPage");
            Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
            params.put("currentPage", Integer.valueOf(0));
            params.put("pageSize", Integer.valueOf(60));
            params.put("startDate", DateUtil.dateTimeStrOffsetDays(-2));
            params.put("endDate", DateUtil.getDateTimeStr());
            ApiRequest request = new ApiRequest(url, params, QueryHangOrderTempFullInfoPageResult.class, "pos/v1/hangOrder/queryHangorderTempFullInfoPage");
            // Only a success listener is set; a network failure goes unhandled here.
            request.setSuccessListener(new Response.Listener<ApiRespondData<?>>() {
                public void onResponse(ApiRespondData<?> respondData) {
                    HangOrderApi.removeStaleHangOrders(url, respondData);
                }
            });
            ManagerApp.getRequestQueue().add(request);
        }
    }

    /**
     * Combines the products of every receipt in the same sameId group, because the promotion has
     * to be priced over the whole group and not per receipt. It then writes the split result back
     * onto each receipt and uploads them all. It assumes the group is registered in
     * AppState.sameIdHangReceipts.
     */
    public static void mergeHangReceipts(HangReceipt hangReceipt) {
        if (AppConfig.tableSidePayEnabled && CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            List<HangReceipt> list = AppState.sameIdHangReceipts.get(hangReceipt.getSameId());
            List<Product> productList = new ArrayList();
            SdkCustomer customer = hangReceipt.getSdkCustomer();
            for (HangReceipt hr : list) {
                productList.addAll(hr.getProducts());
                // The passed receipt's own customer takes precedence; otherwise the first group
                // member that has a customer is used for the promotion calculation.
                if (customer == null && hr.getSdkCustomer() != null) {
                    customer = hr.getSdkCustomer();
                }
            }
            ManagerHangReceipt.PromotionResult booktableCheckoutInfo = ManagerHangReceipt.buildPromotionResult(PromotionEngine.getInstance(1).calculate(productList, customer, false), productList);
            // Overwrites every group receipt's products and amount with its share of the
            // calculated result, and sets its tax and service fees to zero.
            assignProductsToReceipts(list, booktableCheckoutInfo);
            // totalAmount starts at the group total and subtracts each other receipt's amount, so
            // the passed receipt takes the remainder. For example, a total of 100 with other
            // receipts at 30 and 25 leaves 45. Any gap between the group total and the sum of
            // per-product amounts therefore lands on this receipt.
            BigDecimal totalAmount = booktableCheckoutInfo.getAmount();
            for (HangReceipt hr2 : list) {
                if (hr2.getUid() != hangReceipt.getUid()) {
                    totalAmount = totalAmount.subtract(hr2.getAmount());
                    // The other receipts are uploaded inside the loop, before the passed receipt,
                    // which is uploaded last once its remainder amount is known.
                    uploadHangReceipt(hr2, "ManagerHangReceipt-addHangOrder");
                }
                // Copies the products assigned to the group entry with the same uid onto the
                // passed object. This matters when the passed receipt is a separate instance from
                // the one stored in the group.
                if (hr2.getUid() == hangReceipt.getUid()) {
                    hangReceipt.setProducts(hr2.getProducts());
                }
            }
            hangReceipt.setAmount(totalAmount);
            uploadHangReceipt(hangReceipt, "ManagerHangReceipt-addHangOrder");
        }
    }

    /**
     * Queues the request and returns it without listeners, so the caller has to handle the
     * response.
     */
    public static ApiRequest<SelfHangOrderTemp[]> queryHangOrderTempByGroupUid(long groupUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/queryHangOrderTempByGroupUid");
        Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
        params.put("groupUid", Long.valueOf(groupUid));
        params.put("toLock", Integer.valueOf(0));
        ApiRequest<SelfHangOrderTemp[]> request = new ApiRequest(url, params, SelfHangOrderTemp[].class, "pos/v1/hangOrder/queryHangOrderTempByGroupUid");
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    public static void splitHangOrder(PendingOrderExtend paidOrderExtend, PendingOrderExtend unpaidOrderExtend, String tag) {
        // Both uids are computed before the try block so the catch can log them. A missing order
        // is logged as 0.
        long paidOrderUid = (paidOrderExtend == null || paidOrderExtend.getOrder() == null) ? 0 : paidOrderExtend.getOrder().getUid();
        long unpaidOrderUid = (unpaidOrderExtend == null || unpaidOrderExtend.getOrder() == null) ? 0 : unpaidOrderExtend.getOrder().getUid();
        try {
            // Requires both orders, non-empty item lists on both sides, and at least one payment
            // on the paid side. Otherwise the thrown exception is caught below and only logged, so
            // callers never see it.
            if (paidOrderExtend == null || unpaidOrderExtend == null || paidOrderExtend.getOrder() == null || unpaidOrderExtend.getOrder() == null || paidOrderExtend.getOrderItems() == null || paidOrderExtend.getOrderItems().isEmpty() || unpaidOrderExtend.getOrderItems() == null || unpaidOrderExtend.getOrderItems().isEmpty() || paidOrderExtend.getPayments() == null || paidOrderExtend.getPayments().isEmpty()) {
                throw new IllegalArgumentException("split hang order requires orders, items and paid payments");
            }
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/splitHangOrder");
            // The request DTO is built by the factory, stamped with the current date-time string,
            // and then flattened onto the default parameters.
            SplitHangOrderOnlineRequest requestDto = SplitHangOrderOnlineRequestFactory.create(paidOrderExtend, unpaidOrderExtend, DateUtil.getDateTimeStr());
            Map<String, Object> params = SplitHangOrderOnlineRequestFactory.toRequestMap(ApiConfig.DefaultParams, requestDto);
            ApiRequest request = new ApiRequest(url, params, null, tag);
            // Final copies of the uids are captured by the two anonymous listeners below.
            final long finalPaidUid = paidOrderUid;
            final long finalUnpaidUid = unpaidOrderUid;
            request.setSuccessListener(new Response.Listener<ApiRespondData<?>>() {
                public void onResponse(ApiRespondData<?> respondData) {
                    HangOrderApi.onSplitHangOrderResult(finalPaidUid, finalUnpaidUid, respondData);
                }
            });
            request.setErrorListener(new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    HangOrderApi.onSplitHangOrderError(finalPaidUid, finalUnpaidUid, error);
                }
            });
            ManagerApp.getRequestQueue().add(request);
        } catch (Exception e) {
            AppLogger.getInstance().error(new Object[]{"构建线上拆分挂单请求失败，paidUid=", Long.valueOf(paidOrderUid), ", unpaidUid=", Long.valueOf(unpaidOrderUid), ", 异常=", e});
        }
    }

    /**
     * Fire-and-forget delete by uid. Unlike deleteHangOrderTemps, it is not gated on the
     * table-side pay setting.
     */
    public static void deleteHangOrderTemp(long orderId, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/delHangOrderTempByUid");
        Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
        params.put("hangOrderUid", Long.valueOf(orderId));
        ApiRequest<?> request = new ApiRequest(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Uploads every receipt in every sameId group linked to the table. The map is keyed by the
     * boxed table uid. Groups missing from sameIdHangReceipts are skipped, and uploadHangReceipt
     * applies its own table-side pay gate to each receipt.
     */
    public static void uploadTableHangReceipts(SdkRestaurantTable table, String tag) {
        for (Long sameId : AppState.tableSameIds.get(Long.valueOf(table.getUid()))) {
            List<HangReceipt> hangReceipts = AppState.sameIdHangReceipts.get(sameId);
            if (hangReceipts != null) {
                for (HangReceipt hangReceipt : hangReceipts) {
                    uploadHangReceipt(hangReceipt, tag);
                }
            }
        }
    }

    /**
     * Sends the status only when table-side pay is on and areas are loaded; otherwise the call
     * does nothing.
     */
    public static void updateSelfServiceOrderStatus(String orderNo, int status) {
        if (AppConfig.tableSidePayEnabled && CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/selfServiceOrder/updateSelfServiceOrderStatus");
            Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
            params.put("orderNo", orderNo);
            params.put("status", Integer.valueOf(status));
            ApiRequest<?> request = new ApiRequest(url, params, null, "updateSelfServiceOrderStatus");
            ManagerApp.getRequestQueue().add(request);
        }
    }

    /**
     * Reports a payment for one hang-order temp. The amount is formatted through
     * NumberUtil2.formatAmount, and payTime uses the time string rather than the date-time string
     * used by the other requests.
     */
    public static void completePay(long hangOrderTempUid, long customerUid, int payMethodCode, BigDecimal payAmount) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/completePay");
        Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
        params.put("hangOrderUid", Long.valueOf(hangOrderTempUid));
        params.put("payMethodCode", Integer.valueOf(payMethodCode));
        params.put("payAmount", NumberUtil2.formatAmount(payAmount));
        params.put("customerUid", Long.valueOf(customerUid));
        params.put("payTime", DateUtil.getTimeStr());
        ApiRequest<?> request = new ApiRequest(url, params, null, "pos/v1/hangOrder/completePay");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Sends one ClearTableItem per pending order, holding the order uid, its table uid and a
     * freshly generated uid. An empty list still sends a request, with no items. A logged-in
     * cashier is required for cashierUid.
     */
    public static void clearTable(List<PendingOrderExtend> pendingOrderExtends) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/clearTable");
        List<ClearTableItem> clearTableItems = new ArrayList();
        if (!pendingOrderExtends.isEmpty()) {
            for (PendingOrderExtend pendingOrderExtend : pendingOrderExtends) {
                clearTableItems.add(new ClearTableItem(pendingOrderExtend.getOrder().getUid(), pendingOrderExtend.getOrder().getTableUid(), NumberUtil2.generateUid()));
            }
        }
        Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
        params.put("cashierUid", Long.valueOf(AppState.cashierData.getLoginCashier().getUid()));
        params.put("clearTableItems", clearTableItems);
        ApiRequest<?> request = new ApiRequest(url, params, null, "pos/v1/hangOrder/clearTable");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * For each receipt, collects the result products whose hangReceiptUid matches the receipt uid
     * and sums their amounts. Products matching no receipt are dropped. For example, A (receipt 1,
     * 10), B (receipt 2, 5) and C (receipt 1, 3) give receipt 1 products A and C with amount 13.
     */
    public static void assignProductsToReceipts(List<HangReceipt> receipts, ManagerHangReceipt.PromotionResult result) {
        List<Product> productList = result.getProducts();
        for (HangReceipt hr : receipts) {
            long recordUid = hr.getUid();
            List<Product> pList = new ArrayList(10);
            BigDecimal amount = BigDecimal.ZERO;
            for (Product p : productList) {
                if (p.getHangReceiptUid() == recordUid) {
                    pList.add(p);
                    amount = amount.add(p.getAmount());
                }
            }
            hr.setProducts(pList);
            hr.setAmount(amount);
            hr.setTaxFee(BigDecimal.ZERO);
            hr.setServiceFee(BigDecimal.ZERO);
        }
    }

    /**
     * Converts a receipt into a SelfHangOrderTemp whose details field is the JSON of a
     * SelfHangOrderContent, an order plus its items, and posts it to saveHangOrder. It does
     * nothing unless table-side pay is on and areas are loaded.
     */
    public static void uploadHangReceipt(HangReceipt hangReceipt, String tag) {
        if (AppConfig.tableSidePayEnabled && CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            AppLogger.getInstance().debug("开启桌边付，上传挂单单据：" + hangReceipt.toString());
            SelfHangOrderTemp order = new SelfHangOrderTemp();
            order.setUid(hangReceipt.getUid());
            // The first table is treated as the receipt's table, so the receipt must carry at
            // least one.
            SdkRestaurantTable table = hangReceipt.getSdkRestaurantTables().get(0);
            // The table number is the table uid followed by a semicolon; for example, uid 42
            // becomes "42;".
            order.setTableNo(new StringBuilder(String.valueOf(table.getUid())).append(";").toString());
            order.setHangTime(DateUtil.getDateTimeStr());
            order.setStatus(0);
            order.setOrderNo(hangReceipt.getSelfOrderNo());
            SelfHangOrderContent content = new SelfHangOrderContent();
            SelfHangOrder o = new SelfHangOrder();
            // A new order uid is generated on every upload, separate from the receipt uid. Every
            // item below points to it through hangOrderUId.
            long orderUid = NumberUtil2.generateUid();
            o.setUId(orderUid);
            o.setDatetime(DateUtil.getDateTimeStr());
            // Starts from an area with uid 0 and replaces it with the loaded area whose uid
            // matches the table's area uid, if any.
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            Iterator it = AppState.restaurantAreas.iterator();
            while (it.hasNext()) {
                SdkRestaurantArea loopArea = (SdkRestaurantArea) it.next();
                if (loopArea.getUid() == table.getRestaurantAreaUid()) {
                    area = loopArea;
                    break;
                }
            }
            // Only the name and uid are copied, so areaJson carries just those two fields. When no
            // area matched, it carries uid 0.
            SdkRestaurantArea tmpArea = new SdkRestaurantArea(0L);
            if (area.getUid() != 0) {
                tmpArea.setName(area.getName());
                tmpArea.setUid(area.getUid());
            }
            o.setAreaUId(new StringBuilder(String.valueOf(tmpArea.getUid())).toString());
            o.setAreaJson(JsonUtil.getGson().toJson(tmpArea));
            SelfHangRestaurantArea selfHangRestaurantArea = new SelfHangRestaurantArea(tmpArea.getUid(), tmpArea.getName());
            o.setRestaurantArea(selfHangRestaurantArea);
            o.setTableJson(JsonUtil.getGson().toJson(hangReceipt.getSdkRestaurantTables()));
            // Uses the same "uid;" format as the table number.
            o.setTableUId(new StringBuilder(String.valueOf(table.getUid())).append(";").toString());
            SelfHangRestaurantTable selfHangRestaurantTable = new SelfHangRestaurantTable();
            selfHangRestaurantTable.setUId(table.getUid());
            selfHangRestaurantTable.setEnable(table.getEnable());
            selfHangRestaurantTable.setName(table.getName());
            selfHangRestaurantTable.setNumber(table.getNumber());
            selfHangRestaurantTable.setRestaurantAreaUId(selfHangRestaurantArea.getUId());
            selfHangRestaurantTable.setCreatedDatetime(table.getCreatedDatetime());
            selfHangRestaurantTable.setUpdatedDatetime(table.getUpdatedDatetime());
            List<SelfHangRestaurantTable> selfHangRestaurantTables = new ArrayList(1);
            selfHangRestaurantTables.add(selfHangRestaurantTable);
            o.setRestaurantTable(selfHangRestaurantTables);
            // The sameId is sent as the mark number.
            o.setMarkNo(hangReceipt.getSameId());
            if (AppState.cashierData.getLoginCashier() != null) {
                o.setCashierUId(AppState.cashierData.getLoginCashier().getUid());
            }
            o.setDiscount(NumberUtil2.FULL_DISCOUNT);
            o.setTotalAmount(hangReceipt.getAmount());
            o.setPeopleQty(hangReceipt.getCnt());
            o.setRemark(hangReceipt.getRemark());
            o.setAppointmentUid(hangReceipt.getAppointmentUid());
            o.setByName(hangReceipt.getShowName());
            // A receipt guider becomes a single-entry guider list with type RANDOM and append mode
            // 0.
            if (hangReceipt.getSdkGuider() != null) {
                List<SdkSaleGuider> saleGuiders = new ArrayList();
                SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
                sdkSaleGuider.setGuiderUid(hangReceipt.getSdkGuider().getUid());
                sdkSaleGuider.setGuiderName(hangReceipt.getSdkGuider().getName());
                sdkSaleGuider.setGuiderJobNumber(hangReceipt.getSdkGuider().getJobNumber());
                sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                sdkSaleGuider.setAppendMode(0);
                saleGuiders.add(sdkSaleGuider);
                o.setSaleGuiderList(saleGuiders);
            }
            o.setAllowCustomerBalance(true);
            // The customer's number and its JSON form from customerToJson are both sent.
            if (hangReceipt.getSdkCustomer() != null) {
                o.setCustomerNumber(hangReceipt.getSdkCustomer().getNumber());
                o.setCustomer(customerToJson(hangReceipt.getSdkCustomer()));
            }
            content.setOrder(o);
            List<SelfHangOrderItem> selfHangOrderItems = new ArrayList();
            for (Product product : hangReceipt.getProducts()) {
                SelfHangOrderItem item = new SelfHangOrderItem();
                item.setUId(NumberUtil2.generateUid());
                item.setHangOrderUId(orderUid);
                item.setProductUId(product.getSdkProduct().getUid());
                item.setQuantity(product.getQty());
                item.setBarcode(product.getSdkProduct().getBarcode());
                item.setRemarks(product.getRemarks());
                item.setSort(0);
                item.setGroupUId(product.getGroupUid());
                // Clears these fields on the product's own SdkProduct before embedding it. The
                // change stays on the in-memory product after this call.
                product.getSdkProduct().setAllTags(null);
                product.getSdkProduct().setAttributePackages(null);
                item.setBelongProduct(product.getSdkProduct());
                item.setDisableMergeAndSplit(product.getDisableMergeAndSplit() == 1);
                item.setDatetime(DateUtil.getDateTimeStr());
                if (product.getTicketItemPackage() != null) {
                    item.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
                } else {
                    // With no package, the string "null" is sent instead of a JSON value; tags do
                    // the same below.
                    item.setPackage("null");
                }
                item.setGroupBatchUId(product.getGroupBatchUId());
                item.setManualDiscount(product.getManualDiscount());
                // The unit price defaults to the sell price. When an amount exists and quantity is
                // non-zero, it becomes amount divided by quantity, rounded half-even to one
                // decimal: 25 over 2 gives 12.5, and 10 over 3 gives 3.3. If a manual discount
                // other than the full discount is set, the sell price is used again.
                BigDecimal currPrice = product.getSdkProduct().getSellPrice();
                if (!(product.getAmount() == null || BigDecimal.ZERO.compareTo(product.getQty()) == 0)) {
                    currPrice = product.getAmount().divide(product.getQty(), 1, RoundingMode.HALF_EVEN);
                    if (product.getManualDiscount().compareTo(NumberUtil2.FULL_DISCOUNT) != 0) {
                        currPrice = product.getSdkProduct().getSellPrice();
                    }
                }
                // For tagged items that are not packages, the sum of the attribute values is taken
                // off the unit price. For example, 12.5 with tags of 2 and 1.5 becomes 9.0.
                if (product.getTags() != null) {
                    item.setTags(JsonUtil.getGson().toJson(product.getTags()));
                    if (product.getTicketItemPackage() == null) {
                        BigDecimal sumTagsPrice = BigDecimal.ZERO;
                        for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                            sumTagsPrice = sumTagsPrice.add(NumberUtil2.toBigDecimal(sdkProductAttribute.getAttributeValue()));
                        }
                        currPrice = currPrice.subtract(sumTagsPrice);
                    }
                } else {
                    item.setTags("null");
                }
                // The current and promotional prices are sent with the same value.
                item.setCurrPrice(currPrice);
                item.setPromotionalPrice(currPrice);
                selfHangOrderItems.add(item);
            }
            content.setHangOrderItems(selfHangOrderItems);
            order.setDetails(JsonUtil.getGson().toJson(content));
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/saveHangOrder");
            Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
            params.put("hangOrderTemp", order);
            // The response is parsed as SelfHangOrderTemp, but no listener reads it.
            ApiRequest<?> request = new ApiRequest(url, params, SelfHangOrderTemp.class, tag);
            ManagerApp.getRequestQueue().add(request);
        }
    }

    /**
     * Returns null rather than an empty list when there are no pay infos. Otherwise it builds one
     * HangPaymentInfo per pay info, all carrying the same hangOrderUid.
     */
    public static List<HangPaymentInfo> toHangPaymentInfos(Long hangOrderUid, List<SyncSelfServiceOrderPayInfo> payInfos) {
        if (CollectionUtil.isEmpty(payInfos)) {
            return null;
        }
        List<HangPaymentInfo> resultList = new ArrayList();
        for (SyncSelfServiceOrderPayInfo payInfo : payInfos) {
            HangPaymentInfo targetDto = new HangPaymentInfo();
            targetDto.setHangOrderUid(hangOrderUid);
            targetDto.setExternalOrderNo(payInfo.getExtendOrderNo());
            targetDto.setPayMethodCode(payInfo.getPayMethodCode());
            targetDto.setPayAmount(payInfo.getPayAmount());
            targetDto.setPayMethod(payInfo.getPayMethodName());
            targetDto.setLocalOrderNo(payInfo.getLocalOrderNo());
            targetDto.setPayTime(payInfo.getDatetime());
            resultList.add(targetDto);
        }
        return resultList;
    }

    /**
     * Copies the listed customer fields into a SelfHangCustomer and returns its Gson JSON. Returns
     * null for a null customer. createdDatetime is filled from the same created date as
     * createdDate.
     */
    public static String customerToJson(SdkCustomer sdkCustomer) {
        if (sdkCustomer != null) {
            SelfHangCustomer selfHangCustomer = new SelfHangCustomer();
            selfHangCustomer.setNumber(sdkCustomer.getNumber());
            selfHangCustomer.setPoint(sdkCustomer.getPoint());
            selfHangCustomer.setDiscount(sdkCustomer.getDiscount());
            selfHangCustomer.setMoney(sdkCustomer.getMoney());
            selfHangCustomer.setBirthday(sdkCustomer.getBirthday());
            selfHangCustomer.setQq(sdkCustomer.getQq());
            selfHangCustomer.setEmail(sdkCustomer.getEmail());
            selfHangCustomer.setCreatedDate(sdkCustomer.getCreatedDate());
            selfHangCustomer.setRemarks(sdkCustomer.getRemarks());
            selfHangCustomer.setCredit(sdkCustomer.getCredit());
            selfHangCustomer.setCreditLimit(sdkCustomer.getCreditLimit());
            selfHangCustomer.setActive(sdkCustomer.getActive());
            selfHangCustomer.setAccount(sdkCustomer.getAccount());
            selfHangCustomer.setPassword(sdkCustomer.getPassword());
            selfHangCustomer.setCustomerCategoryUId(sdkCustomer.getCustomerCategoryUid());
            selfHangCustomer.setSdkCustomerCategory(sdkCustomer.getSdkCustomerCategory());
            selfHangCustomer.setAddress(sdkCustomer.getAddress());
            selfHangCustomer.setUId(sdkCustomer.getUid());
            selfHangCustomer.setName(sdkCustomer.getName());
            selfHangCustomer.setTel(sdkCustomer.getTel());
            selfHangCustomer.setCreatedDatetime(sdkCustomer.getCreatedDate());
            return JsonUtil.getGson().toJson(selfHangCustomer);
        }
        return null;
    }

    /**
     * Returns an empty list when table-side pay is off, areas are not loaded, or there are no
     * receipts. Each receipt contributes its self-order uids if it has any, or else its own uid.
     * For example, A with [7, 8] and B with none and uid 5 give [7, 8, 5].
     */
    public static List<Long> getSelfOrderUids(List<HangReceipt> hangReceipts) {
        List<Long> orders = new ArrayList();
        if (!AppConfig.tableSidePayEnabled || !CollectionUtil.isNotEmpty(AppState.restaurantAreas) || !CollectionUtil.isNotEmpty(hangReceipts)) {
            return orders;
        }
        for (HangReceipt hr : hangReceipts) {
            if (CollectionUtil.isNotEmpty(hr.getSelfOrderUids())) {
                orders.addAll(hr.getSelfOrderUids());
            } else {
                orders.add(Long.valueOf(hr.getUid()));
            }
        }
        return orders;
    }

    // With a table: the receipts of that table; without: every receipt, each sameId group taken once.
    public static List<HangReceipt> getHangReceipts(SdkRestaurantTable table) {
        // Records the sameId groups already added, so a group linked to several tables appears
        // only once in the combined result.
        List<Long> addedSameIds = new LinkedList<>();
        List<HangReceipt> result = new ArrayList<>();
        // With a table that has no sameIds, the result stays the empty list created above.
        if (table != null) {
            List<Long> sameIds = AppState.tableSameIds.get(table.getUid());
            if (CollectionUtil.isNotEmpty(sameIds)) {
                List<HangReceipt> tableReceipts = new ArrayList<>();
                for (Long sameId : sameIds) {
                    AppLog.i("XXXXX sameId = " + sameId);
                    List<HangReceipt> sameIdReceipts = AppState.sameIdHangReceipts.get(sameId);
                    if (sameIdReceipts != null) {
                        tableReceipts.addAll(sameIdReceipts);
                    }
                }
                AppLog.i("hangReceipts = " + tableReceipts);
                result = ManagerHangReceipt.sortHangReceipts(tableReceipts);
            }
        } else if (CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            List<HangReceipt> allReceipts = new ArrayList<>();
            for (Long tableUid : AppState.tableSameIds.keySet()) {
                List<Long> sameIds = AppState.tableSameIds.get(tableUid);
                // A table is skipped when all of its sameIds were already added; otherwise only
                // the unseen ones are added. For example, tables [a, b] and [b, c] add groups a, b
                // and c once each.
                if (!addedSameIds.containsAll(sameIds)) {
                    for (Long sameId : sameIds) {
                        if (addedSameIds.contains(sameId)) {
                            continue;
                        }
                        // Assumes every sameId listed in tableSameIds has an entry in
                        // sameIdHangReceipts.
                        allReceipts.addAll(AppState.sameIdHangReceipts.get(sameId));
                    }
                    addedSameIds.addAll(sameIds);
                }
            }
            result = ManagerHangReceipt.sortHangReceipts(allReceipts);
        } else {
            // Without loaded areas, the flat AppState.hangReceipts list is sorted and returned
            // instead of the grouped data.
            result = ManagerHangReceipt.sortHangReceipts(AppState.hangReceipts);
        }
        return result;
    }

    /**
     * Sends one delete per receipt uid, only when the list is non-empty, table-side pay is on and
     * areas are loaded.
     */
    public static void deleteHangOrderTemps(List<HangReceipt> hangReceipts) {
        if (CollectionUtil.isNotEmpty(hangReceipts) && AppConfig.tableSidePayEnabled && CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            for (HangReceipt hangReceipt : hangReceipts) {
                deleteHangOrderTemp(hangReceipt.getUid(), "delHangOrderTempByUid");
            }
        }
    }

    /**
     * Each temp uid is reported through completePay with the method code and amount of the
     * ticket's first payment, so the ticket needs at least one payment. For example, two temps and
     * a first payment of 50 send 50 for each. An empty uid list is only logged.
     */
    public static void payHangOrders(SdkTicketAdd ticketAdd) {
        if (FeatureSwitch.isEnabled() && !AppConfig.skipHangOrderCompletePay) {
            List<Long> hangOrderTempUids = ticketAdd.getHangOrderTempUids();
            if (CollectionUtil.isNotEmpty(hangOrderTempUids)) {
                SdkTicketPayment sdkTicketPayment = ticketAdd.getSdkTicketpayments().get(0);
                for (Long hangOrderTempUid : hangOrderTempUids) {
                    completePay(hangOrderTempUid.longValue(), ticketAdd.getCustomerUid(), sdkTicketPayment.getPayMethodCode(), sdkTicketPayment.getAmount());
                }
                return;
            }
            AppLogger.getInstance().error("中餐挂单收银completePay，hangOrderTempUids=null");
        }
    }

    public static void joinOccupiedTable(JoinOccupiedTableOperateDto joinOccupiedTableOperateDto) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/hangOrder/joinOccupiedTable");
        Map<String, Object> params = new HashMap(ApiConfig.DefaultParams);
        // The operation DTO is sent whole under operateInfo, and the response is not handled.
        params.put("operateInfo", joinOccupiedTableOperateDto);
        ApiRequest<?> request = new ApiRequest(url, params, null, "pos/v1/hangOrder/joinOccupiedTable");
        ManagerApp.getRequestQueue().add(request);
    }

    /** After items were appended to a hung receipt. */
    public static void syncAppend(HangReceipt hangReceipt) {
        // Re-uploads the whole receipt through uploadHangReceipt, which applies the table-side pay
        // gate, so nothing is sent while that setting is off.
        uploadHangReceipt(hangReceipt, "HangOrderApi-syncAppend");
    }
}

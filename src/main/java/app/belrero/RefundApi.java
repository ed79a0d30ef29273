/*
 * Builds refund, ticket-query and coupon-check requests. Each method fills a copy of
 * ApiConfig.DefaultParams, wraps it in an ApiRequest and adds it to the application's request
 * queue. refundByOrderNo, refundOrderPayment, refundWebOrder and refundFromTicketPayment route
 * between postPaymentRefund and legacy endpoints by AppConfig.useNewRefundApi, and general
 * face-pay payments in refundFromTicketPayment always take postPaymentRefund. Refund methods
 * return nothing and pass the caller's tag into the request, while the query methods return the
 * queued request. checkCoupon maps its reply onto a DataSyncCallback, and verifyCoupons calls it
 * only when a locally stored ticket was paid by coupon.
 */
package app.belrero;

import android.text.TextUtils;

import app.db.TakeoutOrderDao;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.ClientRefundProductOrderItemInfoDTO;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketQuerySearchResult;
import cn.valririo.www.vo.web_order.ProductOrderRefundExtra;
import cn.valririo.www.vo.web_order.Productorder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cn.valririo.www.app.AppConfig;
import api.ApiConfig;
import api.ApiRequest;
import callback.DataSyncCallback;
import app.db.TicketDao;
import cn.valririo.www.mo.Ticket;

/**
 * 退款相关 API 封装。
 *
 * 提供以下场景：
 * - 退款（统一支付退款）
 * - 小票详情查询（queryTicketDetails）
 */
public class RefundApi {

    /**
     * 退款（统一支付退款）。
     *
     * @param orderNoTobePaied 本地订单号（为空时按支付流水 ID 退款）
     * @param uid              支付流水 ID（本地订单号为空时使用）
     * @param totalAmount      退款金额
     * @param tag              请求标签
     */
    public static void refundUnifiedPayment(String orderNoTobePaied, long uid, BigDecimal totalAmount, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/refund");
        // Copy the shared defaults so the keys added per request never end up in
        // ApiConfig.DefaultParams.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        // A null or empty order number switches the key to paymentId, sending uid as a string;
        // otherwise only localOrderNo is sent and uid is ignored.
        if (TextUtils.isEmpty(orderNoTobePaied)) {
            params.put("paymentId", String.valueOf(uid));
        } else {
            params.put("localOrderNo", orderNoTobePaied);
        }
        // The amount goes through NumberUtil2.formatAmount here, while postPaymentRefund and
        // refundTicketPayment put the BigDecimal itself into the map.
        params.put("totalAmount", NumberUtil2.formatAmount(totalAmount));

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        // No listener is attached and nothing is returned; the request carries only the caller's
        // tag.
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 订单支付退款 — 根据开关选择新旧接口。
     */
    public static void refundOrderPayment(String localOrderNo, String webOrderNo, Long paymentId,
                                          Integer paymethodCode, BigDecimal totalAmount, String tag,
                                          ProductOrderRefundExtra refundExtra) {
        // On the legacy path paymentId is unboxed to the long uid, so it must be non-null there.
        // That path also does not send webOrderNo, paymethodCode or refundExtra.
        if (AppConfig.useNewRefundApi) {
            postPaymentRefund(localOrderNo, webOrderNo, paymentId, paymethodCode, totalAmount, tag, refundExtra);
        } else {
            refundUnifiedPayment(localOrderNo, paymentId, totalAmount, tag);
        }
    }

    /**
     * 新版统一支付退款接口（/payment/refund）。
     * 按 paymethodCode 拼接地址，并设置重试策略。
     *
     * @param localOrderNo  本地订单号
     * @param webOrderNo    网店订单号
     * @param paymentId     支付流水 ID
     * @param paymethodCode 支付方式 Code
     * @param totalAmount   退款金额
     * @param tag           请求标签
     */
    public static void postPaymentRefund(String localOrderNo,
                                         String webOrderNo,
                                         Long paymentId,
                                         Integer paymethodCode,
                                         BigDecimal totalAmount,
                                         String tag,
                                         ProductOrderRefundExtra refundExtra) {
        // The endpoint base depends on paymethodCode, yet the code itself is put into the body
        // only in the last branch below.
        String url = ApiConfig.buildPayUrl(paymethodCode, "/payment/refund");

        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        // 三选一：localOrderNo > webOrderNo > paymentId+paymethodCode
        if (StringUtil.hasText(localOrderNo)) {
            params.put("localOrderNo", localOrderNo);
        } else if (StringUtil.hasText(webOrderNo)) {
            params.put("webOrderNo", webOrderNo);
        } else {
            params.put("paymentId", paymentId);
            params.put("paymethodCode", paymethodCode);
        }
        // 附带订单退款扩展信息
        if (refundExtra != null) {
            // These three fields are added on top of whichever identifier was chosen, and only
            // when refundExtra is given.
            params.put("orderType", refundExtra.getOrderType());
            params.put("orderUid", refundExtra.getOrderUid());
            params.put("tradeType", refundExtra.getTradeType());
        }
        params.put("totalAmount", totalAmount);

        ApiRequest<?> request = new ApiRequest<>(
                url,
                params,
                null,
                tag
        );
        // Of the requests built in this class, only this one sets ApiRequest.defaultRetryPolicy;
        // the rest keep ApiRequest's own default.
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 按小票 SN 查询小票详情。
     *
     * @param ticketUserId 用户 ID
     * @param ticketSn     小票 SN
     * @return 已提交到队列的 ApiRequest
     */
    public static ApiRequest<SdkTicketAdd> queryTicketDetailsBySn(int ticketUserId, String ticketSn) {
        // The same endpoint is queried by ticketSn here and by ticketUid below. The tag is null,
        // and the request is returned so the caller can attach listeners, as checkCoupon does with
        // setSuccessListener.
        String url = ApiConfig.buildUrl(ApiConfig.ticketBaseUrl, "pos/v1/ticket/queryTicketDetails");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("ticketUserId", ticketUserId);
        params.put("ticketSn", ticketSn);

        ApiRequest<SdkTicketAdd> request = new ApiRequest<>(
                url,
                params,
                SdkTicketAdd.class,
                null
        );
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /**
     * 按小票 UID 查询小票详情。
     *
     * @param ticketUserId 用户 ID
     * @param ticketUid    小票 UID
     * @return 已提交到队列的 ApiRequest
     */
    public static ApiRequest<SdkTicketAdd> queryTicketDetailsByUid(int ticketUserId, long ticketUid) {
        // Differs from queryTicketDetailsBySn only in sending the numeric ticketUid instead of the
        // sn.
        String url = ApiConfig.buildUrl(ApiConfig.ticketBaseUrl, "pos/v1/ticket/queryTicketDetails");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("ticketUserId", ticketUserId);
        params.put("ticketUid", ticketUid);

        ApiRequest<SdkTicketAdd> request = new ApiRequest<>(
                url,
                params,
                SdkTicketAdd.class,
                null
        );
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /**
     * 按小票支付记录发起退款：根据开关及是否为通用刷脸支付选择新版或旧版接口。
     *
     * @param orderNo      本地订单号
     * @param webOrderNo   网店订单号
     * @param paymentId    支付流水 ID / 小票 UID
     * @param payment      支付方式记录（含 code、isGeneralFacePay）
     * @param refundEnable 退款可用金额
     * @param refundTag    请求标签
     */
    public static void refundFromTicketPayment(String orderNo,
                                               String webOrderNo,
                                               Long paymentId,
                                               SdkTicketPayment payment,
                                               BigDecimal refundEnable,
                                               String refundTag,
                                               ProductOrderRefundExtra refundExtra) {
        // A general face-pay payment goes to postPaymentRefund even when the new-API switch is
        // off. On the legacy path paymentId is unboxed to the ticket uid, and orderNo and
        // refundExtra are not used.
        if (AppConfig.useNewRefundApi || payment.isGeneralFacePay()) {
            postPaymentRefund(orderNo, webOrderNo, paymentId, payment.getPayMethodCode(), refundEnable, refundTag, refundExtra);
        } else {
            refundTicketPayment(refundEnable, paymentId, payment.getPayMethodCode(), webOrderNo, refundTag);
        }
    }

    /**
     * 商品参与的退款。
     */
    public static void refundGoods(String orderNo, List<ClientRefundProductOrderItemInfoDTO> items, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.orderBaseUrl, "orderService/refundGoodsForPos");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        // A fresh refundUid is generated on every call, so calling again for the same order sends
        // a different id.
        params.put("refundUid", NumberUtil2.generateUid());
        params.put("orderNo", orderNo);
        params.put("clientRefundProductOrderItemInfoList", items);

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 整单退款。
     */
    public static void refundOrder(String orderNo, String tag) {
        // A whole-order refund sends only the order number; no amount is included.
        String url = ApiConfig.buildUrl(ApiConfig.orderBaseUrl, "orderService/orderRefund");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("orderNo", orderNo);

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    // ========== 退款：按订单号统一退款入口 ==========

    /**
     * 退款入口，按订单号统一退款。
     *
     * @param webOrderNo      网店订单号（非空时按网店订单退款）
     * @param localOrderNo    本地订单号
     * @param paymentId       支付流水 ID
     * @param paymethodCode   支付方式 Code
     * @param totalAmount     退款金额
     * @param tag             请求标签
     */
    public static void refundByOrderNo(String localOrderNo,
                                       String webOrderNo,
                                       Long paymentId,
                                       Integer paymethodCode,
                                       BigDecimal totalAmount,
                                       String tag,
                                       ProductOrderRefundExtra refundExtra) {
        // A web order number takes precedence. For example, webOrderNo "W9" with localOrderNo "A1"
        // refunds the web order and passes null for the local number; only a blank webOrderNo
        // refunds by localOrderNo.
        if (StringUtil.hasText(webOrderNo)) {
            refundWebOrder(null, webOrderNo, paymentId, paymethodCode, totalAmount, tag, refundExtra);
        } else {
            refundOrderPayment(localOrderNo, null, paymentId, paymethodCode, totalAmount, tag, refundExtra);
        }
    }

    // ========== 小票查询：queryTicketsByGroupUid + 列表搜索 ==========

    /**
     * 按组 UID 查询小票列表。
     *
     * @param groupUid 组 UID
     * @return 请求对象
     */
    public static ApiRequest<SdkTicketAdd[]> queryTicketsByGroupUid(long groupUid) {
        String url = ApiConfig.buildUrl(ApiConfig.ticketBaseUrl, "pos/v1/ticket/queryTicketsByGroupUid");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("groupUid", groupUid);

        // This request's tag is its own path string, as in searchTickets, rather than a tag
        // supplied by the caller.
        ApiRequest<SdkTicketAdd[]> request = new ApiRequest<>(
                url,
                params,
                SdkTicketAdd[].class,
                "pos/v1/ticket/queryTicketsByGroupUid"
        );
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /**
     * 搜索小票列表。
     *
     * @param keyword        搜索关键词
     * @param startDateTime  起始时间
     * @param endDateTime    结束时间
     * @param pageSize       每页数量
     * @param pageParam      分页游标（rollId）
     * @param sourceCategory 来源分类（为空或 0 时不传）
     * @return 请求对象
     */
    public static ApiRequest<TicketQuerySearchResult> searchTickets(String keyword, String startDateTime,
                                                                    String endDateTime, int pageSize,
                                                                    String pageParam,
                                                                    Integer sourceCategory) {
        String url = ApiConfig.buildUrl(ApiConfig.clientBaseUrl, "ticketQuery/search");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        // A null keyword or rollId cursor is sent as an empty string, and the keyword is trimmed,
        // so "  123 " is sent as "123".
        params.put("keyword", keyword == null ? "" : keyword.trim());
        // ticketType, keywordType and dateType are always sent as 0.
        params.put("ticketType", 0);
        params.put("startDateTime", startDateTime);
        params.put("endDateTime", endDateTime);
        params.put("pageSize", pageSize);
        params.put("rollId", pageParam == null ? "" : pageParam);
        params.put("keywordType", 0);
        params.put("dateType", 0);
        params.put("clientDeviceNo", ClickGuard.getDeviceUid());
        // sourceCategory is added only when it is non-null and non-zero: null or 0 omits the key,
        // while 3 sends it.
        if (sourceCategory != null && sourceCategory != 0) {
            params.put("sourceCategory", sourceCategory);
        }

        ApiRequest<TicketQuerySearchResult> request = new ApiRequest<>(
                url, params, TicketQuerySearchResult.class, "ticketQuery/search");
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    // ========== 网店订单退款 ==========

    /**
     * 网店订单统一支付退款。
     *
     * @param webOrderNo    网店订单号
     * @param refundEnable  退款可用金额
     * @param refundTag     请求标签
     */
    public static void refundWebOrderUnified(String webOrderNo, BigDecimal refundEnable, String refundTag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/refund");

        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("webOrderNo", webOrderNo);
        // Only the web order number and the formatted amount are sent; no payment id or pay method
        // code is included.
        params.put("totalAmount", NumberUtil2.formatAmount(refundEnable));

        ApiRequest request = new ApiRequest<>(url, params, null, refundTag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 网店订单退款 — 根据开关选择新旧接口。
     */
    public static void refundWebOrder(String orderNo, String webOrderNo, Long paymentId, Integer paymethodCode, BigDecimal refundEnable, String refundTag, ProductOrderRefundExtra refundExtra) {
        // On the legacy path only webOrderNo, refundEnable and refundTag are used; orderNo,
        // paymentId, paymethodCode and refundExtra are ignored.
        if (AppConfig.useNewRefundApi) {
            postPaymentRefund(orderNo, webOrderNo, paymentId, paymethodCode, refundEnable, refundTag, refundExtra);
        } else {
            refundWebOrderUnified(webOrderNo, refundEnable, refundTag);
        }
    }

    // ========== 小票支付退款 ==========

    /**
     * 按小票 UID 及支付方式退款；网店订单支付类型为 2 时附带网店订单号。
     */
    public static void refundTicketPayment(BigDecimal totalAmount, long uid, int payMethodCode, String webOrderNo, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/payment/refund");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("totalAmount", totalAmount);
        params.put("ticketUid", uid);
        params.put("paymethodCode", payMethodCode);
        // webOrderNo is forwarded only when the local takeout order store holds an order with that
        // number and pay type 2. A missing order or any other pay type drops it without notice.
        // The lookup runs synchronously on the calling thread.
        if (!TextUtils.isEmpty(webOrderNo)) {
            Productorder productorder = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo);
            if (productorder != null && productorder.getPayType() == 2) {
                params.put("webOrderNo", webOrderNo);
            }
        }

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    // ========== 优惠券核销校验 ==========

    /**
     * 校验优惠券是否可用。
     *
     * @param couponNo 券号
     * @param callback 结果回调
     */
    public static void checkCoupon(String couponNo, final DataSyncCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.clientBaseUrl, "couponUniversal/valid");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("sn", couponNo);
        ApiRequest request = new ApiRequest<>(url, params, null, null);
        ManagerApp.getRequestQueue().add(request);
        // 从原始响应中读取 result 字段
        request.setSuccessListener(new Response.Listener<ApiRespondData>() {
            @Override
            public void onResponse(ApiRespondData response) {
                if (response.isSuccess()) {
                    try {
                        // The verdict is the result field of the raw JSON body. Malformed JSON, a
                        // missing result, or a value that is neither a boolean nor the string
                        // true/false lands in the catch. That path reports error with an empty
                        // message, just like an explicit false.
                        boolean isSuccess = new JSONObject(response.getRaw()).getBoolean("result");
                        if (isSuccess) {
                            if (callback != null) {
                                callback.success();
                            }
                        } else {
                            if (callback != null) {
                                callback.error("");
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.error("");
                        }
                    }
                } else {
                    // A non-success reply passes the server's combined error messages on to the
                    // callback.
                    if (callback != null) {
                        callback.error(response.getAllErrorMessage());
                    }
                }
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are turned into text by ApiRespondData.getVolleyErrorString.
                if (callback != null) {
                    callback.error(ApiRespondData.getVolleyErrorString(error));
                }
            }
        });
    }

    /**
     * Before a ticket is reversed, the coupons it was paid with must still be valid on the coupon
     * server (checkCoupon by the ticket's sn). A ticket paid without coupons passes at once.
     */
    public static void verifyCoupons(String ticketSn, final DataSyncCallback callback) {
        boolean paidByCoupon = false;
        // Every stored ticket with this sn is scanned, and tickets with a null payment list are
        // skipped. One coupon payment among them is enough: payments [non-coupon, coupon] set
        // paidByCoupon to true.
        for (Ticket ticket : TicketDao.getInstance().queryTickets("sn=?", new String[]{ticketSn})) {
            if (ticket.getSdkTicketpayments() != null) {
                for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                    paidByCoupon |= payment.isCoupon();
                }
            }
        }
        if (paidByCoupon) {
            // The ticket sn itself is sent as the coupon sn, so the check and its callback then
            // run asynchronously.
            checkCoupon(ticketSn, callback);
        } else {
            // Here callback.success runs at once on the calling thread with no null check, unlike
            // in checkCoupon. So callback must be non-null whenever no coupon payment is found,
            // including when no ticket matches the sn.
            callback.success();
        }
    }
}

/*
 * Static helpers that build and send the point-of-sale online payment requests: paying with a
 * scanned code, generating pay QR codes, waiting for or querying pay status, cancelling, refunding
 * and customer recharge. Each request method copies ApiConfig.DefaultParams into a new HashMap,
 * adds its endpoint's fields, then either adds an ApiRequest to ManagerApp's request queue (the
 * response reaches whoever listens on the TAG) or passes the map to ApiRequestHelper.request with
 * an ApiCallback. Shared state is read from AppState (login cashier, selling manager with ticket,
 * customer and order remark, pay method lists, payCodes) and from AppConfig flags. Helpers turn
 * Product lists into AliPayProductItem payloads, and handlePayResult maps a returned pay status
 * onto PayCallback calls.
 */
package app.belrero;

import android.content.Context;
import android.text.TextUtils;

import app.checkout.SellingManager;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import callback.ApiCallback;
import api.ApiRequestHelper;
import logger.AppLogger;
import app.overseas.OverseasPayUtil;
import logging.AppLog;
import app.settings.OperateLogUtil;

import cn.leapad.valririo.sync.entity.SyncPaymethodMergeSetting;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.OnlinePayBillInfo;
import cn.valririo.www.mo.OnlinePayExtParams;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PayQrCodeDataNew;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProduct;

import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.SyncSettingHelper;
import pay.PayMethodCodes;

/**
 * Has no fields and only static methods; most are paired as a queue-and-TAG variant and an
 * ApiCallback variant of the same endpoint.
 */
public class OnlinePayApi {

    // ==================== 扫码在线退款 ====================

    /**
     * 扫码在线退款 - /payment/refundByExternalOrderNo
     * API地址根据 paymethodCode 取值
     *
     * @param paymethodCode 支付方式码
     * @param orderNo       外部订单号
     * @param payment       退款金额
     * @param TAG           请求标签
     */
    public static ApiRequest<SdkOnlinePayResult> refundByExternalOrderNo(Integer paymethodCode,
                                                                            String orderNo, BigDecimal payment, String TAG) {
        // buildPayUrl picks the host from the pay method code, unlike the UnifiedPayment endpoints
        // below, which all use ApiConfig.apiHost.
        String uri = ApiConfig.buildPayUrl(paymethodCode, "/payment/refundByExternalOrderNo");
        // Copying DefaultParams into a new HashMap keeps the per-request keys out of the shared
        // default map. Every request method here starts this way.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("externalOrderNo", orderNo);
        params.put("totalAmount", payment);
        // A new refundUid is generated on every call, so two calls for the same externalOrderNo
        // send two different refund ids.
        long refundUid = NumberUtil2.generateUid();
        params.put("refundUid", refundUid);
        // The request is enqueued and then returned, so the caller holds the same object the queue
        // runs. The response is typed as SdkOnlinePayResult and is matched by TAG.
        ApiRequest<SdkOnlinePayResult> apiRequest = new ApiRequest<>(uri, params, SdkOnlinePayResult.class, TAG);
        ManagerApp.getRequestQueue().add(apiRequest);
        // The log formats the amount with formatDecimal, while the request itself carries the raw
        // BigDecimal.
        AppLogger.getInstance().log("扫码在线退款 /payment/refundByExternalOrderNo externalOrderNo=" + orderNo + " ;totalAmount=" + NumberUtil2.formatDecimal(payment));
        return apiRequest;
    }

    /**
     * Callback variant of the UnifiedPayment WaitForUserPaying call. It sends only localOrderNo,
     * forwards the caller's time value and always uses longRetryPolicy. The result is parsed as
     * PayStatusData.
     */
    public static void waitForUserPayingWithCallback(Context context, String orderNo, int time, ApiCallback callback) {
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/UnifiedPayment/WaitForUserPaying");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", orderNo);
        AppLogger.getInstance().log("主扫支付WaitForUserPaying：", URL);
        AppLogger.getInstance().log("主扫支付WaitForUserPaying：", "{ localOrderNo: ", orderNo, " }");
        // time is forwarded unchanged to ApiRequestHelper; the other callback methods in this
        // class pass 0 in that position.
        ApiRequestHelper.request(URL, context, params, PayStatusData.class, time, callback, ApiRequest.longRetryPolicy());
    }

    /**
     * Queue variant of the same WaitForUserPaying endpoint. The caller chooses the retry policy,
     * and the PayStatusData response goes to listeners on TAG. Nothing is written to AppLogger
     * here, only AppLog.
     */
    public static void waitForUserPayingStatus(String orderNo, String TAG, RetryPolicy retryPolicy) {
        AppLog.i("waitForUserPayingStatus localOrderNo = " + orderNo);

        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/UnifiedPayment/WaitForUserPaying");

        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", orderNo);
        ApiRequest<PayStatusData> apiRequest = new ApiRequest<>(URL, params, PayStatusData.class, TAG);
        // The policy is set as given; unlike requestClientScanPay, there is no fallback when
        // retryPolicy is null.
        apiRequest.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    public static void waitQrCodePayStatus(String orderNo, String TAG) {
        AppLog.i("waitOnlinePayStatus localOrderNo = " + orderNo);

        // Waits on the QrCodePayment path, the same path family as requestCustomerPayQrCode's
        // Generate, not on UnifiedPayment. It uses the default retry policy.
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/QrCodePayment/WaitForUserPaying");

        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", orderNo);
        ApiRequest<PayStatusData> apiRequest = new ApiRequest<>(URL, params, PayStatusData.class, TAG);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }


    /**
     * Cancels a UnifiedPayment by paymentId and businessType through the queue. The operate log
     * and AppLogger entries are written as soon as the request is queued.
     */
    public static void cancelUnifiedPayment(long paymentId, String businessType,
                                            String TAG) {
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/UnifiedPayment/cancel");

        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("paymentId", paymentId);
        params.put("businessType", businessType);
        // TAG gets the suffix "onlinePayCancel", so a listener must match TAG + "onlinePayCancel"
        // and not the bare TAG.
        ApiRequest<SdkOnlinePayCancelResult> apiRequest = new ApiRequest<>(URL, params,
                SdkOnlinePayCancelResult.class, TAG + "onlinePayCancel");
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
        // The cancel is recorded before any response arrives, so the log reflects the attempt, not
        // the outcome. The order number is null because this endpoint only knows paymentId.
        OperateLogUtil.logPaymentCancel(null, paymentId);
        AppLogger.getInstance().log("取消支付 /pos/v1/UnifiedPayment/cancel paymentId=" + paymentId);
    }

    // ==================== 取消支付 (/pos/v1/UnifiedPayment/cancel) ====================

    /**
     * 取消支付 - 回调版本
     */
    public static void cancelUnifiedPaymentWithCallback(Context context, Long paymentId, ApiCallback callback) {
        // Unlike cancelUnifiedPayment, this variant sends no businessType, only paymentId.
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/UnifiedPayment/cancel");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("paymentId", paymentId);
        // The response is parsed as SdkOnlinePayCancelResult, the same type as the queue variant,
        // and it uses the default retry policy.
        ApiRequestHelper.request(URL, context, params, SdkOnlinePayCancelResult.class, 0, callback, ApiRequest.defaultRetryPolicy());
        OperateLogUtil.logPaymentCancel(null, paymentId);
        AppLogger.getInstance().log("取消支付 /pos/v1/UnifiedPayment/cancel paymentId=" + paymentId);
    }

    // ==================== 在线支付取消 (/payment/cancel) ====================

    public static void cancelPaymentWithCallback(Context context, String onlinePayNo, Long paymentId, Integer paymethodCode, ApiCallback callback) {
        // Cancels on the pay host chosen by paymethodCode with /payment/cancel. It sends
        // localOrderNo, paymentId and paymethodCode, and parses SdkOnlinePayResult rather than the
        // cancel-result type the UnifiedPayment cancel uses.
        String URL = ApiConfig.buildPayUrl(paymethodCode, "/payment/cancel");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", onlinePayNo);
        params.put("paymentId", paymentId);
        params.put("paymethodCode", paymethodCode);
        ApiRequestHelper.request(URL, context, params, SdkOnlinePayResult.class, 0, callback, ApiRequest.defaultRetryPolicy());
        // The operate log entry carries both the online order number and paymentId, and is written
        // before the response returns.
        OperateLogUtil.logPaymentCancel(onlinePayNo, paymentId);
        AppLogger.getInstance().log("取消支付 /payment/cancel localOrderNo=" + onlinePayNo + " ;paymentId=" + paymentId);
    }

    /**
     * 在线支付取消
     */
    public static void cancelPaymentRequest(String onlinePayNo, Long paymentId, Integer paymethodCode,
                                            String TAG) {
        // Queue variant of /payment/cancel with the same three parameters as
        // cancelPaymentWithCallback.
        String URL = ApiConfig.buildPayUrl(paymethodCode, "/payment/cancel");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", onlinePayNo);
        params.put("paymentId", paymentId);
        params.put("paymethodCode", paymethodCode);
        // As in cancelUnifiedPayment, listeners receive this response under TAG +
        // "onlinePayCancel".
        ApiRequest<SdkOnlinePayResult> apiRequest = new ApiRequest<>(URL, params,
                SdkOnlinePayResult.class, TAG + "onlinePayCancel");
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
        OperateLogUtil.logPaymentCancel(onlinePayNo, paymentId);
        AppLogger.getInstance().log("取消支付 /payment/cancel localOrderNo=" + onlinePayNo + " ;paymentId=" + paymentId);
    }

    public static void submitCustomerRecharge(List<SdkGuider> customerRechargeGuiders,
                                              SdkCustomerPayMethod sdkCustomerPayMethod,
                                              SdkCustomer sdkCustomer, BigDecimal money,
                                              int rechargeType, String TAG) {
        // Builds the recharge body for auth/pad/customer/recharge/. Guiders are sent in one of two
        // shapes, chosen by AppConfig.saleGuiderListEnabled, and the rest of the fields come from
        // the pay method, the customer and the login cashier.
        Map<String, Object> customerRecharge = new HashMap<>(ApiConfig.DefaultParams);

        // List mode turns each SdkGuider into an SdkSaleGuider of type RANDOM with appendMode 0.
        // Each one gets a single SdkSchemeCommission tagged CUSTOMER_RECHARGE.
        if (AppConfig.saleGuiderListEnabled) {
            List<SdkSaleGuider> customerRechargeSaleGuiders = null;
            if (CollectionUtil.isNotEmpty(customerRechargeGuiders)) {
                customerRechargeSaleGuiders = new ArrayList<>(customerRechargeGuiders.size());
                for (SdkGuider guider : customerRechargeGuiders) {
                    SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
                    sdkSaleGuider.setGuiderUid(guider.getUid());
                    sdkSaleGuider.setGuiderName(guider.getName());
                    sdkSaleGuider.setGuiderJobNumber(guider.getJobNumber());
                    sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSaleGuider.setAppendMode(0);

                    SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
                    sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.CUSTOMER_RECHARGE.toString());
                    ArrayList<SdkSchemeCommission> sdkSchemeCommissions = new ArrayList<>(1);
                    sdkSchemeCommissions.add(sdkSchemeCommission);
                    sdkSaleGuider.setSdkSchemeCommissions(sdkSchemeCommissions);

                    customerRechargeSaleGuiders.add(sdkSaleGuider);
                }
            }
            // saleGuiderList is put even when no guiders were given; the value is then null, which
            // HashMap accepts.
            customerRecharge.put("saleGuiderList", customerRechargeSaleGuiders);
        } else {
            if (CollectionUtil.isNotEmpty(customerRechargeGuiders)) {
                // Without list mode, only the first guider's uid is sent and any further guiders
                // are dropped. With an empty or null list, no guiderUid key is added.
                customerRecharge.put("guiderUid", customerRechargeGuiders.get(0).getUid());
            }
        }

        // The payMethod field carries the pay method's apiName, not its numeric code.
        String payment = sdkCustomerPayMethod.getApiName();
        customerRecharge.put("customerUid", sdkCustomer.getUid());
        customerRecharge.put("rechargeMoney", NumberUtil2.formatDecimal(money));
        customerRecharge.put("giftMoney", 0);
        // AppState.cashierData and its login cashier are used here with no null check, so a
        // cashier must be logged in before calling.
        customerRecharge.put("cashierUid", AppState.cashierData.getLoginCashier().getUid());
        customerRecharge.put("payMethod", payment);
        customerRecharge.put("datetime", DateUtil.getDateTimeStr());
        // A new uid is generated on every call, so each submit is sent as a distinct recharge
        // record.
        customerRecharge.put("uid", NumberUtil2.generateUid());
        customerRecharge.put("rechargeChannelCode", sdkCustomerPayMethod.getRechargeChannelCode());

        // payMethodCode is sent only for a non-zero code; with code 0 the key is absent, not 0.
        if (sdkCustomerPayMethod.getCode() != 0) {
            customerRecharge.put("payMethodCode", sdkCustomerPayMethod.getCode());
        }

        customerRecharge.put("rechargeType", rechargeType);

        String URL = ApiConfig.buildUrl("auth/pad/customer/recharge/");
        // No response class is passed, so the request is typed as String and callers identify the
        // reply by TAG.
        ApiRequest<String> apiRequest = new ApiRequest<>(URL, customerRecharge, null, TAG);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    // ==================== 辅助方法 ====================


    /**
     * 支付方式码为 15、-1200 或为主扫支付方式时构建商品展示信息，否则返回 null
     */
    public static List<AliPayProductItem> buildProductItemsForMethod(final SdkCustomerPayMethod sdkCustomerPayMethod, final List<Product> products) {
        // Codes 15 and -1200, or any method flagged isClientScanPos, get product items. For any
        // other method it returns null, and the caller sends no products.
        Integer paymethodCode = sdkCustomerPayMethod.getCode();
        if (paymethodCode == 15 || paymethodCode == -1200 || sdkCustomerPayMethod.isClientScanPos()) {
            return convertProductsToAliPayItems(products);
        }
        return null;
    }

    /**
     * 构建商品展示信息，商品数量大于0时单价按金额/数量计算，否则取商品售价
     */
    public static List<AliPayProductItem> convertProductsToAliPayItems(final List<Product> products) {
        // A null or empty list gives null, not an empty list, so callers test the result with
        // isNotEmpty before putting "products".
        if (CollectionUtil.isNotEmpty(products)) {
            List<AliPayProductItem> productItems = new ArrayList<>(products.size());
            for (Product product : products) {
                final AliPayProductItem productItem = new AliPayProductItem();
                // Each Product must have a non-null SdkProduct, since its fields are read
                // directly.
                final SdkProduct sdkProduct = product.getSdkProduct();

                productItem.setBarcode(sdkProduct.getBarcode());
                productItem.setName(sdkProduct.getName());
                productItem.setQuantity(product.getQty());
                productItem.setRemark(product.getRemarks());
                productItem.setItemDesc(sdkProduct.getDescription());
                // With a positive quantity the unit price is amount divided by quantity, rounded
                // HALF_UP to two places. For example, amount 10.00 and qty 3 give price 3.33, and
                // amount 5 with qty 2 gives 2.50. A zero or negative quantity falls back to the
                // catalogue sell price, which also avoids dividing by zero.
                if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    productItem.setPrice(product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_UP));
                } else {
                    productItem.setPrice(sdkProduct.getSellPrice());
                }
                // amount is copied unchanged, so price × quantity may differ from amount by
                // rounding: 3.33 × 3 = 9.99 against 10.00.
                productItem.setAmount(product.getAmount());

                productItems.add(productItem);
            }
            return productItems;
        }
        return null;
    }

    /**
     * 为多个支付方式构建商品展示信息
     */
    public static List<AliPayProductItem> buildProductItemsForPaymethods(final List<String> paymethods,
                                                                         final List<Product> products) {
        // 如果有支付宝或主扫则传
        if (paymethods.contains("clientScanAliPay") || paymethods.contains("pospalopenpay_abc.聚合主扫.clientscanpos")) {
            // Matches the two literal method names exactly as strings; paymethods must be
            // non-null. Any other combination returns null so no products are sent.
            return convertProductsToAliPayItems(products);

        }
        return null;
    }

    /**
     * Returns the amount of the first entry whose pay method code is 1, or ZERO when the list is
     * null, empty or has no such entry.
     */
    public static BigDecimal getCashPaymentAmount(List<CashierTicketPayment> cashierTicketPayments) {
        BigDecimal amount = BigDecimal.ZERO;
        if (CollectionUtil.isNotEmpty(cashierTicketPayments)) {
            for (CashierTicketPayment cashierTicketPayment : cashierTicketPayments) {
                if (cashierTicketPayment.getSdkCustomerPayMethod().getCode() == 1) {
                    // The loop breaks on the first match, so a later code-1 entry is not added.
                    // For entries [code 1: 20, code 1: 5] the result is 20, not 25.
                    amount = cashierTicketPayment.getAmount();
                    break;
                }
            }
        }

        return amount;
    }

    /**
     * 构建在线支付时的账单信息
     */
    public static OnlinePayBillInfo buildOnlinePayBillInfo() {
        // Fills bill details from AppState.sellingManager, which must be non-null here. ticketUid
        // is used for both ticketUid and orderUid, and orderType is fixed at 1.
        OnlinePayBillInfo billInfo = new OnlinePayBillInfo();
        billInfo.setSn(AppState.sellingManager.sn);
        billInfo.setTicketUid(AppState.sellingManager.ticketUid);
        billInfo.setOrderUid(AppState.sellingManager.ticketUid);
        billInfo.setOrderType(1);

        // customerUid is set only when a customer is attached to the sale; otherwise it stays
        // unset on the bill.
        SdkCustomer sdkCustomer = AppState.sellingManager.state.customer;
        if (sdkCustomer != null) {
            billInfo.setCustomerUid(sdkCustomer.getUid());
        }

        return billInfo;
    }

    /**
     * 根据短channel（"alipay"/"wexin"/"unionpay"）获取对应支付方式
     * 合并设置中配置了支付方式码时按码匹配，否则按渠道查找
     *
     * @param channel 渠道标识
     * @return 找到的支付方式，未找到返回null
     */
    public static SdkCustomerPayMethod getPayMethodForChannel(String channel) {
        // The channel is first normalized by AppState.resolveChannel. Only the exact strings
        // "alipay", "wexin" and "unionpay" (spelled as here) go on to lookup; anything else,
        // including null after resolving, returns null.
        String aliPayChannel = "alipay";
        String wxpayChannel = "wexin";
        String YLZFunionpay = "unionpay";

        channel = AppState.resolveChannel(channel);
        if (aliPayChannel.equals(channel) || wxpayChannel.equals(channel) || YLZFunionpay.equals(channel)) {
            return resolvePayMethodByChannel(channel);
        }

        return null;
    }

    private static SdkCustomerPayMethod resolvePayMethodByChannel(String channel) {
        String aliPayChannel = "alipay";
        String wxpayChannel = "wexin";
        String YLZFunionPay = "unionpay";

        // When the merge setting exists, it may give a pay method code for the channel, read from
        // the getter that matches the channel string.
        SyncPaymethodMergeSetting setting = SyncSettingHelper.getInstance().getMergeSetting();
        Integer codeFromSetting = null;
        if (setting != null) {
            if (aliPayChannel.equals(channel)) codeFromSetting = setting.getAlipayPayMethodCode();
            else if (wxpayChannel.equals(channel)) codeFromSetting = setting.getWxpayMethodCode();
            else if (YLZFunionPay.equals(channel)) codeFromSetting = setting.getUnionpayMethodCode();
        }
        // A non-zero configured code is looked up only by code among
        // AppState.sdkCustomerPayMethods. If no method has that code, null is returned and the
        // channel lookup below is not tried. For example, if alipay is set to code 42 and no
        // method has 42, the result is null.
        if (codeFromSetting != null && codeFromSetting != 0) {
            for (SdkCustomerPayMethod spm : AppState.sdkCustomerPayMethods) {
                // Comparing with equals compares by value, so boxed Integer identity does not
                // matter.
                if (codeFromSetting.equals(spm.getCode())) {
                    return spm;
                }
            }
            return null;
        }
        // With no setting, or a null or 0 code in it, the method is looked up by channel name
        // instead.
        return AppState.getCustomerPayMethod(channel);
    }

    /**
     * 被扫在线支付 - /pos/v1/UnifiedPayment/posscanclient
     * @param paymentId   支付单号
     * @param totalAmount 本次交易的金额
     * @param paymethod   支付方式
     * @param code        用户支付凭证（如付款码）
     * @param TAG         请求标识
     * @param retryPolicy 重试策略
     */
    public static void submitPosScanPay(long paymentId
            , BigDecimal totalAmount
            , String paymethod
            , String code
            , String TAG
            , RetryPolicy retryPolicy) {
        // Sends the code the cashier scanned to UnifiedPayment posscanclient on apiHost. paymentId
        // goes as a string, and the remark comes from ClickGuard.
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/UnifiedPayment/posscanclient");
        Map<String, Object> postParams = new HashMap<>(ApiConfig.DefaultParams);
        postParams.put("totalAmount", totalAmount);
        postParams.put("paymentId", String.valueOf(paymentId));
        postParams.put("paymethod", paymethod);
        postParams.put("code", code);
        postParams.put("remark", ClickGuard.getRemark());
        CashierData cashierData = AppState.cashierData;
        // cashierNumber is added only when a cashier is logged in; otherwise the key is left out.
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            postParams.put("cashierNumber", AppState.cashierData.getLoginCashier().getJobNumber());
        }
        ApiRequest<SdkOnlinePayResult> apiRequest = new ApiRequest<>(
                URL,
                postParams,
                SdkOnlinePayResult.class,
                TAG);
        apiRequest.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(apiRequest);
        // The whole parameter map, including the scanned code, is serialized with Gson into the
        // log after the request is queued.
        AppLogger.getInstance().log("被扫在线支付posscanclient："  + JsonUtil.getGson().toJson(postParams));
    }

    /**
     *
     * 获取该组商品的支付二维码
     *
     */
    public static void requestCustomerPayQrCode(
            long ticketUid
            , BigDecimal totalAmount
            , List<String> paymethods
            , List<AliPayProductItem> productItemList
            , String TAG) {

        // Generates a pay QR code for a ticket on QrCodePayment/Generate with a fixed description.
        // Products are added only when productItemList is non-empty, for example from
        // buildProductItemsForPaymethods.
        AppLog.i("getCustomerPayQrCode paymethods = " + paymethods);
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "pos/v1/QrCodePayment/Generate");
        Map<String, Object> postParams = new HashMap<>(ApiConfig.DefaultParams);
        postParams.put("ticketUid", ticketUid);
        postParams.put("totalAmount", totalAmount);
        postParams.put("paymethods", paymethods);
        postParams.put("description", "自助点餐");
        if (CollectionUtil.isNotEmpty(productItemList)) {
            postParams.put("products", productItemList);
        }

        ApiRequest<PayQrCodeData> apiRequest = new ApiRequest<>(URL, postParams, PayQrCodeData.class, TAG);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 查询支付状态 - 回调版本
     */
    public static void queryPaymentStatusWithCallback(Context context, String onlinePayNo,
                                                      SdkCustomerPayMethod paymethod, int time, ApiCallback callback) {
        // paymethod must be non-null; its code picks the host for /payment/query. Only
        // localOrderNo is sent, and time is forwarded to ApiRequestHelper.
        String URL = ApiConfig.buildPayUrl(paymethod.getCode(), "/payment/query");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", onlinePayNo);
        ApiRequestHelper.request(URL, context, params, SdkOnlinePayResult.class, time, callback, ApiRequest.defaultRetryPolicy());
    }

    /**
     * 查询支付状态
     */
    public static void queryPaymentStatus(String onlinePayNo, SdkCustomerPayMethod paymethod, String TAG) {
        // Queue variant of the pay-status query, with the default retry policy and
        // SdkOnlinePayResult delivered on TAG.
        String URL = ApiConfig.buildPayUrl(paymethod.getCode(), "/payment/query");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("localOrderNo", onlinePayNo);
        ApiRequest<SdkOnlinePayResult> apiRequest = new ApiRequest<>(URL, params,
                SdkOnlinePayResult.class, TAG);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 主扫在线支付 - /pos/v1/UnifiedPayment/clientscanpos
     * retryPolicy 为 null 时使用默认的主扫重试策略
     */
    public static void requestClientScanPay(long paymentId,
                                            BigDecimal totalAmount,
                                            List<String> paymethods,
                                            RetryPolicy retryPolicy,
                                            String TAG) {
        AppLog.i("getCustomerPayQrCode paymethods = " + paymethods);
        // Asks UnifiedPayment clientscanpos for a code the customer scans, offering the given pay
        // method names. The response is parsed as PayQrCodeData.
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/UnifiedPayment/clientscanpos");
        Map<String, Object> postParams = new HashMap<>(ApiConfig.DefaultParams);
        postParams.put("totalAmount", totalAmount);
        postParams.put("paymentId", String.valueOf(paymentId));
        postParams.put("paymethods", paymethods);
        postParams.put("remark", ClickGuard.getRemark());
        CashierData cashierData = AppState.cashierData;
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            postParams.put("cashierNumber", AppState.cashierData.getLoginCashier().getJobNumber());
        }
        ApiRequest<PayQrCodeData> apiRequest = new ApiRequest<>(URL, postParams, PayQrCodeData.class, TAG);
        // A null retryPolicy falls back to longRetryPolicy; any other policy is used as given.
        apiRequest.setRetryPolicy(retryPolicy == null ? ApiRequest.longRetryPolicy() : retryPolicy);
        ManagerApp.getRequestQueue().add(apiRequest);
        AppLogger.getInstance().log("主扫在线支付clientscanpos：" + JsonUtil.getGson().toJson(postParams));
    }

    /**
     * 主扫在线支付 - 回调版本
     */
    public static void requestClientScanPayWithCallback(Context context, long paymentId,
                                                        BigDecimal totalAmount, List<String> paymethods,
                                                        ApiCallback callback) {
        // Callback variant of clientscanpos with the same parameters, but the retry policy is
        // always longRetryPolicy and time is 0.
        String URL = ApiConfig.buildUrl(ApiConfig.apiHost, "/pos/v1/UnifiedPayment/clientscanpos");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("totalAmount", totalAmount);
        params.put("paymentId", String.valueOf(paymentId));
        params.put("paymethods", paymethods);
        params.put("remark", ClickGuard.getRemark());
        CashierData cashierData = AppState.cashierData;
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", AppState.cashierData.getLoginCashier().getJobNumber());
        }
        AppLogger.getInstance().log("主扫在线支付:" + URL);
        AppLogger.getInstance().log("主扫在线支付clientscanpos：" + JsonUtil.getGson().toJson(params));
        ApiRequestHelper.request(URL, context, params,
                PayQrCodeData.class, 0, callback, ApiRequest.longRetryPolicy());
    }

    /**
     * 支付方式码在允许列表中且为 -1272 时返回 true
     * @param paymethodCode 支付方式编码
     */
    public static boolean isUnknownPayErrorCode(int paymethodCode) {
        // True only for -1272, and then only when AppState.payCodes also contains it; every other
        // code gives false.
        return AppState.payCodes.contains(paymethodCode)
                && paymethodCode == -1272;
    }

    /**
     * 支付方式码为 -205 或由 OverseasPayUtil 识别时返回 true
     * @param paymethodCode 支付方式编码
     */
    public static boolean isCancelOrRefundCode(int paymethodCode) {
        // True for -205 or for any code that OverseasPayUtil.hasTyroCode accepts; this method does
        // not consult payCodes.
        return paymethodCode == -205
                || OverseasPayUtil.hasTyroCode(paymethodCode);
    }

    public static void prePayQrCodeWithCallback(Context context, long paymentId,
                                                 BigDecimal totalAmount, int paymethodCode,
                                                 List<AliPayProductItem> productItemList,
                                                 ApiCallback callback) {
        // Requests a prepay QR from the pay host chosen by paymethodCode. Unlike
        // requestPrePayQrCode, it sends no description and always uses longRetryPolicy.
        String URL = ApiConfig.buildPayUrl(paymethodCode, "/payment/prePay");
        AppLogger.getInstance().log("获取主扫二维码：" + URL);
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("paymentId", paymentId);
        params.put("totalAmount", totalAmount);
        params.put("paymethodCode", paymethodCode);
        if (CollectionUtil.isNotEmpty(productItemList)) {
            params.put("products", productItemList);
        }

        // 扩展参数，传入备注
        OnlinePayExtParams extParams = new OnlinePayExtParams();
        // Reads the order remark from AppState.sellingManager.state, so a selling session must
        // exist. OnlinePayExtParams decides from the code how the remark is placed.
        extParams.setOrderRemarkByPayMethodCode(AppState.sellingManager.state.orderRemark, paymethodCode);
        params.put("extParams", extParams);
        // cashierNumber comes from AppState.getCashierNumber here, not from the login-cashier
        // check the scan methods use.
        params.put("cashierNumber", AppState.getCashierNumber());
        AppLogger.getInstance().log("获取主扫二维码：" + JsonUtil.getGson().toJson(params));
        ApiRequestHelper.request(URL, context, params,
                PayQrCodeDataNew.class, 0, callback, ApiRequest.longRetryPolicy());
    }

    public static void requestPrePayQrCode(long paymentId,
                                           BigDecimal totalAmount, int paymethodCode,
                                           List<AliPayProductItem> productItemList, String TAG) {
        AppLog.i("getCustomerPayQrCode paymethodCode = " + paymethodCode);

        // Queue variant of /payment/prePay. It adds the fixed description, uses the default retry
        // policy and parses PayQrCodeDataNew.
        String URL = ApiConfig.buildPayUrl(paymethodCode, "/payment/prePay");

        Map<String, Object> postParams = new HashMap<>(ApiConfig.DefaultParams);
        postParams.put("paymentId", paymentId);
        postParams.put("totalAmount", totalAmount);
        postParams.put("paymethodCode", paymethodCode);
        postParams.put("description", "自助点餐");
        if (CollectionUtil.isNotEmpty(productItemList)) {
            postParams.put("products", productItemList);
        }

        // 扩展参数，传入备注
        OnlinePayExtParams extParams = new OnlinePayExtParams();
        extParams.setOrderRemarkByPayMethodCode(AppState.sellingManager.state.orderRemark, paymethodCode);
        postParams.put("extParams", extParams);
        postParams.put("cashierNumber", AppState.getCashierNumber());

        ApiRequest<PayQrCodeDataNew> apiRequest = new ApiRequest<>(URL, postParams, PayQrCodeDataNew.class, TAG);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    // ==================== 支付结果处理 ====================

    /**
     * 处理支付返回结果
     *
     * @param sdkOnlinePayResult 支付返回结果
     * @param sdkCustomerPayMethod 支付方式
     * @param payCallback 支付结果回调
     * @param handleType 处理类型 0、2:成功 1:状态出错 其他:未知状态
     */
    public static void handlePayResult(SdkOnlinePayResult sdkOnlinePayResult,
                                        SdkCustomerPayMethod sdkCustomerPayMethod,
                                        PayCallback payCallback,
                                        int handleType) {
        // Calls exactly one PayCallback method per result. payStatus is switched first, and
        // handleType matters only when payStatus is 2.
        AppLogger.getInstance().log("CheckoutComm <<新>>支付返回结果：", JsonUtil.getGson().toJson(sdkOnlinePayResult),
                ", handleType=", handleType);
        switch (sdkOnlinePayResult.getPayStatus()) {
            case 2: {
                // With payStatus 2, handleType 0 or 2 gives success and 1 gives the status-error
                // failure. Any other value, for example 7, fails with a message that ends with
                // that handleType value.
                switch (handleType) {
                    case 0:
                    case 2:
                        payCallback.onPaySuccess(sdkCustomerPayMethod, sdkOnlinePayResult);
                        break;

                    case 1:
                        payCallback.payFail("该单据状态出错");
                        break;
                    default:
                        payCallback.payFail("支付失败:未知状态 PayStatus = " + handleType);
                        break;
                }
                break;
            }

            case 3:
                // Status 3 reports pending with the method and result, whatever handleType is, so
                // the caller can keep waiting or querying.
                payCallback.payPending(sdkCustomerPayMethod, sdkOnlinePayResult);
                break;

            // Statuses 4, 5 and 6 each fail with a fixed message. Any status not listed, including
            // 0 and 1, falls to the generic retry failure.
            case 4:
                payCallback.payFail("该单据已经关闭");
                break;

            case 5:
                payCallback.payFail("该单据已经取消");
                break;

            case 6:
                payCallback.payFail("该单据已经退款");
                break;

            default:
                payCallback.payFail("支付失败，请重试");
        }
    }

    // ==================== 支付方式判断 ====================

    public static boolean isFuiouPayMethod(int paymethodCode) {
        // Both conditions must hold: the code is in AppState.payCodes and AppConfig.terminalType
        // equals "fuiou" exactly, with matching case.
        return AppState.payCodes.contains(paymethodCode)
                && "fuiou".equals(AppConfig.terminalType);
    }

    public static boolean isLandiErpPayMethod(int paymethodCode) {
        // Same test as isFuiouPayMethod, but against the terminal type "landiERP".
        return AppState.payCodes.contains(paymethodCode)
                && "landiERP".equals(AppConfig.terminalType);
    }

    // ==================== 在线支付接口 (/payment/pay) ====================

    /**
     * 在线支付 - /payment/pay
     *
     * @param paymentId         支付单号
     * @param code              付款码
     * @param payment           金额
     * @param paymethodCode     支付方式码
     * @param products          商品列表
     * @param businessType      业务类型
     * @param extraData         附加数据
     * @param sn                不为空时作为 body 传入
     * @param TAG               请求标签
     * @param privatePayPostRetry 重试策略
     */
    public static void submitOnlinePay(long paymentId,
                                       String code, BigDecimal payment, int paymethodCode,
                                       List<Product> products, String businessType,
                                       String extraData, String sn, String TAG,
                                       RetryPolicy privatePayPostRetry) {

        // Submits a code payment on the pay host for paymethodCode. totalAmount is formatted by
        // formatAmount, and products go through convertProductsToAliPayItems, so a null or empty
        // product list leaves out the "products" key.
        String URL = ApiConfig.buildPayUrl(paymethodCode, "/payment/pay");

        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("paymentId", paymentId);
        params.put("code", code);
        params.put("totalAmount", NumberUtil2.formatAmount(payment));
        params.put("paymethodCode", paymethodCode);
        final List<AliPayProductItem> aliPayProductItems = convertProductsToAliPayItems(products);
        if (CollectionUtil.isNotEmpty(aliPayProductItems)) {
            params.put("products", aliPayProductItems);
        }

        // businessType and extraData are put even when null, so those keys are always present.
        params.put("businessType", businessType);
        if (AppState.cashierData != null && AppState.cashierData.getLoginCashier() != null) {
            // cashierNumber is added only for a logged-in cashier, as in submitPosScanPay.
            params.put("cashierNumber", AppState.cashierData.getLoginCashier().getJobNumber());
        }
        params.put("extraData", extraData);

        // 扩展参数，传入备注
        OnlinePayExtParams extParams = new OnlinePayExtParams();
        // The order remark is read from AppState.sellingManager.state directly, so a selling
        // session must exist before this call.
        extParams.setOrderRemarkByPayMethodCode(AppState.sellingManager.state.orderRemark, paymethodCode);
        params.put("extParams", extParams);

        // 账单信息
        params.put("billInfo", buildOnlinePayBillInfo());

        // body is sent only for a non-null, non-empty sn, since TextUtils.isEmpty is true for
        // both.
        if (!TextUtils.isEmpty(sn)) {
            params.put("body", sn);
        }
        final SellingManager sellingManager = AppState.sellingManager;
        // customerUid is added at the top level as well as inside billInfo, and only when a
        // customer is attached.
        if (sellingManager != null && sellingManager.state != null && sellingManager.state.customer != null) {
            params.put("customerUid", sellingManager.state.customer.getUid());
        }

        AppLog.i("onlinePay new ApiRequest");
        ApiRequest<SdkOnlinePayResult> apiRequest = new ApiRequest<>(
                URL,
                params,
                SdkOnlinePayResult.class,
                TAG);
        // The caller's policy is applied unchanged; there is no fallback here for null.
        apiRequest.setRetryPolicy(privatePayPostRetry);
        ManagerApp.getRequestQueue().add(apiRequest);
        AppLogger.getInstance().log("<<<新>>>在线支付payment/pay：" + JsonUtil.getGson().toJson(params));
    }

    /** A bank-card method run by a card terminal. */
    public static boolean isCardPayMethod(int paymethodCode) {
        // False when no pay method has this code or when the method found is not flagged as card
        // pay.
        SdkCustomerPayMethod method = AppState.getCustomerPayMethod(paymethodCode);
        return method != null && method.isCardPay();
    }

    /** The store's prepaid card. */
    public static boolean isPrepaidCardPayMethod(int paymethodCode) {
        // Delegates entirely to PayMethodCodes.isPrepaidCard; no AppState list is consulted.
        return PayMethodCodes.isPrepaidCard(paymethodCode);
    }
}

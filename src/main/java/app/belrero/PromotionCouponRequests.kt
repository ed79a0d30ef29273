/*
 * Builds coupon lookup requests. Each function copies the default parameter map and adds its own
 * query fields. It then wraps the URL and parameters in an ApiRequest typed to the expected reply,
 * adds it to the app's shared request queue and returns that same request. Results come from the
 * queued request itself, not from anything computed here.
 */
package app.belrero

import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CustomerUidGetCoupon
import cn.valririo.www.vo.SdkPromotionCoupon

/**
 * 服务端获取在线券卡信息
 *
 * @param promotionCouponUid 券卡UID
 * @param startCode          查询起始范围
 * @param endCode            查询尾部范围
 */
fun batchQueryPromotionCouponCode(
    promotionCouponUid: Long,
    startCode: String,
    endCode: String
): ApiRequest<Array<SdkPromotionCoupon>> {
    val url: String =
        ApiConfig.buildUrl("auth/promotioncoupon/batchQueryPromotionCouponCode")
    // Copying into a new HashMap leaves the shared DefaultParams untouched when the query fields
    // are added below.
    val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
    params["startCode"] = startCode
    params["endCode"] = endCode
    params["promotionCouponUid"] = promotionCouponUid
    // The state filter is fixed at 0 on every call, so callers cannot ask for another state.
    params["promotionCodeState"] = 0
    val request: ApiRequest<Array<SdkPromotionCoupon>> = ApiRequest<Array<SdkPromotionCoupon>>(
        url,
        params,
        Array<SdkPromotionCoupon>::class.java,
        ""
    )
    // The request is already queued when it is returned to the caller.
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * 根据券号查询会员券信息
 *
 * @param couponCode 券号
 */
fun queryCustomerCouponByCode(couponCode: String, requestTag: String?): ApiRequest<CustomerUidGetCoupon> {
    // Unlike the two auth endpoints in this file, this URL joins ApiConfig.baseUrl with the path
    // through the two-argument buildUrl, and the caller's requestTag is passed on.
    val url: String = ApiConfig.buildUrl(
        ApiConfig.baseUrl,
        "pos/v1/promotionCoupon/queryCustomerCouponByCode"
    )
    val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
    params["code"] = couponCode
    val request: ApiRequest<CustomerUidGetCoupon> = ApiRequest<CustomerUidGetCoupon>(
        url,
        params,
        CustomerUidGetCoupon::class.java,
        requestTag
    )
    ManagerApp.getRequestQueue().add(request)
    return request
}

/**
 * 根据券号查询券信息
 *
 * @param couponCode 券号
 */
fun queryPromotionCouponCode(couponCode: String): ApiRequest<SdkPromotionCoupon> {
    val url: String =
        ApiConfig.buildUrl("auth/promotioncoupon/queryPromotionCouponCode")
    val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
    params["code"] = couponCode
    val request: ApiRequest<SdkPromotionCoupon> = ApiRequest<SdkPromotionCoupon>(
        url,
        params,
        SdkPromotionCoupon::class.java,
        ""
    )
    ManagerApp.getRequestQueue().add(request)
    return request
}

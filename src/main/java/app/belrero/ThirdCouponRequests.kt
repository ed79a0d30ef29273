/*
 * Sends third-party coupon operations to ApiConfig.couponHost: lookups (source type, origin type,
 * find), consumption (use, batch use) and reversal (cancel, batch cancel). Every method takes the
 * same path: copy DefaultParams, add coupon fields, wrap them in an ApiRequest typed to the
 * expected reply, add it to ManagerApp's request queue and return it. The ThirdCoupon endpoints
 * take a single code with type and sourceType. The V2 batch endpoints take a set of codes plus a
 * uid. Only useCoupon, commonUseCoupon and commonCancelCoupon set a retry policy.
 */
package app.belrero

import api.ApiConfig
import api.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.outerCoupon.ThirdCouponTypeResponse
import cn.valririo.www.mo.outerCoupon.UseOuterCoupon
import cn.valririo.www.vo.coupon.CouponOriginType

/**
 * Holds no state of its own; each call builds a fresh parameter map.
 */
object ThirdCouponRequests {


    /**
     * @param useOuterCoupon 第三方券
     * @param consumeNum  消耗数量
     */
    fun cancelOuterCoupon(
        useOuterCoupon: UseOuterCoupon,
        consumeNum: Int,
        requestTag: String?
    ): ApiRequest<String> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "ThirdCoupon/cancelCoupon")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        // Code, type and sourceType are read from the wrapped outer coupon, while consumeNum comes
        // from the caller.
        val outerCoupon = useOuterCoupon.outerCoupon
        params["code"] = outerCoupon.code
        params["type"] = outerCoupon.type
        params["consumeNum"] = consumeNum
        params["sourceType"] = outerCoupon.sourceType
        val request: ApiRequest<String> = ApiRequest<String>(
            url, params, String::class.java, requestTag
        )
        ManagerApp.getRequestQueue().add(request)
        return request
    }


    /**
     * Uses the same endpoint as cancelOuterCoupon, but for callers holding the raw fields;
     * consumeNum is always sent as 1.
     */
    fun cancelCoupon(
        code: String,
        couponType: Int,
        sourceType: Int,
        requestTag: String?
    ): ApiRequest<String> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "ThirdCoupon/cancelCoupon")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["code"] = code
        params["type"] = couponType
        params["consumeNum"] = 1
        params["sourceType"] = sourceType
        val request: ApiRequest<String> = ApiRequest<String>(
            url, params, String::class.java, requestTag
        )
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * Batch cancel: the whole codeSet goes into the map as a Set under one key, together with
     * cancelUid. The response class argument is null and the return type is ApiRequest<*>, so no
     * typed reply is declared.
     */
    fun commonCancelCoupon(
        codeSet: Set<String>,
        cancelUid: Long,
        requestTag: String?
    ): ApiRequest<*> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "thirdPospalCouponV2/commonCancelCoupon")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["cancelUid"] = cancelUid
        params["codeSet"] = codeSet
        val request: ApiRequest<Any> = ApiRequest<Any>(
            url, params, null, requestTag
        )
        // Replaces the queue's retry behaviour for this call with ApiRequest.defaultRetryPolicy().
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())

        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * The reply is mapped to CouponOriginType; only the code is sent besides the defaults.
     */
    fun getCouponOriginType(code: String, requestTag: String?): ApiRequest<CouponOriginType> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "thirdPospalCouponV2/getCouponOriginType")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["code"] = code
        val request: ApiRequest<CouponOriginType> = ApiRequest<CouponOriginType>(
            url, params, CouponOriginType::class.java, requestTag
        )
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * Declared as ApiRequest<String> but passes null as the response class. getCouponSourceTypeV2
     * instead asks for a ThirdCouponTypeResponse from its own path.
     */
    fun getCouponSourceType(code: String, requestTag: String?): ApiRequest<String> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "ThirdCoupon/getCouponSourceType")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["code"] = code
        val request: ApiRequest<String> = ApiRequest<String>(
            url, params, null, requestTag
        )
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    fun getCouponSourceTypeV2(
        code: String,
        requestTag: String?
    ): ApiRequest<ThirdCouponTypeResponse> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "ThirdCoupon/getCouponSourceTypeV2")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["code"] = code
        val request: ApiRequest<ThirdCouponTypeResponse> = ApiRequest<ThirdCouponTypeResponse>(
            url, params, ThirdCouponTypeResponse::class.java, requestTag
        )
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * type and sourceType are nullable and are put into the map even when null, so those keys are
     * present with null values. The reply is declared as a string array.
     */
    fun useCoupon(
        code: String,
        type: Int?,
        sourceType: Int?,
        consumeNum: Int,
        requestTag: String?
    ): ApiRequest<Array<String>> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "ThirdCoupon/useCoupon")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["code"] = code
        params["type"] = type
        params["sourceType"] = sourceType
        params["consumeNum"] = consumeNum
        val request: ApiRequest<Array<String>> = ApiRequest<Array<String>>(
            url, params, Array<String>::class.java, requestTag
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * Batch counterpart of commonCancelCoupon: the codeSet has the same shape, with useUid in
     * place of cancelUid.
     */
    fun commonUseCoupon(
        codeSet: Set<String>,
        useUid: Long,
        requestTag: String?
    ): ApiRequest<*> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "thirdPospalCouponV2/commonUseCoupon")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["useUid"] = useUid
        params["codeSet"] = codeSet
        val request: ApiRequest<Any> = ApiRequest<Any>(
            url, params, null, requestTag
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * Lookup counterpart of useCoupon: it sends code, type and sourceType but no consumeNum, and
     * sets no retry policy. Here sourceType is non-null.
     */
    fun findCoupon(
        code: String,
        type: Int?,
        sourceType: Int,
        requestTag: String?
    ): ApiRequest<Array<String>> {
        val url: String = ApiConfig.buildUrl(ApiConfig.couponHost, "ThirdCoupon/findCoupon")
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.DefaultParams)
        params["code"] = code
        params["type"] = type
        params["sourceType"] = sourceType
        val request: ApiRequest<Array<String>> = ApiRequest<Array<String>>(
            url, params, Array<String>::class.java, requestTag
        )
        ManagerApp.getRequestQueue().add(request)
        return request
    }
}

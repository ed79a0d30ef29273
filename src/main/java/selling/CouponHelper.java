/*
 * Posts the codes to the batch coupon-query endpoint and answers the callback once, from the
 * request's listeners, with a list: converted coupons on success, an empty list otherwise.
 */
package selling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import api.ApiConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;
import api.ApiRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Store coupons looked up by their codes on the server; the usable ones go to the callback. */
public class CouponHelper {

    public static void queryCoupons(List<String> codes, Function1<List<CustomerPromotionCoupon>, Unit> callback) {
        // The defaults are copied so adding the codes leaves the shared map unchanged.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("codes", codes);
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl("auth/promotioncoupon/batchQueryPromotionCouponCode"), params,
                Object.class, "queryCouponCodes");
        request.setSuccessListener(data -> {
            List<CustomerPromotionCoupon> coupons = new ArrayList<>();
            if (data.isSuccess() && data.getResult() != null) {
                // The result arrives as an untyped object, so it is written back to JSON and read
                // again as a typed SdkPromotionCoupon list.
                List<SdkPromotionCoupon> found = JsonUtil.getInstance().fromJson(JsonUtil.getInstance().toJson(data.getResult()),
                        new TypeToken<List<SdkPromotionCoupon>>() { }.getType());
                for (SdkPromotionCoupon coupon : found) {
                    // Each coupon is wrapped under its own code.
                    coupons.add(new CustomerPromotionCoupon.Builder(coupon.getCode(), coupon).create());
                }
            }
            callback.invoke(coupons);
        });
        // A failed request gives the same empty list as a rejected one.
        request.setErrorListener(error -> callback.invoke(new ArrayList<>()));
        ManagerApp.getRequestQueue().add(request);
    }
}

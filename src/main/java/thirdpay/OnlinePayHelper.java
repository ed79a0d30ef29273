/*
 * A pay method counts as third-party when the lookup finds an enabled config row for its code.
 * payWithThirdParty takes such a config and queues the pay request on the app's request queue. It
 * reports to the callback when the response or error arrives.
 */
package thirdpay;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.db.DatabaseHelper;
import callback.DataSyncCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.ThirdPartyDrivePayConfig;

/**
 * Pay methods driven by a third-party pay device (their configs are in the
 * newthirdpartydrivepayconfig table): which methods, and a payment through one.
 */
public class OnlinePayHelper {

    /** The enabled device config of the pay method, or null. */
    public static ThirdPartyDrivePayConfig findThirdPartyConfig(int payMethodCode) {
        // Only rows with enable=1 match. If several match, the first row the cursor returns is
        // used.
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "SELECT * FROM newthirdpartydrivepayconfig WHERE payMethodCode=? AND enable=1", new String[]{String.valueOf(payMethodCode)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, Object> row = new HashMap<>();
            for (String column : new String[]{"userId", "deviceId", "nameEn", "clientShowName", "payMethod", "payConfig"}) {
                int index = cursor.getColumnIndex(column);
                // A column the table lacks maps to null instead of failing.
                row.put(column, index < 0 ? null : cursor.getString(index));
            }
            row.put("payMethodCode", payMethodCode);
            row.put("enable", 1);
            // Turning the map into JSON and parsing it back fills each config field whose name
            // matches a map key.
            return JsonUtil.getGson().fromJson(JsonUtil.getGson().toJson(row), ThirdPartyDrivePayConfig.class);
        } finally {
            // The cursor is closed in finally, so it is released on the early null return too.
            cursor.close();
        }
    }

    public static boolean isThirdPartyMethod(int payMethodCode) {
        return findThirdPartyConfig(payMethodCode) != null;
    }

    /** Takes amount for the payment id through the config's device; the server reports whether it was paid. */
    public static void payWithThirdParty(BigDecimal amount, long paymentId, ThirdPartyDrivePayConfig config, DataSyncCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("paymentId", paymentId);
        params.put("totalAmount", amount);
        params.put("payMethodCode", config.getPayMethodCode());
        params.put("deviceId", config.getDeviceId());
        params.put("payConfig", config.getPayConfig());
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildPayUrl(config.getPayMethodCode(), "/thirdPartyDrivePay/pay"), params, null, null);
        // A response that arrives but is not a success still reports an error, carrying all of its
        // error messages.
        request.setSuccessListener(data -> {
            if (data.isSuccess()) {
                callback.success();
            } else {
                callback.error(data.getAllErrorMessage());
            }
        });
        // A network-level failure reports the Volley error's text instead.
        request.setErrorListener(error -> callback.error(ApiRespondData.getVolleyErrorString(error)));
        ManagerApp.getRequestQueue().add(request);
    }
}

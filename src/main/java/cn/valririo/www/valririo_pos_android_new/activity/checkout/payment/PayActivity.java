/*
 * Copies the fields of the PaymentPayRequest from "paymentPayRequest" onto the default API params.
 * It posts them through the app's request queue to the pay URL built for the pay method code. The
 * answer goes to onPayAnswer and a request error goes to the error listener. Both paths end in
 * finishWith, so each request closes the screen with one result.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.pay.PaymentPayRequest;
import cn.valririo.www.vo.pay.PaymentPayResponse;

/**
 * Takes an online payment for the pay screen: the customer's scanned code and the amount go to
 * the pay server; a paid answer returns RESULT_OK with the pay result ("paymentPayResponse"),
 * anything else returns RESULT_CANCELED with the server's message ("msg").
 */
public class PayActivity extends BaseActivity {

    /** payStatus of a payment the customer has paid. */
    static final int PAID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentPayRequest request = (PaymentPayRequest) getIntent().getSerializableExtra("paymentPayRequest");
        // A new map copied from the default params, so the puts below change only this request.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("paymentId", request.getPaymentId());
        params.put("code", request.getCode());
        params.put("totalAmount", request.getAmount());
        params.put("paymethodCode", request.getPayMethod().getCode());
        params.put("products", request.getProducts());
        params.put("cashierNumber", request.getCashierNumber());
        params.put("billInfo", request.getBillInfo());
        params.put("extParams", request.getExtParams());
        // The URL is chosen by the pay method code, and the tag is tagPrefix followed by "pay".
        ApiRequest<SdkOnlinePayResult> apiRequest = new ApiRequest<>(ApiConfig.buildPayUrl(request.getPayMethod().getCode(), "/payment/pay"),
                params, SdkOnlinePayResult.class, tagPrefix + "pay");
        apiRequest.setSuccessListener(this::onPayAnswer);
        // A failed request cancels. Its message goes out as "msg" through String.valueOf.
        apiRequest.setErrorListener(error -> finishWith(Activity.RESULT_CANCELED, null, String.valueOf(error.getMessage())));
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    void onPayAnswer(ApiRespondData<SdkOnlinePayResult> data) {
        SdkOnlinePayResult result = data.getResult();
        // Only a successful answer with a result whose payStatus is 2 counts as paid. A successful
        // answer with payStatus 1 cancels with the server's message.
        if (data.isSuccess() && result != null && result.getPayStatus() == PAID) {
            finishWith(Activity.RESULT_OK, new PaymentPayResponse(result, null), null);
        } else {
            finishWith(Activity.RESULT_CANCELED, null, data.getMessage());
        }
    }

    /**
     * Both extras are always put and one of them is null, so the caller must read the one that
     * matches the result code.
     */
    private void finishWith(int resultCode, PaymentPayResponse response, String msg) {
        Intent data = new Intent();
        data.putExtra("paymentPayResponse", response);
        data.putExtra("msg", msg);
        setResult(resultCode, data);
        finish();
    }
}

package cn.valririo.www.valririo_pos_android_new.activity.checkout.kpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.http.pay.kpay.bean.KPayRequest;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import logger.AppLogger;

/**
 * Hands a KPayRequest (extra "KPayRequest") to the KPay payment terminal and returns its
 * KPayResponse (extra "KPayResponse"). This build carries no KPay terminal SDK, so the request is
 * refused: the screen answers RESULT_CANCELED with an empty result.
 */
public class KPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KPayRequest request = (KPayRequest) getIntent().getSerializableExtra("KPayRequest");
        AppLogger.getInstance().log("KPayActivity no KPay terminal for request " + request);
        showToast(R.string.kpay_unavailable);
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}

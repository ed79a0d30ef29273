package cn.valririo.www.valririo_pos_android_new.activity.checkout.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.belrero.OnlinePayApi;
import cn.valririo.www.app.AppState;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * Waits for one online payment of a several-payment order ("payment"): its status is asked of the
 * pay server until it is paid (RESULT_OK with the pay result "result") or closed.
 */
public class PopMultiPayActivity extends cn.valririo.www.valririo_pos_android_new.base.BaseActivity {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private SdkTicketPayment currentPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPayment = (SdkTicketPayment) getIntent().getSerializableExtra("payment");
        queryOnlinePayResult(currentPayment, tagPrefix + "queryOnlinePay");
    }

    public String getLogTag() {
        return tagPrefix;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public SdkTicketPayment getCurrentPayment() {
        return currentPayment;
    }

    /** The payment's state is asked again; the answer comes under the tag. */
    public void queryOnlinePayResult(SdkTicketPayment payment, String tag) {
        addPendingTag(tag);
        OnlinePayApi.queryPaymentStatus(payment.getLocalOrderNo(), AppState.getCustomerPayMethod(payment.getPayMethodCode()), tag);
    }

    /** A closed payment (closeScreen) ends the wait; otherwise the message is only shown. */
    public void showPayResult(boolean closeScreen, String message) {
        showToast(message);
        if (closeScreen) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    public void handleOnlinePaySuccess(SdkOnlinePayResult result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /** Paid already (status): the cashier is told, then the payment counts as paid. */
    public void handleOnlinePaySuccess(SdkOnlinePayResult result, int status, String message) {
        showToast(message);
        handleOnlinePaySuccess(result);
    }
}

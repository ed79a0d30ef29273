/*
 * Shows a transparent popup that takes a card payment for the current order through
 * ChargingMachineController and returns the CardPayResult to the caller under the extra
 * cardPaySuccess. onCreate reads the PayScanRequest, selects its pay method and starts the
 * payment. Payment callbacks are posted to the main thread, where they set the result or show the
 * error and finish. finish decides what to return and, for serial card pay, releases the session
 * and warns when a payment was left pending without confirmation.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.settings.AppSettings2;

import checkout2.ChargingMachineController;

import cn.valririo.www.mo.PayScanRequest;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityWaitSwingCardBinding;
import cn.valririo.www.util.SoundPlayer;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;

import cn.valririo.www.app.AppState;

import cardpay.CardPayResult;
import cardpay.PayCallback;
import cardpay.PayRequest;
import hardware.ChargingMachineInterface;

import logger.AppLogger;

public class WaitSwingCardActivity extends BaseActivity {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean serialCardPay;
    private int payMethodCode;
    /**
     * Set by finish and onDestroy and checked in every posted callback, so a result arriving after
     * closing is dropped.
     */
    private volatile boolean finished;
    private boolean payErrorShown;
    /**
     * Written in onPaySuccess before the main-thread post, so finish can still return a success
     * that arrived while the page was closing.
     */
    private volatile CardPayResult cardPayResult;
    private ChargingMachineInterface<Object> serialCardSession;

    @Override
    public void onBackPressed() {
        tryCancelPay();
    }

    /**
     * Guards against finishing twice, for example a back press while a callback is already closing
     * the page.
     */
    private void tryCancelPay() {
        if (!this.finished && !isFinishing()) {
            finish();
        }
    }

    private void onCloseClick(View view) {
        tryCancelPay();
    }

    @Override
    public void finish() {
        finished = true;
        // For serial card pay the session is released here as well as in onDestroy. The
        // unconfirmed warning shows only when no result arrived, no error was shown, and the
        // session is still pending and unconfirmed.
        if (serialCardPay) {
            if (serialCardSession != null) {
                ChargingMachineController.getInstance().release(serialCardSession);
            }
            if (cardPayResult != null) {
                Intent resultData = new Intent();
                resultData.putExtra("cardPaySuccess", cardPayResult);
                setResult(Activity.RESULT_OK, resultData);
            } else if (!payErrorShown
                    && serialCardSession != null
                    && serialCardSession.isPending()
                    && !serialCardSession.isConfirmed()) {
                AppLogger.getInstance().log("[SerialCardPayment] page closed without confirmed success");
                // Pay method code -2013 gets the Jiebao message, any other serial card pay the Xinyuan one
                showToast(payMethodCode == -2013 ? R.string.jiebao_pay_unconfirmed : R.string.xinyuan_pay_unconfirmed);
            }
        } else if (cardPayResult != null) {
            Intent resultData = new Intent();
            resultData.putExtra("cardPaySuccess", cardPayResult);
            setResult(Activity.RESULT_OK, resultData);
        } else if (ChargingMachineController.getInstance().getChargingMachine() != null) {
            startPay(new PayRequest("" + AppState.sellingManager.orderUid, BigDecimal.ZERO));
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPopup = true;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ActivityWaitSwingCardBinding binding = ActivityWaitSwingCardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.swingCardIv.setPressed(true);
        binding.closeIb.setOnClickListener(this::onCloseClick);

        PayScanRequest request = (PayScanRequest) getIntent().getSerializableExtra("PayScanRequest");
        if (request == null || request.getAmount() == null) {
            showToast(R.string.request_error);
            finish();
            return;
        }
        // payMethodCode falls back to 0 when the request carries no pay method.
        payMethodCode = request.getPayMethod() == null ? 0 : request.getPayMethod().getCode();
        serialCardPay = request.getPayMethod() != null
                && SdkCustomerPayMethod.isLocalSerialCardPay(request.getPayMethod().getCode());
        // Serial card pay needs a configured charging machine port; without one the page closes
        // before any payment starts.
        if (serialCardPay && !AppSettings2.hasSerialChargingMachinePort()) {
            showToast(R.string.serial_card_port_setup_required);
            finish();
            return;
        }
        ChargingMachineController.getInstance().selectPayMethod(request.getPayMethod());
        if (serialCardPay) {
            // The session is read only after selectPayMethod and only for serial card pay, so
            // otherwise finish and onDestroy release nothing.
            serialCardSession = ChargingMachineController.getInstance().getChargingMachine();
        }
        startPay(new PayRequest("" + AppState.sellingManager.orderUid, request.getAmount()));
    }

    @Override
    protected void onDestroy() {
        finished = true;
        if (serialCardSession != null) {
            ChargingMachineController.getInstance().release(serialCardSession);
        }
        // Removing pending posts keeps queued success or error handlers from running on a
        // destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startPay(PayRequest request) {
        ChargingMachineController.getInstance().startPayment(request, new PayCallback() {
            @Override
            public void onSuccess(CardPayResult result) {
                WaitSwingCardActivity.this.onPaySuccess(result);
            }

            @Override
            public void onError(String msg) {
                WaitSwingCardActivity.this.onPayError(msg);
            }
        });
    }

    private void onPaySuccess(CardPayResult result) {
        cardPayResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                Intent resultData = new Intent();
                resultData.putExtra("cardPaySuccess", result);
                setResult(Activity.RESULT_OK, resultData);
                finish();
            }
        });
    }

    /**
     * payErrorShown is set before finish so the unconfirmed-payment toast is not shown on top of
     * this error. The sound follows the message: the first marker text plays password_error, the
     * second plays lack_of_balance, and any other or empty message plays pay_error.
     */
    private void onPayError(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                dismissLoading();
                payErrorShown = true;
                showToast(msg);
                if (StringUtil.isNotEmpty(msg) && msg.contains("消费密码错误")) {
                    SoundPlayer.play(WaitSwingCardActivity.this, R.raw.password_error);
                } else if (StringUtil.isNotEmpty(msg) && msg.contains("余额不足")) {
                    SoundPlayer.play(WaitSwingCardActivity.this, R.raw.lack_of_balance);
                } else {
                    SoundPlayer.play(WaitSwingCardActivity.this, R.raw.pay_error);
                }
                finish();
            }
        });
    }
}

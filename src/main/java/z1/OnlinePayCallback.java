package z1;

import cn.valririo.www.http.pay.kpay.bean.KpayCancelResponse;

/** The outcome of cancelling an online payment: cancelled, failed with a message, or left to be confirmed. */
public interface OnlinePayCallback {
    void onSuccess(KpayCancelResponse response);

    void error(String msg);

    void onComplete();
}

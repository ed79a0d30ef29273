package app.belrero;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;

/**
 * 支付结果回调接口。
 */
public interface PayCallback {

    /**
     * 支付成功回调。
     */
    void onPaySuccess(SdkCustomerPayMethod payMethod, SdkOnlinePayResult sdkOnlinePayResult);

    /** The customer is still paying (status 3): the caller polls again. */
    void payPending(SdkCustomerPayMethod payMethod, SdkOnlinePayResult sdkOnlinePayResult);

    /**
     * 支付取消回调。
     */
    void onPayCancel();

    /**
     * 支付失败回调。
     *
     * @param message 失败提示信息
     */
    void payFail(String message);

}

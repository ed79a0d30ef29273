package refund;

import java.math.BigDecimal;

import app.belrero.OnlinePayApi;
import callback.DataSyncCallback;
import cn.valririo.www.vo.SdkOnlinePayResult;
import api.ApiRequest;

/** Gives a payment back the way it was paid: the online payment of that order number is refunded. */
public class OriginalRefundService {
    public static final OriginalRefundService instance = new OriginalRefundService();

    public void refundOriginal(String paymentCode, String localOrderNo, BigDecimal amount, boolean fullRefund, String tag, DataSyncCallback callback) {
        ApiRequest<SdkOnlinePayResult> request = OnlinePayApi.refundByExternalOrderNo(Integer.valueOf(paymentCode), localOrderNo, amount, tag);
        request.setSuccessListener(data -> {
            if (data.isSuccess()) {
                callback.success();
            } else {
                callback.error(data.getMessage());
            }
        });
        request.setErrorListener(error -> callback.error(String.valueOf(error.getMessage())));
    }
}

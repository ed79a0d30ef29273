// Stand-in for the face-pay SDKs (WeChat, Alipay, JD face pay) behind pay.FacePayHelper. No face-pay
// device is attached, so preparing or paying fails through the callback.
package pay;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.wxfacepay.FacePayCallBack;

import java.math.BigDecimal;

public class FacePayHelper {
    static final String NO_DEVICE = "No face-pay device is connected";

    public static void prepare(SdkCustomerPayMethod payMethod, FacePayCallBack callBack) {
        if (callBack != null) {
            callBack.payFail(NO_DEVICE);
        }
    }

    public static void pay(BigDecimal amount, SdkCustomerPayMethod payMethod, String scene, FacePayCallBack callBack) {
        if (callBack != null) {
            callBack.payFail(NO_DEVICE);
        }
    }
}

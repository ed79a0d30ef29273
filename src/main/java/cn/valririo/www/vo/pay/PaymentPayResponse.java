/*
 * Result of an online pay call: the SDK pay result and a remark, plus a force-complete flag and a
 * clear-local-pre-order value.
 */
package cn.valririo.www.vo.pay;

import cn.valririo.www.vo.SdkOnlinePayResult;
import java.io.Serializable;

public class PaymentPayResponse implements Serializable {
    private SdkOnlinePayResult sdkOnlinePayResult;
    private String remark;
    /**
     * No setter or constructor argument covers these two, so this class's own code leaves them at
     * false and 0.
     */
    private boolean forceComplete;
    private int clearLocalPreOrder;

    public PaymentPayResponse(SdkOnlinePayResult sdkOnlinePayResult, String remark) {
        this.sdkOnlinePayResult = sdkOnlinePayResult;
        this.remark = remark;
    }

    public SdkOnlinePayResult getSdkOnlinePayResult() {
        return sdkOnlinePayResult;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isForceComplete() {
        return forceComplete;
    }

    public int getClearLocalPreOrder() {
        return clearLocalPreOrder;
    }
}

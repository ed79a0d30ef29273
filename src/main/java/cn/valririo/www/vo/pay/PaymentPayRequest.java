package cn.valririo.www.vo.pay;

import java.io.Serializable;

public class PaymentPayRequest implements Serializable {
    private boolean newOnlinePay;
    private boolean allowForceCheckout;

    public void setNewOnlinePay(boolean newOnlinePay) {
        this.newOnlinePay = newOnlinePay;
    }

    public void setAllowForceCheckout(boolean allowForceCheckout) {
        this.allowForceCheckout = allowForceCheckout;
    }
}

package cn.valririo.www.vo;

import java.io.Serializable;

/** What a payment carries besides its amount: for a credit (赊账) payment, who took the credit and how much. */
public class PaymentContent implements Serializable {
    private CreditPaymentContent creditPaymentContent;

    public CreditPaymentContent getCreditPaymentContent() {
        return creditPaymentContent;
    }
}

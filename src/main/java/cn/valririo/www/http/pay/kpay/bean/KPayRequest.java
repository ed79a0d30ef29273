package cn.valririo.www.http.pay.kpay.bean;

import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;

/** What the KPay screen is asked to collect: pay method, amount, the order it pays, and the scanned pay code. */
public class KPayRequest implements Serializable {
    private SdkCustomerPayMethod payMethod;
    private BigDecimal amount;
    private String orderNo;
    private String onlinePayCode;

    public KPayRequest(SdkCustomerPayMethod payMethod, BigDecimal amount, String orderNo) {
        this.payMethod = payMethod;
        this.amount = amount;
        this.orderNo = orderNo;
    }

    public void setOnlinePayCode(String onlinePayCode) {
        this.onlinePayCode = onlinePayCode;
    }
}

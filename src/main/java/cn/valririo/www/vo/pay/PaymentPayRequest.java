/*
 * Builds an online payment request: the constructor takes the scanned code, pay method, payment
 * id, amount, product list and cashier number, and setters add the optional switches, extra
 * parameters and bill info afterwards.
 */
package cn.valririo.www.vo.pay;

import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.OnlinePayBillInfo;
import cn.valririo.www.mo.OnlinePayExtParams;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PaymentPayRequest implements Serializable {
    /**
     * Both switches stay false unless their setters run, since the constructor does not touch
     * them.
     */
    private boolean newOnlinePay;
    private boolean allowForceCheckout;
    /**
     * Null until setExtParams is called; the same holds for billInfo and setBillInfo.
     */
    private OnlinePayExtParams extParams;
    private String code;
    private SdkCustomerPayMethod payMethod;
    private long paymentId;
    /**
     * Stored as given; the class neither scales the amount nor checks its sign.
     */
    private BigDecimal amount;
    /**
     * The list reference is kept as passed, not copied, so later changes by the caller show
     * through getProducts.
     */
    private List<AliPayProductItem> products;
    private String cashierNumber;
    private OnlinePayBillInfo billInfo;

    /** An online pay of amount by the customer's code (scanned), for the order paymentId. */
    public PaymentPayRequest(String code, SdkCustomerPayMethod payMethod, long paymentId, BigDecimal amount,
                             List<AliPayProductItem> products, String cashierNumber) {
        this.code = code;
        this.payMethod = payMethod;
        this.paymentId = paymentId;
        this.amount = amount;
        this.products = products;
        this.cashierNumber = cashierNumber;
    }

    /**
     * This setter is the only way to set the flag; without it the request carries false.
     */
    public void setNewOnlinePay(boolean newOnlinePay) {
        this.newOnlinePay = newOnlinePay;
    }

    public void setAllowForceCheckout(boolean allowForceCheckout) {
        this.allowForceCheckout = allowForceCheckout;
    }

    public void setExtParams(OnlinePayExtParams extParams) {
        this.extParams = extParams;
    }

    public void setBillInfo(OnlinePayBillInfo billInfo) {
        this.billInfo = billInfo;
    }

    public String getCode() {
        return code;
    }

    public SdkCustomerPayMethod getPayMethod() {
        return payMethod;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public List<AliPayProductItem> getProducts() {
        return products;
    }

    public String getCashierNumber() {
        return cashierNumber;
    }

    public OnlinePayBillInfo getBillInfo() {
        return billInfo;
    }

    public OnlinePayExtParams getExtParams() {
        return extParams;
    }
}

/*
 * Describes one payment on a ticket: the method name and code, the amount, the coupon fee, order
 * numbers and a set of flags for the kind of payment. getTicketPayment builds one from an
 * SdkCustomerPayMethod by copying its name, code and four kind flags. isGeneralOpenPay, isCoupon,
 * isMeiTuanMaiDan and isPoint each report true when either the stored flag or the pay method
 * looked up by code through AppState says so. isOnlinePay asks PayMethodUtil, isKpay asks
 * OnlinePayQueryManager, and isOldOnlinePay combines isOnlinePay with isGeneralOpenPay.
 */
package cn.valririo.www.vo;

import cn.valririo.www.vo.adyen.AdyenOrderDO;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketPayment implements Serializable {
    private String externalOrderNo;
    private String payMethod;
    private BigDecimal amount;
    /**
     * Boxed, so it can be null. isAdyenPay guards against null, while the by-code lookups and
     * utility checks receive the value unchanged.
     */
    private Integer payMethodCode;
    private boolean generalFacePay;
    private boolean needDeductWxCouponFee;
    private BigDecimal couponFee;
    private AdyenOrderDO adyenOrderDO;
    private String localOrderNo;
    private boolean valririoPay;
    private boolean tableLinkedOnlyPayPayment;
    private String name;
    private long uid;
    private long paymentId;
    private boolean cardPay;
    private boolean oldOnlinePay;
    private boolean generalOpenPay;
    private boolean generalBlindBoxPrepayment;
    private PaymentContent paymentContent;
    /**
     * Copied from the pay method by getTicketPayment. isOnlinePay still reports true when
     * PayMethodUtil recognises the code, even if this flag is false.
     */
    private boolean onlinePay;
    private boolean coupon;
    private boolean meiTuanMaiDan;
    private String extInfo;
    private boolean yuShouFullPay;
    private boolean point;

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public boolean isGeneralFacePay() {
        return generalFacePay;
    }

    public boolean isNeedDeductWxCouponFee() {
        return needDeductWxCouponFee;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public AdyenOrderDO getAdyenOrderDO() {
        return adyenOrderDO;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public boolean isValririoPay() {
        return valririoPay;
    }

    public boolean isTableLinkedOnlyPayPayment() {
        return tableLinkedOnlyPayPayment;
    }

    public void setTableLinkedOnlyPayPayment(boolean tableLinkedOnlyPayPayment) {
        this.tableLinkedOnlyPayPayment = tableLinkedOnlyPayPayment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public boolean isAdyenPay() {
        // The null check comes first because comparing a null Integer with -501 would unbox it and
        // throw a NullPointerException; a missing code gives false instead.
        return payMethodCode != null && payMethodCode == -501;
    }

    public boolean isCardPay() {
        return cardPay;
    }

    /** An online payment refunded by its ticket (not through the general open pay). */
    public boolean isOldOnlinePay() {
        // && binds tighter than ||, so the stored flag alone is enough. Otherwise the payment must
        // be online and not general open pay, and that check may itself look up the method.
        return oldOnlinePay || isOnlinePay() && !isGeneralOpenPay();
    }

    public boolean isGeneralOpenPay() {
        // The method is looked up on every call, not cached. A null result leaves the stored flag
        // as the only source.
        SdkCustomerPayMethod method = cn.valririo.www.app.AppState.getCustomerPayMethod(payMethodCode);
        return generalOpenPay || method != null && method.isGeneralOpenPay();
    }

    public boolean isGeneralBlindBoxPrepayment() {
        return generalBlindBoxPrepayment;
    }

    /**
     * payMethod is dereferenced at once, so it must not be null. Fields not set here keep their
     * defaults of false, 0 or null.
     */
    public static SdkTicketPayment getTicketPayment(SdkCustomerPayMethod payMethod, BigDecimal amount) {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.payMethod = payMethod.getName();
        payment.payMethodCode = payMethod.getCode();
        // Stored as passed, with no rounding or check; it may be null.
        payment.amount = amount;
        payment.onlinePay = payMethod.isOnlinePay();
        payment.coupon = payMethod.isCouponPay();
        payment.meiTuanMaiDan = payMethod.isMeiTuanMaiDanPayMethod();
        payment.point = payMethod.isPointPay();
        return payment;
    }

    public PaymentContent getPaymentContent() {
        return paymentContent;
    }

    public boolean isOnlinePay() {
        // The stored flag short-circuits the utility call. Otherwise the utility decides from the
        // code as it is, null included.
        return onlinePay || cn.valririo.www.util.PayMethodUtil.isOnlinePayMethod(payMethodCode);
    }

    public boolean isCoupon() {
        SdkCustomerPayMethod method = cn.valririo.www.app.AppState.getCustomerPayMethod(payMethodCode);
        // Example: a payment built from a method whose coupon flag was false still reports true
        // once the looked-up method's coupon flag is true.
        return coupon || method != null && method.isCouponPay();
    }

    /** Paid on the KPay terminal: its pay method is the store's KPay method. */
    public boolean isKpay() {
        // The payment keeps no KPay flag of its own, so the answer comes only from
        // OnlinePayQueryManager for this code.
        return onlinepay.OnlinePayQueryManager.INSTANCE.isKPayCode(payMethodCode);
    }

    public boolean isMeiTuanMaiDan() {
        SdkCustomerPayMethod method = cn.valririo.www.app.AppState.getCustomerPayMethod(payMethodCode);
        return meiTuanMaiDan || method != null && method.isMeiTuanMaiDanPayMethod();
    }

    public boolean isYuShouFullPay() {
        return yuShouFullPay;
    }

    public boolean isPoint() {
        SdkCustomerPayMethod method = cn.valririo.www.app.AppState.getCustomerPayMethod(payMethodCode);
        return point || method != null && method.isPointPay();
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}

/*
 * KPay query result with a pay result code, the transactionNo, refNo and outTradeNO numbers and a
 * reason; it has getters only, and payResult may be null.
 */
package cn.valririo.www.http.pay.kpay.bean;

public class KPayQuery {
    private Integer payResult;
    private String transactionNo;
    private String refNo;
    private String outTradeNO;
    private String reason;

    public Integer getPayResult() {
        return payResult;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getOutTradeNO() {
        return outTradeNO;
    }

    public String getReason() {
        return reason;
    }
}

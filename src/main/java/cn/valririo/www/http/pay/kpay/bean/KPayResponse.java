/*
 * Pairs a KPay query result with a clearLocalPreOrder string; both are read-only.
 */
package cn.valririo.www.http.pay.kpay.bean;

public class KPayResponse {
    private KPayQuery kPayQuery;
    private String clearLocalPreOrder;

    public KPayQuery getKPayQuery() {
        return kPayQuery;
    }

    public String getClearLocalPreOrder() {
        return clearLocalPreOrder;
    }
}

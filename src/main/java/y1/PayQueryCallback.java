package y1;

import cn.valririo.www.http.pay.kpay.bean.KPayQuery;

/** The answer of a KPay payment query. */
public interface PayQueryCallback {
    void onQueryResult(KPayQuery query);

    /** The terminal could not be asked (unreachable, bad answer). */
    default void payFail(String msg) {
    }
}

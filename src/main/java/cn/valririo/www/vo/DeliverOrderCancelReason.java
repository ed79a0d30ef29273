/*
 * One delivery-order cancel reason: a numeric id paired with its text, read through getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class DeliverOrderCancelReason implements Serializable {
    private int reasonId;
    private String reason;

    public int getReasonId() {
        return reasonId;
    }

    public String getReason() {
        return reason;
    }
}

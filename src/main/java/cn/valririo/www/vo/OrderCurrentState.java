/*
 * Read-only pair of int codes, a current state and a refund status; each reads 0 when unset.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderCurrentState implements Serializable {
    private int currentState;
    private int refundStatus;

    public int getCurrentState() {
        return currentState;
    }

    public int getRefundStatus() {
        return refundStatus;
    }
}

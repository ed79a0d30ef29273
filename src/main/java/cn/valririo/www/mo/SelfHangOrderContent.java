/*
 * Pairs a pending order header with its item list; both have setters only, and the list is kept as
 * the reference passed in.
 */
package cn.valririo.www.mo;

import java.util.List;

public class SelfHangOrderContent {
    private SelfHangOrder order;
    private List<SelfHangOrderItem> hangOrderItems;

    public void setOrder(SelfHangOrder order) {
        this.order = order;
    }

    public void setHangOrderItems(List<SelfHangOrderItem> hangOrderItems) {
        this.hangOrderItems = hangOrderItems;
    }
}

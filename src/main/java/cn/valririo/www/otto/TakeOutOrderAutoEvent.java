/*
 * Carries the outcome of one automatically handled takeout order: orderNo and state are final and
 * fixed at construction, the delivery fields come only from the four-argument constructor, and msg
 * may be set afterwards.
 */
package cn.valririo.www.otto;

/** A takeout order was handled automatically: its new state, delivery order and platform, and a message. */
public class TakeOutOrderAutoEvent {

    private final String orderNo;
    private final Integer state;
    /**
     * Boxed, so it stays null when the two-argument constructor is used, rather than a 0 that
     * could pass for a real uid.
     */
    private Long logisticsOrderUid;
    private String logisticsPlatform;
    private String msg;

    public TakeOutOrderAutoEvent(String orderNo, Integer state) {
        this.orderNo = orderNo;
        this.state = state;
    }

    public TakeOutOrderAutoEvent(String orderNo, Integer state, Long logisticsOrderUid, String logisticsPlatform) {
        // Chains to the two-argument constructor so the final fields are assigned in one place
        // before the delivery fields.
        this(orderNo, state);
        this.logisticsOrderUid = logisticsOrderUid;
        this.logisticsPlatform = logisticsPlatform;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Integer getState() {
        return state;
    }

    public Long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

/*
 * Write-only bundle for an online pay bill: sn, ticket and order uids as nullable Longs, an int
 * order type, and a primitive customer uid that defaults to 0. It declares no getters.
 */
package cn.valririo.www.mo;

public class OnlinePayBillInfo {
    private String sn;
    private Long ticketUid;
    private Long orderUid;
    private int orderType;
    private long customerUid;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTicketUid(Long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setOrderUid(Long orderUid) {
        this.orderUid = orderUid;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }
}

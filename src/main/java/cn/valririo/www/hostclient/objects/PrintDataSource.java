package cn.valririo.www.hostclient.objects;

/** The order a client print belongs to. */
public class PrintDataSource {
    private long tableUid;
    private long orderUid;
    private String webOrderNo;
    private String reservationTime;

    public long getTableUid() {
        return tableUid;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public String getReservationTime() {
        return reservationTime;
    }
}

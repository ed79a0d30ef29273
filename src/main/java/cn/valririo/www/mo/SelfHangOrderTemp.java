package cn.valririo.www.mo;

import java.util.List;

public class SelfHangOrderTemp {
    private long uid;
    private long tableNo;
    private String hangTime;
    private int status;
    private String orderNo;
    private String details;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setTableNo(long tableNo) {
        this.tableNo = tableNo;
    }

    public void setHangTime(String hangTime) {
        this.hangTime = hangTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}

package cn.valririo.www.hostclient.objects.request;

import java.util.ArrayList;
import java.util.List;

/** A lock or unlock of table orders sent to the host (actions 7001/7002/7005/7006), by the cashier. */
public class TableLockRequest {
    private String cashierName;
    private Long cashierUid;
    private final List<Object> lockData = new ArrayList<>();

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public List<Object> getLockData() {
        return lockData;
    }
}

/*
 * Read-only view of a takeout delivery order: logistics platform and its key, a uid and the
 * deliverer's name, with getters only; fields start null and uid 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TakeoutDeliverOrder implements Serializable {
    private String logisticsPlatform;
    private String logisticsPlatformKey;
    private long uid;
    private String deliverName;

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public String getLogisticsPlatformKey() {
        return logisticsPlatformKey;
    }

    public long getUid() {
        return uid;
    }

    public String getDeliverName() {
        return deliverName;
    }
}

/*
 * Read-only delivery detail: an int status plus an array of LogisticsOrderDistributionInfo
 * entries, through getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TakeoutDeliverOrderDetail implements Serializable {
    private int status;
    private LogisticsOrderDistributionInfo[] distributionInfos;

    public int getStatus() {
        return status;
    }

    public LogisticsOrderDistributionInfo[] getDistributionInfos() {
        return distributionInfos;
    }
}

package cn.valririo.www.vo;

import java.io.Serializable;

public class TakeoutDeliverOrderDetail implements Serializable {
    private int status;
    private String distributionInfos;

    public int getStatus() {
        return status;
    }

    public String getDistributionInfos() {
        return distributionInfos;
    }
}

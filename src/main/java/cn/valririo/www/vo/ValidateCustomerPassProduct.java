package cn.valririo.www.vo;

import java.io.Serializable;

public class ValidateCustomerPassProduct implements Serializable {
    private long customerPassproductUid;
    private boolean canUse;
    private String countStartTime;
    private String useTimesFromCountStartTime;

    public long getCustomerPassproductUid() {
        return customerPassproductUid;
    }

    public boolean getCanUse() {
        return canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public String getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }
}

/*
 * Read-only result of checking a customer's pass product: its uid, an int canUse flag, a count
 * start time as text and the uses counted since that time.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ValidateCustomerPassProduct implements Serializable {
    private long customerPassproductUid;
    private int canUse;
    private String countStartTime;
    private int useTimesFromCountStartTime;

    public long getCustomerPassproductUid() {
        return customerPassproductUid;
    }

    public int getCanUse() {
        return canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public int getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }
}

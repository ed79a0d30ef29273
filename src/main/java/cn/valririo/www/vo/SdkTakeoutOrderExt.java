/*
 * Adds to a takeout order its order number and times, which are read-only here, plus an int state
 * that can only be set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTakeoutOrderExt implements Serializable {
    private SdkWaimaiTimes waimaiTimes;
    private int state;
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public SdkWaimaiTimes getWaimaiTimes() {
        return waimaiTimes;
    }

    public void setState(int state) {
        this.state = state;
    }
}

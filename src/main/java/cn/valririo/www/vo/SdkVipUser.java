/*
 * A mutable record of one VIP membership: start, end and system update times, all kept as strings,
 * plus the VIP type number and the user id.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkVipUser implements Serializable {
    /**
     * Date strings are stored as given. Nothing here parses or orders them, so a start later than
     * the end is not rejected.
     */
    private String startDatetime;
    private String endDatetime;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int vipTypeNumber;
    private int userId;
    private String sysUpdateTime;

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public int getVipTypeNumber() {
        return vipTypeNumber;
    }

    public void setVipTypeNumber(int vipTypeNumber) {
        this.vipTypeNumber = vipTypeNumber;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSysUpdateTime() {
        return sysUpdateTime;
    }

    public void setSysUpdateTime(String sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }
}

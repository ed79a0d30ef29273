/*
 * A vip status: an Integer config flag that may be null, start and end times and a type number,
 * all as read-only strings.
 */
package cn.valririo.www.mo;

public class VipUserStatus {
    private Integer haveConfig;
    private String startDatetime;
    private String endDatetime;
    private String vipTypeNumber;

    public Integer getHaveConfig() {
        return haveConfig;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public String getVipTypeNumber() {
        return vipTypeNumber;
    }
}

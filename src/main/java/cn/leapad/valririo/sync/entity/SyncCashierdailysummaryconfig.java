/*
 * Holds a daily summary setting: an Integer enable flag and business begin and end times kept as
 * strings.
 */
package cn.leapad.valririo.sync.entity;

/**
 * tableName only lowers the first letter here, giving the table cashierdailysummaryconfig.
 */
public class SyncCashierdailysummaryconfig {
    private Integer clientEnable;
    /**
     * Kept as raw text; nothing here parses the times or checks that the begin time comes before
     * the end time.
     */
    private String clientBusinessBeginTime;
    private String clientBusinessEndTime;

    public Integer getClientEnable() {
        return clientEnable;
    }

    public void setClientEnable(Integer clientEnable) {
        this.clientEnable = clientEnable;
    }

    public String getClientBusinessBeginTime() {
        return clientBusinessBeginTime;
    }

    public void setClientBusinessBeginTime(String clientBusinessBeginTime) {
        this.clientBusinessBeginTime = clientBusinessBeginTime;
    }

    public String getClientBusinessEndTime() {
        return clientBusinessEndTime;
    }

    public void setClientBusinessEndTime(String clientBusinessEndTime) {
        this.clientBusinessEndTime = clientBusinessEndTime;
    }
}

/*
 * Read-only snapshot of a delivery's progress: a numeric status, text content, a last-update
 * string, and the deliverer's name and phone.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class LogisticsOrderDistributionInfo implements Serializable {
    /**
     * A primitive int, so a status that was never set reads 0.
     */
    private int currentStatus;
    private String content;
    private String updateTime;
    private String deliverName;
    private String deliverTel;

    public int getCurrentStatus() {
        return currentStatus;
    }

    public String getContent() {
        return content;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public String getDeliverTel() {
        return deliverTel;
    }
}

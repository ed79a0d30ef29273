/*
 * Daily summary header for a cashier, with its number and time as strings and a list of
 * StaticsData groups that hold the figures.
 */
package cn.valririo.www.vo.daily_summary;

import java.io.Serializable;
import java.util.List;

public class SdkDailySummary implements Serializable {
    private String number;
    private String dailySummaryTime;
    private String cashierName;
    private String cashierNo;
    /**
     * Only a getter exists, so this class never swaps the list out; a caller editing the returned
     * list edits the one the summary holds.
     */
    private List<StaticsData> staticsData;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDailySummaryTime() {
        return dailySummaryTime;
    }

    public void setDailySummaryTime(String dailySummaryTime) {
        this.dailySummaryTime = dailySummaryTime;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getCashierNo() {
        return cashierNo;
    }

    public void setCashierNo(String cashierNo) {
        this.cashierNo = cashierNo;
    }

    public List<StaticsData> getStaticsData() {
        return staticsData;
    }
}

/*
 * Filter for history orders: an optional sent state, which may be null, plus start and end
 * date-times kept as strings. All three are read-only.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class HistoryOrderQuery implements Serializable {
    private Integer sentState;
    private String startDatetime;
    private String endDatetime;

    public Integer getSentState() {
        return sentState;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }
}

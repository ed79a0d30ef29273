package cn.valririo.www.mo;

public class HistoryOrderQuery {
    private String sentState;
    private String startDatetime;
    private String endDatetime;

    public String getSentState() {
        return sentState;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }
}

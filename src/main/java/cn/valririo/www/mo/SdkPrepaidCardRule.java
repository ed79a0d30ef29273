package cn.valririo.www.mo;

public class SdkPrepaidCardRule {
    private String beginDateTime;
    private String endDateTime;

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }
}

package cn.valririo.www.mo;

public class SelectValue {
    private String value;
    private Long uid;

    public String getValue() {
        return value;
    }

    public Long getUid() {
        return uid;
    }
}

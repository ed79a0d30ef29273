package cn.valririo.www.mo;

public class OuterCustomer {
    private String mobile;
    private String code;

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }
}

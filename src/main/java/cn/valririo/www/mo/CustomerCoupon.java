package cn.valririo.www.mo;

public class CustomerCoupon {

    private String code;

    public String getCode() {
        return code;
    }
}

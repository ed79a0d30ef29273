package cn.valririo.www.mo;

import java.util.List;

public class PointExchangeCoupon {
    private String coupon;
    private List<Object> codes;

    public String getCoupon() {
        return coupon;
    }

    public List<Object> getCodes() {
        return codes;
    }
}

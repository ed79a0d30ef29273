/*
 * Serializable pair of a WeChat coupon fee still to deduct and its local order number, set only
 * through the two-argument constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WechatCouponFee implements Serializable {
    private BigDecimal needDeductWxCouponFee;
    private String localOrderNo;

    public WechatCouponFee() {
    }

    public WechatCouponFee(BigDecimal needDeductWxCouponFee, String localOrderNo) {
        this.needDeductWxCouponFee = needDeductWxCouponFee;
        this.localOrderNo = localOrderNo;
    }
}

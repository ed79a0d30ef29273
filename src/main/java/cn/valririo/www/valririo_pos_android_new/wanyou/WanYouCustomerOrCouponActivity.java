package cn.valririo.www.valririo_pos_android_new.wanyou;

import android.content.Intent;

import cn.valririo.www.mo.wanyou.WanYouCouponResponseData;

/** A WanYou member card or coupon by its code; the pay screen reads OUT_CUSTOMER and OUT_COUPON. */
public class WanYouCustomerOrCouponActivity extends OutMemberLookupActivity<WanYouCustomerOrCouponActivity.Answer> {

    /** The WanYou system answers with the member, the coupon, or both. */
    public static class Answer {
        cn.valririo.www.mo.wanyou.WanYouCustomerResponseData customer;
        WanYouCouponResponseData coupon;
    }

    @Override
    protected String queryPath() {
        return "wanyou/customer/query";
    }

    @Override
    protected Class<Answer> resultClass() {
        return Answer.class;
    }

    @Override
    protected void putResult(Intent data, Answer result) {
        data.putExtra("OUT_CUSTOMER", result.customer);
        data.putExtra("OUT_COUPON", result.coupon);
    }
}

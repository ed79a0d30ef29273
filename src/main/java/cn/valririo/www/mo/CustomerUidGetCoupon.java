package cn.valririo.www.mo;

/** A coupon looked up by its code, with the customer it was issued to. */
public class CustomerUidGetCoupon {
    private Long createdByCustomerUid;

    public Long getCreatedByCustomerUid() {
        return createdByCustomerUid;
    }
}

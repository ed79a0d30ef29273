/*
 * Holds only a customer category uid, a Long that may be null.
 */
package cn.valririo.www.mo.customerDiscountTime;

public class CustomerDiscountTime {
    private Long customerCategoryUid;

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }
}

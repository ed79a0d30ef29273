/*
 * Bundles a BigDecimal discount with three identifiers and two user ids in a plain mutable bean;
 * the fields are independent, unvalidated and null until set.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCustomerCategoryDiscount {
    /**
     * BigDecimal equality counts scale, so 0.8 and 0.80 are not equals(); compare discounts with
     * compareTo, which returns 0 for them.
     */
    private BigDecimal discount;
    private Integer userId;
    private Long uid;
    private Long customerCategoryUid;
    /**
     * userId and productCategoryUserId are separate fields; setting one never updates the other.
     */
    private Integer productCategoryUserId;
    private Long productCategoryUid;

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public Integer getProductCategoryUserId() {
        return productCategoryUserId;
    }

    public void setProductCategoryUserId(Integer productCategoryUserId) {
        this.productCategoryUserId = productCategoryUserId;
    }

    public Long getProductCategoryUid() {
        return productCategoryUid;
    }

    public void setProductCategoryUid(Long productCategoryUid) {
        this.productCategoryUid = productCategoryUid;
    }
}

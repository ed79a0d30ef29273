/*
 * Holds one price entry linking a product uid to a customer uid, a customer user id and a category
 * uid, with a price, a salable flag and two quantity figures. The eleven fields are independent:
 * none is required, derived or cross-checked, so an entry naming both customerUid and categoryUid,
 * or neither, is stored as given.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductCustomerPrice {
    /**
     * Integer id and Long uid are separate identifiers; neither is filled from the other.
     */
    private Integer id;
    private Long uid;
    private Integer userId;
    private Long productUid;
    private Integer customerUserId;
    private Long categoryUid;
    private BigDecimal price;
    private Long customerUid;
    private Integer salable;
    /**
     * minQuantity and baseQuantity are BigDecimal with no range check; zero or negative values are
     * accepted, and equals compares scale, so 1 and 1.0 are not equal.
     */
    private BigDecimal minQuantity;
    private BigDecimal baseQuantity;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Integer getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(Integer customerUserId) {
        this.customerUserId = customerUserId;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public Integer getSalable() {
        return salable;
    }

    public void setSalable(Integer salable) {
        this.salable = salable;
    }

    public BigDecimal getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(BigDecimal minQuantity) {
        this.minQuantity = minQuantity;
    }

    public BigDecimal getBaseQuantity() {
        return baseQuantity;
    }

    public void setBaseQuantity(BigDecimal baseQuantity) {
        this.baseQuantity = baseQuantity;
    }
}

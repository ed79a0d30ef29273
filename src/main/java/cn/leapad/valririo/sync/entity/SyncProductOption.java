/*
 * Holds per-product options keyed by productUid and userId: a BigDecimal per-order limit and two
 * Integer hide flags, all null until set and unchecked.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductOption {
    /**
     * BigDecimal, so fractional limits such as 2.5 are representable; nothing rejects zero or
     * negatives, and compare with compareTo because equals also weighs scale.
     */
    private BigDecimal limitPerOrder;
    private Integer hideFromEShop;
    private Integer hideFromSelfService;
    private Long productUid;
    private Integer userId;

    public BigDecimal getLimitPerOrder() {
        return limitPerOrder;
    }

    public void setLimitPerOrder(BigDecimal limitPerOrder) {
        this.limitPerOrder = limitPerOrder;
    }

    public Integer getHideFromEShop() {
        return hideFromEShop;
    }

    public void setHideFromEShop(Integer hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public Integer getHideFromSelfService() {
        return hideFromSelfService;
    }

    public void setHideFromSelfService(Integer hideFromSelfService) {
        this.hideFromSelfService = hideFromSelfService;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}

/*
 * Carries a pass product's settings and usage figures as a plain bean of getters and setters with
 * no logic. The boxed Integer fields start as null, while the long and int fields start at zero,
 * so a zero there cannot be told apart from a value that was never set. The expiry is kept as text
 * and is not parsed or checked here.
 */
package cn.leapad.valririo.checkout.domain;

import java.math.BigDecimal;

public class PassProduct {
    /**
     * Three separate ids: this one, the product's, and the customer pass product's below; all are
     * long, so 0 when unset.
     */
    private long uid;
    private long productUid;
    /**
     * The three flags are boxed and null until set; no value range is enforced.
     */
    private Integer enable;
    private Integer showInEshop;
    private Integer showInRshop;
    /**
     * Stored as given; no date format is checked here.
     */
    private String expireDate;
    /**
     * Counts and limit settings are stored independently; nothing here keeps the available times
     * within any limit.
     */
    private Integer availableTimes;
    private Integer usageLimitType;
    private Integer usageLimitTimes;
    private long customerPassProductUid;
    private Integer timeLimitable;
    private String description;
    /**
     * Primitive int, so 0 when unset, unlike the boxed counts above.
     */
    private int actualTotalTimes;
    /**
     * The two prices are BigDecimal and null until set; no scale is applied.
     */
    private BigDecimal actualTotalPrice;
    /**
     * Stored apart from actualTotalTimes; no relation between them is kept here.
     */
    private int times;
    private BigDecimal price;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Integer getShowInEshop() {
        return showInEshop;
    }

    public void setShowInEshop(Integer showInEshop) {
        this.showInEshop = showInEshop;
    }

    public Integer getShowInRshop() {
        return showInRshop;
    }

    public void setShowInRshop(Integer showInRshop) {
        this.showInRshop = showInRshop;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public Integer getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(Integer availableTimes) {
        this.availableTimes = availableTimes;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(Integer usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public Integer getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(Integer usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public Integer getTimeLimitable() {
        return timeLimitable;
    }

    public void setTimeLimitable(Integer timeLimitable) {
        this.timeLimitable = timeLimitable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getActualTotalTimes() {
        return actualTotalTimes;
    }

    public void setActualTotalTimes(int actualTotalTimes) {
        this.actualTotalTimes = actualTotalTimes;
    }

    public BigDecimal getActualTotalPrice() {
        return actualTotalPrice;
    }

    public void setActualTotalPrice(BigDecimal actualTotalPrice) {
        this.actualTotalPrice = actualTotalPrice;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}

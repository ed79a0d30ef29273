/*
 * Describes a card rule as a mutable bean of 34 fields, each with its own getter and setter and no
 * logic of its own. The fields cover selling times and price, availability times and type,
 * purchase limits, usage limits, discount amounts and schedule strings. None is checked against
 * another, so a sell end before its start, or a sold count above the maximum, is stored as given.
 * Every field is a wrapper or reference type, so each reads null until its setter runs.
 */
package cn.leapad.valririo.sync.entity;

import java.math.BigDecimal;

import java.util.Date;

public class SyncCustomerPrivilegeCardRule {
    private Long uid;
    private Integer userId;
    private String name;
    /**
     * Integer day count with no range check here; 0, negatives and null are all accepted.
     */
    private Integer avaliableDays;
    /**
     * Date is mutable and stored by reference: the setter keeps the caller's object and the getter
     * hands out that same object, so changing a returned Date changes this rule too. Copy with new
     * Date(d.getTime()) where that matters.
     */
    private Date sellStartTime;
    private Date sellEndTime;
    private Date avaliableBeginTime;
    private Date avaliableEndTime;
    /**
     * Money as BigDecimal; equals() also compares scale, so 99.0 and 99.00 differ there, while
     * compareTo treats them as equal.
     */
    private BigDecimal sellPrice;
    /**
     * Integer flags like this one may be null; unboxing a null into an int, as in if (getEnable()
     * == 1), throws NullPointerException, so test for null first.
     */
    private Integer enable;
    private String description;
    private Integer sellPersonLimit;
    private Integer maxQuantity;
    /**
     * Not checked against maxQuantity: setting soldQuantity to 12 with maxQuantity 10 is stored
     * unchanged.
     */
    private Integer soldQuantity;
    /**
     * Integer code with no enumeration here; any value is stored.
     */
    private Integer avaliableType;
    private Integer avaliableAfterDays;
    /**
     * Held as one String; this class neither splits nor validates it.
     */
    private String paymethods;
    private Date sysUpdateTime;
    private String coverImg;
    /**
     * Kept as raw text; nothing here parses it, so a malformed expression is stored without error
     * and only fails wherever it is read.
     */
    private String cronExpression;
    /**
     * A String, unlike the Date-typed time fields above, so its format is whatever the writer
     * supplied.
     */
    private String excludeDateTime;
    private Integer superimpose;
    private Integer activeAtBuyTime;
    /**
     * It and maxDiscountAmount carry no scale or rounding rule here, so values keep whatever scale
     * they were built with.
     */
    private BigDecimal firstSpecialOffer;
    /**
     * The three buyLimit counts accept any Integer, including negatives and null.
     */
    private Integer buyLimitTobeActivateNum;
    private Integer buyLimitCardAvailableDays;
    private Integer buyLimitAvailableNum;
    /**
     * usageLimitType, usageLimitTimes and usageLimitTicketsNum are three independent Integers;
     * setting the type leaves the counts untouched.
     */
    private Integer usageLimitType;
    private Integer usageLimitTimes;
    private Integer usageLimitTicketsNum;
    private BigDecimal maxDiscountAmount;
    /**
     * A second identifier next to uid; the two are independent and neither is derived from the
     * other.
     */
    private Long id;
    private Integer valueAddTimeType;
    /**
     * A String while its companion valueAddTimeType is Integer; nothing here relates their values.
     */
    private String valueAddTimeDays;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAvaliableDays() {
        return avaliableDays;
    }

    public void setAvaliableDays(Integer avaliableDays) {
        this.avaliableDays = avaliableDays;
    }

    public Date getSellStartTime() {
        return sellStartTime;
    }

    public void setSellStartTime(Date sellStartTime) {
        this.sellStartTime = sellStartTime;
    }

    public Date getSellEndTime() {
        return sellEndTime;
    }

    public void setSellEndTime(Date sellEndTime) {
        this.sellEndTime = sellEndTime;
    }

    public Date getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public void setAvaliableBeginTime(Date avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public Date getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(Date avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSellPersonLimit() {
        return sellPersonLimit;
    }

    public void setSellPersonLimit(Integer sellPersonLimit) {
        this.sellPersonLimit = sellPersonLimit;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public Integer getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(Integer soldQuantity) {
        this.soldQuantity = soldQuantity;
    }

    public Integer getAvaliableType() {
        return avaliableType;
    }

    public void setAvaliableType(Integer avaliableType) {
        this.avaliableType = avaliableType;
    }

    public Integer getAvaliableAfterDays() {
        return avaliableAfterDays;
    }

    public void setAvaliableAfterDays(Integer avaliableAfterDays) {
        this.avaliableAfterDays = avaliableAfterDays;
    }

    public String getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(String paymethods) {
        this.paymethods = paymethods;
    }

    public Date getSysUpdateTime() {
        return sysUpdateTime;
    }

    public void setSysUpdateTime(Date sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public Integer getSuperimpose() {
        return superimpose;
    }

    public void setSuperimpose(Integer superimpose) {
        this.superimpose = superimpose;
    }

    public Integer getActiveAtBuyTime() {
        return activeAtBuyTime;
    }

    public void setActiveAtBuyTime(Integer activeAtBuyTime) {
        this.activeAtBuyTime = activeAtBuyTime;
    }

    public BigDecimal getFirstSpecialOffer() {
        return firstSpecialOffer;
    }

    public void setFirstSpecialOffer(BigDecimal firstSpecialOffer) {
        this.firstSpecialOffer = firstSpecialOffer;
    }

    public Integer getBuyLimitTobeActivateNum() {
        return buyLimitTobeActivateNum;
    }

    public void setBuyLimitTobeActivateNum(Integer buyLimitTobeActivateNum) {
        this.buyLimitTobeActivateNum = buyLimitTobeActivateNum;
    }

    public Integer getBuyLimitCardAvailableDays() {
        return buyLimitCardAvailableDays;
    }

    public void setBuyLimitCardAvailableDays(Integer buyLimitCardAvailableDays) {
        this.buyLimitCardAvailableDays = buyLimitCardAvailableDays;
    }

    public Integer getBuyLimitAvailableNum() {
        return buyLimitAvailableNum;
    }

    public void setBuyLimitAvailableNum(Integer buyLimitAvailableNum) {
        this.buyLimitAvailableNum = buyLimitAvailableNum;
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

    public Integer getUsageLimitTicketsNum() {
        return usageLimitTicketsNum;
    }

    public void setUsageLimitTicketsNum(Integer usageLimitTicketsNum) {
        this.usageLimitTicketsNum = usageLimitTicketsNum;
    }

    public BigDecimal getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(BigDecimal maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getValueAddTimeType() {
        return valueAddTimeType;
    }

    public void setValueAddTimeType(Integer valueAddTimeType) {
        this.valueAddTimeType = valueAddTimeType;
    }

    public String getValueAddTimeDays() {
        return valueAddTimeDays;
    }

    public void setValueAddTimeDays(String valueAddTimeDays) {
        this.valueAddTimeDays = valueAddTimeDays;
    }
}

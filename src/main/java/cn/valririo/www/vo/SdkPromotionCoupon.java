/*
 * Holds the full settings of a promotion coupon: identity and code, name, date and time windows,
 * quantity, printing and usage rules, price and income values, custom-code and payment settings,
 * and a source type. Every field has a getter and a setter except code and
 * thirdPartCouponSourceType, which can only be read. Dates and times are kept as Strings, so no
 * format is checked or parsed here. Primitive int fields default to 0, while the boxed Integer,
 * Long and BigDecimal fields default to null, so an unset boxed value can be told apart from zero.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionCoupon implements Serializable {
    private long uid;
    /**
     * codeLength is an int held apart from code; nothing here checks that code has that length,
     * and code itself has no setter.
     */
    private int codeLength;
    private String code;
    private String name;
    /**
     * startDate and endDate are plain Strings, so comparing them or checking that start comes
     * before end is left to callers; an empty or malformed value is stored as it is.
     */
    private String startDate;
    private String endDate;
    /**
     * The begin and end times form a window separate from startDate and endDate, and the two pairs
     * are stored independently.
     */
    private String avaliableBeginTime;
    private String avaliableEndTime;
    private String description;
    /**
     * avaliableQuantity is an int, so an unset quantity reads 0 and cannot be told apart from a
     * real zero.
     */
    private int avaliableQuantity;
    private String couponTemplate;
    /**
     * The printing, enable, just-in-time, printable, salable and count flags are primitive ints,
     * all 0 until set; no method here interprets their values.
     */
    private int printingRequireCustomer;
    private int printingRequireAmount;
    /**
     * requiredAmount is a BigDecimal kept apart from the int printingRequireAmount, and no method
     * links the two.
     */
    private BigDecimal requiredAmount;
    private int enable;
    private int canUseJustInTime;
    private int printable;
    /**
     * usageLimitAmountType is an int while usageLimitAmount is a nullable BigDecimal, so the
     * amount can be null even when a type is set.
     */
    private int usageLimitAmountType;
    private BigDecimal usageLimitAmount;
    /**
     * sellingPrice and couponIncomeValue are separate BigDecimal fields; neither is derived from
     * the other here.
     */
    private BigDecimal sellingPrice;
    private int clientSalable;
    private int countAmountInUse;
    /**
     * couponIncomeValue, couponType, couponIncomeCustomPaymethod and couponIncomeType are
     * independent; couponType is boxed and may be null, while couponIncomeType is a primitive that
     * reads 0.
     */
    private BigDecimal couponIncomeValue;
    private Integer couponType;
    private String couponIncomeCustomPaymethod;
    /**
     * makeStartDate and makeEndDate are a second String date pair, independent of startDate and
     * endDate.
     */
    private String makeStartDate;
    private String makeEndDate;
    /**
     * The boxed Long uids can be null, unlike the primitive uid field, which reads 0 when unset.
     */
    private Long printingProductSelectionRuleUid;
    private Long customCodeCategoryUid;
    private Long customCodeCategoryUserId;
    private Integer customCodeCategoryOrderIndex;
    private Integer isWechatMerchantCode;
    private String wechatMerchantCouponBatchId;
    /**
     * payMethodLimit is a single String; any list it holds is not split or parsed in this class.
     */
    private String payMethodLimit;
    /**
     * usageLimitType, usageLimitTimes, giftAble, beginDays, enableCustomCode and assignCashier are
     * boxed Integers, so each can be null, and unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer usageLimitType;
    private Integer usageLimitTimes;
    private Integer giftAble;
    private Integer beginDays;
    private Integer enableCustomCode;
    /**
     * customCode is stored whether or not enableCustomCode is set; no method ties the two
     * together.
     */
    private String customCode;
    private Integer assignCashier;
    private int couponIncomeType;
    /**
     * thirdPartCouponSourceType has a getter but no setter, so it reads 0 unless filled by other
     * means, such as Java deserialization.
     */
    private int thirdPartCouponSourceType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public void setAvaliableBeginTime(String avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(String avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAvaliableQuantity() {
        return avaliableQuantity;
    }

    public void setAvaliableQuantity(int avaliableQuantity) {
        this.avaliableQuantity = avaliableQuantity;
    }

    public String getCouponTemplate() {
        return couponTemplate;
    }

    public void setCouponTemplate(String couponTemplate) {
        this.couponTemplate = couponTemplate;
    }

    public int getPrintingRequireCustomer() {
        return printingRequireCustomer;
    }

    public void setPrintingRequireCustomer(int printingRequireCustomer) {
        this.printingRequireCustomer = printingRequireCustomer;
    }

    public int getPrintingRequireAmount() {
        return printingRequireAmount;
    }

    public void setPrintingRequireAmount(int printingRequireAmount) {
        this.printingRequireAmount = printingRequireAmount;
    }

    public BigDecimal getRequiredAmount() {
        return requiredAmount;
    }

    /**
     * enable is an int rather than a boolean, so values other than 0 and 1 can be stored and
     * returned.
     */
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getCanUseJustInTime() {
        return canUseJustInTime;
    }

    public void setCanUseJustInTime(int canUseJustInTime) {
        this.canUseJustInTime = canUseJustInTime;
    }

    public int getPrintable() {
        return printable;
    }

    public void setPrintable(int printable) {
        this.printable = printable;
    }

    public int getUsageLimitAmountType() {
        return usageLimitAmountType;
    }

    public void setUsageLimitAmountType(int usageLimitAmountType) {
        this.usageLimitAmountType = usageLimitAmountType;
    }

    public BigDecimal getUsageLimitAmount() {
        return usageLimitAmount;
    }

    public BigDecimal getSellingPrice() {
        return sellingPrice;
    }

    public int getClientSalable() {
        return clientSalable;
    }

    public void setClientSalable(int clientSalable) {
        this.clientSalable = clientSalable;
    }

    public int getCountAmountInUse() {
        return countAmountInUse;
    }

    public void setCountAmountInUse(int countAmountInUse) {
        this.countAmountInUse = countAmountInUse;
    }

    public BigDecimal getCouponIncomeValue() {
        return couponIncomeValue;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public String getCouponIncomeCustomPaymethod() {
        return couponIncomeCustomPaymethod;
    }

    public void setCouponIncomeCustomPaymethod(String couponIncomeCustomPaymethod) {
        this.couponIncomeCustomPaymethod = couponIncomeCustomPaymethod;
    }

    public String getMakeStartDate() {
        return makeStartDate;
    }

    public void setMakeStartDate(String makeStartDate) {
        this.makeStartDate = makeStartDate;
    }

    public String getMakeEndDate() {
        return makeEndDate;
    }

    public void setMakeEndDate(String makeEndDate) {
        this.makeEndDate = makeEndDate;
    }

    public Long getPrintingProductSelectionRuleUid() {
        return printingProductSelectionRuleUid;
    }

    public void setPrintingProductSelectionRuleUid(Long printingProductSelectionRuleUid) {
        this.printingProductSelectionRuleUid = printingProductSelectionRuleUid;
    }

    public Long getCustomCodeCategoryUid() {
        return customCodeCategoryUid;
    }

    public void setCustomCodeCategoryUid(Long customCodeCategoryUid) {
        this.customCodeCategoryUid = customCodeCategoryUid;
    }

    public Long getCustomCodeCategoryUserId() {
        return customCodeCategoryUserId;
    }

    public void setCustomCodeCategoryUserId(Long customCodeCategoryUserId) {
        this.customCodeCategoryUserId = customCodeCategoryUserId;
    }

    public Integer getCustomCodeCategoryOrderIndex() {
        return customCodeCategoryOrderIndex;
    }

    public void setCustomCodeCategoryOrderIndex(Integer customCodeCategoryOrderIndex) {
        this.customCodeCategoryOrderIndex = customCodeCategoryOrderIndex;
    }

    public Integer getIsWechatMerchantCode() {
        return isWechatMerchantCode;
    }

    public void setIsWechatMerchantCode(Integer isWechatMerchantCode) {
        this.isWechatMerchantCode = isWechatMerchantCode;
    }

    public String getWechatMerchantCouponBatchId() {
        return wechatMerchantCouponBatchId;
    }

    public void setWechatMerchantCouponBatchId(String wechatMerchantCouponBatchId) {
        this.wechatMerchantCouponBatchId = wechatMerchantCouponBatchId;
    }

    public String getPayMethodLimit() {
        return payMethodLimit;
    }

    public void setPayMethodLimit(String payMethodLimit) {
        this.payMethodLimit = payMethodLimit;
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

    public Integer getGiftAble() {
        return giftAble;
    }

    public void setGiftAble(Integer giftAble) {
        this.giftAble = giftAble;
    }

    public Integer getBeginDays() {
        return beginDays;
    }

    public void setBeginDays(Integer beginDays) {
        this.beginDays = beginDays;
    }

    public Integer getEnableCustomCode() {
        return enableCustomCode;
    }

    public void setEnableCustomCode(Integer enableCustomCode) {
        this.enableCustomCode = enableCustomCode;
    }

    public String getCustomCode() {
        return customCode;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }

    public Integer getAssignCashier() {
        return assignCashier;
    }

    public void setAssignCashier(Integer assignCashier) {
        this.assignCashier = assignCashier;
    }

    public int getCouponIncomeType() {
        return couponIncomeType;
    }

    public void setCouponIncomeType(int couponIncomeType) {
        this.couponIncomeType = couponIncomeType;
    }

    /**
     * These BigDecimal setters store the reference passed, including null.
     */
    public void setCouponIncomeValue(BigDecimal couponIncomeValue) {
        this.couponIncomeValue = couponIncomeValue;
    }

    public void setRequiredAmount(BigDecimal requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public void setSellingPrice(BigDecimal sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public void setUsageLimitAmount(BigDecimal usageLimitAmount) {
        this.usageLimitAmount = usageLimitAmount;
    }

    public int getThirdPartCouponSourceType() {
        return thirdPartCouponSourceType;
    }
}

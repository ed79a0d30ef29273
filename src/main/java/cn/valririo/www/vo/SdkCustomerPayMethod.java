/*
 * Serializable description of one payment method: its code, names, enable and display settings,
 * surcharge and its promotion rule, the purchase kinds it may be used for, a validity window, and
 * many boolean flags for its kind. Identity rests on the int code alone: equals and hashCode
 * compare only code, so two methods with the same code but different names or uids are equal in
 * sets and maps. A few methods compute rather than pass a field through: getDisplayName picks a
 * name by fallback, getSurchargePromotionRule loads and caches its rule from PromotionRuleDao, the
 * static isCoupon asks PromotionCouponTable, and NULL and getSdkCustomerPayMethodWithCode build
 * bare instances that carry only a code.
 */
package cn.valririo.www.vo;

import cn.leapad.valririo.checkout.domain.PromotionRule;
import java.util.Date;
import java.util.List;

import java.io.Serializable;
import java.math.BigDecimal;

import app.db.PromotionCouponTable;
import app.db.PromotionRuleDao;

public class SdkCustomerPayMethod implements Serializable {
    private String apiName;
    private String rechargeChannelCode;
    /**
     * The key of a pay method: equals, hashCode and isCashPay all read only this value.
     */
    private int code;
    private boolean clientScanPos;
    private String displayNameId;
    private String showName;
    private long uid;
    private String name;
    private int enable;
    private String datetime;
    /**
     * The use flags are boxed Integers, so null means not set, which is distinct from 0.
     */
    private Integer useForRecharge;
    /**
     * hasSurcharge treats both null and a zero amount of any scale as no surcharge.
     */
    private BigDecimal surcharge;
    /**
     * Sort position; an int, so 0 when unset.
     */
    private int orderNum;
    private int isOem;
    private int enablePayDevice;
    private int showInClient;
    private Integer surchargeDiscountType;
    private Integer surchargePromotionRuleUserId;
    /**
     * Uid that getSurchargePromotionRule uses to load the rule; null means there is no rule to
     * look up.
     */
    private Long surchargePromotionRuleUid;
    private Integer useForIncomeExpenses;
    private Integer useBuyNewPassproduct;
    private Integer useBuyShoppingcard;
    private Integer useBuyPrepaidcard;
    private Integer useBuyPrivilegecard;
    private Integer useBuyGiftpackage;
    /**
     * Validity window as Dates; this class stores them without checking that the start comes
     * before the end.
     */
    private Date startDateTime;
    private Date endDateTime;
    private String displayName;
    private boolean generalOpenPay;
    private boolean onlinePayExcludeFacePay;
    private boolean groupPay;
    private boolean meiTuanMaiDanPayMethod;
    private boolean onlinePay;
    private boolean ruiyanPay;
    /**
     * Cache for getSurchargePromotionRule; setSurchargePromotionRuleUid does not clear it, so once
     * filled it is returned whatever the uid is.
     */
    private SdkPromotionRule surchargePromotionRule;
    private boolean notSupportCombinePay;
    private boolean debtPay;
    private boolean couponPay;
    private boolean sunmiPay;
    private boolean pointPay;
    /**
     * Stored as a String, unlike the boolean kind flags.
     */
    private String subsidyPayMethod;
    private boolean allinPayScan;
    private boolean umpPayScan;
    private boolean sxfPayScan;
    private boolean lklPayScan;
    private boolean oCBCSale;
    private boolean oCBCScan;
    private boolean huiFuPayScan;
    private boolean fuiouScan;
    private boolean cardPay;
    private boolean wxFacePay;
    private boolean paxPosLink;
    private boolean tyro;
    /**
     * Boxed Boolean, so it has three states: null when never set, true or false.
     */
    private Boolean availableOverseasPayment;
    private boolean coupon;
    private boolean devicePay;
    private String tipMsg;
    private boolean checkPay;
    private boolean alipayFacePay;
    private boolean jdFacePay;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getRechargeChannelCode() {
        return rechargeChannelCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isClientScanPos() {
        return clientScanPos;
    }

    public String getDisplayNameId() {
        return displayNameId;
    }

    public String getShowName() {
        return showName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * enable is an int, not a boolean, and this class puts no range on it.
     */
    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Integer getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(Integer useForRecharge) {
        this.useForRecharge = useForRecharge;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getIsOem() {
        return isOem;
    }

    public void setIsOem(int isOem) {
        this.isOem = isOem;
    }

    public int getEnablePayDevice() {
        return enablePayDevice;
    }

    public void setEnablePayDevice(int enablePayDevice) {
        this.enablePayDevice = enablePayDevice;
    }

    public int getShowInClient() {
        return showInClient;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public Integer getSurchargeDiscountType() {
        return surchargeDiscountType;
    }

    public void setSurchargeDiscountType(Integer surchargeDiscountType) {
        this.surchargeDiscountType = surchargeDiscountType;
    }

    public Integer getSurchargePromotionRuleUserId() {
        return surchargePromotionRuleUserId;
    }

    public void setSurchargePromotionRuleUserId(Integer surchargePromotionRuleUserId) {
        this.surchargePromotionRuleUserId = surchargePromotionRuleUserId;
    }

    public Long getSurchargePromotionRuleUid() {
        return surchargePromotionRuleUid;
    }

    public void setSurchargePromotionRuleUid(Long surchargePromotionRuleUid) {
        this.surchargePromotionRuleUid = surchargePromotionRuleUid;
    }

    public Integer getUseForIncomeExpenses() {
        return useForIncomeExpenses;
    }

    public void setUseForIncomeExpenses(Integer useForIncomeExpenses) {
        this.useForIncomeExpenses = useForIncomeExpenses;
    }

    public Integer getUseBuyNewPassproduct() {
        return useBuyNewPassproduct;
    }

    public void setUseBuyNewPassproduct(Integer useBuyNewPassproduct) {
        this.useBuyNewPassproduct = useBuyNewPassproduct;
    }

    public Integer getUseBuyShoppingcard() {
        return useBuyShoppingcard;
    }

    public void setUseBuyShoppingcard(Integer useBuyShoppingcard) {
        this.useBuyShoppingcard = useBuyShoppingcard;
    }

    public Integer getUseBuyPrepaidcard() {
        return useBuyPrepaidcard;
    }

    public void setUseBuyPrepaidcard(Integer useBuyPrepaidcard) {
        this.useBuyPrepaidcard = useBuyPrepaidcard;
    }

    public Integer getUseBuyPrivilegecard() {
        return useBuyPrivilegecard;
    }

    public void setUseBuyPrivilegecard(Integer useBuyPrivilegecard) {
        this.useBuyPrivilegecard = useBuyPrivilegecard;
    }

    public Integer getUseBuyGiftpackage() {
        return useBuyGiftpackage;
    }

    public void setUseBuyGiftpackage(Integer useBuyGiftpackage) {
        this.useBuyGiftpackage = useBuyGiftpackage;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    /** The name shown and printed: the display name, else the display text the app gave it, else the store's name. */
    public String getDisplayName() {
        // Null and empty are treated alike at this first step, so an empty display name falls
        // through instead of showing blank.
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        // displayNameId is tried before name; if both display fields are null or empty, name is
        // returned as it is, even when it is null. Example: displayName "" and displayNameId null
        // give name.
        return displayNameId != null && !displayNameId.isEmpty() ? displayNameId : name;
    }

    public boolean isGeneralOpenPay() {
        return generalOpenPay;
    }

    public boolean isOnlinePayExcludeFacePay() {
        return onlinePayExcludeFacePay;
    }

    public boolean isGroupPay() {
        return groupPay;
    }

    public boolean isMeiTuanMaiDanPayMethod() {
        return meiTuanMaiDanPayMethod;
    }

    public boolean isOnlinePay() {
        return onlinePay;
    }

    public boolean isRuiyanPay() {
        return ruiyanPay;
    }

    /** The promotion rule of this method's surcharge, looked up by its uid; null when it has none. */
    public SdkPromotionRule getSurchargePromotionRule() {
        // Loads only when nothing is cached and a uid is set, so a method without a rule uid never
        // queries.
        if (surchargePromotionRule == null && surchargePromotionRuleUid != null) {
            List<SdkPromotionRule> rules = PromotionRuleDao.getInstance().query("uid=?",
                    new String[]{String.valueOf(surchargePromotionRuleUid)});
            // An empty result leaves the cache null, so every later call queries again; when
            // several rows match, the first one is kept.
            if (!rules.isEmpty()) {
                surchargePromotionRule = rules.get(0);
            }
        }
        return surchargePromotionRule;
    }

    /** Told which real pay method a code scanned for the merged pay method belongs to. */
    public interface PayMethodMergeSettingListener {
        void success(SdkCustomerPayMethod payMethod);

        void error(String errorMsg);
    }

    public boolean notSupportCombinePay() {
        return notSupportCombinePay;
    }

    /** -2012 and -2013: the card readers on the local serial port. */
    public static boolean isLocalSerialCardPay(int code) {
        return code == -2012 || code == -2013;
    }

    /** Whether the code is a pay method that enabled coupons book their income to. */
    public static boolean isCoupon(int code) {
        // Queries PromotionCouponTable on every call and caches nothing here, so calling it in a
        // loop repeats the query.
        return PromotionCouponTable.getInstance().queryCouponPaymethodIds().contains(code);
    }

    public boolean isDebtPay() {
        return debtPay;
    }

    public boolean isCouponPay() {
        return couponPay;
    }

    public boolean isSunmiPay() {
        return sunmiPay;
    }

    public boolean isPointPay() {
        return pointPay;
    }

    public String getSubsidyPayMethod() {
        return subsidyPayMethod;
    }

    public boolean isAllinPayScan() {
        return allinPayScan;
    }

    public boolean isUmpPayScan() {
        return umpPayScan;
    }

    public boolean isSxfPayScan() {
        return sxfPayScan;
    }

    public boolean isLklPayScan() {
        return lklPayScan;
    }

    public boolean isOCBCSale() {
        return oCBCSale;
    }

    public boolean isOCBCScan() {
        return oCBCScan;
    }

    public boolean isHuiFuPayScan() {
        return huiFuPayScan;
    }

    public boolean isFuiouScan() {
        return fuiouScan;
    }

    public boolean isCardPay() {
        return cardPay;
    }

    public boolean isWxFacePay() {
        return wxFacePay;
    }

    public boolean isPaxPosLink() {
        return paxPosLink;
    }

    public boolean isTyro() {
        return tyro;
    }

    public Boolean getAvailableOverseasPayment() {
        return availableOverseasPayment;
    }

    public void setAvailableOverseasPayment(Boolean availableOverseasPayment) {
        this.availableOverseasPayment = availableOverseasPayment;
    }

    /**
     * Reads only the stored flag; unlike the static isCoupon, it does not consult the coupon
     * table.
     */
    public boolean isCoupon() {
        return coupon;
    }

    public boolean isDevicePay() {
        return devicePay;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    /**
     * Cash is recognised by code 1 alone, not by any stored flag.
     */
    public boolean isCashPay() {
        return code == 1;
    }

    public boolean isCheckPay() {
        return checkPay;
    }

    public boolean isAlipayFacePay() {
        return alipayFacePay;
    }

    public boolean isJdFacePay() {
        return jdFacePay;
    }

    /**
     * Bare instance with code Integer.MIN_VALUE and an empty name; since equals compares codes,
     * every NULL() result equals every other, and getDisplayName on it returns "".
     */
    public static SdkCustomerPayMethod NULL() {
        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
        payMethod.code = Integer.MIN_VALUE;
        payMethod.name = "";
        return payMethod;
    }

    /**
     * Carries only the given code and an empty name; because equals compares only code, the result
     * equals any fully loaded method with the same code, so it can serve as a lookup key in sets
     * and maps.
     */
    public static SdkCustomerPayMethod getSdkCustomerPayMethodWithCode(int code) {
        SdkCustomerPayMethod payMethod = new SdkCustomerPayMethod();
        payMethod.code = code;
        payMethod.name = "";
        return payMethod;
    }

    public boolean hasSurcharge() {
        // signum ignores scale, so 0.00 counts as no surcharge while a negative amount counts as
        // one. Example: a surcharge of -1.5 gives true.
        return surcharge != null && surcharge.signum() != 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only code is compared; uid, name and every flag are ignored. instanceof makes a null
        // argument give false and lets a subclass instance compare equal.
        return o instanceof SdkCustomerPayMethod && ((SdkCustomerPayMethod) o).code == code;
    }

    @Override
    public int hashCode() {
        // Returns code itself, in step with equals, so methods that are equal always hash alike.
        return code;
    }

    public void setDisplayNameId(String displayNameId) {
        this.displayNameId = displayNameId;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOnlinePay(boolean onlinePay) {
        this.onlinePay = onlinePay;
    }

    public void setDebtPay(boolean debtPay) {
        this.debtPay = debtPay;
    }

    public void setCardPay(boolean cardPay) {
        this.cardPay = cardPay;
    }

    public void setCouponPay(boolean couponPay) {
        this.couponPay = couponPay;
    }

    public void setPointPay(boolean pointPay) {
        this.pointPay = pointPay;
    }

    public void setPaxPosLink(boolean paxPosLink) {
        this.paxPosLink = paxPosLink;
    }

    public void setTyro(boolean tyro) {
        this.tyro = tyro;
    }

    public void setDevicePay(boolean devicePay) {
        this.devicePay = devicePay;
    }
}

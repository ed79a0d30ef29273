/*
 * Carries one ticket being added as a flat serializable bean. It holds header values such as
 * amounts, fees, rounding, customer and cashier uids, order numbers and int flags. It also holds
 * lists of payments, card costs, subsidies, tag uids and package items typed as SdkTicketAddItem.
 * The class has no logic beyond field access, so no total is checked against its parts and no
 * field is derived from another; keeping them consistent is up to whoever fills the bean. Getters
 * and setters pass references straight through, and Java deserialization restores fields directly
 * without calling these setters.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.SelfServiceOrderSimpleInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * With no declared serialVersionUID the JVM computes one from the class's members, so adding,
 * removing or retyping a field or accessor changes it, and bytes written by the earlier shape then
 * fail to read back with InvalidClassException. Every field's runtime value must also be
 * Serializable, or writing the bean throws NotSerializableException.
 */
public class SdkTicketAdd implements Serializable {
    /**
     * Starts null like every reference-typed field here, so callers must check before iterating;
     * an empty list and null are two distinct states that this class never merges.
     */
    private List<Long> hangOrderTempUids;
    private List<SdkTicketPayment> sdkTicketpayments;
    /**
     * A primitive long, so it reads 0 when never set and cannot be null; the same holds for the
     * other long and int fields below.
     */
    private long customerUid;
    private long uid;
    private String sn;
    private String datetime;
    /**
     * Amounts are BigDecimal, so compare them with compareTo: equals treats 10.0 and 10.00 as
     * different because their scales differ, while compareTo returns 0 for them.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal discount;
    private BigDecimal rounding;
    private String payMethod;
    /**
     * The int fields reversed, locked and refund default to 0 and accept any int; nothing here
     * restricts their range.
     */
    private int reversed;
    private int locked;
    private int refund;
    private long cashierUid;
    /**
     * A BigDecimal, so fractional point values are held exactly; moneyFromCustomerPoint further
     * down is a separate field that nothing here derives from this one.
     */
    private BigDecimal customerPoint;
    private String webOrderNo;
    private long sellTicketUid;
    private int alreadyCalculatePointToMoney;
    private String remark;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    /**
     * Boxed Integer, unlike the int fields, so it can be null; unboxing a null peopleNum or
     * spendOutStore into an int throws NullPointerException.
     */
    private Integer peopleNum;
    private Integer spendOutStore;
    private List<Long> userTicketTagUidList;
    private BigDecimal extraCharge;
    private String externalOrderNo;
    private String localOrderNo;
    private BigDecimal shippingFee;
    /**
     * Typed as a list of Object, so the compiler checks nothing about the elements; when this bean
     * is written with Java serialization, each element must itself be Serializable.
     */
    private List<Object> saleGuiderList;
    private BigDecimal gratuity;
    private BigDecimal creditAmount;
    private SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder;
    private TicketOnTable ticketOnTable;
    /**
     * pointExchangeRuleUserId is an int while pointExchangeRuleUid is a long; Java refuses to
     * assign the long to the int without an explicit cast, and such a cast would drop high bits
     * silently.
     */
    private int pointExchangeRuleUserId;
    private long pointExchangeRuleUid;
    private int pointExchangeQuantity;
    /**
     * A single String here, whereas SdkTicketAddItem and SdkTicketItem keep discount details as a
     * list of SdkDiscountDetail; this class does not convert between the two forms.
     */
    private String discountDetails;
    /**
     * originalTotalAmount, shippingFeeOrign and the later coverChargeOrign, serviceFeeOrign and
     * taxFeeOrign sit beside totalAmount, shippingFee, serviceFee and taxFee with no link between
     * them: setting one never updates its partner.
     */
    private BigDecimal originalTotalAmount;
    private BigDecimal shippingFeeOrign;
    private Integer notNeedRewardPoint;
    private CashCouponPaySummary cashCouponPaySummary;
    private int isSelfCashiering;
    /**
     * The single boxed id and the Set below are independent, and nothing here keeps the id inside
     * the set. The Set collapses duplicate ids, so adding the same id twice leaves one entry.
     */
    private Long selfServiceOrderId;
    private Set<Long> selfServiceOrderIds;
    private String hangDatetime;
    private long ticketGroupUid;
    private List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos;
    private Integer isWholeTicketRefund;
    private Integer allProductHasRefund;
    private int completeType;
    private List<ShoppingCardCost> shoppingCardCostList;
    private List<PrepaidCardCost> prepaidCardCostList;
    /**
     * Like saleGuiderList, the elements are untyped Object and must be Serializable for Java
     * serialization of this bean to succeed.
     */
    private List<Object> ticketPaymentOperateLogs;
    private List<SubsidyAmount> subsidyAmoutList;
    private BigDecimal customerMoney;
    private BigDecimal moneyFromCustomerPoint;
    private WechatCouponFee wechatCouponFee;
    private TicketStockFlowDto stockFlow;
    private int uploadCount;
    private BigDecimal ticketGaintPoint;
    private BigDecimal packageFee;
    /**
     * Package items reuse the line-item type SdkTicketAddItem, so a change to that class also
     * changes what this list carries.
     */
    private List<SdkTicketAddItem> ticketPackageItems;
    private BigDecimal coverChargeOrign;
    private BigDecimal serviceFeeOrign;
    private long guiderUid;
    private BigDecimal taxFeeOrign;

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * ticket's data.
     */
    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    /**
     * The accessor names use a lower-case p, so bean tools derive the property name
     * sdkTicketpayments from them.
     */
    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    /**
     * May return null; assign the result to an Integer, or check it, before unboxing.
     */
    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public Integer getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(Integer spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public List<Long> getUserTicketTagUidList() {
        return userTicketTagUidList;
    }

    public void setUserTicketTagUidList(List<Long> userTicketTagUidList) {
        this.userTicketTagUidList = userTicketTagUidList;
    }

    public BigDecimal getExtraCharge() {
        return extraCharge;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public List<Object> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<Object> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public SdkTicketNextConsumptionReminder getSdkTicketNextConsumptionReminder() {
        return sdkTicketNextConsumptionReminder;
    }

    public void setSdkTicketNextConsumptionReminder(SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
    }

    public TicketOnTable getTicketOnTable() {
        return ticketOnTable;
    }

    public void setTicketOnTable(TicketOnTable ticketOnTable) {
        this.ticketOnTable = ticketOnTable;
    }

    public int getPointExchangeRuleUserId() {
        return pointExchangeRuleUserId;
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public long getPointExchangeRuleUid() {
        return pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public int getPointExchangeQuantity() {
        return pointExchangeQuantity;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    public String getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(String discountDetails) {
        this.discountDetails = discountDetails;
    }

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public BigDecimal getShippingFeeOrign() {
        return shippingFeeOrign;
    }

    public void setShippingFeeOrign(BigDecimal shippingFeeOrign) {
        this.shippingFeeOrign = shippingFeeOrign;
    }

    public Integer getNotNeedRewardPoint() {
        return notNeedRewardPoint;
    }

    public void setNotNeedRewardPoint(Integer notNeedRewardPoint) {
        this.notNeedRewardPoint = notNeedRewardPoint;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(CashCouponPaySummary cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public int getIsSelfCashiering() {
        return isSelfCashiering;
    }

    public void setIsSelfCashiering(int isSelfCashiering) {
        this.isSelfCashiering = isSelfCashiering;
    }

    public Long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(Long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    /**
     * Returns the live Set; its iteration order is whatever the supplied Set implementation gives.
     */
    public Set<Long> getSelfServiceOrderIds() {
        return selfServiceOrderIds;
    }

    public void setSelfServiceOrderIds(Set<Long> selfServiceOrderIds) {
        this.selfServiceOrderIds = selfServiceOrderIds;
    }

    public String getHangDatetime() {
        return hangDatetime;
    }

    public void setHangDatetime(String hangDatetime) {
        this.hangDatetime = hangDatetime;
    }

    public long getTicketGroupUid() {
        return ticketGroupUid;
    }

    public void setTicketGroupUid(long ticketGroupUid) {
        this.ticketGroupUid = ticketGroupUid;
    }

    /**
     * Live list of SelfServiceOrderSimpleInfo from the mo package; no relation to
     * selfServiceOrderIds is enforced.
     */
    public List<SelfServiceOrderSimpleInfo> getSelfServiceOrderSimpleInfos() {
        return selfServiceOrderSimpleInfos;
    }

    public Integer getIsWholeTicketRefund() {
        return isWholeTicketRefund;
    }

    public void setIsWholeTicketRefund(Integer isWholeTicketRefund) {
        this.isWholeTicketRefund = isWholeTicketRefund;
    }

    public Integer getAllProductHasRefund() {
        return allProductHasRefund;
    }

    public void setAllProductHasRefund(Integer allProductHasRefund) {
        this.allProductHasRefund = allProductHasRefund;
    }

    /**
     * Reads 0 until setCompleteType is called; the class places no limit on the value.
     */
    public int getCompleteType() {
        return completeType;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public List<SubsidyAmount> getSubsidyAmoutList() {
        return subsidyAmoutList;
    }

    public void setSubsidyAmoutList(List<SubsidyAmount> subsidyAmoutList) {
        this.subsidyAmoutList = subsidyAmoutList;
    }

    public void setCustomerMoney(BigDecimal customerMoney) {
        this.customerMoney = customerMoney;
    }

    public void setMoneyFromCustomerPoint(BigDecimal moneyFromCustomerPoint) {
        this.moneyFromCustomerPoint = moneyFromCustomerPoint;
    }

    public void setWechatCouponFee(WechatCouponFee wechatCouponFee) {
        this.wechatCouponFee = wechatCouponFee;
    }

    /**
     * Stores the stock-flow object by reference, so serializing this bean also serializes it and
     * everything it reaches.
     */
    public void setStockFlow(TicketStockFlowDto stockFlow) {
        this.stockFlow = stockFlow;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void setTicketGaintPoint(BigDecimal ticketGaintPoint) {
        this.ticketGaintPoint = ticketGaintPoint;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    /**
     * Stores the package-item list by reference, so each SdkTicketAddItem in it is also shared
     * with the caller.
     */
    public void setTicketPackageItems(List<SdkTicketAddItem> ticketPackageItems) {
        this.ticketPackageItems = ticketPackageItems;
    }

    public void setCoverChargeOrign(BigDecimal coverChargeOrign) {
        this.coverChargeOrign = coverChargeOrign;
    }

    public void setServiceFeeOrign(BigDecimal serviceFeeOrign) {
        this.serviceFeeOrign = serviceFeeOrign;
    }

    public void setCompleteType(int completeType) {
        this.completeType = completeType;
    }

    /**
     * BigDecimal is immutable, so the caller cannot later change the stored value through the
     * shared instance.
     */
    public void setExtraCharge(BigDecimal extraCharge) {
        this.extraCharge = extraCharge;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public void setSelfServiceOrderSimpleInfos(List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos) {
        this.selfServiceOrderSimpleInfos = selfServiceOrderSimpleInfos;
    }

    public void setTaxFeeOrign(BigDecimal taxFeeOrign) {
        this.taxFeeOrign = taxFeeOrign;
    }

    /**
     * Keeps the caller's log list as is; no copy is made and no element is checked.
     */
    public void setTicketPaymentOperateLogs(List<Object> ticketPaymentOperateLogs) {
        this.ticketPaymentOperateLogs = ticketPaymentOperateLogs;
    }
}

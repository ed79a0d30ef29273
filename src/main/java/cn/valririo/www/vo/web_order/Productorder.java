/*
 * Holds one web order as a flat set of fields covering status, source, delivery and reservation
 * times, fees and amounts, customer, invoice, logistics and payment details. Apart from two
 * exact-match checks on orderSource and two Date-to-text helpers, every method is a plain getter
 * or setter with no validation, so values go in and out unchanged and no field is kept in step
 * with another. Boxed fields such as state, id, hasInvoiced, payMethodCode, refundStauts and
 * selfTakelocationUid may be null, while primitive ones start at 0. The two nested enums are not
 * tied to the sourceType or logisticsPlatform fields by any code here.
 */
package cn.valririo.www.vo.web_order;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import cn.valririo.www.vo.OrderPayInfo;

import cn.valririo.www.util.DateUtil;

import java.io.Serializable;
import java.text.DateFormat;

/**
 * Implementing Cloneable lets Object.clone copy the order field by field; as the class defines no
 * clone method of its own, a copy shares the orderPayinfos list and every Date with the original,
 * so changing one through a getter changes the other.
 */
public class Productorder implements Serializable, Cloneable {
    /**
     * Boxed, so it is null until set; unboxing getState() into an int then throws
     * NullPointerException.
     */
    private Integer state;
    /**
     * Kept as a plain int: setSourceType stores any value, and nothing here maps it to or checks
     * it against the codes of SourceTypeEnum.
     */
    private int sourceType;
    private int payType;
    private String orderNo;
    /**
     * Only orderSource is read by isElemeWaimai and isMeituanWaimai; subOrderSource and
     * allOrderSource never affect those checks.
     */
    private String orderSource;
    private String subOrderSource;
    private String allOrderSource;
    /**
     * Formatted by getDeliveryTimeStr; the setter and getter pass the same Date instance in and
     * out.
     */
    private Date deliveryTime;
    /**
     * Stored alone, with no check that it falls after reservationTime or deliveryTime.
     */
    private Date reservationOrDeliveryTimeEnd;
    private Date updateTime;
    private int deliveryType;
    private Date reservationTime;
    /**
     * The platform and shop parts are separate amounts; no code here adds them or ties them to
     * discount or totalAmount.
     */
    private BigDecimal activityFeePlatFormPart;
    private BigDecimal activityFeeShopPart;
    private int businessType;
    private String cancelReason;
    private BigDecimal cargoNum;
    private int cargoType;
    private BigDecimal cargoWeight;
    private String comment;
    private String customerAddress;
    private long customerId;
    private BigDecimal customerMoneyAfterPayment;
    private String customerName;
    private String customerNumber;
    private String customerTel;
    /**
     * datetime and millisecond are stored apart; no method here combines them into one timestamp.
     */
    private Date datetime;
    private String daySeq;
    private BigDecimal discount;
    private String discountInfo;
    private int downgraded;
    private long guiderUid;
    /**
     * Declared Integer but set through an int setter, so it starts null yet can never be set back
     * to null through setHasInvoiced.
     */
    private Integer hasInvoiced;
    /**
     * Null until set; ProductOrderRefundExtra.buildProductOrderRefundExtra reads a null id as no
     * web order and refunds by ticket uid with orderType 0 instead of orderType 1.
     */
    private Long id;
    private String invoiceTitle;
    private int isNeedPackage;
    private int isOnlinePaymentCompleted;
    private int logisticsOrderType;
    private long logisticsOrderUid;
    /**
     * Held as free text; the LogisticsPlatform enum is not consulted when this is set or read.
     */
    private String logisticsPlatform;
    private String logisticsPlatformKey;
    private int mealCompleteStatus;
    private int millisecond;
    private String orderSourceKey;
    private String orderSourceSn;
    /**
     * originalPrice, discount and the fee fields are stored independently; nothing in this class
     * derives totalAmount or totalProfit from them, so each must be set on its own.
     */
    private BigDecimal originalPrice;
    private BigDecimal packageFee;
    /**
     * Boxed and nullable, unlike the int payMethodCode of ProductOrderPayInfoRefundLog; comparing
     * the two needs a null check before unboxing.
     */
    private Integer payMethodCode;
    private String paymentMethod;
    private int platType;
    private BigDecimal poiReceive;
    private BigDecimal pointAfterUsed;
    private BigDecimal pointToMoney;
    private String refundReason;
    /**
     * The accessor names follow this spelling, so renaming the field means renaming
     * getRefundStauts and setRefundStauts as well.
     */
    private Integer refundStauts;
    private String restaurantAreaName;
    private String restaurantTableName;
    private BigDecimal rewardPoint;
    /**
     * A Long, so null can mark no value, unlike long ids such as syncUid that default to 0.
     */
    private Long selfTakelocationUid;
    private String sendWord;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    private long shippingtemplateUid;
    private int storeId;
    private int subscribeHangReceipt;
    private int subscribeKdsPrint;
    private long syncUid;
    private BigDecimal taxFee;
    private String taxpayerId;
    private BigDecimal totalProfit;
    private BigDecimal usedPoint;
    private String webOrderNo;
    /**
     * An int read through isPickUpNotice; JavaBeans treats an is prefix only as a boolean getter,
     * so bean introspection sees pickUpNotice as having a setter only.
     */
    private int pickUpNotice;
    /**
     * The list is stored and returned by reference, never copied, so edits to the list from
     * getOrderPayinfos change this order's payments.
     */
    private List<OrderPayInfo> orderPayinfos;
    private BigDecimal totalAmount;
    protected int kdsState;

    public Integer getState() {
        return state;
    }

    public int getPayType() {
        return payType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public Date getReservationTime() {
        return reservationTime;
    }

    public String getSubOrderSource() {
        return subOrderSource;
    }

    public String getAllOrderSource() {
        return allOrderSource;
    }

    /**
     * Putting the literal first makes a null orderSource give false instead of throwing; the match
     * is exact and case-sensitive, so "eleme_waimai" gives false.
     */
    public boolean isElemeWaimai() {
        return "ELEME_WAIMAI".equals(orderSource);
    }

    /**
     * Same rule as isElemeWaimai; since orderSource holds one value, at most one of the two checks
     * is true, and both are false for any other source.
     */
    public boolean isMeituanWaimai() {
        return "MEITUAN_WAIMAI".equals(orderSource);
    }

    /**
     * Returns the stored Date itself, so mutating it changes this order's delivery time.
     */
    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    /**
     * Returns null when deliveryTime is null without calling the format; otherwise the caller's
     * format decides the text, e.g. a SimpleDateFormat of "HH:mm" turns a 14:05 delivery into
     * "14:05". SimpleDateFormat is not thread-safe, so one instance shared across threads needs
     * its own guarding.
     */
    public String getDeliveryTimeStr(DateFormat format) {
        return deliveryTime == null ? null : format.format(deliveryTime);
    }

    /**
     * Unlike getDeliveryTimeStr, the caller cannot choose the pattern: the text comes from
     * DateUtil.formatDateTime, and a null reservationTime gives null without calling it.
     */
    public String getReservationTimeStr() {
        return reservationTime == null ? null : DateUtil.formatDateTime(reservationTime);
    }

    public Date getReservationOrDeliveryTimeEnd() {
        return reservationOrDeliveryTimeEnd;
    }

    /**
     * Stores the reference as given, null included.
     */
    public void setReservationOrDeliveryTimeEnd(Date reservationOrDeliveryTimeEnd) {
        this.reservationOrDeliveryTimeEnd = reservationOrDeliveryTimeEnd;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Each constant carries its own code, not its ordinal: ELE_LINGSHOU is ordinal 0 with code 1
     * and JINGDONG ordinal 2 with code 4, and no constant has code 3, so convert with
     * getSourceType rather than ordinal().
     */
    public enum SourceTypeEnum {
        ELE_LINGSHOU(1), MEITUAN_SHANGOU(2), JINGDONG(4), DOUYIN_HOUR(5);

        private final int sourceType;

        SourceTypeEnum(int sourceType) {
            this.sourceType = sourceType;
        }

        public int getSourceType() {
            return sourceType;
        }
    }

    /**
     * Only names; name() yields exactly the text shown, such as "ShanSong", and nothing here
     * converts between these constants and the logisticsPlatform String.
     */
    public enum LogisticsPlatform {
        FengNiao, FengNiaoKA, FengNiaoPaoTui, ShanSong, ShunFeng
    }

    public BigDecimal getActivityFeePlatFormPart() {
        return activityFeePlatFormPart;
    }

    public BigDecimal getActivityFeeShopPart() {
        return activityFeeShopPart;
    }

    public int getBusinessType() {
        return businessType;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public BigDecimal getCargoNum() {
        return cargoNum;
    }

    public int getCargoType() {
        return cargoType;
    }

    public BigDecimal getCargoWeight() {
        return cargoWeight;
    }

    public String getComment() {
        return comment;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public long getCustomerId() {
        return customerId;
    }

    public BigDecimal getCustomerMoneyAfterPayment() {
        return customerMoneyAfterPayment;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public Date getDatetime() {
        return datetime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public int getDowngraded() {
        return downgraded;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public Integer getHasInvoiced() {
        return hasInvoiced;
    }

    /**
     * Null until setId is called with a value; callers that unbox it must check first.
     */
    public Long getId() {
        return id;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public int getIsOnlinePaymentCompleted() {
        return isOnlinePaymentCompleted;
    }

    public int getLogisticsOrderType() {
        return logisticsOrderType;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public String getLogisticsPlatformKey() {
        return logisticsPlatformKey;
    }

    public int getMealCompleteStatus() {
        return mealCompleteStatus;
    }

    public int getMillisecond() {
        return millisecond;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getPlatType() {
        return platType;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public BigDecimal getPointAfterUsed() {
        return pointAfterUsed;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public Integer getRefundStauts() {
        return refundStauts;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public Long getSelfTakelocationUid() {
        return selfTakelocationUid;
    }

    public String getSendWord() {
        return sendWord;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public long getShippingtemplateUid() {
        return shippingtemplateUid;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getSubscribeHangReceipt() {
        return subscribeHangReceipt;
    }

    public int getSubscribeKdsPrint() {
        return subscribeKdsPrint;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    /**
     * Despite the is prefix it returns the raw int, so callers compare it numerically.
     */
    public int isPickUpNotice() {
        return pickUpNotice;
    }

    public void setActivityFeePlatFormPart(BigDecimal activityFeePlatFormPart) {
        this.activityFeePlatFormPart = activityFeePlatFormPart;
    }

    public void setActivityFeeShopPart(BigDecimal activityFeeShopPart) {
        this.activityFeeShopPart = activityFeeShopPart;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCargoNum(BigDecimal cargoNum) {
        this.cargoNum = cargoNum;
    }

    public void setCargoType(int cargoType) {
        this.cargoType = cargoType;
    }

    public void setCargoWeight(BigDecimal cargoWeight) {
        this.cargoWeight = cargoWeight;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCustomerMoneyAfterPayment(BigDecimal customerMoneyAfterPayment) {
        this.customerMoneyAfterPayment = customerMoneyAfterPayment;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setDowngraded(int downgraded) {
        this.downgraded = downgraded;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    /**
     * The int argument is boxed on assignment, so after any call getHasInvoiced returns non-null.
     */
    public void setHasInvoiced(int hasInvoiced) {
        this.hasInvoiced = hasInvoiced;
    }

    /**
     * Accepts null, which clears the id again.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }

    public void setIsOnlinePaymentCompleted(int isOnlinePaymentCompleted) {
        this.isOnlinePaymentCompleted = isOnlinePaymentCompleted;
    }

    public void setLogisticsOrderType(int logisticsOrderType) {
        this.logisticsOrderType = logisticsOrderType;
    }

    public void setLogisticsOrderUid(long logisticsOrderUid) {
        this.logisticsOrderUid = logisticsOrderUid;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }

    public void setLogisticsPlatformKey(String logisticsPlatformKey) {
        this.logisticsPlatformKey = logisticsPlatformKey;
    }

    public void setMealCompleteStatus(int mealCompleteStatus) {
        this.mealCompleteStatus = mealCompleteStatus;
    }

    public void setMillisecond(int millisecond) {
        this.millisecond = millisecond;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    /**
     * Keeps the caller's list itself; later changes to that list show up in this order.
     */
    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPickUpNotice(int pickUpNotice) {
        this.pickUpNotice = pickUpNotice;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
    }

    public void setPointAfterUsed(BigDecimal pointAfterUsed) {
        this.pointAfterUsed = pointAfterUsed;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public void setRefundStauts(Integer refundStauts) {
        this.refundStauts = refundStauts;
    }

    public void setReservationTime(Date reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public void setSelfTakelocationUid(Long selfTakelocationUid) {
        this.selfTakelocationUid = selfTakelocationUid;
    }

    public void setSendWord(String sendWord) {
        this.sendWord = sendWord;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setShippingtemplateUid(long shippingtemplateUid) {
        this.shippingtemplateUid = shippingtemplateUid;
    }

    /**
     * Stores any int without a range check, so a value matching no SourceTypeEnum code is kept as
     * is.
     */
    public void setSourceType(final int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Accepts null, after which getState returns null.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setSubscribeHangReceipt(int subscribeHangReceipt) {
        this.subscribeHangReceipt = subscribeHangReceipt;
    }

    public void setSubscribeKdsPrint(int subscribeKdsPrint) {
        this.subscribeKdsPrint = subscribeKdsPrint;
    }

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    /**
     * Returned as last set; it is not recomputed when fees, discount or originalPrice change.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    /**
     * Sets only webOrderNo; orderNo is a separate field with its own setter and nothing keeps the
     * two in step.
     */
    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }
}

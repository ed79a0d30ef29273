/*
 * Holds a sale ticket: the SdkTicket core plus cash taken and change, customer balance and points,
 * tables, guiders, payments, coupons, card and subsidy costs, self-service and hang-order links,
 * reversal details and order contact details. Only seven values come through the constructor; the
 * rest are filled afterwards through setters, and one group of contact and invoice fields has
 * getters only. Each accessor stores or returns the value as given, with no checks and no copies,
 * and nothing in the class keeps related fields consistent. The class is Serializable, so its
 * field layout is also its serialized form.
 */
package cn.valririo.www.mo;

import java.util.Set;
import app.db.TicketExtPrintInfo;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.CashCouponPaySummary;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or retyping a field changes that id and makes earlier serialized tickets fail to load with
 * InvalidClassException. Every non-transient field is written, so each field value's class must
 * itself be Serializable, or writeObject throws NotSerializableException. When a ticket is read
 * back, the Ticket constructor does not run; the fields are restored directly.
 */
public class Ticket implements java.io.Serializable {
    /**
     * paymentMethod, invoiceTitle and taxpayerId have getters only and are assigned nowhere in
     * this class, so a constructed Ticket returns null from all three.
     */
    private String paymentMethod;
    private String invoiceTitle;
    private String taxpayerId;

    /**
     * Set only by the constructor and has no setter, so a Ticket keeps the SdkTicket it was built
     * with.
     */
    private SdkTicket sdkTicket;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private String markNO;
    private long sameId;
    private String remark;
    private SdkGuider sdkGuider;
    private long sellTicketUid;
    private List<SdkSaleGuider> saleGuiderList;
    private String pendingOrderNo;
    private List<SdkTicketPayment> sdkTicketpayments;
    /**
     * originalHangOrderUid (one id, 0 when unset) and hangOrderTempUids (a list, null when unset)
     * are separate fields with separate setters; nothing here derives one from the other.
     */
    private long originalHangOrderUid;
    private String webOriginalOrderSource;
    private int webOriginalDeliveryType;
    private String reservationTime;
    private BigDecimal customerRewardPoint;
    private String orderOperationName;
    private String hangDatetime;
    private String showName;
    private String inStoreTime;
    private List<Long> hangOrderTempUids;
    private String dishDelReason;
    private TicketExtPrintInfo ticketExtPrintInfo;
    /**
     * usePrepareCoupons and usePrepareCouponV2s keep the two coupon kinds in separate lists with
     * separate setters, so a ticket may carry either list, both or neither.
     */
    private List<UsePrepareCoupon> usePrepareCoupons;
    private List<UsePrepareCouponV2> usePrepareCouponV2s;
    private int isHangReceipt;
    private int stockFlowType;
    private long warehouseUserId;
    private String warehouseUserName;
    private String orderSource;
    private BigDecimal surchargeAmount;
    private int sentState;
    /**
     * reverCashierUid, reverTime and reverRemark are set one at a time, and nothing ties them
     * together. reverTime is kept as a string.
     */
    private long reverCashierUid;
    private String reverTime;
    /**
     * selfServiceOrderIds, selfServiceOrderId and selfServiceOrderSimpleInfos are independent
     * fields, each with its own setter. Setting one does not update the others, so code that
     * changes one must update the rest itself.
     */
    private Set<Long> selfServiceOrderIds;
    private String reverRemark;
    /**
     * appliedMoneyFromCustomerPoint and alreadyCalculatePointToMoney are set separately; setting
     * the amount does not change the int flag, and the reverse is also true.
     */
    private BigDecimal appliedMoneyFromCustomerPoint;
    private List<ShoppingCardCost> shoppingCardCostList;
    private List<Long> userTicketTagUids;
    private int prePay;
    private String externalOrderNo;
    private String localOrderNo;
    private int alreadyCalculatePointToMoney;
    private List<PrepaidCardCost> prepaidCardCostList;
    private int pickupType;
    private List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints;
    private TicketExt ticketExt;
    /**
     * Declared as ArrayList, not List, so the setter accepts only an ArrayList, and a List from
     * elsewhere must be copied into one first.
     */
    private ArrayList<TicketUsedCoupon> ticketUsedCoupons;
    private List<SubsidyAmount> subsidyAmoutList;
    private int notNeedRewardPoint;
    private int isSelfCashiering;
    private CashCouponPaySummary cashCouponPaySummary;
    private long selfServiceOrderId;
    private List<Long> appointmentUids;
    /**
     * A primitive boolean read through getIsExchangeMode and written through setIsExchangeMode; it
     * is false until set.
     */
    private boolean isExchangeMode;
    /**
     * A boxed Long, so an unset group reads as null, unlike the primitive id fields that read 0.
     */
    private Long ticketGroupUid;
    /**
     * uploadCount, printReceiptJobAfterUpload, paymentDiscountAmount, orderOperationName, showName
     * and dishDelReason have setters but no getters, so other code cannot read them back through
     * this class.
     */
    private int uploadCount;
    private String customerBalanceUsedLog;
    /**
     * Kept apart from sdkRestaurantTables: setting the table list does not change this count, so
     * both must be set together when they should agree.
     */
    private int tableQuantity;
    private List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos;
    private String selfServiceOrderExtData;
    private String extInfo;
    /**
     * takeMoney, changeMoney, customerBalance and customerPoint come from the constructor. Only
     * takeMoney has a setter, and nothing recomputes changeMoney when takeMoney changes. For
     * example, a ticket built with takeMoney 100 and changeMoney 20 still returns 20 from
     * getChangeMoney after setTakeMoney(120).
     */
    private BigDecimal takeMoney;
    private BigDecimal changeMoney;
    private BigDecimal customerBalance;
    private BigDecimal customerPoint;
    /**
     * printedState is fixed by the constructor, while sentState also has a setter.
     */
    private int printedState;
    /**
     * Elements are typed only as Object, so callers must check and cast each entry. Both lists
     * have getters only and stay null on a constructed Ticket.
     */
    private List<Object> productOrderPackages;
    private List<Object> ticketPaymentOperateLogs;
    /**
     * sn, uid, orderTel, orderSourceSn, isInitialized, travelCustomer, orderName, orderAddress,
     * rootTickUid, invoiceAmount and orderComment are assigned nowhere in this class, so their
     * getters return null on a constructed Ticket. daySeq and sendWord, declared among them, also
     * have setters.
     */
    private String sn;
    private Long uid;
    private boolean printReceiptJobAfterUpload;
    private String orderTel;
    private String daySeq;
    private String orderSourceSn;
    /**
     * A String rather than a boolean; the class places no limit on its text.
     */
    private String isInitialized;
    private TravelCustomer travelCustomer;
    private String orderName;
    private String orderAddress;
    private Long rootTickUid;
    private BigDecimal paymentDiscountAmount;
    private String sendWord;
    private BigDecimal invoiceAmount;
    private String orderComment;

    /**
     * Maps each payment constant to a display name: PAYTYPE_CASH carries "Cash", which
     * getMethorName returns.
     */
    public enum PayMothor {
        PAYTYPE_CASH("Cash");

        private final String methorName;

        PayMothor(String methorName) {
            this.methorName = methorName;
        }

        public String getMethorName() {
            return methorName;
        }
    }

    /**
     * Takes the seven values every Ticket starts with; all other fields keep null, 0 or false
     * until their setters run. No argument is checked, so a null sdkTicket or null amount is
     * stored as is.
     */
    public Ticket(SdkTicket sdkTicket, BigDecimal takeMoney, BigDecimal changeMoney, BigDecimal customerBalance,
                  BigDecimal customerPoint, int sentState, int printedState) {
        this.sdkTicket = sdkTicket;
        this.takeMoney = takeMoney;
        this.changeMoney = changeMoney;
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.sentState = sentState;
        this.printedState = printedState;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public String getPendingOrderNo() {
        return pendingOrderNo;
    }

    public void setPendingOrderNo(String pendingOrderNo) {
        this.pendingOrderNo = pendingOrderNo;
    }

    public TicketExtPrintInfo getTicketExtPrintInfo() {
        return ticketExtPrintInfo;
    }

    public void setTicketExtPrintInfo(TicketExtPrintInfo ticketExtPrintInfo) {
        this.ticketExtPrintInfo = ticketExtPrintInfo;
    }

    /**
     * Returns the stored list itself, so adding or removing payments through the result changes
     * this ticket's payments.
     */
    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public long getOriginalHangOrderUid() {
        return originalHangOrderUid;
    }

    public void setOriginalHangOrderUid(long originalHangOrderUid) {
        this.originalHangOrderUid = originalHangOrderUid;
    }

    public String getWebOriginalOrderSource() {
        return webOriginalOrderSource;
    }

    public void setWebOriginalOrderSource(String webOriginalOrderSource) {
        this.webOriginalOrderSource = webOriginalOrderSource;
    }

    public int getWebOriginalDeliveryType() {
        return webOriginalDeliveryType;
    }

    public void setWebOriginalDeliveryType(int webOriginalDeliveryType) {
        this.webOriginalDeliveryType = webOriginalDeliveryType;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setOrderOperationName(String orderOperationName) {
        this.orderOperationName = orderOperationName;
    }

    public String getHangDatetime() {
        return hangDatetime;
    }

    public void setHangDatetime(String hangDatetime) {
        this.hangDatetime = hangDatetime;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getInStoreTime() {
        return inStoreTime;
    }

    public void setInStoreTime(String inStoreTime) {
        this.inStoreTime = inStoreTime;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public void setDishDelReason(String dishDelReason) {
        this.dishDelReason = dishDelReason;
    }

    public List<UsePrepareCoupon> getUsePrepareCoupons() {
        return usePrepareCoupons;
    }

    public void setUsePrepareCoupons(List<UsePrepareCoupon> usePrepareCoupons) {
        this.usePrepareCoupons = usePrepareCoupons;
    }

    public List<UsePrepareCouponV2> getUsePrepareCouponV2s() {
        return usePrepareCouponV2s;
    }

    public void setUsePrepareCouponV2s(List<UsePrepareCouponV2> usePrepareCouponV2s) {
        this.usePrepareCouponV2s = usePrepareCouponV2s;
    }

    public int getIsHangReceipt() {
        return isHangReceipt;
    }

    public void setIsHangReceipt(int isHangReceipt) {
        this.isHangReceipt = isHangReceipt;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public long getReverCashierUid() {
        return reverCashierUid;
    }

    public void setReverCashierUid(long reverCashierUid) {
        this.reverCashierUid = reverCashierUid;
    }

    public String getReverTime() {
        return reverTime;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public Set<Long> getSelfServiceOrderIds() {
        return selfServiceOrderIds;
    }

    public void setSelfServiceOrderIds(Set<Long> selfServiceOrderIds) {
        this.selfServiceOrderIds = selfServiceOrderIds;
    }

    public String getReverRemark() {
        return reverRemark;
    }

    public void setReverRemark(String reverRemark) {
        this.reverRemark = reverRemark;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public List<Long> getUserTicketTagUids() {
        return userTicketTagUids;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public int getPrePay() {
        return prePay;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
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

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public int getPickupType() {
        return pickupType;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public List<TicketCustomerPassProductCostPrint> getTicketCustomerPassProductCostPrints() {
        return ticketCustomerPassProductCostPrints;
    }

    public void setTicketCustomerPassProductCostPrints(List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints) {
        this.ticketCustomerPassProductCostPrints = ticketCustomerPassProductCostPrints;
    }

    public TicketExt getTicketExt() {
        return ticketExt;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public ArrayList<TicketUsedCoupon> getTicketUsedCoupons() {
        return ticketUsedCoupons;
    }

    public void setTicketUsedCoupons(ArrayList<TicketUsedCoupon> ticketUsedCoupons) {
        this.ticketUsedCoupons = ticketUsedCoupons;
    }

    public List<SubsidyAmount> getSubsidyAmoutList() {
        return subsidyAmoutList;
    }

    public void setSubsidyAmoutList(List<SubsidyAmount> subsidyAmoutList) {
        this.subsidyAmoutList = subsidyAmoutList;
    }

    public int getNotNeedRewardPoint() {
        return notNeedRewardPoint;
    }

    public void setNotNeedRewardPoint(int notNeedRewardPoint) {
        this.notNeedRewardPoint = notNeedRewardPoint;
    }

    public int getIsSelfCashiering() {
        return isSelfCashiering;
    }

    public void setIsSelfCashiering(int isSelfCashiering) {
        this.isSelfCashiering = isSelfCashiering;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(CashCouponPaySummary cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public List<Long> getAppointmentUids() {
        return appointmentUids;
    }

    public void setAppointmentUids(List<Long> appointmentUids) {
        this.appointmentUids = appointmentUids;
    }

    public boolean getIsExchangeMode() {
        return isExchangeMode;
    }

    public void setIsExchangeMode(boolean isExchangeMode) {
        this.isExchangeMode = isExchangeMode;
    }

    public Long getTicketGroupUid() {
        return ticketGroupUid;
    }

    public void setTicketGroupUid(Long ticketGroupUid) {
        this.ticketGroupUid = ticketGroupUid;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public String getCustomerBalanceUsedLog() {
        return customerBalanceUsedLog;
    }

    public void setCustomerBalanceUsedLog(String customerBalanceUsedLog) {
        this.customerBalanceUsedLog = customerBalanceUsedLog;
    }

    public int getTableQuantity() {
        return tableQuantity;
    }

    public void setTableQuantity(int tableQuantity) {
        this.tableQuantity = tableQuantity;
    }

    public List<SelfServiceOrderSimpleInfo> getSelfServiceOrderSimpleInfos() {
        return selfServiceOrderSimpleInfos;
    }

    public void setSelfServiceOrderSimpleInfos(List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos) {
        this.selfServiceOrderSimpleInfos = selfServiceOrderSimpleInfos;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public BigDecimal getChangeMoney() {
        return changeMoney;
    }

    public BigDecimal getCustomerBalance() {
        return customerBalance;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public int getPrintedState() {
        return printedState;
    }

    public List<Object> getProductOrderPackages() {
        return productOrderPackages;
    }

    public List<Object> getTicketPaymentOperateLogs() {
        return ticketPaymentOperateLogs;
    }

    public String getSn() {
        return sn;
    }

    public Long getUid() {
        return uid;
    }

    public void setPrintReceiptJobAfterUpload(boolean printReceiptJobAfterUpload) {
        this.printReceiptJobAfterUpload = printReceiptJobAfterUpload;
    }

    public String getOrderTel() {
        return orderTel;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public String getIsInitialized() {
        return isInitialized;
    }

    public TravelCustomer getTravelCustomer() {
        return travelCustomer;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public Long getRootTickUid() {
        return rootTickUid;
    }

    public void setPaymentDiscountAmount(BigDecimal paymentDiscountAmount) {
        this.paymentDiscountAmount = paymentDiscountAmount;
    }

    public String getSendWord() {
        return sendWord;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public String getOrderComment() {
        return orderComment;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setSendWord(String sendWord) {
        this.sendWord = sendWord;
    }

    /** 1 when the takeout platform guarantees the order (delivery insured). */
    private int guaranteedOrder;

    /**
     * Reads 0 when never set; the setter stores any int without limiting it to 0 or 1.
     */
    public int getGuaranteedOrder() {
        return guaranteedOrder;
    }

    public void setGuaranteedOrder(int guaranteedOrder) {
        this.guaranteedOrder = guaranteedOrder;
    }
}

/*
 * Holds one hang order as exchanged over the socket: header values, a list of SocketHangOrderItem
 * lines, the customer, tables and area it belongs to, and its amounts as BigDecimal. The
 * constructor fills most fields in one call; the remaining fields are filled later by setters or
 * keep their defaults. Getters and setters store and return references exactly as given, so lists
 * passed in stay shared with the caller.
 */
package cn.valririo.www.mo;

import app.checkout.ComboPackageGroup;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.math.BigDecimal;
import java.util.List;

public class SocketHangOrder {
    /**
     * number, foodType, payment and guiderUid have getters but are assigned nowhere in this class,
     * so an instance built with the constructor returns null from all four.
     */
    private String number;
    private String foodType;
    private String payment;
    /**
     * A boxed Long, so a missing guider reads as null rather than 0.
     */
    private Long guiderUid;

    /**
     * The caller's list is stored, not a copy. Adding or removing lines through the caller's
     * reference, or through getItems, changes this order's contents.
     */
    private List<SocketHangOrderItem> items;
    /**
     * expectPromotions and sdkRestaurantArea are not constructor arguments: they start null and
     * must be set through their setters after construction, while the table list arrives through
     * the constructor.
     */
    private List<ComboPackageGroup> expectPromotions;
    private long uid;
    private SdkCustomer sdkCustomer;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private SdkRestaurantArea sdkRestaurantArea;
    private String datetime;
    private BigDecimal netAmount;
    private int flag;
    private String servingTime;
    private long cashierUid;
    private int count;
    private long sameId;
    private String remark;
    private String cID;
    private String edition;
    private BigDecimal discount;
    private List<SdkSaleGuider> saleGuiderList;
    private String showName;
    private long originalOrderUid;
    private String selfServiceOrderId;
    private String selfServiceOrderNo;
    private BigDecimal serviceFee;
    private BigDecimal taxFee;
    private String webOrderNo;
    private int payFlag;
    private String paymentInfo;
    private String markNO;
    private int reversed;
    private int refund;
    /**
     * payMethod and state are set by the constructor but have no getter, so other code cannot read
     * them back through this class.
     */
    private String payMethod;
    private int state;

    /**
     * Assigns 23 of the 36 fields. The other 13 are the four header fields, expectPromotions,
     * sdkRestaurantArea, remark, cID, edition, saleGuiderList, selfServiceOrderNo, webOrderNo and
     * paymentInfo, and all of them stay null. No argument is checked. Several neighbouring
     * parameters share a type, such as serviceFee, taxFee and netAmount (all BigDecimal) or
     * refund, payFlag and state (all int), so a swapped argument compiles without error.
     */
    public SocketHangOrder(long cashierUid, String datetime, BigDecimal discount, String servingTime,
                           List<SocketHangOrderItem> items, int reversed, BigDecimal serviceFee, BigDecimal taxFee,
                           BigDecimal netAmount, String showName, long originalOrderUid, String payMethod, int refund,
                           int payFlag, int state, String markNO, long uid, SdkCustomer sdkCustomer,
                           List<SdkRestaurantTable> sdkRestaurantTables, int count, long sameId, int flag,
                           String selfServiceOrderId) {
        this.cashierUid = cashierUid;
        this.datetime = datetime;
        this.discount = discount;
        this.servingTime = servingTime;
        this.items = items;
        this.reversed = reversed;
        this.serviceFee = serviceFee;
        this.taxFee = taxFee;
        this.netAmount = netAmount;
        this.showName = showName;
        this.originalOrderUid = originalOrderUid;
        this.payMethod = payMethod;
        this.refund = refund;
        this.payFlag = payFlag;
        this.state = state;
        this.markNO = markNO;
        this.uid = uid;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
        this.count = count;
        this.sameId = sameId;
        this.flag = flag;
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public List<SocketHangOrderItem> getItems() {
        return items;
    }

    public List<ComboPackageGroup> getExpectPromotions() {
        return expectPromotions;
    }

    public void setExpectPromotions(List<ComboPackageGroup> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    public long getUid() {
        return uid;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public SdkRestaurantArea getSdkRestaurantArea() {
        return sdkRestaurantArea;
    }

    public void setSdkRestaurantArea(SdkRestaurantArea sdkRestaurantArea) {
        this.sdkRestaurantArea = sdkRestaurantArea;
    }

    public String getDatetime() {
        return datetime;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public int getFlag() {
        return flag;
    }

    public String getServingTime() {
        return servingTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public int getCount() {
        return count;
    }

    public long getSameId() {
        return sameId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getOriginalOrderUid() {
        return originalOrderUid;
    }

    public void setOriginalOrderUid(long originalOrderUid) {
        this.originalOrderUid = originalOrderUid;
    }

    public String getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    /**
     * selfServiceOrderId is a String here and can be set both through the constructor and this
     * setter. selfServiceOrderNo is a separate field filled only by its own setter.
     */
    public void setSelfServiceOrderId(String selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public String getSelfServiceOrderNo() {
        return selfServiceOrderNo;
    }

    public void setSelfServiceOrderNo(String selfServiceOrderNo) {
        this.selfServiceOrderNo = selfServiceOrderNo;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getMarkNO() {
        return markNO;
    }

    /**
     * reversed and refund are ints fixed at construction; neither has a setter.
     */
    public int getReversed() {
        return reversed;
    }

    public int getRefund() {
        return refund;
    }

    public String getNumber() {
        return number;
    }

    public String getFoodType() {
        return foodType;
    }

    public String getPayment() {
        return payment;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }
}

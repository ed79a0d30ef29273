/*
 * Models one hung order: its products, tables, customer, guiders, fees, self-service order numbers
 * and the time it was hung, mostly reached through plain getters and setters. Two receipts are the
 * same when uid and markNO match, while sorting follows only the datetime string, so the two
 * notions can disagree. deepCloneWithoutProducts makes an independent copy through a Gson round
 * trip that drops the product list, so the copy starts empty and can be filled without touching
 * the original.
 */
package cn.valririo.www.mo;

import app.checkout.ComboPackageGroup;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.io.Serializable;
import java.math.BigDecimal;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.List;

/**
 * The static Gson instance is not part of the serialized state; only instance fields are.
 */
public class HangReceipt implements Serializable, Comparable<HangReceipt> {
    /** Copies every field except the product list, which deepCloneWithoutProducts leaves empty. */
    private static final Gson CLONE_GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Only the products field declared on HangReceipt itself is skipped; a field named
            // products inside any nested type is still copied.
            return f.getDeclaringClass() == HangReceipt.class && "products".equals(f.getName());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No whole type is excluded, so every other field, nested objects included, goes
            // through the round trip.
            return false;
        }
    }).create();


    private BigDecimal amount;
    private int cnt;
    private String orderOperationName;
    private String pendingOrderNo;
    private Long openTableCashierUid;
    /**
     * Null after the no-arg constructor; the six-argument constructor stores the caller's list
     * itself, so later changes to that list show here.
     */
    private List<Product> products;
    private long uid;
    private int status;
    private String dishDelReason;
    private Integer flag;
    private List<ComboPackageGroup> expectPromotions;
    /**
     * Starts at 0 rather than null, unlike the other boxed fields.
     */
    private Integer payFlag = 0;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private long sameId;
    private String showName;
    private long cashierUid;
    private String remark;
    private SdkGuider sdkGuider;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal customerRewardPoint;
    private String selfOrderNo;
    private String selfServiceOrderId;
    /**
     * Several self-order numbers, kept beside the single selfOrderNo and the selfOrderUids list;
     * nothing here ties them together.
     */
    private List<String> selfOrderNos;
    private CustomerPromotionInfo customerPromotionInfo;
    private BigDecimal discount;
    private String expectedRule;
    private List<SdkSaleGuider> saleGuiderList;
    private String datetime;
    private String paymentInfo;
    private String webOrderNo;
    private String servingTime;
    private String cID;
    private String edition;
    /**
     * Primitive, so an absent original order reads as 0, not null.
     */
    private long originalOrderUid;
    private String markNO;
    private long appointmentUid;
    private SdkCustomer sdkCustomer;
    private int deliverType;
    private String reservationTime;
    /**
     * Table uids kept as one string beside the sdkRestaurantTables list; nothing here keeps the
     * two in step.
     */
    private String tableUids;
    private List<Long> selfOrderUids;

    public HangReceipt() {
    }

    /**
     * Sets only uid, datetime, markNO, products, customer and tables; every other field keeps its
     * default, including payFlag at 0.
     */
    public HangReceipt(long uid, String datetime, String markNO, List<Product> products, SdkCustomer sdkCustomer,
                       List<SdkRestaurantTable> sdkRestaurantTables) {
        this.uid = uid;
        this.datetime = datetime;
        this.markNO = markNO;
        this.products = products;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public HangReceipt deepCloneWithoutProducts() {
        // Serializing to JSON and parsing back builds fresh nested objects, so the clone shares no
        // mutable state with this receipt; fields Gson skips by default, such as static and
        // transient ones, are not copied. Every call pays for a full serialization of the receipt.
        HangReceipt clone = CLONE_GSON.fromJson(CLONE_GSON.toJson(this), HangReceipt.class);
        // products was left out of the JSON, so it is set to a new empty list; this keeps the
        // clone's list non-null and separate from the original's.
        clone.products = new ArrayList<>();
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HangReceipt)) {
            return false;
        }
        HangReceipt that = (HangReceipt) o;
        // Identity rests on uid and markNO alone, with a null markNO equal only to null: receipts
        // with uid 5 and markNO A12 are equal even if their products or amounts differ.
        return uid == that.uid && (markNO == null ? that.markNO == null : markNO.equals(that.markNO));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal receipts share a hash; uid 5 with a null
        // markNO gives 31 × 5 + 0 = 155.
        return 31 * Long.hashCode(uid) + (markNO == null ? 0 : markNO.hashCode());
    }

    @Override
    public String toString() {
        // Prints the product count rather than the products, so logging a large receipt stays
        // short; a null list prints 0.
        return "HangReceipt{uid=" + uid + ", markNO=" + markNO + ", sameId=" + sameId + ", datetime=" + datetime
                + ", amount=" + amount + ", cnt=" + cnt + ", status=" + status + ", flag=" + flag
                + ", cashierUid=" + cashierUid + ", remark=" + remark
                + ", products=" + (products == null ? 0 : products.size()) + "}";
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getOrderOperationName() {
        return orderOperationName;
    }

    public void setOrderOperationName(String orderOperationName) {
        this.orderOperationName = orderOperationName;
    }

    public String getPendingOrderNo() {
        return pendingOrderNo;
    }

    public void setPendingOrderNo(String pendingOrderNo) {
        this.pendingOrderNo = pendingOrderNo;
    }

    public Long getOpenTableCashierUid() {
        return openTableCashierUid;
    }

    public void setOpenTableCashierUid(Long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDishDelReason() {
        return dishDelReason;
    }

    public void setDishDelReason(String dishDelReason) {
        this.dishDelReason = dishDelReason;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public List<ComboPackageGroup> getExpectPromotions() {
        return expectPromotions;
    }

    public void setExpectPromotions(List<ComboPackageGroup> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    public Integer getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(Integer payFlag) {
        this.payFlag = payFlag;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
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

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public String getSelfOrderNo() {
        return selfOrderNo;
    }

    public void setSelfOrderNo(String selfOrderNo) {
        this.selfOrderNo = selfOrderNo;
    }

    public String getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(String selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public List<String> getSelfOrderNos() {
        return selfOrderNos;
    }

    public void setSelfOrderNos(List<String> selfOrderNos) {
        this.selfOrderNos = selfOrderNos;
    }

    /**
     * customerPromotionInfo, expectedRule and servingTime can be set but not read back through
     * this class; the Gson clone still copies them.
     */
    public void setCustomerPromotionInfo(CustomerPromotionInfo customerPromotionInfo) {
        this.customerPromotionInfo = customerPromotionInfo;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setExpectedRule(String expectedRule) {
        this.expectedRule = expectedRule;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public String getDatetime() {
        return datetime;
    }

    /** Oldest first, by the time the receipt was hung ("yyyy-MM-dd HH:mm:ss" orders as text). */
    @Override
    public int compareTo(HangReceipt other) {
        // A null datetime on either side counts as the empty string, which sorts before any
        // non-empty time. Because only datetime is compared, two receipts hung in the same second
        // compare as 0 though equals calls them different, so a sorted set would keep just one.
        String mine = datetime == null ? "" : datetime;
        return mine.compareTo(other.datetime == null ? "" : other.datetime);
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    /**
     * The getter and setter are named CID while the field is cID; Gson copies by field, so the
     * clone keeps the value either way.
     */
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

    public long getOriginalOrderUid() {
        return originalOrderUid;
    }

    public void setOriginalOrderUid(long originalOrderUid) {
        this.originalOrderUid = originalOrderUid;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    /**
     * deliverType and reservationTime have getters but no setters, so only reflection, such as the
     * Gson clone, carries their values.
     */
    public int getDeliverType() {
        return deliverType;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public String getTableUids() {
        return tableUids;
    }

    public void setTableUids(String tableUids) {
        this.tableUids = tableUids;
    }

    public List<Long> getSelfOrderUids() {
        return selfOrderUids;
    }

    public void setSelfOrderUids(List<Long> selfOrderUids) {
        this.selfOrderUids = selfOrderUids;
    }

}

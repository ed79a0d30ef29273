package cn.valririo.www.mo;

import cn.valririo.www.vo.HangPaymentInfo;
import app.checkout.ComboPackageGroup;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.math.BigDecimal;
import java.util.List;

public class SocketHangOrder {
    private List<SocketHangOrderItem> items;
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
    private String count;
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
    private HangPaymentInfo paymentInfo;
    private String markNO;
    private Integer reversed;
    private Integer refund;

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

    public String getCount() {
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

    public HangPaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(HangPaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getMarkNO() {
        return markNO;
    }

    public Integer getReversed() {
        return reversed;
    }

    public Integer getRefund() {
        return refund;
    }
}

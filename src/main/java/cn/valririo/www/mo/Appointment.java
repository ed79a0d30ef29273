/*
 * Holds one appointment: customer and store details, begin and end times, the service object, its
 * products and payments, with money as BigDecimal and times as strings. Most fields have only
 * getters. Setters exist just for uid, prepayAount, status and discountDetailDTOs, and the last
 * has no getter, so this class never reads it back.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.vo.AppointmentPayment;

public class Appointment {
    private Long uid;
    /**
     * The prepaid money, beside restAmount and appointAmount below; no code here derives any of
     * the three from the others.
     */
    private BigDecimal prepayAount;
    private String remarks;
    /**
     * status, tableState, appointmentType and pickupType are Integer and read null when unset,
     * unlike serviceObjectSex, an int that reads 0.
     */
    private Integer status;
    private Integer tableState;
    private Integer appointmentType;
    private BigDecimal restAmount;
    private BigDecimal appointAmount;
    /**
     * Not initialized, so getPayments returns null, not an empty list, when no payments were
     * filled in; products behaves the same.
     */
    private List<AppointmentPayment> payments;
    /**
     * Date-times stay strings here, and nothing in this class parses or checks their format.
     */
    private String createdDatetime;
    private Integer beReservedorUid;
    private String sysAppointmentNo;
    private String appointmentNo;
    private String customerName;
    private String customerTel;
    private Integer pickupType;
    private String beginDateTime;
    private String customerAddress;
    private String pickupStoreName;
    private String storeName;
    private String endDateTime;
    private String serviceObjectName;
    private String serviceObjectTypeName;
    private int serviceObjectSex;
    private List<ApProduct> products;
    /**
     * The discounts as one string, while discountDetailDTOs holds them as objects; nothing here
     * converts one into the other.
     */
    private String discountDetails;
    private List<TicketDiscountDetailDto> discountDetailDTOs;

    public Long getUid() {
        return uid;
    }

    public BigDecimal getPrepayAount() {
        return prepayAount;
    }

    public String getRemarks() {
        return remarks;
    }

    public Integer getStatus() {
        return status;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setPrepayAount(BigDecimal prepayAount) {
        this.prepayAount = prepayAount;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTableState() {
        return tableState;
    }

    public Integer getAppointmentType() {
        return appointmentType;
    }

    public BigDecimal getRestAmount() {
        return restAmount;
    }

    public BigDecimal getAppointAmount() {
        return appointAmount;
    }

    public List<AppointmentPayment> getPayments() {
        return payments;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public Integer getBeReservedorUid() {
        return beReservedorUid;
    }

    public String getSysAppointmentNo() {
        return sysAppointmentNo;
    }

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public Integer getPickupType() {
        return pickupType;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getPickupStoreName() {
        return pickupStoreName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getServiceObjectName() {
        return serviceObjectName;
    }

    public String getServiceObjectTypeName() {
        return serviceObjectTypeName;
    }

    public int getServiceObjectSex() {
        return serviceObjectSex;
    }

    public List<ApProduct> getProducts() {
        return products;
    }

    public String getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetailDTOs(List<TicketDiscountDetailDto> discountDetailDTOs) {
        this.discountDetailDTOs = discountDetailDTOs;
    }
}

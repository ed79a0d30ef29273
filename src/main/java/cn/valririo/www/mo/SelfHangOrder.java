/*
 * Describes one pending order header: uid, time, area and table, a mark number, cashier uid,
 * discount and total, a people count, a remark, an appointment uid, a by-name, sales guides,
 * whether customer balance is allowed, and the customer number and customer text. It has setters
 * only and no getters.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class SelfHangOrder {
    /**
     * A boxed Long, so the order uid can be left null, while markNo, cashierUId and appointmentUid
     * default to 0.
     */
    private Long uId;
    private String datetime;
    /**
     * Area and table each appear three ways: a uid as text, a JSON string and an object, with a
     * list of objects for tables. The setters do not derive one from another, so a caller that
     * changes one must keep the others in step.
     */
    private String areaUId;
    private String areaJson;
    private SelfHangRestaurantArea restaurantArea;
    private String tableJson;
    private String tableUId;
    private List<SelfHangRestaurantTable> restaurantTable;
    private long markNo;
    private long cashierUId;
    private BigDecimal discount;
    private BigDecimal totalAmount;
    private int peopleQty;
    private String remark;
    private long appointmentUid;
    private String byName;
    /**
     * Stored as the list passed in, so later changes to the caller's list show in this order.
     */
    private List<SdkSaleGuider> saleGuiderList;
    private boolean allowCustomerBalance;
    private String customerNumber;
    private String customer;

    public void setUId(Long uId) {
        this.uId = uId;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setAreaUId(String areaUId) {
        this.areaUId = areaUId;
    }

    public void setAreaJson(String areaJson) {
        this.areaJson = areaJson;
    }

    public void setRestaurantArea(SelfHangRestaurantArea restaurantArea) {
        this.restaurantArea = restaurantArea;
    }

    public void setTableJson(String tableJson) {
        this.tableJson = tableJson;
    }

    public void setTableUId(String tableUId) {
        this.tableUId = tableUId;
    }

    public void setRestaurantTable(List<SelfHangRestaurantTable> restaurantTable) {
        this.restaurantTable = restaurantTable;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public void setCashierUId(long cashierUId) {
        this.cashierUId = cashierUId;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setPeopleQty(int peopleQty) {
        this.peopleQty = peopleQty;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public void setByName(String byName) {
        this.byName = byName;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public void setAllowCustomerBalance(boolean allowCustomerBalance) {
        this.allowCustomerBalance = allowCustomerBalance;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}

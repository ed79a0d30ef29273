package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketPayment;
import java.util.List;

public class KitchenOrder {
    private List<SdkKitchenProductItem> productItems;
    private Long uid;
    private String account;
    private String cashierName;
    private int mealnotice;
    private String datetime;
    private int orderState;
    private String markNo;
    private String numberName;
    private String customerInfo;
    private List<SdkTicketPayment> payMethods;
    private String orderType;
    private String isDine;
    private String isDineByTicketDeliveryType;
    private String cID;
    private String edition;
    private String remarks;
    private String orderSn;
    private String webOrderNo;
    private String orderId;
    private long originalHangOrderUid;
    private String orderSource;
    private String deliveryType;
    private String reservationTime;

    public void setProductItems(List<SdkKitchenProductItem> productItems) {
        this.productItems = productItems;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public void setMealnotice(int mealnotice) {
        this.mealnotice = mealnotice;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    public void setPayMethods(List<SdkTicketPayment> payMethods) {
        this.payMethods = payMethods;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setIsDine(String isDine) {
        this.isDine = isDine;
    }

    public String getIsDineByTicketDeliveryType() {
        return isDineByTicketDeliveryType;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginalHangOrderUid(long originalHangOrderUid) {
        this.originalHangOrderUid = originalHangOrderUid;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }
}

/*
 * Builds the payload of a kitchen display job. Callers fill the fields through the setters, and
 * toPrintStrings then serializes the whole object with the shared Gson. Every field, including
 * those with no getter, therefore reaches the JSON, and the field names become its keys. The
 * printer argument has no effect on the output. The static getIsDineByTicketDeliveryType turns a
 * ticket delivery type into the 0/1 value that setIsDine stores.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.vo.SdkTicketPayment;
import java.util.ArrayList;
import java.util.List;

/** A kitchen order sent to a kitchen display (KDS): the job's one string is the order as JSON, and its uid is the order's uid. */
public class KitchenOrder extends PrintJob {
    /**
     * The field names below are the JSON keys the kitchen display receives, so renaming or
     * removing a field changes the payload even though nothing in this class reads it.
     */
    private List<SdkKitchenProductItem> productItems;
    private String account;
    private String cashierName;
    private int mealnotice;
    private String datetime;
    private int orderState;
    private long markNo;
    private String numberName;
    private String customerInfo;
    private List<SdkTicketPayment> payMethods;
    private String orderType;
    private int isDine;
    private String cID;
    private String edition;
    private String remarks;
    private String orderSn;
    private String webOrderNo;
    private String orderId;
    /**
     * The uid of the hang order this kitchen order came from; a primitive, so it serializes as 0
     * when never set.
     */
    private long originalHangOrderUid;
    private String orderSource;
    private int deliveryType;
    private String reservationTime;

    public KitchenOrder() {
        // The flag lives in PrintJob and is set before any setter runs, so every KitchenOrder is
        // treated as a KDS job from the moment it is created.
        isKdsJob = true;
    }

    @Override
    public List<String> toPrintStrings(AbstractPrinter printer) {
        // Sized for exactly one element, since the whole order goes out as a single JSON string.
        List<String> strings = new ArrayList<>(1);
        // Gson reads the fields by reflection, so values change the output only through the fields
        // themselves; adding a getter that computes a value has no effect on the JSON.
        strings.add(JsonUtil.getGson().toJson(this));
        return strings;
    }

    public void setProductItems(List<SdkKitchenProductItem> productItems) {
        this.productItems = productItems;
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

    public void setMarkNo(long markNo) {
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

    public void setIsDine(int isDine) {
        this.isDine = isDine;
    }

    /** 1 when the order is eaten in the shop, 0 for pick-up and delivery orders. */
    public static int getIsDineByTicketDeliveryType(SdkTicketDeliveryType type) {
        // With no delivery type known, the order counts as dine-in.
        if (type == null) {
            return 1;
        }
        // Matching is by id, not by object identity. For example, a type whose id equals the TAKE
        // or SEND type's id gives 0, and a type with any other id gives 1.
        long id = type.getId();
        return id == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType().getId()
                || id == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType().getId() ? 0 : 1;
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

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }
}

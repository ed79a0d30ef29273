package cn.valririo.www.vo.web_order;

import java.io.Serializable;

public class Productorder implements Serializable {
    private int state;
    private int payType;
    private String orderNo;
    private String orderSource;
    private int deliveryType;
    private String reservationTime;

    public int getState() {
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

    public String getReservationTime() {
        return reservationTime;
    }
}

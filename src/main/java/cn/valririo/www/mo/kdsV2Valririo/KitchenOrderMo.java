package cn.valririo.www.mo.kdsV2Valririo;

/** A kitchen order as the kitchen display holds it: what the call-number screen (TvMarkVo) shows and how long a number stays up while preparing and waiting. */
public class KitchenOrderMo {
    private String numberName;
    private String orderSource;
    private String orderType;
    private Integer deliveryType;
    private String webOrderNo;
    private String orderSn;
    private int prepareTvMarkNoStayTime;
    private int waitGetTvMarkNoStayTime;

    public String getNumberName() {
        return numberName;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public String getOrderType() {
        return orderType;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public int getPrepareTvMarkNoStayTime() {
        return prepareTvMarkNoStayTime;
    }

    public int getWaitGetTvMarkNoStayTime() {
        return waitGetTvMarkNoStayTime;
    }
}

package cn.valririo.www.mo.wanyou;

import java.math.BigDecimal;
import java.util.List;

public class WanYouTicketSyncData {
    private String type;
    private String orderId;
    private String shopNo;
    private BigDecimal tradeAmount;
    private String payType;
    private BigDecimal payAmount;
    private String tradeTime;
    private String custInfo;
    private List<Object> details;

    public void setType(String type) {
        this.type = type;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public void setTradeAmount(BigDecimal tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setCustInfo(String custInfo) {
        this.custInfo = custInfo;
    }

    public void setDetails(List<Object> details) {
        this.details = details;
    }
}

package cn.valririo.www.http.pay.kpay.bean;

public class KPayRequest {
    private String onlinePayCode;

    public void setOnlinePayCode(String onlinePayCode) {
        this.onlinePayCode = onlinePayCode;
    }
}

package cn.valririo.www.vo;

import java.io.Serializable;

public class HangPaymentInfo implements Serializable {
    private String payMethodCode;
    private Long hangOrderUid;

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public void setHangOrderUid(Long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }
}

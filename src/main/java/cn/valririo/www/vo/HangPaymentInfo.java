package cn.valririo.www.vo;

import java.io.Serializable;

public class HangPaymentInfo implements Serializable {
    private int payMethodCode;
    private Long hangOrderUid;

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setHangOrderUid(Long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }
}

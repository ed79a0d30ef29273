package cn.valririo.www.vo;

import java.io.Serializable;

public class PayQrCodeDataNew implements Serializable {
    private String localOrderNo;
    private boolean qrCode;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public boolean getQrCode() {
        return qrCode;
    }
}

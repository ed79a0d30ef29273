/*
 * Read-only pair of a local order number and a QR code string.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class PayQrCodeDataNew implements Serializable {
    private String localOrderNo;
    private String qrCode;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public String getQrCode() {
        return qrCode;
    }
}

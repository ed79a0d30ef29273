/*
 * Holds a list of SdkQrCodeData entries together with a single QR string and a pay method string,
 * tied to a local order number.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class PayQrCodeData implements Serializable {
    private String localOrderNo;
    private List<SdkQrCodeData> sdkQrCodeDatas;
    private String qrCodeData;
    private String paymethod;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public List<SdkQrCodeData> getSdkQrCodeDatas() {
        return sdkQrCodeDatas;
    }

    /**
     * Stores the list reference as passed, so later changes to the caller's list show through
     * getSdkQrCodeDatas.
     */
    public void setSdkQrCodeDatas(List<SdkQrCodeData> sdkQrCodeDatas) {
        this.sdkQrCodeDatas = sdkQrCodeDatas;
    }

    public void setQrCodeData(String qrCodeData) {
        this.qrCodeData = qrCodeData;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }
}

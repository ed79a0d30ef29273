package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class PayQrCodeData implements Serializable {
    private String localOrderNo;
    private List<SdkQrCodeData> sdkQrCodeDatas;

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public List<SdkQrCodeData> getSdkQrCodeDatas() {
        return sdkQrCodeDatas;
    }

    public void setSdkQrCodeDatas(List<SdkQrCodeData> sdkQrCodeDatas) {
        this.sdkQrCodeDatas = sdkQrCodeDatas;
    }
}

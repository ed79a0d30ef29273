package cn.valririo.www.vo;

import java.io.Serializable;

public class ColorSizeProduct implements Serializable {
    private SdkProduct sdkProduct;
    private boolean defaultBarcode;
    private boolean colorNumber;
    private String sizeNumber;
    private boolean barcodeExist;
    private boolean barcodeRepeat;

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public boolean getDefaultBarcode() {
        return defaultBarcode;
    }

    public boolean getColorNumber() {
        return colorNumber;
    }

    public String getSizeNumber() {
        return sizeNumber;
    }

    public void setBarcodeExist(boolean barcodeExist) {
        this.barcodeExist = barcodeExist;
    }

    public void setBarcodeRepeat(boolean barcodeRepeat) {
        this.barcodeRepeat = barcodeRepeat;
    }
}

/*
 * Pairs a product with a color number, a size number and a default barcode, plus two flags for
 * whether that barcode already exists and whether it repeats. The values are set one by one, and
 * the two flags have setters but no getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ColorSizeProduct implements Serializable {
    private SdkProduct sdkProduct;
    /**
     * The barcode is stored as given; nothing here checks it or updates the flags from it.
     */
    private String defaultBarcode;
    private String colorNumber;
    private String sizeNumber;
    /**
     * Both flags default to false until set.
     */
    private boolean barcodeExist;
    private boolean barcodeRepeat;

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public String getDefaultBarcode() {
        return defaultBarcode;
    }

    public String getColorNumber() {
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

    public void setColorNumber(String colorNumber) {
        this.colorNumber = colorNumber;
    }

    public void setDefaultBarcode(String defaultBarcode) {
        this.defaultBarcode = defaultBarcode;
    }

    public void setSizeNumber(String sizeNumber) {
        this.sizeNumber = sizeNumber;
    }
}

/*
 * Ties one key on a scale device, by device uid, to a product given by uid, PLU code, barcode and
 * name; every field is read-only.
 */
package cn.valririo.www.mo;

public class ScaleDeviceHotKey {
    private Long deviceUid;
    private String key;
    private Long productUid;
    private String pluCode;
    private String barcode;
    private String productName;
    /**
     * A transfer flag held as a string, not a boolean; its values are not checked here.
     */
    private String isTransfer;

    public Long getDeviceUid() {
        return deviceUid;
    }

    public String getKey() {
        return key;
    }

    public Long getProductUid() {
        return productUid;
    }

    public String getPluCode() {
        return pluCode;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getProductName() {
        return productName;
    }

    public String getIsTransfer() {
        return isTransfer;
    }
}

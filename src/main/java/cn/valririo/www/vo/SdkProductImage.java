/*
 * Holds a product image's path, cover flag and uid, plus the owning product's uid, an SdkProduct
 * reference, a barcode and a name. Every field can be written through a setter, but only the path,
 * cover flag, uid and product uid can be read back.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImage implements Serializable {
    private String path;
    private int isCover;
    private long uid;
    private long productUid;
    private SdkProduct sdkProduct;
    private String barcode;
    private String productName;

    public SdkProductImage() {
    }

    /**
     * Sets only the uid; every other field keeps its default, so isCover reads 0 and path reads
     * null.
     */
    public SdkProductImage(long uid) {
        this.uid = uid;
    }

    public String getPath() {
        return path;
    }

    public int getIsCover() {
        return isCover;
    }

    public long getUid() {
        return uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}

package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImage implements Serializable {
    private String path;
    private int isCover;
    private long uid;
    private long productUid;
    private SdkProduct sdkProduct;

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
}

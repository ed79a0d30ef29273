/*
 * Carries one cloud-stored image record: its image id, the collecting user, a feature string and
 * the barcode it belongs to, plus an int delete flag.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiImageCloud implements Serializable {
    /**
     * This int flag has only a getter, so no code in this class moves it from 0.
     */
    private int isDelete;
    private String imageId;
    private String collectUserId;
    private String feature;
    private String barcode;

    public int getIsDelete() {
        return isDelete;
    }

    public String getImageId() {
        return imageId;
    }

    public String getCollectUserId() {
        return collectUserId;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setCollectUserId(String collectUserId) {
        this.collectUserId = collectUserId;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}

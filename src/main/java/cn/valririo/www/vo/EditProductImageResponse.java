/*
 * Result of editing a product image: a uid and the image path, read through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class EditProductImageResponse implements Serializable {
    private long uid;
    private String imagePath;

    public long getUid() {
        return uid;
    }

    public String getImagePath() {
        return imagePath;
    }
}

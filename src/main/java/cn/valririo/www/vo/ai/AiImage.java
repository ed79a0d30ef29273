/*
 * Serializable holder of a single image id string with a getter and setter.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class AiImage implements Serializable {
    private String imageId;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}

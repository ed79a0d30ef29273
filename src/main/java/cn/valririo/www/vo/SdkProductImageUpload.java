/*
 * Mutable holder for one uploaded image: a save path and a path, the color number it belongs to
 * and an int cover flag, each with its own getter and setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImageUpload implements Serializable {
    private String savePath;
    private String path;
    private String colorNumber;
    /**
     * isCover is a primitive int, so an upload whose flag was never set reads 0.
     */
    private int isCover;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getColorNumber() {
        return colorNumber;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public void setColorNumber(String colorNumber) {
        this.colorNumber = colorNumber;
    }
}

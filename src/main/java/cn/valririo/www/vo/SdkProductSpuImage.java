/*
 * Holds an image's cover flag, path, uid, position and owning spu, with most fields written
 * through setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductSpuImage implements Serializable {
    private int isCover;
    private String path;
    private long uid;
    /**
     * orderIndex and spu can be set but not read back through this class; uid can be read but has
     * no setter.
     */
    private int orderIndex;
    /** The style (goods number) the picture belongs to. */
    private String spu;

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getUid() {
        return uid;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setSpu(String spu) {
        this.spu = spu;
    }
}

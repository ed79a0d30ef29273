/*
 * Serializable product category: name, uid, enable flag and the uid of its parent category, which
 * links a category to its parent.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCategory implements Serializable {
    private String name;
    private long uid;
    private long parentUid;
    private int enable;

    public SdkCategory() {
    }

    /**
     * Builds a category known only by uid, leaving name null and parentUid and enable at 0.
     */
    public SdkCategory(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getParentUid() {
        return parentUid;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}

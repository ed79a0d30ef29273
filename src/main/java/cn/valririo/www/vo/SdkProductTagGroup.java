/*
 * A tag group whose user id, uid, name, type and order can all be set, while only the uid can be
 * read back here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductTagGroup implements Serializable {
    private int userId;
    private long uid;
    private String name;
    /**
     * groupType and orderIndex are short, so they hold values only from -32768 to 32767.
     */
    private short groupType;
    private short orderIndex;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupType(short groupType) {
        this.groupType = groupType;
    }

    public void setOrderIndex(short orderIndex) {
        this.orderIndex = orderIndex;
    }
}

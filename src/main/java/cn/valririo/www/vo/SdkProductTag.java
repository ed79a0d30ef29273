/*
 * A product tag with a uid, a name and the uid of its group, each of which can be read and
 * written.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductTag implements Serializable {
    private long uid;
    private String name;
    /**
     * groupUid is a primitive long, so a tag whose group was never set reads 0 rather than null.
     */
    private long groupUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }
}

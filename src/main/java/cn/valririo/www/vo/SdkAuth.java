/*
 * Serializable permission record: a uid and a display name.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkAuth implements Serializable {
    private long uid;
    private String name;
    private long uId;

    public SdkAuth() {
    }

    /**
     * Stores the id in both uid and uId, so the two fields hold the same value; getUid reads uid.
     */
    public SdkAuth(long uId, String name) {
        this.uid = uId;
        this.uId = uId;
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}

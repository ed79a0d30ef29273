/*
 * Pairs a uid with a use time count, both settable; as primitives they read 0 until set, never
 * null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCustomerPassProductCost implements Serializable {
    private int useTime;
    private long uid;

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}

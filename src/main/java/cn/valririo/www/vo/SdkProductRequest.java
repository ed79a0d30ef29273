/*
 * Holds only a request uid, which can be read but has no setter here, so it reads 0 unless filled
 * by other means.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductRequest implements Serializable {
    private long uid;

    public long getUid() {
        return uid;
    }
}

/*
 * Holds a supplier's uid and name for reading; the one-argument constructor fills supplierUid,
 * which is a separate field from uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkSupplier implements Serializable {
    private long uid;
    private String name;
    private long supplierUid;

    public SdkSupplier() {
    }

    public SdkSupplier(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}

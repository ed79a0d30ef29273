/*
 * Holds two primitive uids, both 0 until assigned: uid is only written here and
 * productAttributeUid is only read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ItemAttribute implements Serializable {
    private long productAttributeUid;
    private long uid;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}

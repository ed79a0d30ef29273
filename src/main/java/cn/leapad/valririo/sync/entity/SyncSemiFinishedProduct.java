/*
 * Wraps one nullable Long uid in a Serializable class, so instances can pass through Java object
 * serialization.
 */
package cn.leapad.valririo.sync.entity;

public class SyncSemiFinishedProduct implements java.io.Serializable {
    private Long uid;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}

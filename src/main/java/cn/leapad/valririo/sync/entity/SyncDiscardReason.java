/*
 * Wraps a single detail String with a getter and setter; null until set.
 */
package cn.leapad.valririo.sync.entity;

public class SyncDiscardReason {
    private String detail;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}

/*
 * Wraps a single Integer isReturnOut flag, which starts null and accepts any int value.
 */
package cn.leapad.valririo.sync.entity;

public class SyncUser {
    private Integer isReturnOut;

    public Integer getIsReturnOut() {
        return isReturnOut;
    }

    public void setIsReturnOut(Integer isReturnOut) {
        this.isReturnOut = isReturnOut;
    }
}

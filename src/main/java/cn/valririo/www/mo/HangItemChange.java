/*
 * Wraps the item changes for one original order along with a split flag; only the change list can
 * be read back, while the order uid and the flag have setters alone.
 */
package cn.valririo.www.mo;

import java.util.List;

public class HangItemChange {
    private Long originalOrderUid;
    private List<SocketHangItemChange> socketHangItemChanges;
    private boolean splitAction;

    public void setOriginalOrderUid(Long originalOrderUid) {
        this.originalOrderUid = originalOrderUid;
    }

    public void setSocketHangItemChanges(List<SocketHangItemChange> socketHangItemChanges) {
        this.socketHangItemChanges = socketHangItemChanges;
    }

    public void setSplitAction(boolean splitAction) {
        this.splitAction = splitAction;
    }

    public List<SocketHangItemChange> getSocketHangItemChanges() {
        return socketHangItemChanges;
    }
}

/*
 * Serializable, setter-only value object for a product order refund request: its own uid, the
 * order id and the order's user id, an int state, a comment, and creation and update times held as
 * strings.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SyncProductOrderRefundRequest implements Serializable {
    private long uid;
    private long productOrderId;
    private long productOrderUserId;
    /**
     * State is a primitive int and reads 0 until set.
     */
    private int state;
    private String comment;
    private String createDateTime;
    private String updateDateTime;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setProductOrderId(long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setProductOrderUserId(long productOrderUserId) {
        this.productOrderUserId = productOrderUserId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}

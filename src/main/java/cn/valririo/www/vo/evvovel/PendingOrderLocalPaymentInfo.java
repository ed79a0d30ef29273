/*
 * Created and updated timestamps of a pending order's local payment, kept as strings and read
 * through getters.
 */
package cn.valririo.www.vo.evvovel;

import java.io.Serializable;

public class PendingOrderLocalPaymentInfo implements Serializable {
    private String createdDateTime;
    private String updatedDateTime;

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }
}

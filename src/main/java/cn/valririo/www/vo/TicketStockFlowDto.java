/*
 * Setter-only serializable pair of an int stock flow type and an int warehouse user id, both 0
 * until set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketStockFlowDto implements Serializable {
    private int stockFlowType;
    private int warehouseUserId;

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public void setWarehouseUserId(int warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }
}

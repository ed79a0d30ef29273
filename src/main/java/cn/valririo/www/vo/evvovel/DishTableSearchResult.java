/*
 * Search hit that links a dish to a table; every field is set once in the constructor and only
 * read through getters.
 */
package cn.valririo.www.vo.evvovel;

import java.io.Serializable;
import java.math.BigDecimal;

import cn.valririo.www.hostclient.objects.DishesStatus;

public class DishTableSearchResult implements Serializable {
    private DishesStatus dishesStatus;
    private String tableOpenDateTime;
    /**
     * A BigDecimal quantity, so fractional amounts such as 0.5 can be carried.
     */
    private BigDecimal quantity;
    private String productName;
    private long productUid;
    private long pendingOrderUid;
    private long tableUid;
    private long tableStatusUid;

    /**
     * Parameters run table status, table, pending order and product uids, then name, quantity,
     * open time and status; all four ids are long, so swapped arguments still compile.
     */
    public DishTableSearchResult(long tableStatusUid, long tableUid, long pendingOrderUid, long productUid, String productName,
                                 BigDecimal quantity, String tableOpenDateTime, DishesStatus dishesStatus) {
        this.tableStatusUid = tableStatusUid;
        this.tableUid = tableUid;
        this.pendingOrderUid = pendingOrderUid;
        this.productUid = productUid;
        this.productName = productName;
        this.quantity = quantity;
        this.tableOpenDateTime = tableOpenDateTime;
        this.dishesStatus = dishesStatus;
    }

    public DishesStatus getDishesStatus() {
        return dishesStatus;
    }

    public String getTableOpenDateTime() {
        return tableOpenDateTime;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public long getTableUid() {
        return tableUid;
    }

    public long getTableStatusUid() {
        return tableStatusUid;
    }
}

package cn.valririo.www.vo.evvovel;

import java.io.Serializable;
import java.math.BigDecimal;

public class DishTableSearchResult implements Serializable {
    private int dishesStatus;
    private String tableOpenDateTime;
    private BigDecimal quantity;
    private String productName;
    private long productUid;
    private long pendingOrderUid;
    private long tableUid;
    private long tableStatusUid;

    public int getDishesStatus() {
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

/*
 * Holds a table's dish status next to its ordered and served quantities. The only constructor sets
 * all three values, so there is no empty instance, and each setter replaces one value at a time.
 */
package cn.valririo.www.hostclient.objects;

import java.math.BigDecimal;

/**
 * Dish progress of one table: how many dishes were ordered and how many served, and the status
 * that sums them up.
 */
public class TableDishesStatus {
    private DishesStatus dishesStatus;
    private BigDecimal dishedTotalQty;
    private BigDecimal dishedServedQty;

    /**
     * The status is stored as passed, not derived from the quantities, and a later quantity setter
     * does not update it; no check keeps served at or below total, and either quantity may be
     * null.
     */
    public TableDishesStatus(DishesStatus dishesStatus, BigDecimal dishedTotalQty, BigDecimal dishedServedQty) {
        this.dishesStatus = dishesStatus;
        this.dishedTotalQty = dishedTotalQty;
        this.dishedServedQty = dishedServedQty;
    }

    public DishesStatus getDishesStatus() {
        return dishesStatus;
    }

    public void setDishesStatus(DishesStatus dishesStatus) {
        this.dishesStatus = dishesStatus;
    }

    public BigDecimal getDishedTotalQty() {
        return dishedTotalQty;
    }

    public void setDishedTotalQty(BigDecimal dishedTotalQty) {
        this.dishedTotalQty = dishedTotalQty;
    }

    public BigDecimal getDishedServedQty() {
        return dishedServedQty;
    }

    public void setDishedServedQty(BigDecimal dishedServedQty) {
        this.dishedServedQty = dishedServedQty;
    }
}

/*
 * Groups a usage-limit type, an available-times count and a list of item beans under one id;
 * availableTimes and the item list are the only fields with setters.
 */
package cn.leapad.valririo.sync.entity;

import java.util.List;

public class SyncCustomerPassProduct {
    /**
     * Primitive long, so it reads 0, never null, while unassigned.
     */
    private long uid;
    private Integer usageLimitType;
    private Integer availableTimes;
    private List<SyncCustomerPassProductItem> customerPassProductItems;

    public long getUid() {
        return uid;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public Integer getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(Integer availableTimes) {
        this.availableTimes = availableTimes;
    }

    public List<SyncCustomerPassProductItem> getCustomerPassProductItems() {
        return customerPassProductItems;
    }

    public void setCustomerPassProductItems(List<SyncCustomerPassProductItem> customerPassProductItems) {
        this.customerPassProductItems = customerPassProductItems;
    }
}

package cn.leapad.valririo.sync.entity;

import java.util.List;

public class SyncCustomerPassProduct {
    private Integer availableTimes;
    private List<SyncCustomerPassProductItem> customerPassProductItems;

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

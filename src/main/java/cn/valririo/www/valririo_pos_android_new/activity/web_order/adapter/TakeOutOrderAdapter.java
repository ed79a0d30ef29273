package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import java.util.List;

import orderlist.OrderGroup;

/** The web-order list's groups, one a order, in the order shown. */
public class TakeOutOrderAdapter {

    private final List<OrderGroup> items;

    public TakeOutOrderAdapter(List<OrderGroup> items) {
        this.items = items;
    }

    public List<OrderGroup> getItems() {
        return items;
    }
}

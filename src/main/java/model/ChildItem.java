package model;

import cn.valririo.www.vo.web_order.Item;

/** A product row of a web order in the order list: the order's source (its lines are priced by it) and the order item it shows. */
public class ChildItem {

    private final String type;
    private final Item item;

    public ChildItem(String type, Item item) {
        this.type = type;
        this.item = item;
    }

    public String getType() {
        return type;
    }

    public Item getItem() {
        return item;
    }
}

package model;

import cn.valririo.www.vo.web_order.Item;

/** A child row of a web order in the order list: its row type and the order item it shows. */
public class ChildItem {

    private final int type;
    private final Item item;

    public ChildItem(int type, Item item) {
        this.type = type;
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public Item getItem() {
        return item;
    }
}

package orderlist;

import java.util.List;

import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.Parent;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/** A web order's group row in the order list: the order, with its detail rows (title, products, checkout) as children. */
public class OrderGroup implements Parent<Object> {

    private final ProductOrderAndItems order;
    private final List<Object> childList;

    public OrderGroup(ProductOrderAndItems order, List<Object> childList) {
        this.order = order;
        this.childList = childList;
    }

    public ProductOrderAndItems getOrder() {
        return order;
    }

    @Override
    public List<Object> getChildList() {
        return childList;
    }
}

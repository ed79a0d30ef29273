/*
 * Plain mutable holder: a sender sets type, product and position, and receivers read them back; it
 * defines no equality of its own, so two events compare by reference.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

/** A product picked (type 1) or removed (-1) in a list, with its position. */
public class ProductSelectedEvent {

    private int type;
    private Product product;
    private int position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

package cn.valririo.www.otto;

import cn.valririo.www.mo.Product;

/** A combo product picked in the product detail, at its position in the sale list. */
public class ComboProductEvent {

    private int position;
    private Product product;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}

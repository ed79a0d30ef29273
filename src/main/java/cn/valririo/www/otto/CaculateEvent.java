package cn.valririo.www.otto;

import java.util.List;

import cn.valririo.www.mo.Product;

/** The sale was recalculated; resultPlus holds the products with their new prices. */
public class CaculateEvent {

    private final List<Product> resultPlus;

    public CaculateEvent(List<Product> resultPlus) {
        this.resultPlus = resultPlus;
    }

    public List<Product> getResultPlus() {
        return resultPlus;
    }
}

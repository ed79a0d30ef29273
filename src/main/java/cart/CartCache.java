package cart;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;

/** The cart lines and combo groups the cashier has selected on the sale screen; cleared with the sale. */
public class CartCache {

    public static final List<Product> selectedItems = new ArrayList<>();

    public static final List<GroupProduct> selectedGroups = new ArrayList<>();
}

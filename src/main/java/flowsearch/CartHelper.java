package flowsearch;

import android.content.Context;

import java.util.List;

import cn.valririo.www.mo.Product;

/** The stock-take basket list as shown after the stock was fetched again. */
public class CartHelper extends SearchCartHelper {

    public CartHelper(Context context, List<Product> products) {
        super(context, products);
    }
}

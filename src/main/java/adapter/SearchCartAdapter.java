package adapter;

import android.content.Context;

import java.util.List;

import cn.valririo.www.mo.Product;
import flowsearch.SearchCartHelper;

/** The stock-take basket list as shown on entering check mode. */
public class SearchCartAdapter extends SearchCartHelper {

    public SearchCartAdapter(Context context, List<Product> products) {
        super(context, products);
    }
}

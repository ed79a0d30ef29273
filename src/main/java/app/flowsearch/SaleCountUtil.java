package app.flowsearch;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.mo.Product;

/** Counts of a stock-flow list. */
public class SaleCountUtil {

    /** How many different products the list holds (lines of one product count once). */
    public static int countItems(List<Product> products) {
        Set<Long> uids = new HashSet<>();
        for (Product product : products) {
            uids.add(product.getSdkProduct().getUid());
        }
        return uids.size();
    }
}

package flowsearch;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.mo.Product;

public class ProductCountUtil {

    /** How many different products the lines hold (two lines of one product count once). */
    public static int countProducts(List<Product> products) {
        Set<Long> uids = new HashSet<>();
        for (Product product : products) {
            uids.add(product.getSdkProduct().getUid());
        }
        return uids.size();
    }
}

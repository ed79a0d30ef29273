package app.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.mo.Product;

/** The cart lines shown on the customer display, by key "productUid:sellingUid". */
public class CartDisplay {

    private static final Map<String, Product> lines = new LinkedHashMap<>();

    private static String keyOf(Product product) {
        return product.getSdkProduct().getUid() + ":" + product.getSellingUid();
    }

    /** Shows the line's new state, or takes it off when it was removed from the cart. */
    public static synchronized void updateProduct(Product product, boolean removed) {
        if (product == null || product.getSdkProduct() == null) {
            return;
        }
        if (removed) {
            lines.remove(keyOf(product));
        } else {
            lines.put(keyOf(product), product);
        }
    }

    public static void removeProduct(Product product, boolean removedAll) {
        updateProduct(product, removedAll);
    }

    public static synchronized void clear() {
        lines.clear();
    }

    /** The keys of the shown lines of this product. */
    public static synchronized List<String> getKeys(long productUid) {
        List<String> keys = new ArrayList<>();
        String prefix = productUid + ":";
        for (String key : lines.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }
}

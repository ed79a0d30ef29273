package app.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import logging.AppLog;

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

    /** The product binding an RFID read carries (the reader hands it as JSON); an unreadable one binds no product (uid 0). */
    public static SyncUhfRfidProductBinding parseBinding(InputEvent event) {
        SyncUhfRfidProductBinding binding = null;
        try {
            binding = new Gson().fromJson(event.getData(), SyncUhfRfidProductBinding.class);
        } catch (JsonSyntaxException e) {
            AppLog.info("rfid binding unreadable: " + event.getData());
        }
        if (binding == null) {
            binding = new SyncUhfRfidProductBinding();
        }
        if (binding.getProductUid() == null) {
            binding.setProductUid(0L);
        }
        if (binding.getRfidCardStatus() == null) {
            binding.setRfidCardStatus(0);
        }
        return binding;
    }
}

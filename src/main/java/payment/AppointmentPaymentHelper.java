package payment;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import logging.AppLog;
import product.StockDialog;

/**
 * The sale search screen's cart helper: a product short of stock is added once the user agrees; in refund mode it
 * keeps the RFID tags of returned goods read since the mode started, each taken once.
 */
public class AppointmentPaymentHelper {

    public interface Callback {
        void onProductReady(Product product);
    }

    private BaseActivity activity;
    private Callback callback;
    private boolean started;
    private final Set<String> returnTags = new HashSet<>();

    public AppointmentPaymentHelper() {
    }

    public AppointmentPaymentHelper(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public boolean tryAdd(Product product, BigDecimal qty) {
        return new StockDialog(activity, callback::onProductReady).tryAdd(product, qty);
    }

    public void start() {
        started = true;
        returnTags.clear();
    }

    /** A returned item's tag (no product bound to it) read in refund mode: kept once. */
    public void handleEvent(String tag) {
        if (started && tag != null && returnTags.add(tag)) {
            AppLog.info("refund tag read: " + tag + ", tags=" + returnTags.size());
        }
    }

    /** Refund mode left: with clear the tags read are dropped. */
    public void reset(boolean clear) {
        started = false;
        if (clear) {
            returnTags.clear();
        }
    }
}

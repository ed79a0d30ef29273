package stockcheck;

import java.math.BigDecimal;
import java.util.Collections;

import api.StockCheckHelper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** One line short of stock: the cashier may sell it anyway (see StockCheckHelper); the listener hears a yes. */
public class ProductStockChecker {

    public interface OnStockCheckListener {
        void onConfirm(Product product);
    }

    private final StockCheckHelper helper;

    public ProductStockChecker(BaseActivity activity, OnStockCheckListener listener) {
        helper = new StockCheckHelper(activity, new StockCheckHelper.Callback() {
            @Override
            public void onConfirm(Product product) {
                listener.onConfirm(product);
            }

            @Override
            public void onCancel(Product product) {
            }
        });
    }

    /** False when the product may not be sold beyond its stock at all. */
    public boolean check(Product product, BigDecimal qty) {
        return helper.check(Collections.singletonList(product), Collections.singletonList(qty));
    }
}

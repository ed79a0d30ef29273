package api;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** A quantity change the stock does not cover: the cashier may sell it anyway, unless the stock check is enforced. */
public class StockCheckHelper {

    public interface Callback {
        void onConfirm(Product product);

        void onCancel(Product product);
    }

    private final BaseActivity activity;
    private final Callback callback;

    public StockCheckHelper(BaseActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Asks about the first product short of stock (qtys: what is added); false when it may not be sold at all. */
    public boolean check(List<Product> products, List<BigDecimal> qtys) {
        if (AppConfig.forceStockCheck || products == null || products.isEmpty()) {
            return false;
        }
        Product product = products.get(0);
        String qty = qtys == null || qtys.isEmpty() ? "" : NumberUtil2.formatNumber(qtys.get(0));
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.stock_sell_anyway, product.getSdkProduct().getName(), qty))
                .setPositiveButton(R.string.ok, (dialog, which) -> callback.onConfirm(product))
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.onCancel(product))
                .show();
        return true;
    }
}

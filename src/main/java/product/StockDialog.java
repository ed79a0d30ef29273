package product;

import androidx.appcompat.app.AlertDialog;

import java.math.BigDecimal;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Asks whether a product short of stock is sold anyway; on yes the listener adds it at the quantity asked. */
public class StockDialog {

    public interface OnAddListener {
        void onAdd(Product product);
    }

    private final BaseActivity activity;
    private final OnAddListener listener;

    public StockDialog(BaseActivity activity, OnAddListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** False (nothing asked) when the screen is gone. */
    public boolean tryAdd(Product product, BigDecimal qty) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.stock_sell_anyway, product.getSdkProduct().getName(), qty.toPlainString()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    product.setQty(qty);
                    listener.onAdd(product);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
        return true;
    }
}

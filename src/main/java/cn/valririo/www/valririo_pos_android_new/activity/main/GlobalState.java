/*
 * openQuickProduct loads the no-barcode products from their local table and shows their names in a
 * dialog titled by the caller. The fragment's activity must be MainActivity, since it is cast to
 * it. With no products stored, a toast is shown instead.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.db.NoBarcodeProductTable;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.SdkProduct;

/** The sale screen's no-barcode quick products: the list opened from its buttons; the one picked is sold at its minimum quantity. */
public class GlobalState {

    public static void openQuickProduct(Fragment fragment, View anchor, String title) {
        List<SdkProduct> products = NoBarcodeProductTable.getInstance().queryProducts(null, null);
        MainActivity activity = (MainActivity) fragment.requireActivity();
        if (products.isEmpty()) {
            activity.showToast(R.string.no_quick_product);
            return;
        }
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.get(i).getName();
        }
        new AlertDialog.Builder(activity).setTitle(title).setItems(names, (dialog, which) -> {
            SdkProduct picked = products.get(which);
            // As with any other pick, prepareProduct drops a running calculation before addProduct
            // recalculates the sale.
            Product product = new Product(picked, picked.getSellMiniQty());
            activity.prepareProduct(product);
            activity.addProduct(product, true);
        }).show();
    }
}

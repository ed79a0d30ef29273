/*
 * Reads the products the DAO lists as on promotion and shows their names in a dialog, or a toast
 * when the list is empty.
 */
package promotion;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.db.ProductDao2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

/** Suggests the products now on promotion, to offer the customer. */
public class PromotionRecommend {

    public static void show(BaseFragment fragment) {
        List<Product> products = ProductDao2.getInstance().listPromotionProducts();
        if (products.isEmpty()) {
            fragment.showToast(R.string.promotion_recommend_empty);
            return;
        }
        // names[i] is the name of products.get(i), so the dialog shows the products in the DAO's
        // order.
        String[] names = new String[products.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = products.get(i).getSdkProduct().getName();
        }
        // No item listener is given, so the names are only shown and no product is added from
        // here.
        new AlertDialog.Builder(fragment.requireContext()).setTitle(R.string.promotion_recommend).setItems(names, null).show();
    }
}

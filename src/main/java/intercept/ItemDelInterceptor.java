package intercept;

import androidx.appcompat.app.AlertDialog;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Taking a line of a hung order out of the cart (or down by one) is confirmed first; once confirmed, retry runs
 * the removal again for the same position and it goes through.
 */
public class ItemDelInterceptor {

    /** The line the user just confirmed: its next removal is let through once. */
    private static Product confirmed;

    /** True when the removal waits for the user (retry is called on confirm). */
    public static boolean intercept(BaseActivity activity, int position, Product product, Function1<Integer, Unit> retry) {
        if (product == confirmed) {
            confirmed = null;
            return false;
        }
        if (product.getHangItemUid() == 0L) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.hang_item_delete_hint)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    confirmed = product;
                    retry.invoke(position);
                })
                .setNegativeButton(R.string.cancel, null).show();
        return true;
    }
}

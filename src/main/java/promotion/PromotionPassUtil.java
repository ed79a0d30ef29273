package promotion;

import java.util.List;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.CheckedPassProduct;

/** The member's pass products (checked for this sale) that cover a product. */
public class PromotionPassUtil {

    /** The uid of the usable pass that covers this product, or 0 when none does. */
    public static long getPromotionPassUid(long productUid) {
        List<CheckedPassProduct> passes = AppState.sellingManager.state.checkedPassProducts;
        if (passes != null) {
            for (CheckedPassProduct pass : passes) {
                if (pass.getCanUse() == 1 && pass.getPassProduct() != null && pass.getPassProduct().getProductUid() == productUid) {
                    return pass.getPassProduct().getUid();
                }
            }
        }
        return 0L;
    }
}

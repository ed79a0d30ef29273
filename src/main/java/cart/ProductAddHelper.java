package cart;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** Puts an edited new line into the sale screen's cart. */
public class ProductAddHelper {

    private final BaseActivity activity;

    public ProductAddHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /** With recalculate the sale is worked out again at once. */
    public void add(Product product, boolean recalculate) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).prepareProduct(product);
            ((MainActivity) activity).addProduct(product, recalculate);
        }
    }
}

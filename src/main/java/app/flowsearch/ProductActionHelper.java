package app.flowsearch;

import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

/** What the sale lists do with a product on the sale screen (MainActivity); on another screen nothing. */
public class ProductActionHelper {

    private final BaseActivity activity;

    public ProductActionHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /** A weighing product goes to the scale first: it replaces the line at position, or is added (-1). */
    public void addWeighingProduct(Product product, int position, int flag) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showWeighDialog(product, position > -1);
        }
    }

    /** A product inside a group row was tapped. */
    public void handleSubProductClick(Product product, int subPosition, String groupName, int position, int flag) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).editGroupSubProduct(product, subPosition, groupName, position, flag);
        }
    }
}

package app.flowsearch;

import java.math.BigDecimal;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopNumberInputFragment;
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

    /** A sale line (row position of the sale list) was tapped to edit: its quantity is typed anew. */
    public void edit(Product product, int position) {
        PopNumberInputFragment input = PopNumberInputFragment.newInstance(product.getQty(), product.getSdkProduct().getName(), "");
        input.setOnConfirmListener(qty -> {
            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                product.setQty(qty);
                AppState.sellingManager.selectProductByGroup(product, position);
            }
        });
        input.show(activity);
    }
}

package app.flowsearch;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.product.batch.PopProductBatchSelectFragment;

/** The batch picked for a cart line: the line is put back at its row with it, and the sale worked out again. */
class BatchDataBackListener implements PopProductBatchSelectFragment.OnDataBackListener {

    @Override
    public void onDataBack(Product product, int position) {
        AppState.sellingManager.addProduct(product, position, true, true);
    }
}

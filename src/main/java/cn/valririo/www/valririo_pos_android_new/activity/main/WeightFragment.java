package cn.valririo.www.valririo_pos_android_new.activity.main;

import java.util.List;

import app.db.ProductDao2;
import cn.valririo.www.vo.SdkProduct;

/** The scale page of the sale screen: the weighed products (all of them without a keyword); a tap weighs one. */
public class WeightFragment extends SearchFragment {

    @Override
    protected boolean listsWithoutKeyword() {
        return true;
    }

    @Override
    protected List<SdkProduct> find(String keyword) {
        if (keyword.isEmpty()) {
            return ProductDao2.getInstance().listWeighing("product.enable=1", null, "product.name", "100");
        }
        String like = "%" + keyword.toLowerCase() + "%";
        return ProductDao2.getInstance().listWeighing("product.enable=1 AND (LOWER(product.name) LIKE ? OR LOWER(product.barcode) LIKE ?)",
                new String[]{like, like}, "product.name", "100");
    }
}

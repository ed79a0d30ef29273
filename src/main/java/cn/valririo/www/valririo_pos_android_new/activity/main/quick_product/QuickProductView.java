package cn.valririo.www.valririo_pos_android_new.activity.main.quick_product;

import android.content.Context;

import java.util.ArrayList;

import quickproduct.QuickProductPanel;

/** The older quick-product grid: it shows the products picked in the quick-product list (request 6669). */
public class QuickProductView extends QuickProductPanel {

    public QuickProductView(Context context) {
        super(context);
    }

    public void setSelectedIds(ArrayList<String> ids) {
        selectedIds = ids;
        refresh();
    }
}
